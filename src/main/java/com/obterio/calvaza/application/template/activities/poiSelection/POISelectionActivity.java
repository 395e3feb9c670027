package com.obterio.calvaza.application.template.activities.poiSelection;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obterio.module.databinding.results.Property;
import com.obterio.module.databinding.results.Stop;
import com.obterio.module.databinding.results.Tour;
import com.obterio.module.footer.ModuleFooter;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SuperActivity;
import com.obterio.calvaza.application.template.activities.ride.detail.AbstractRideDetailActivity;
import com.obterio.calvaza.application.template.adapter.FilterAdapter;
import com.obterio.calvaza.application.template.data.PoiSelectionTabSaver;
import com.obterio.calvaza.application.template.data.providers.DefaultStopProvider;
import com.obterio.calvaza.application.template.data.providers.StopProvider;
import com.obterio.calvaza.application.template.data.providers.allStops.AllStopProvider;
import com.obterio.calvaza.application.template.fragments.poiSelection.ListFragment;
import com.obterio.calvaza.application.template.fragments.poiSelection.MapFragment;
import com.obterio.calvaza.application.template.fragments.poiSelection.SearchFragment;
import com.obterio.calvaza.application.template.listeners.StopSelectableListener;
import com.obterio.calvaza.application.template.listeners.impl.view.MapListener;
import com.obterio.calvaza.application.template.services.MainAudioPlayerService;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.template.WZTemplate;
import com.obterio.calvaza.application.template.tools.calvaza.TourType;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

import io.calvaza.android.player.audio.PlayerServiceBridge;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Cette classe est le processeur de l'activité concernée par le layout suivant :
 * @see R.layout#activity_poi_selection
 * <p>
 * Elle a pour objectif de montrer les points d'intérêt du tour selectionné.
 * Elle propose 3 visualisations (appellées tabs) :
 * - le tab "map" : celui ci affiche les points d'intérêt sous la formes de marqueurs sur une carte
 * - le tab "liste : celui ci affiche les points d'intérêt sous la forme d'une liste.
 * - le tab "search" : celui ci propose de pouvoir faire une recherche sur les POI.
 * <p>
 * Elle hérite de :
 * @see SuperActivity
 * <p>
 * Elle implemente : deux interfaces :
 * - StopSelectableListener qui est mis à contribution lorsque un item de la liste est cliqué ou lorsque le point est tapé sur la carte.
 * - MapListener.MapMarkerChangeListener qui permet d'être informé des des changements lié aux markers.
 */
public class POISelectionActivity extends SuperActivity implements StopSelectableListener, MapListener.MapMarkerChangeListener {

    /**
     * la tag pour le tab map
     */
    public static final String MAP_TAG = "map_tag";
    /**
     * la tag pour le tab liste
     */
    public static final String LIST_TAG = "list_tag";
    /**
     * la tag pour le tab search
     */
    public static final String SEARCH_TAG = "search_tag";
    /**
     * la clef de l'attribut intent (et de l'état sauvegardé) donnant le tab à sélectionner
     */
    private static final String SELECTED_TAB = "selected_tab";
    /**
     * clef permettant de sauvegarder la liste des ids de stops affichés sur la carte
     */
    private static final String MAP_SELECTED_STOPS = "map_selected_stops";
    /**
     * le TAG pour afficher les messages de logs
     */
    private static final String TAG = POISelectionActivity.class.getSimpleName();
    /**
     * le host de tab
     */
    private FragmentTabHost mTabHost;
    /**
     * le fournisseur de stops
     */
    private StopProvider mStopProvider;

    /**
     * le module de footer : il permet de changer les tab en appuyant sur les icones et de faire des filtrages (si c'est souhaité)
     */
    private ModuleFooter footer;
    /**
     * la liste des stops id actuellement affichés par les markers de la carte (contient null si la carte n'a pas encore été affichée)
     */
    private ArrayList<String> mMapStopIds;
    /**
     * le tag actuellement sélectionné pour le filtre
     */
    private String mSelectedTag;
    /**
     * le stop dont on veut connaitre les POI
     */
    private Stop mStop;


