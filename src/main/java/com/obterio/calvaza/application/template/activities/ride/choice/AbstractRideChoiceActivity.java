/*
 * Works out which tours a ride-choice screen offers, then shows them in an image carousel, opens a
 * single tour's detail screen directly, or finishes. Subclasses call handleIntent to fill toursId
 * and mTourRefs from the launching intent's extras, then call initializeRides, which chooses
 * between loadRideChoice, a direct detail launch, or finishing. mTourRefs is shared state:
 * handleIntent appends to it, loadRideChoice narrows it to tours with a local image, and onClick
 * indexes it by the carousel's current page. A clicked view stays disabled from onClick until the
 * next onResume.
 */
package com.obterio.calvaza.application.template.activities.ride.choice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.Property;
import com.obterio.module.databinding.results.TourMLRef;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SuperActivity;
import com.obterio.calvaza.application.template.activities.home.HomeActivity;
import com.obterio.calvaza.application.template.activities.ride.detail.AbstractRideDetailActivity;
import com.obterio.calvaza.application.template.module.imagecarousel.ModuleImageCarousel;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.i18n.I18N;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AbstractRideChoiceActivity<T> extends SuperActivity<T> implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private final static String TAG = AbstractRideChoiceActivity.class.getCanonicalName();

    /**
     * The view disabled by onClick to block repeated taps; onResume re-enables it and clears the
     * reference.
     */
    private View mLastClickedView;
    private ModuleImageCarousel carousel = null;
    /**
     * Maps tour id to scenario URL in insertion order; a repeated id overwrites its URL but keeps
     * its first position.
     */
    protected LinkedHashMap<String, String> toursId = new LinkedHashMap<>();
    /**
     * Base API address from the optional string resource bundledata_urlapi; stays null when that
     * resource is absent, and is passed as it is into every scenario URL built in handleIntent.
     */
    protected String urlApi = null;
    protected ArrayList<Object> toursImage = new ArrayList<>();
    protected ArrayList<Object> toursImageIcon = new ArrayList<>();
    protected ArrayList<TourMLRef> mTourRefs = new ArrayList<>();

    protected String tags = null;
    private String tourId = null;
    private String nodeId = null;
    private String assetId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The resource is looked up by name rather than through R, so the activity still runs when
        // it is not defined; getIdentifier returns 0 in that case.
        int resId = getResources().getIdentifier("bundledata_urlapi", "string", getPackageName());
        if (resId != 0)
            urlApi = getString(resId);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Replacing the stored intent first matters because handleIntent reads its extras from
        // getIntent(), not from its argument.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected Integer getCustomNavigationBarBackgroundColor() {
        Integer color = null;
        Integer tmpColor = null;

        // Returns the colour defined for bg_custom_navbar_color under the intent's tags, or null
        // when there are no tags or no colour for them.
        String tagsString = getIntent().getStringExtra("tags");
        if(tagsString != null)
        {
            tmpColor = ResTools.getTagColor(tagsString, "bg_custom_navbar_color", null, this);
            if(tmpColor != null)
            {
                color = tmpColor;
            }
        }
        return color;
    }

    /**
     * Fills toursId and mTourRefs from the current intent in this order of precedence: a non-empty
     * tags extra selects the tours carrying that tag value; otherwise an intent_tour id selects
     * the matching tour from the current language's list; otherwise every tour in that list is
     * taken. Each scenario URL is calvaza_scenario_url formatted with urlApi and the tour's URI.
     * mTourRefs is appended to, not replaced, so a second call adds entries after the existing
     * ones.
     */
    protected void handleIntent(Intent intent)
    {
        tags = this.getIntent().getStringExtra("tags");

        tourId = getIntent().getStringExtra("intent_tour");
        nodeId = getIntent().getStringExtra("intent_node");
        // nodeId and assetId are only used when exactly one tour is found, in which case
        // initializeRides forwards them to the detail screen.
        assetId = getIntent().getStringExtra("intent_asset");

        if(tags != null && !tags.isEmpty())
        {
            toursId = new LinkedHashMap<>();
            ArrayList<TourMLRef> tourMLRefs = WZData.with(this).getTourMLRefsByTagValue("tags", tags);
            for(TourMLRef t : tourMLRefs)
            {
                String tourURI = String.format(getString(R.string.calvaza_scenario_url), urlApi, t.getUri());
                toursId.put(t.getId(), tourURI);
                mTourRefs.add(t);
            }
        }
        else if(tourId != null)
        {
            toursId = new LinkedHashMap<>();
            for (TourMLRef t : WZData.with(this).getTourSet().getTourMLRefList(I18N.getCurrentLanguage(this))) {

                // Every list entry with that id is added, so duplicates in the list would give
                // several mTourRefs entries but one toursId entry.
                if(t.getId().equals(tourId))
                {
                    String uri = String.format(getString(R.string.calvaza_scenario_url), urlApi, t.getUri());
                    toursId.put(tourId, uri);
                    mTourRefs.add(t);
                }
            }
        }
        else
        {
            for (TourMLRef t : WZData.with(this).getTourSet().getTourMLRefList(I18N.getCurrentLanguage(this))) {

                String uri = String.format(getString(R.string.calvaza_scenario_url), urlApi, t.getUri());
                toursId.put(t.getId(), uri);
                mTourRefs.add(t);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes the disabling done in onClick once the user returns from the detail screen, so a
        // choice can be tapped again.
        if(mLastClickedView != null)
        {
            mLastClickedView.setEnabled(true);
            mLastClickedView = null;
        }
        // Marks this screen's class name as the active entry of the left navigation.
        navigation.setLeftActiveView(AbstractRideChoiceActivity.this.getClass().getSimpleName());
    }

    protected void initializeRides()
    {
        // With show_unique_ride_choice true, even an empty list reaches loadRideChoice, which then
        // starts a carousel with no pages.
        if(mTourRefs != null && (!mTourRefs.isEmpty() || ResTools.getBool("show_unique_ride_choice", false, this)))
        {
            //check nb scenarii
            Log.d(TAG, "initializeRides / mTourRefs.size() = "+mTourRefs.size());
            // More than one tour, or the flag set, shows the choice. Exactly one opens its detail
            // directly. Zero tours with the flag off finishes the activity.
            if(mTourRefs.size() > 1 || ResTools.getBool("show_unique_ride_choice", false, this))
                loadRideChoice();

            else if(mTourRefs.size() == 1)
            {
                // CLEAR_TOP together with the finish() below keeps this choice screen out of the
                // back stack when there is nothing to choose; the direct-details extra marks the
                // launch as coming from this shortcut.
                Intent intent = new Intent(this, AbstractRideDetailActivity.getRideDetailClass(this)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The TourMLRef object itself goes into the extra, not its id.
                intent.putExtra("intent_tour", mTourRefs.get(0));
                if(nodeId!=null)
                    intent.putExtra("intent_node", nodeId);
                if(assetId!=null)
                    intent.putExtra("intent_asset", assetId);

                intent.putExtra("intent_flag_direct_ride_details", true);
                startActivity(intent);
                finish();
            }
        }
        else
        {
            finish();
            Log.w(TAG, "No tour to show");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // carousel is only created in loadRideChoice, so it is still null when the activity
        // finished or jumped straight to a detail screen.
        if(carousel != null)
            carousel.stop();
        if(toursId != null)
            toursId.clear();
        if(toursImage != null)
            toursImage.clear();
        if(toursImageIcon != null)
            toursImageIcon.clear();
    }

    /**
     * Only tours whose image asset is complete locally are shown: mTourRefs keeps just those, in
     * the order of toursImage and toursImageIcon.
     */
    protected void loadRideChoice()
    {
        //images
        ArrayList<TourMLRef> shownTourRefs = new ArrayList<>();
        for(TourMLRef tourref: mTourRefs) {
            // Only the first imageref relation is consulted; a tour without one is dropped from
            // the choice.
            Property imageref = WZData.with(this).getPropertyByName(tourref, "relations", "imageref/0");
            if(imageref != null)
            {
                final Asset asset;
                // A null result means the image asset is not complete on local storage, and the
                // tour is skipped.
                asset = WZData.with(this).isTourSetAssetComplete(this, imageref.getText());

                //file only on local storage
                if (asset != null)
                {
                    //check thumbnail
                    String path = Tools.getLocalFilesPath(this) + asset.getSource().getThumbnailUri();
                    // When no thumbnail file exists locally, the full image also serves as the
                    // indicator icon.
                    if (!new File(path).exists())
                    {
                        path = Tools.getLocalFilesPath(this) + asset.getSource().getUri();
                    }
                    toursImageIcon.add(path);
                    toursImage.add(Tools.getLocalFilesPath(this) + asset.getSource().getUri());
                    shownTourRefs.add(tourref);
                }
            }
        }
        // From here on, index i of mTourRefs, toursImage and toursImageIcon refers to the same
        // tour. onClick relies on this when it maps the carousel page to a tour.
        mTourRefs = shownTourRefs;

        carousel = new ModuleImageCarousel(this, toursImage, ModuleImageCarousel.IndicatorType.ICON, toursImageIcon);
        // center_crop_carousel_images_store, default false, decides whether carousel images are
        // cropped.
        boolean crop = ResTools.getBool("center_crop_carousel_images_store", false, this);
        carousel.mustCrop(crop);
        carousel.start();
    }

    @Override
    public void onClick(View v) {
        // Disabling the clicked view stops a second tap from starting another detail screen before
        // the first one appears.
        mLastClickedView = v;
        mLastClickedView.setEnabled(false);

        // Select the parcours
        Intent detailIntent = new Intent(this, AbstractRideDetailActivity.getRideDetailClass(this));
        // The pager's current page is used as an index into mTourRefs. This works because
        // loadRideChoice kept mTourRefs in carousel order.
        detailIntent.putExtra("intent_tour", mTourRefs.get(carousel.getPager().getCurrentItem()));

        startActivity(detailIntent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void hierachicalUp()
    {
        // Up navigation goes to the home screen, not to the previous activity.
        startActivity(HomeActivity.getHomeIntent(this));
    }
}
