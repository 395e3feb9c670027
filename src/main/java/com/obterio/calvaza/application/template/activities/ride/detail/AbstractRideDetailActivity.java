/*
 * Builds a detail screen for the TourMLRef passed in the launching intent. onCreate scans the
 * tour's localized "relations" properties to collect carousel images, an HTML description path and
 * an audio path. onResume fills the title, creator, source, subject and description views from
 * "metadata" and "richtext" properties and starts the media player, and onStart derives the zip
 * name, folder and download URL from the tour id. Subclasses react through empty hooks:
 * onTourRetrievment and onTourRetrievmentFail end the data-binding flow started by retrieveTour,
 * and initializeFreeOrOwnedRide, initializePaidRide and onCheckForInAppRideFailure end the billing
 * flow started by checkForInAppRide. startRide picks the next screen from the tour's tags, an
 * optional node, the tour type and map availability, and hierachicalUp goes back to a ride choice
 * screen or home.
 */
package com.obterio.calvaza.application.template.activities.ride.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterio.module.billing.ModuleBilling;
import com.obterio.module.billing.interfaces.OnModuleBillingListener;
import com.obterio.module.databinding.ModuleDataBinding;
import com.obterio.module.databinding.interfaces.OnModuleDataBindingListener;
import com.obterio.module.databinding.results.AppResource;
import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.Property;
import com.obterio.module.databinding.results.PropertySet;
import com.obterio.module.databinding.results.Stop;
import com.obterio.module.databinding.results.Tour;
import com.obterio.module.databinding.results.TourMLRef;
import com.obterio.module.datastorage.ModuleDataStorage;
import com.obterio.module.download.ModuleDownloadManager;
import com.obterio.module.geolocation.AbstractPublisher;
import com.obterio.module.mediaplayer.GraphicConfiguration;
import com.obterio.module.mediaplayer.ModuleMediaPlayer;
import com.obterio.module.mediaplayer.interfaces.MediaProvider;
import com.obterio.module.mediaplayer.providers.UriMediaProvider;
import com.obterio.calvaza.application.template.BuildConfig;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SuperActivity;
import com.obterio.calvaza.application.template.activities.game.GameActivity;
import com.obterio.calvaza.application.template.activities.game.GameDragDropActivity;
import com.obterio.calvaza.application.template.activities.home.HomeActivity;
import com.obterio.calvaza.application.template.activities.misc.help.HelpContext;
import com.obterio.calvaza.application.template.activities.poi.PoiDetailActivity;
import com.obterio.calvaza.application.template.activities.poiSelection.POISelectionActivity;
import com.obterio.calvaza.application.template.activities.ride.choice.GridChoiceActivity;
import com.obterio.calvaza.application.template.activities.ride.choice.SliderChoiceActivity;
import com.obterio.calvaza.application.template.module.imagecarousel.ModuleImageCarousel;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.i18n.I18N;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.calvaza.TourType;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.squareup.picasso.Picasso;
import com.calvaza.ridebook.RideBookManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Base screen which displays information about the currently selected Tour or
 * {@link TourMLRef}.
 */