    /**
     * c'est dans la fonction onCreate que le layout défini par la classe est créé.
     *
     * @param savedInstanceState mémoire d'état de l'activité en cas de changement de configuration
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeRightNavigationDrawer();
        //test si on est dans le mode où il faut montrer un bouton back ou si c'est le drawer hambuger qui doit être mis en place.
        if (ResTools.getBool("poi_selection_has_back_button", false, this)) {
            initializeLeftNavigationDrawer(false);
            navigation.start(rightModuleNavigationDrawerMenu, R.layout.activity_poi_selection);
        } else {
            navigation.start(leftModuleNavigationDrawerMenu, rightModuleNavigationDrawerMenu, R.layout.activity_poi_selection);
        }

        //récuperation des données en intent puis création du provider
        String stopProviderClassName = getIntent().getStringExtra("intent_stop_provider");
        // Only the AllStopProvider key selects that provider, and any other or missing value gives
        // the default provider.
        if (AllStopProvider.PROVIDER_KEY.equals(stopProviderClassName)) {
            mStopProvider = new AllStopProvider(this);
        } else {
            mStopProvider = new DefaultStopProvider(this);
        }

        //test de la gestion d'alerte et si besoin, lancement de celle ci
        if (navigation.isActionBarEnable()) {
            alertList.start(getAlertLayoutId());
        }

        //création du footer et test d'icone au dessus ou en dessous du texte de chaque case
        footer = new ModuleFooter(this, com.obterio.calvaza.application.template.R.id.footer_to_inflate, ResTools.getBool("is_icon_above_title_in_footer", true, this));

        //initialise les fragments et le host qui les contient
        mTabHost = (FragmentTabHost) findViewById(R.id.poi_tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        parentStopId = getIntent().getStringExtra("stop_parent");
        mStop = WZData.with(this).getStop(getIntent().getStringExtra("stop_parent"));

        Bundle results = new Bundle();
        if (getIntent() != null && getIntent().getExtras() != null)
            results.putAll(getIntent().getExtras());

        //ajoute des trois tabs : search, map, list.
        mTabHost.addTab(mTabHost.newTabSpec(SEARCH_TAG).setIndicator(SEARCH_TAG), SearchFragment.class, results);
        mTabHost.addTab(mTabHost.newTabSpec(MAP_TAG).setIndicator(MAP_TAG), MapFragment.class, results);
        mTabHost.addTab(mTabHost.newTabSpec(LIST_TAG).setIndicator(LIST_TAG), ListFragment.class, results);

        //recupère le tag (la clef SELECTED_TAB si savedInstanceState existe, sinon le tab map) puis l'active
        if (savedInstanceState != null) {
            // After a configuration change the saved tab is restored, and a missing value falls
            // back to the map tab.
            mTabHost.setCurrentTabByTag(savedInstanceState.getString(SELECTED_TAB) == null ? MAP_TAG : savedInstanceState.getString(SELECTED_TAB));
            mMapStopIds = (ArrayList<String>) savedInstanceState.getSerializable(MAP_SELECTED_STOPS);
        } else {
            mTabHost.setCurrentTabByTag(MAP_TAG);
        }

    }

    /**
     * It has to return the color to apply to the background layout (or null if none is applied)
     *
     * @return the color to apply to the background layout (or null if none is applied)
     */
    @Override
    protected Integer getCustomBackgroundColor() {
        Tour currentTour = WZData.with(this).getCurrentTour();
        if (currentTour != null) {
            //la première couleur de fond définie par les tags du tour est utilisée :
            Iterator<String> tags = WZData.with(this).getTags(currentTour).iterator();
            // The first tour tag that defines a background color wins. Null means no color is
            // applied.
            while (tags.hasNext()) {
                Integer backgroundColorCand = ResTools.getTagColor(tags.next(), "ihmdata_common_background_backgroundcolor", null, this);
                if (backgroundColorCand != null) {
                    return backgroundColorCand;
                }
            }
        }
        return null;
    }

    /**
     * this method is called while the activity will be destroyed.
     * it closes the stop provider
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The provider is created in onCreate and closed here together with the activity.
        if (mStopProvider != null) mStopProvider.close();
    }


    /**
     * it tests if the stop provider has an alert and, if so, adds the notification item to the
     * action bar menu
     *
     * @param menu the menu to fill
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When the provider has an alert, the menu is built here without calling super. The
        // notification item is added only when notificationType is non-zero.
        if (mStopProvider.hasAlert()) {
            if (notificationType != 0) {
                addNotificationMenuItem(menu);
            }
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    /**
     * save activity state
     *
     * @param outState the bundle saved to be loaded on resume
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SELECTED_TAB, mTabHost.getCurrentTabTag());
        // This stores null when the map has not reported its markers yet.
        outState.putSerializable(MAP_SELECTED_STOPS, mMapStopIds);

    }

    /**
     * this methods is called when the activity is displayed.
     * it initializes the footer icons and links listeners
     */
    @Override
    protected void onStart() {
        super.onStart();

        //Update footer
        footer.start();
        if (!mStopProvider.mustShowSearchButton()) {
            footer.setViewVisibility("Poi.search", View.GONE);
        }

        if (!ResTools.getBool("poi_can_be_filtered", false, this)) {
            footer.setViewVisibility("FilterTag", View.GONE);
        } else {
            initFilters();
        }

        // Without a current tour, the generic footer icons are used. Otherwise icons and title
        // colors come from the tour's resources.
        if (WZData.with(this).getCurrentTour() == null) {
            footer.setIcons("Poi.map", ResTools.getDrawableId("module_footer_template_ic_map", this), ResTools.getDrawableId("module_footer_template_ic_map_on", this));
            footer.setIcons("Poi.list", ResTools.getDrawableId("module_footer_template_ic_list", this), ResTools.getDrawableId("module_footer_template_ic_list_on", this));

        } else {

            footer.setTitleColor("Poi.list", ResTools.getTourColor(WZData.with(this).getCurrentTour().getId(), "module_footer_text_color", null, this));
            footer.setTitleColor("Poi.map", ResTools.getTourColor(WZData.with(this).getCurrentTour().getId(), "module_footer_text_color", null, this));
            footer.setTitleColor("FilterTag", ResTools.getTourColor(WZData.with(this).getCurrentTour().getId(), "module_footer_text_color", null, this));
            footer.setIcons("Poi.map", ResTools.getTourDrawableId(WZData.with(this).getCurrentTour().getId(), "module_footer_template_ic_map", this), ResTools.getTourDrawableId(WZData.with(this).getCurrentTour().getId(), "module_footer_template_ic_map_on", this));
            footer.setIcons("Poi.list", ResTools.getTourDrawableId(WZData.with(this).getCurrentTour().getId(), "module_footer_template_ic_list", this), ResTools.getTourDrawableId(WZData.with(this).getCurrentTour().getId(), "module_footer_template_ic_list_on", this));
        }
        // When the map button is hidden, the list button is realigned to take its place.
        if (!mStopProvider.mustShowMapButton()) {
            footer.setViewVisibility("Poi.map", View.GONE);
            footer.setViewAlignment("Poi.list", 11);
        }
        if (!mStopProvider.mustShowListButton()) {
            footer.setViewVisibility("Poi.list", View.GONE);
        }

        //si le tour est sdi, on met le bouton list à invisible
        if (WZData.with(this).getCurrentTour() != null && WZData.with(this).getCurrentTourType().equals(TourType.SDI) && mTabHost.getCurrentTabTag().equals(MAP_TAG)) {
            footer.setViewVisibility("Poi.list", View.GONE);
        }

        //sélectionne le tab demandé par l'intent
        updateSelectedTabForIntent(getIntent());

        WZTemplate.customizeFooter(footer, this);

    }