public class AbstractRideDetailActivity extends SuperActivity implements OnModuleDataBindingListener, OnModuleBillingListener,
        ViewPager.OnPageChangeListener {

    private static final String TAG = AbstractRideDetailActivity.class.getSimpleName();

    /**
     * Built at the end of onCreate; onPageScrolled dereferences it, so pager events must not
     * arrive before onCreate reaches that point.
     */
    protected ModuleImageCarousel carousel = null;
    /**
     * Replaced by a new instance on each retrieveTour call; its callbacks land in the
     * onModuleDataBinding methods below.
     */
    private ModuleDataBinding moduleDataBinding;
    /**
     * Created in onCreate but only connected by checkForInAppRide; stopped in onDestroy and after
     * each billing failure callback. Stays null when onCreate finishes early because the tour is
     * unknown.
     */
    private ModuleBilling moduleBilling = null;
    // Reference to the tour to download as selected by the user.
    protected TourMLRef mCurrentTourRef;
    // Id of the current tour for quick reference.
    protected String currentTourId;
    /**
     * Local file paths shown by the carousel; onCreate fills it with "image/" assets, or with
     * "imageref/" assets when no "image/" asset was found.
     */
    protected ArrayList<Object> toursImage = new ArrayList<Object>();
    protected String toursDescriptionUri = null;
    protected View downloadContainer;

    // Media player fields
    /**
     * The local media full path
     */
    protected String toursAudioUri = null;
    /**
     * Remains null when the layout has no media view or the tour has no audio asset, which is why
     * onPause checks it.
     */
    private ModuleMediaPlayer mMediaPlayer;

    protected View initSpinner;

    /**
     * Set in onStart from the tour id; for an id "tour:12", zipName is "tour-12.zip" and
     * folderName "tour-12/".
     */
    protected String zipOnlinepath = null, zipName = null, folderName = null;

    protected boolean isUnzipping = false;
    protected boolean isRunning = false;

    protected Handler statusHandler = new Handler();
    /**
     * Status, delete and update views are looked up in onCreate and stay null if the chosen layout
     * lacks them.
     */
    protected RelativeLayout statusLayout = null;
    protected TextView statusTextState = null;
    protected ImageView progressImage = null;
    protected TextView progressionText = null;
    protected String productPrice = null;

    protected RelativeLayout updateLayout = null;
    protected TextView updateTextSize = null;
    protected ImageView updateIcon = null;

    protected RelativeLayout deleteLayout = null;
    protected ImageView deleteIcon = null;
    protected TextView deleteText = null;


    /**
     * The launching intent must carry a TourMLRef under "intent_tour"; its id is read at once and
     * used by every later lookup in this class.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the tour the user wants to show
        this.mCurrentTourRef = (TourMLRef) this.getIntent().getSerializableExtra("intent_tour");
        this.currentTourId = this.mCurrentTourRef.getId();

        // very custom behavior for tablet devices, some client can have a
        // specific layout
        if (getResources().getBoolean(R.bool.is_tablet) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && ResTools.getBool("use_specific_landscape_tablet_ride_detail", false, this)) {
            // The landscape tablet layout needs all three conditions: the is_tablet resource,
            // landscape orientation and the opt-in flag; any other case gets the standard layout.
            navigation.start(R.layout.activity_tablet_landscape_ride_detail);
        } else {
            navigation.start(R.layout.activity_ride_detail);
        }

        // These lookups follow the layout choice above, so they resolve against whichever of the
        // two layouts was started.
        this.statusLayout = (RelativeLayout) this.findViewById(R.id.detail_ride_visit_layout);
        this.statusTextState = (TextView) this.findViewById(R.id.detail_ride_visit_status_state);
        this.progressImage = (ImageView) this.findViewById(R.id.detail_ride_visit_status_image);
        this.progressionText = (TextView) this.findViewById(R.id.detail_ride_visit_status_percentage);
        this.deleteLayout = (RelativeLayout) this.findViewById(R.id.detail_ride_visit_delete);
        this.deleteIcon = (ImageView) this.findViewById(R.id.detail_ride_visit_delete_icon);
        this.deleteText = (TextView) this.findViewById(R.id.detail_ride_visit_delete_text);
        this.updateLayout = (RelativeLayout) this.findViewById(R.id.detail_ride_visit_update);
        this.updateTextSize = (TextView) this.findViewById(R.id.detail_ride_visit_update_text);
        this.updateIcon = (ImageView) this.findViewById(R.id.detail_ride_visit_update_icon);
        this.downloadContainer = this.findViewById(R.id.detail_ride_visit_download_container);

        this.initSpinner = this.findViewById(R.id.init_spinner);

        // The tour is fetched again from WZData by id rather than taken from the intent copy; if
        // WZData does not know it, the activity finishes before the carousel and billing are
        // created.
        TourMLRef tour = WZData.with(this).getTourMLRefById(this.currentTourId);

        if (tour == null){
            finish();
            return;
        }

        /**
         * Get Property to get picture, html and audio
         */
        ArrayList<Object> currentImageList = new ArrayList<Object>();
        ArrayList<Object> imageRefList = new ArrayList<Object>();
        // Only property sets named "relations" are scanned; other sets carry no media references
        // for this screen.
        for (PropertySet propertySet : tour.getPropertySetList()) {
            if (propertySet.getName() != null && propertySet.getName().equals("relations")) {

                /**
                 * Get all Property corresponding to the current language
                 * without specific language
                 */
                List<Property> propertyList = propertySet.getPropertyList(I18N.getCurrentLanguage(this));
                // Each property is routed by a substring test on its name (imageref/, image/,
                // html/, audio/); a name matching none is ignored.
                for (Property property : propertyList) {

                    /**
                     * Get picture properties storing in asset
                     */
                    if (property.getName().contains("imageref/")) {
                        // A null asset means the referenced asset is not available locally, and
                        // the property is skipped rather than adding a broken path.
                        Asset asset = WZData.with(this).isTourSetAssetComplete(this, property.getText());
                        if (asset != null)
                            imageRefList.add(Tools.getLocalFilesPath(this) + asset.getSource().getUri());

                    } else if (property.getName().contains("image/")) {
                        Asset asset = WZData.with(this).isTourSetAssetComplete(this, property.getText());
                        if (asset != null) {

                            // The store image is inserted at index 0 so the carousel opens on it;
                            // properties image/a, image/store, image/b in that order give [store,
                            // a, b].
                            if (property.getName().equals("image/store")) {
                                currentImageList.add(0, Tools.getLocalFilesPath(this) + asset.getSource().getUri());
                            } else {

                                // With show_only_store_image_in_pager set, only "image/store"
                                // reaches the list and every other "image/" asset is dropped.
                                boolean isStoreImageInPager = ResTools.getBool("show_only_store_image_in_pager", false, this);

                                if(!isStoreImageInPager)
                                    currentImageList.add(Tools.getLocalFilesPath(this) + asset.getSource().getUri());
                            }

                        }
                    }
                    /**
                     * Get HTML description properties storing in asset
                     */
                    else if (property.getName().contains("html/")) {
                        // Each matching html property overwrites the field, so the last available
                        // one in the list wins.
                        Asset asset = WZData.with(this).isTourSetAssetComplete(this, property.getText());
                        if (asset != null)
                            this.toursDescriptionUri = Tools.getLocalFilesPath(this) + asset.getSource().getUri();

                    }
                    /**
                     * Get Audio resource properties
                     **/
                    else if (property.getName().contains("audio/")) {

                        Asset asset = WZData.with(this).isTourSetAssetComplete(this, property.getText());
                        if (asset != null)
                            this.toursAudioUri = "file://" + Tools.getLocalFilesPath(this) + asset.getSource().getUri();
                    }

                }
            }
        }

        /* Set up the ImageCarousel with the Assets */
        if (!currentImageList.isEmpty())
            imageRefList = currentImageList;
        // "imageref/" images are only a fallback: if any "image/" asset was collected, that list
        // replaces the reference list entirely; a tour with only imageref assets shows those
        // instead.
        this.toursImage = imageRefList;

        // Circle indicators mark the current page; start() runs after mustCrop so the crop setting
        // applies to the first display.
        this.carousel = new ModuleImageCarousel(this, this.toursImage, ModuleImageCarousel.IndicatorType.CIRCLE);
        // center crop is enabled by the "center_crop_carousel_images_store"
        // boolean (defaults to false)
        this.carousel.mustCrop(ResTools.getBool("center_crop_carousel_images_store", false, this));
        this.carousel.start();

        // Billing
        this.moduleBilling = new ModuleBilling(this);

    }

    /**
     * Initialize the media player
     */
    private void initMediaPlayer() {
        // Both the media view in the layout and an audio asset are required; otherwise no player
        // is created and onPause has nothing to stop.
        if (findViewById(R.id.ride_detail_media) != null && this.toursAudioUri != null) {

            MediaProvider provider = new UriMediaProvider(this.toursAudioUri, null);

            // The player is bound to the ride_detail_media container; since onResume calls this
            // method each time, the player is initialized again after each pause.
            this.mMediaPlayer = ModuleMediaPlayer.getInstance(this, R.id.ride_detail_media);

            GraphicConfiguration graphicConfig = new GraphicConfiguration()
                    .setBackgroundColor(getResources().getColor(R.color.media_player_control_background_color))
                    .setTimeTextColor(getResources().getColor(R.color.media_player_control_text_color))
                    .setCornerRadius(ResTools.getDimensInPixel("player_corner_radius", this));

            // A tour-specific progress drawable is optional; an id of 0 or less means none was
            // found and the player keeps its default.
            int id = ResTools.getTourDrawableId(this.mCurrentTourRef.getId(), "player_progress", this);
            if (id > 0) {
                graphicConfig.setProgressDrawableResId(id);
            }

            this.mMediaPlayer.initializeMediaPlayer(provider, graphicConfig);

            // test if we auto-play
            if (ResTools.getBool("auto_play_media", true, this)) {
                // auto_play_media defaults to true, so playback starts on every resume unless the
                // flag disables it.
                this.mMediaPlayer.playMedia();
            }
        }
    }

    /**
     * Reads the tour from the intent rather than WZData and checks its tags in order; the first
     * tag with a configured bg_custom_navbar_color wins, and null means no tag defines one.
     */
    @Override
    protected Integer getCustomNavigationBarBackgroundColor() {
        TourMLRef tour = (TourMLRef) this.getIntent().getSerializableExtra("intent_tour");
        if (tour != null) {
            for (String tag : WZData.with(this).getTags(tour)) {
                Integer res = ResTools.getTagColor(tag, "bg_custom_navbar_color", null, this);
                if (res != null) {
                    return res;
                }
            }
        }
        return null;
    }

    /**
     * Playback is stopped on each pause; onResume rebuilds the player through initMediaPlayer.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.mMediaPlayer != null) {
            // stop player

            this.mMediaPlayer.stopMedia();
        }
    }

    /**
     * Rebuilds all text and media views on each resume, so values changed while the screen was
     * hidden are picked up.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The navigation marks this screen by its runtime class name, so each subclass is matched
        // under its own name.
        this.navigation.setLeftActiveView(this.getClass().getSimpleName());

        Property property = null;

        // retrieve and select the image of the tour set as the reference image
        Property imagePropertySetProperty = WZData.with(this).getPropertyByName(this.mCurrentTourRef, "relations", "imageref/");
        // The reference image is taken from the "imageref/" property of "relations"; the image
        // view is not null-checked, so the layout must provide it whenever that asset exists.
        if (imagePropertySetProperty != null) {
            Asset asset = WZData.with(this).isTourSetAssetComplete(this, imagePropertySetProperty.getText());
            if (asset != null) {
                // find the view
                final ImageView imageview = (ImageView) this.findViewById(R.id.ride_detail_image_icon);
                String picturePath = "file://" + Tools.getLocalFilesPath(this) + asset.getSource().getUri();

                // crop_parcours_ref_image defaults to true, giving CENTER_CROP; false switches to
                // FIT_CENTER so the whole picture stays visible.
                boolean cropRefImage = ResTools.getBool("crop_parcours_ref_image", true, this);
                if(cropRefImage) imageview. setScaleType(ScaleType.CENTER_CROP);
                else imageview. setScaleType(ScaleType.FIT_CENTER);

                Picasso.with(this).load(picturePath).into(imageview);
            }
        }

        // Ride creator
        Property creatorProperty = WZData.with(this).getPropertyByName(this.mCurrentTourRef, "metadata", "creator");
        final TextView creatorTextview = (TextView) this.findViewById(R.id.ride_detail_creator);
        // The creator view is optional in the layout and is only made visible when the property
        // has text; otherwise its layout visibility is kept.
        if (creatorTextview != null) {
            if (creatorProperty != null && creatorProperty.getText() != null) {
                creatorTextview.setText(creatorProperty.getText());
                creatorTextview.setVisibility(View.VISIBLE);
                // A color of 0 means the tour defines no ihmdata_store1_titre_color, and the
                // layout's text color stays in place.
                int creatorColor = ResTools.getTourColor(this.mCurrentTourRef.getId(), "ihmdata_store1_titre_color", 0, this);
                if (creatorColor != 0) {
                    creatorTextview.setTextColor(creatorColor);
                }
            }
        }

        // Ride source
        Property sourceProperty = WZData.with(this).getPropertyByName(this.mCurrentTourRef, "metadata", "source");
        final TextView sourceTextview = (TextView) this.findViewById(R.id.ride_detail_source);
        if (sourceTextview != null) {
            if (sourceProperty != null && sourceProperty.getText() != null) {
                sourceTextview.setText(sourceProperty.getText());
                sourceTextview.setVisibility(View.VISIBLE);
                // The source line reuses the title color key, so creator, source and title share
                // one tour color.
                int creatorColor = ResTools.getTourColor(this.mCurrentTourRef.getId(), "ihmdata_store1_titre_color", 0, this);
                if (creatorColor != 0) {
                    sourceTextview.setTextColor(creatorColor);
                }
            }
        }

        // The title of the tour
        property = WZData.with(this).getPropertyByName(this.mCurrentTourRef, "metadata", "title");

        // Unlike creator and source, the title view is not null-checked, so both layouts must
        // contain ride_detail_title.
        if (property != null && property.getText() != null) {
            TextView title = (TextView) this.findViewById(R.id.ride_detail_title);
            title.setTypeface(ResTools.getTypeFace("ihmdata_parcours_title_fontfamily", "ihmdata_parcours_title_fontweight", this));
            title.setText(property.getText());
            title.setVisibility(View.VISIBLE);
            // Size is in pixels; a value of 0 or less keeps the layout's text size.
            int titleSize = ResTools.getDimensInPixel("ride_detail_tour_title_textsize", this);
            if (titleSize > 0)
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) titleSize);
            title.setGravity(ResTools.getGravity("ride_detail_tour_title_gravity", Gravity.LEFT, this));
            int titleColor = ResTools.getTourColor(this.mCurrentTourRef.getId(), "ihmdata_store1_titre_color", 0, this);
            if (titleColor != 0) {
                title.setTextColor(titleColor);
            }
        }

        // The subject of the tour
        property = WZData.with(this).getPropertyByName(this.mCurrentTourRef, "metadata", "subject");
        if (property != null && property.getText() != null) {
            TextView subject = (TextView) this.findViewById(R.id.ride_detail_subtitle);
            if (subject != null) {
                subject.setText(property.getText());
                // show_ride_subject_in_ride_details defaults to true; false hides the subject even
                // when it has text.
                if (ResTools.getBool("show_ride_subject_in_ride_details", true, this))
                    subject.setVisibility(View.VISIBLE);
                else
                    subject.setVisibility(View.GONE);
                // The color resource is looked up by name, so a missing resource yields 0 and
                // keeps the layout color; when present, its string value is parsed by
                // Color.parseColor.
                int subjectId = this.getResources().getIdentifier("ihmdata_store1_paragraphe_color", "color", this.getPackageName());
                if (subjectId != 0) {
                    subject.setTextColor(Color.parseColor(getString(subjectId)));
                }
            }
        }

        // The description of the tour
        TextView description = (TextView) this.findViewById(R.id.ride_detail_description);

        // Both properties are fetched, but the "richtext" desc, rendered as HTML, takes
        // precedence; the plain metadata description is used only when desc has no text.
        property = WZData.with(this).getPropertyByName(this.mCurrentTourRef, "metadata", "description");
        Property desc = WZData.with(this).getPropertyByName(this.mCurrentTourRef, "richtext", "desc");
        if (desc != null && desc.getText() != null) {
            description.setText(Html.fromHtml(desc.getText()));
            description.setVisibility(View.VISIBLE);
        } else if (property != null && property.getText() != null) {
            description.setText(property.getText());
            description.setVisibility(View.VISIBLE);

        }

        // Gravity and color are applied even when neither description exists and the view keeps
        // its layout visibility.
        description.setGravity(ResTools.getGravity("ride_detail_tour_subtitle_gravity", Gravity.LEFT, this));
        int descrId = this.getResources().getIdentifier("ihmdata_store1_paragraphe_color", "color", this.getPackageName());
        if (descrId != 0) {
            description.setTextColor(Color.parseColor(getString(descrId)));
        }

        // The instanceof test also fails when the view is absent, so the WebView path runs only
        // with an HTML asset and a layout that provides a WebView under this id.
        if (this.toursDescriptionUri != null && this.findViewById(R.id.ride_detail_description_webview) instanceof WebView) {
            WebView webView = (WebView) this.findViewById(R.id.ride_detail_description_webview);
            WebSettings webSettings = webView.getSettings();
            webView.setVisibility(View.VISIBLE);
            webSettings.setDefaultTextEncodingName("utf-8");
            // Caching is disabled so the local file is read again on each resume.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            webView.loadUrl("file://" + this.toursDescriptionUri);
            // Every touch is consumed after performClick, so the page itself receives no scroll or
            // link gestures and only click handling reaches the view.
            webView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.performClick();
                    return true;
                }
            });
        }

        // The media player is set up last, after the views it sits among have been filled.
        this.initMediaPlayer();

    }

    /**
     * Recomputes the download fields on each start; if bundledata_urlapi does not exist, urlApi
     * stays null and String.format writes "null" into the URL.
     */
    @Override
    protected void onStart() {
        super.onStart();

        String urlApi = null;

        int id = getResources().getIdentifier("bundledata_urlapi", "string", getPackageName());
        if (id != 0) {
            urlApi = getString(id);
        }
        // Colons in the id become dashes for the file name, and folderName is the zip name with
        // ".zip" replaced by "/".
        this.zipName = this.currentTourId.replace(":", "-") + ".zip";
        this.folderName = zipName.replace(".zip", "/");
        String prefsName = this.getString(R.string.bundledata_assetprofile);
        // The pattern receives, in order, the API base, the raw tour id, the zip name and the
        // asset profile.
        this.zipOnlinepath = String.format(getString(R.string.calvaza_scenario_zip), urlApi, this.currentTourId, this.zipName, prefsName);
        Log.v(TAG, "zipOnlinepath: " + zipOnlinepath);
    }


    /**
     * get local file path to load the JSON? tour ML
     *
     * @return the Files that may contain the tour ML
     */
    protected File getLocalTourFile() {

        // Returns the regular tour file, not the ".update" variant.
        return getLocalTourFile(false);
    }


    /**
     * With updateFile true, a path P becomes P.update, which keeps a downloaded update beside the
     * current file; a null file stays null either way.
     */
    protected File getLocalTourFile(boolean updateFile) {
        File tourMLRefFile = Tools.getLocalTourFile(this, this.mCurrentTourRef.getId());
        if (updateFile){
            if (tourMLRefFile != null) {
                tourMLRefFile = new File(tourMLRefFile.getPath().concat(".update"));
            }
        }

        return tourMLRefFile;
    }


    /**
     * use_new_ride_detail defaults to false, which selects OldRideDetailActivity.
     */
    public static Class<? extends AbstractRideDetailActivity> getRideDetailClass(Context context) {

        return ResTools.getBool("use_new_ride_detail", false, context) ? RideDetailActivity.class : OldRideDetailActivity.class;

    }

    /**
     * Export raw server response to get back the raw JSON file
     */
    protected void retrieveTour() {

        // The URL is built from the calvaza_scenario_url pattern with the API base and the tour
        // ref's uri.
        int id = this.getResources().getIdentifier("bundledata_urlapi", "string", this.getPackageName());

        String serverURL = String.format(this.getString(R.string.calvaza_scenario_url), this.getString(id), this.mCurrentTourRef.getUri());

        this.moduleDataBinding = new ModuleDataBinding(this);
        // mustSaveFile(true) keeps the raw response on disk, and onModuleDataBindingSuccessFile
        // receives that File alongside the bound Tour.
        this.moduleDataBinding.mustSaveFile(true);
        this.moduleDataBinding.performRequest(new ModuleDataBinding.WZRequest(serverURL), Tour.class);

    }

    /* local field wherein we store the tours JSON raw file and data binded */
    private File mRawLoadedFile;
    /**
     * Filled by onModuleDataBindingSuccessFile and handed to onTourRetrievment once the whole
     * request succeeds.
     */
    private Tour mLoadedTour;

    @Override
    public void onModuleDataBindingStartAll() {}

    /**
     * Only Tour results are kept; any other bound type is ignored, so
     * onModuleDataBindingSuccessAll then reports nothing.
     */
    @Override
    public void onModuleDataBindingSuccessFile(Object tour, boolean isCacheLoaded, File file) {
        if (tour instanceof Tour) {
            this.mLoadedTour = (Tour) tour;
            this.mRawLoadedFile = file;
        }
    }

    /**
     * What to do when we retrieved tours.
     */
    protected void onTourRetrievment(Tour loadedTour, File rawFile) {

    }

    protected void onTourRetrievmentFail() {

    }

    /**
     * Binding, network, server and cancel failures all funnel into onTourRetrievmentFail, so
     * subclasses handle them alike.
     */
    @Override
    public void onModuleDataBindingFail(String failMessage, boolean errorImported, ModuleDataBinding.WZRequest wzRequest) {

        this.onTourRetrievmentFail();
        Log.e(TAG, "Unable to bind tourml: " + failMessage);
    }

    @Override
    public void onModuleDataBindingNetworkError(String failMessage, ModuleDataBinding.WZRequest wzRequest) {

        this.onTourRetrievmentFail();
        Log.e(TAG, "Unable to retrieve tourml: " + failMessage);
    }

    @Override
    public void onModuleDataBindingServerError(String failMessage, ModuleDataBinding.WZRequest wzRequest) {

        this.onTourRetrievmentFail();
        Log.e(TAG, "Unable to contact tourml server: " + failMessage);
    }

    @Override
    public void onModuleDataBindingCancel() {

        this.onTourRetrievmentFail();
        Log.e(TAG, "Cancel tourml download.");
    }

    /**
     * If no Tour was bound, neither onTourRetrievment nor onTourRetrievmentFail runs.
     */
    @Override
    public void onModuleDataBindingSuccessAll() {

        if (this.mLoadedTour != null) {
            this.onTourRetrievment(this.mLoadedTour, this.mRawLoadedFile);
        }
    }

    /**
     * moduleBilling is null when onCreate finished early, hence the check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.moduleBilling != null)
            this.moduleBilling.stopService();
    }

    /**
     * Start the current ride with the screen matching its type
     */
    protected void startRide() {
        TourMLRef currentTourMLRef = WZData.with(this).getTourMLRefById(this.currentTourId);

        Intent nextActivity = null;
        String node = this.getIntent().getStringExtra("intent_node");

        // With auto_reset_read_state, the RideBook user, stored preferences and alerted flags are
        // cleared so the ride starts with no earlier progress.
        if (ResTools.getBool("auto_reset_read_state", false, this)) {
            // unset current user in RideBook
            RideBookManager.unsetCurrentUser(this);

            // remove pref data
            ModuleDataStorage.getInstance(this).init("pref_name_data").clearPreferences(false);

            AbstractPublisher.removeAlertedFlags(this);
        }

        if (this.alertList != null) {
            this.alertList.clearAlertList();
        }

        // For games, every metadata property whose name contains "type" builds a
        // GameDragDropActivity intent; each match overwrites the last, so the final one sets
        // "game_type".
        if (WZData.with(this).tourHasTagValue("tags", "game")) {

            for (PropertySet propertySet : currentTourMLRef.getPropertySetList()) {

                if (propertySet.getName() != null && propertySet.getName().equals("metadata")) {

                    List<Property> propertiesList = propertySet.getPropertyList(I18N.getCurrentLanguage(this));

                    for (Property property : propertiesList) {

                        if (property.getName().contains("type")) {

                            nextActivity = new Intent(this, GameDragDropActivity.class);
                            nextActivity.putExtra("game_type", property.getText());
                        }
                    }
                }
            }
            // A game tour with no such property falls back to GameActivity.
            if (nextActivity == null) {
                nextActivity = new Intent(this, GameActivity.class);
            }

        } else if (node != null) {
            nextActivity = new Intent(this, PoiDetailActivity.class);
        } else if (WZData.with(this).getCurrentTourType() != null && WZData.with(this).getCurrentTourType().hasDirectActivityForPOISelection() != null) {
            TourType currentTourType = WZData.with(this).getCurrentTourType();

            nextActivity = new Intent(this, currentTourType.hasDirectActivityForPOISelection());
        } else {
            // The map is used only when start_ride_with_map is set and a map exists; every other
            // case opens the list.
            if (this.getResources().getBoolean(R.bool.start_ride_with_map)) {
                if (WZData.with(this).hasMap()) {
                    nextActivity = POISelectionActivity.getIntentFor(this, "map_tag");
                } else {
                    nextActivity = POISelectionActivity.getIntentFor(this, "list_tag");
                }
            } else {
                nextActivity = POISelectionActivity.getIntentFor(this, "list_tag");
            }
        }

        // A node from the intent is forwarded, together with its parent stop id when WZData finds
        // one.
        if (node != null) {
            nextActivity.putExtra("intent_node", node);
            Stop nodeParent = WZData.with(this).getStopParent(node);
            if (nodeParent != null) {
                nextActivity.putExtra("stop_parent", nodeParent.getId());
            }
        }

        if (nextActivity != null) {
            // Downloads are stopped and the cached dashboard list is cleared before leaving for
            // the ride.
            ModuleDownloadManager.stop();

            // Clear the cached tours list
            dashboardItems = null;

            // The tutorial is shown only when has_tutorial_at_first_ride is set, the tutorial has
            // not been seen and a help intent exists; it receives the ride intent under
            // INTENT_NEXT_SCREEN.
            boolean first_ride = ResTools.getBool("has_tutorial_at_first_ride", false, this);

            if (first_ride) {
                Intent tutorialIntent = this.getHelpIntent(HelpContext.RIDE_ONBOARDING);
                boolean tutorialSeen = ModuleDataStorage.getInstance(this)
                        .init("pref_name_data").getPreference("PREF_NAME_DATA_TUTORIEL_SEEN", false);
                if (!tutorialSeen && tutorialIntent != null) {
                    tutorialIntent.putExtra("INTENT_IS_TUTORIAL", true);
                    tutorialIntent.putExtra("INTENT_NEXT_SCREEN", nextActivity);
                    this.startActivity(tutorialIntent);
                } else {
                    this.startActivity(nextActivity);
                }
            } else {
                this.startActivity(nextActivity);
            }
        }
    }

    /**
     * Request code 2 matches the one startBuy passes to purchaseProduct; for that code only
     * RESULT_OK is forwarded to billing, and other results are dropped rather than passed to
     * super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request code used for in-app purchases
        if (requestCode == 2) {

            if (resultCode == Activity.RESULT_OK) {
                if (this.moduleBilling != null) {
                    this.moduleBilling.onActivityResult(resultCode, data);
                }
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Debug builds, or a missing in_app_google resource or one with an empty id, go straight to
     * the free path; otherwise billing connects and onModuleBillingConnected queries the product.
     */
    protected void checkForInAppRide() {
        AppResource inAppResource = WZData.with(this).getAppResourceByUsage("in_app_google");
        boolean isDebug = BuildConfig.BUILD_TYPE.equalsIgnoreCase("DEBUG");

        if (!isDebug && inAppResource != null && !inAppResource.getId().isEmpty()) {
            this.moduleBilling.initialize(getString(R.string.bundledata_google_billing_api_public_key));
        } else {
            this.initializeFreeOrOwnedRide();
        }
    }

    /**
     * Expects the in_app_google resource to exist, as checkForInAppRide requires before a paid
     * ride is offered.
     */
    protected void startBuy() {

        if (this.moduleBilling != null) {
            // get the objectId of the in_app resource
            String productId = WZData.with(this).getAppResourceByUsage("in_app_google").getId();
            this.moduleBilling.purchaseProduct(productId, "inapp", 2);
        }
    }

    protected void initializeFreeOrOwnedRide() {

    }

    protected void initializePaidRide(String price) {

    }

    protected void onCheckForInAppRideFailure(String message) {

    }

    /**
     * Each billing error reports to the subclass hook and then stops the service;
     * onModuleBillingResultError passes null instead of its message.
     */
    @Override
    public void onModuleBillingFailure(String message) {
        Log.d(TAG, "onModuleBillingFailure: " + message);
        onCheckForInAppRideFailure(message);
        moduleBilling.stopService();
    }

    @Override
    public void onModuleBillingNoApiKey(String message) {
        Log.d(TAG, "onModuleBillingNoApiKey: " + message);
        onCheckForInAppRideFailure(message);
        moduleBilling.stopService();
    }

    @Override
    public void onModuleBillingWrongApiKey(String message) {
        Log.d(TAG, "onModuleBillingWrongApiKey: " + message);
        onCheckForInAppRideFailure(message);
        moduleBilling.stopService();
    }

    @Override
    public void onModuleBillingResultError(String message) {
        Log.d(TAG, "onModuleBillingResultError");
        onCheckForInAppRideFailure(null);
        moduleBilling.stopService();
    }

    @Override
    public void onModuleBillingInitializing() {
        Log.d(TAG, "onModuleBillingInitializing");
    }

    @Override
    public void onModuleBillingConnected() {

        // Product info for the in_app_google id leads to either onModuleBillingItemNotOwned or
        // onModuleBillingItemAlreadyOwned.
        String productId = WZData.with(this).getAppResourceByUsage("in_app_google").getId();
        this.moduleBilling.getProductInfos(productId, "inapp");
    }

    @Override
    public void onModuleBillingItemNotOwned(JSONObject item) {
        // opt returns null when "price" is absent, so initializePaidRide can receive null.
        this.initializePaidRide((String) item.opt("price"));
    }

    @Override
    public void onModuleBillingItemAlreadyOwned() {
        this.initializeFreeOrOwnedRide();
    }

    /**
     * A completed purchase unlocks the ride through the same path as an owned or free ride.
     */
    @Override
    public void onModuleBillingResultSuccess() {

        this.initializeFreeOrOwnedRide();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Asks the pager's parent not to intercept touches while paging, so horizontal swipes stay
     * with the carousel instead of scrolling the screen.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.carousel.getPager().getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    protected void hierachicalUp() {

        // Two or more refs, or the show_unique_ride_choice flag, lead to a choice screen unless
        // the intent carries intent_flag_direct_ride_details; one ref with the flag off goes home.
        ArrayList<TourMLRef> refs = WZData.with(this).getTourSet().getTourMLRefList(I18N.getCurrentLanguage(this));

        if (refs != null && (refs.size() >= 2 || ResTools.getBool("show_unique_ride_choice", false, this) == true) &&
                !this.getIntent().hasExtra("intent_flag_direct_ride_details")) {

            // use_ride_selection_grid_layout defaults to false, which selects the slider choice
            // screen.
            Boolean useGridLayout = ResTools.getBool("use_ride_selection_grid_layout", false, this);

            if (useGridLayout) {
                this.startActivity(new Intent(this, GridChoiceActivity.class));

            } else {
                this.startActivity(new Intent(this, SliderChoiceActivity.class));
            }
        } else {
            this.startActivity(HomeActivity.getHomeIntent(this));
        }
    }

}