    /**
     * this method is called to initialize the filters view when started
     */
    private void initFilters() {
        final FilterAdapter adapter = new FilterAdapter(this);
        GridView gv = (GridView) findViewById(R.id.footer_filters_gridview);

        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected tag is stored before the refresh so that the fragments see the new
                // filter. Tabs that have not been created yet are skipped.
                adapter.setSelectedPosition(position);
                mSelectedTag = adapter.getSelectedTag();

                Fragment frag1 = getSupportFragmentManager().findFragmentByTag(MAP_TAG);
                if (frag1 != null && frag1 instanceof MapFragment) {
                    ((MapFragment) frag1).refreshMarkers();
                }

                Fragment frag2 = getSupportFragmentManager().findFragmentByTag(LIST_TAG);
                if (frag2 != null && frag2 instanceof ListFragment) {
                    ((ListFragment) frag2).refreshMarkers();
                }

            }
        });
    }

    /**
     * this method is called when the user is near a stop
     * It delegates the infos to the map fragment when the map tab is displayed.
     *
     * @param closest the closest stop
     */
    @Override
    protected void isNearStop(Stop closest) {
        final String currentTab = mTabHost.getCurrentTabTag();
        if (currentTab != null && currentTab.equals(MAP_TAG)) {
            Fragment mapFrag = getSupportFragmentManager().findFragmentByTag(MAP_TAG);
            if (mapFrag != null && mapFrag instanceof MapFragment)
                ((MapFragment) mapFrag).showInfoFor(closest);
        }
    }

    /**
     * this method is called when a new intent is sent after the onCreate() call
     *
     * @param intent the new intent sent to this activity
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is called first so that later getIntent calls, such as in onStart and
        // stopSelected, see the new extras.
        setIntent(intent);
        updateSelectedTabForIntent(intent);
    }

    /**
     * cette méthode permet de changer le tab en fonction d'une intent contenant sa clef de sélection
     *
     * @param intent the intent that contains the tab tag
     */
    private void updateSelectedTabForIntent(Intent intent) {

        String tagSelected = mTabHost.getCurrentTabTag();

        if (intent != null) {
            // Once an intent is given, its extra replaces the current tab, so a missing extra
            // means no change. The extra is removed after reading, so the requested tab is applied
            // only once and not again on every onStart.
            tagSelected = intent.getStringExtra(SELECTED_TAB);
            intent.removeExtra(SELECTED_TAB);
        }

        if (tagSelected != null) {
            switch (tagSelected) {
                case SEARCH_TAG:
                    onFooterIconKeyboardClick(null);
                    break;
                case MAP_TAG:
                    onFooterIconMapClick(null);
                    break;
                case LIST_TAG:
                    onFooterIconListClick(null);
                    break;
                // An unknown tag falls back to the map tab.
                default:
                    onFooterIconMapClick(null);
                    break;
            }
        }
    }

    /**
     * this method is called when the filter icon is clicked.
     * it shows them
     *
     * @param v the view clicked
     */
    public void onFooterIconFilterClick(View v) {
        showFilterPopup(v);
    }

    /**
     * this method is called when the list icon is clicked.
     * it shows the list view
     *
     * @param v the view clicked
     */
    @SuppressWarnings("unused")
    public void onFooterIconListClick(View v) {
        mTabHost.setCurrentTabByTag(LIST_TAG);
        // The chosen tab is recorded through PoiSelectionTabSaver for the stop this screen shows.
        PoiSelectionTabSaver.saveTab(this, mStop, LIST_TAG);

        footer.setActiveView("Poi.list");

        // This shows the list button again after the map tab hid it in an SDI tour.
        if (WZData.with(this).getCurrentTour() != null && WZData.with(this).getCurrentTourType().equals(TourType.SDI)) {
            footer.setViewVisibility("Poi.list", View.VISIBLE);
        }
    }

    /**
     * this method is called when the back button of the device is called
     */
    @Override
    public void onBackPressed() {
        // In an SDI tour, back from the list or search tab returns to the map. Only back from the
        // map leaves the activity.
        if (WZData.with(this).getCurrentTour() != null && WZData.with(this).getCurrentTourType().equals(TourType.SDI)) {
            if (mTabHost.getCurrentTabTag().equals(MAP_TAG)) {
                super.onBackPressed();
            } else {
                onFooterIconMapClick(null);
            }
        } else {
            super.onBackPressed();
        }

    }

    /**
     * this method is called when the map icon is clicked.
     * it shows the map view
     *
     * @param v the view clicked
     */
    @SuppressWarnings("unused")
    public void onFooterIconMapClick(View v) {
        mTabHost.setCurrentTabByTag(MAP_TAG);
        PoiSelectionTabSaver.saveTab(this, mStop, MAP_TAG);

        footer.setActiveView("Poi.map");

        if (WZData.with(this).getCurrentTour() != null && WZData.with(this).getCurrentTourType().equals(TourType.SDI)) {
            footer.setViewVisibility("Poi.list", View.GONE);
        }
    }

    /**
     * this method is called when the search icon is clicked.
     * it shows the search view
     *
     * @param v the view clicked
     */
    @SuppressWarnings("unused")
    public void onFooterIconKeyboardClick(View v) {
        mTabHost.setCurrentTabByTag(SEARCH_TAG);
        PoiSelectionTabSaver.saveTab(this, mStop, SEARCH_TAG);

        footer.setActiveView("Poi.search");

    }

    /**
     * this method is called when the screen is activated.
     * it resets the filter selection and activates the footer view of the current tab
     */
    @Override
    protected void onResume() {
        super.onResume();

        // With the v2 audio library, the main player service is stopped whenever this screen comes
        // back.
        if (ResTools.getBool("use_v2_audio_lib", false, this)) {
            PlayerServiceBridge.stop(this, MainAudioPlayerService.class);
        }

        // The adapter exists only when initFilters ran in onStart, so every resume clears any
        // previous filter selection.
        GridView gv = (GridView) findViewById(R.id.footer_filters_gridview);
        if (gv.getAdapter() != null) {
            ((FilterAdapter) gv.getAdapter()).setSelectedPosition(-1);
            mSelectedTag = null;
        }

        final String currentTab = mTabHost.getCurrentTabTag();
        if (currentTab != null) {
            switch (currentTab) {
                case SEARCH_TAG:
                    footer.setActiveView("Poi.search");
                    break;
                case MAP_TAG:
                    footer.setActiveView("Poi.map");
                    break;
                case LIST_TAG:
                    footer.setActiveView("Poi.list");
                    break;
                default:
                    footer.setActiveView("Poi.map");
                    break;
            }
        }

    }

    /**
     * this method is called when the StopSelectableListener controls it has been clicked
     *
     * @param stop         the stop clicked.
     * @param parentStopId the parent stop id which is the selected stop
     * @return true if this click has been taken into account
     */
    @Override
    public boolean stopClicked(Stop stop, String parentStopId) {
        return mStopProvider.stopClicked(stop, parentStopId);
    }

    /**
     * this method is called when one stop has been validated
     *
     * @param selectedStop the stop selected
     */
    @Override
    public void stopSelected(Stop selectedStop) {
        // In an SDI tour, picking a stop on the map does not go through the provider. It switches
        // to the list tab and replaces the stop_parent extra with the picked stop. The
        // parentStopId field keeps the value read in onCreate. A list fragment that has not been
        // created yet is not refreshed here.
        if (WZData.with(this).getCurrentTour() != null && WZData.with(this).getCurrentTourType().equals(TourType.SDI) && mTabHost.getCurrentTabTag().equals(MAP_TAG)) {
            onFooterIconListClick(null);
            getIntent().putExtra("stop_parent", selectedStop.getId());

            if (getSupportFragmentManager().findFragmentByTag(LIST_TAG) != null) {
                ((ListFragment) getSupportFragmentManager().findFragmentByTag(LIST_TAG)).refreshMarkers();
            }
        } else {
            // Outside that SDI map case, the provider handles the selection. The activity closes
            // only when it was opened for a parent stop.
            mStopProvider.stopSelected(selectedStop, parentStopId);
            if (parentStopId != null) finish();
        }
    }

    /**
     * Cette méthode statique permet de créer l'intent avec les paramètres pour permettre de positionner le tab de départ
     *
     * @param callerActivity the activity calling this one
     * @param tabTag         the tab desired
     * @return the Intent with all necessary informations to place the tab
     */
    @SuppressWarnings("unused")
    public static Intent getIntentFor(Context callerActivity, String tabTag) {

        Intent retour = new Intent(callerActivity, POISelectionActivity.class);
        // This extra is read and then removed by updateSelectedTabForIntent when the activity
        // starts or receives a new intent.
        retour.putExtra(SELECTED_TAB, tabTag);
        return retour;
    }

    /**
     * this method is called when the location of the user changes
     * it calls MapFragment's onLocationChanged method
     *
     * @param loc    the new location
     * @param oldLoc the old location
     */
    @Override
    protected void onLocationChanged(Location loc, Location oldLoc) {
        super.onLocationChanged(loc, oldLoc);
        final Fragment frag = getSupportFragmentManager().findFragmentByTag(MAP_TAG);
        if (frag != null && frag instanceof MapFragment) {
            ((MapFragment) frag).onLocationChanged(loc, oldLoc);
        }
    }

    /**
     * this event is sent by the map listener when the map markers have changed
     *
     * @param stopIdList the stop id list of the markers displayed on the map
     */
    @Override
    public void stopHasChangedOnMap(final ArrayList<String> stopIdList) {

        // mémorise les POI affichés sur la carte et met à jour le bouton liste
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (ResTools.getBool("must_update_poi_list_for_map_selection", false, POISelectionActivity.this)) {
                    mMapStopIds = stopIdList;
                    if (mStopProvider.mustShowListButton()) {
                        if (mMapStopIds != null && mMapStopIds.isEmpty()) {
                            footer.setViewVisibility("Poi.list", View.GONE);
                        } else {
                            footer.setViewVisibility("Poi.list", View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * this method is called to get the stops displayed on the map
     *
     * @return the stops displayed on the map.
     */
    public ArrayList<Stop> getStopsDisplayedOnMap() {
        // Returns null when the map has not reported yet; otherwise it returns one stop per id, in
        // the same order.
        ArrayList<Stop> res = null;
        if (mMapStopIds != null) {
            res = new ArrayList<>();
            for (String stopId : mMapStopIds) {
                res.add(WZData.with(this).getStop(stopId));
            }
        }
        return res;
    }

    /**
     * this method is called by the classes managing lists to customize them easily
     *
     * @param stop the stop to be tested
     * @return true if it can be displayed
     */
    public boolean stopMustBeDisplayed(Stop stop) {
        WZData data = WZData.with(this);


        // A stop is shown when there is no current tour or the tour type allows it. If a filter
        // tag is set, the stop must also carry that exact tag in its comma-separated tags
        // property. For example, "art,history" matches the filter "history", but "art, history"
        // splits into "art" and " history" and does not. A stop without tags never passes an
        // active filter.
        if (data.getCurrentTour() == null || data.getCurrentTourType().isStopSelectable(this, stop)) {
            if (mSelectedTag == null)
                return true;
            else {
                Property tags = WZData.with(this).getPropertyByName(stop, "tags", "tags");
                if (tags != null && tags.getText() != null) {
                    Log.i("test", "tag: " + tags.getText());
                    String[] splitedTags = tags.getText().split(",");
                    for (String tag : splitedTags) {
                        if (mSelectedTag.equals(tag)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * this method returns the stop provider used by the listener
     *
     * @return the stop provider
     */
    public StopProvider getStopProvider() {
        return mStopProvider;
    }

    /**
     * this method is called when the activity has arrived to the top of its hierarchy
     * It has to close it
     */
    @Override
    protected void hierachicalUp() {
        String stopId = getIntent().getStringExtra("stop_parent");
        Stop parent = stopId == null ? null : WZData.with(this).getStop(stopId);
        // With no parent stop and not on the search tab, up opens the ride detail of the current
        // tour. From search it only closes. With a parent stop, that stop is selected again
        // through the provider with no parent of its own.
        if (parent == null && !mTabHost.getCurrentTabTag().equals(SEARCH_TAG)) {

            Intent it = new Intent(this, AbstractRideDetailActivity.getRideDetailClass(this));
            it.putExtra("intent_tour", WZData.with(this).getTourMLRefById(WZData.with(this).getCurrentTour().getId()));
            startActivity(it);
            finish();
        } else {
            if (parent == null && mTabHost.getCurrentTabTag().equals(SEARCH_TAG)) {
                finish();
            } else {

                mStopProvider.stopSelected(parent, null);
                finish();
            }
        }
    }

}
