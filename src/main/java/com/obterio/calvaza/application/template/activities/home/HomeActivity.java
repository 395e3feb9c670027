/*
 * Builds the home screen from resource data and handles tourset update checks started by
 * pull-to-refresh. onCreate runs first-launch onboarding, sets up navigation and the home text,
 * and picks a staggered or default HomeManager. It then feeds that manager HomeItem blocks read
 * from generated resource names. A refresh asks ToursetUpdationChecker for an update; on success
 * with a positive size difference the new tourset is kept in mUpdatedTourset and the update drawer
 * is shown. The AssetIdUriBinder methods resolve asset ids against that tourset, loaded lazily
 * from disk when not yet set, and finalizeUpdate makes it current and replaces the stored file.
 */
package com.obterio.calvaza.application.template.activities.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obterio.module.databinding.ModuleDataBinding;
import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.TourSet;
import com.obterio.module.navigation.UpdateDrawerListener;
import com.obterio.module.navigation.updateManager.AssetIdUriBinder;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SuperActivity;
import com.obterio.calvaza.application.template.activities.home.managers.DefaultHomeManager;
import com.obterio.calvaza.application.template.activities.home.managers.HomeItem;
import com.obterio.calvaza.application.template.activities.home.managers.HomeManager;
import com.obterio.calvaza.application.template.activities.home.managers.StaggeredLandTabletHomeManager;
import com.obterio.calvaza.application.template.activities.misc.help.HelpContext;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.download.ToursetUpdationChecker;
import com.obterio.calvaza.application.template.tools.download.ToursetUpdationCheckerListener;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class HomeActivity<T> extends SuperActivity<T> implements AssetIdUriBinder, SwipeRefreshLayout.OnRefreshListener, ToursetUpdationCheckerListener, UpdateDrawerListener {
    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Only the presence of this preference key is checked; its boolean value is not read.
     */
    private static final String PREF_KEY_FIRST_LAUNCH = "is_first_launch";

    private HomeManager mHomeManager;
    /**
     * Null when the layout has no swipe_container; every use checks for that.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    
    /**
     * Tourset used to resolve asset ids; set by a successful update check or loaded lazily by
     * getUpdatedTourset.
     */
    private TourSet mUpdatedTourset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String screen = getString(R.string.bundledata_screen1);

        // SHOW TUTORIAL SCREEN ON FIRST LAUNCH FOR ONBOARDING
        if (!PreferenceManager.getDefaultSharedPreferences(this).contains(PREF_KEY_FIRST_LAUNCH) && screen.equals("#tutoriel")) {
            launchHelpActivity(HelpContext.GENERAL_ONBOARDING);
        }
        // Written after the check and on every creation, so onboarding opens only when the key is
        // absent, that is on the first launch with #tutoriel as the first screen.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(PREF_KEY_FIRST_LAUNCH, true).apply();

        initializeLeftNavigationDrawer(true);
        if(!ResTools.getBool("has_home_menu_button", true, this)) {
            navigation.hideLeftButton(true);
        }
        navigation.setLogoClickable(false);
        navigation.start(leftModuleNavigationDrawerMenu, R.layout.activity_home);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        if(mSwipeRefreshLayout != null) {
            // Pull-to-refresh stays disabled unless pull_to_refresh_on_home is true; the listener
            // is registered either way.
            mSwipeRefreshLayout.setEnabled(ResTools.getBool("pull_to_refresh_on_home", false, this));
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }
        
        // HOME TEXT
        TextView description = (TextView) findViewById(R.id.home_description);
        if (description != null) {
            description.setText(ResTools.getString("ihmdata_accueil_contentmid_paragraphe_content", this));
            description.setTextColor(ResTools.getColor("ihmdata_accueil_contentmid_paragraphe_color", Color.WHITE, this));
            // The view is made visible only when there is text; with empty text it keeps the
            // visibility set in the layout.
            if (description.getText().length() > 0) {
                description.setVisibility(View.VISIBLE);
            }
        }

        // STAGGERED LAYOUT ON LANDSCAPE TABLET CONFIG CHECK 
        if(getResources().getBoolean(R.bool.is_tablet) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && ResTools.getBool("use_staggered_home_block_in_landscape_tablet", false, this)) {
            // The staggered layout needs all three conditions: a tablet, landscape orientation and
            // the opt-in flag; anything else uses the default manager.
            mHomeManager = new StaggeredLandTabletHomeManager(this);
        } else {
            mHomeManager = new DefaultHomeManager(this);
        }

        final List<HomeItem> items = new ArrayList<>();

        // ADD MAIN IMAGE OF HOME
        int drawableResId = getResources().getIdentifier("ihmdata_accueil_imgpresentation_src", "drawable", getPackageName());
        if (drawableResId > 0) { // (...)_src exists, add the item with (...)_goto name as destination screen
            // double column, single line
            items.add(new HomeItem(2, 1, drawableResId, getString(R.string.ihmdata_accueil_imgpresentation_goto)));
        } 

        // ITERATE IHM HOME BLOCK STRING TO FIND MENU DATA FOR EACH ELEMENT
        final List<String> homeBlocks = ResTools.getStringArray("ihmdata_accueil_homebloc", this);
        // Sorting is lexicographic on strings, so indexes 1, 2 and 10 end up in the order 1, 10,
        // 2, and blocks appear in that order.
        Collections.sort(homeBlocks);

        // BUILD EACH HOME BLOCS
        for (String blocIndex : homeBlocks) {
            // Each block index selects a family of resources sharing one prefix; for index 3 the
            // drawable is ihmdata_accueil_homebloc_3_src.
            String drawableId = "ihmdata_accueil_homebloc" + "_" + blocIndex + "_src";
            drawableResId = getResources().getIdentifier(drawableId, "drawable", getPackageName());

            // DESTINATION SCREEN OF THE BLOC
            String screenId = "ihmdata_accueil_homebloc" + "_" + blocIndex + "_goto";

            // DO NOT ADD BLOCS WITH NO DRAWABLE
            if (drawableResId <= 0) {
                continue;
            }
            
            // DEFINE SIZE (1 = single column, 2 = double column)
            int sizeTab = 1;
            String homeWidthId = "ihmdata_accueil_homebloc" + "_" + blocIndex + "_width";
            String width = ResTools.getString(homeWidthId, this);
            // A block is two columns wide only when its width string equals
            // homeblock_two_column_width; a missing or empty width keeps it at one column.
            if(width != null && !width.isEmpty() && width.equals(ResTools.getString("homeblock_two_column_width", this))) {
                sizeTab = 2;
            }
            
            // BUILD ITEM (single line)
            HomeItem item = new HomeItem(sizeTab, 1, drawableResId, ResTools.getString(screenId, this));

            // RETRIEVE TITLE
            String titleId = "ihmdata_accueil_homebloc" + "_" + blocIndex + "_title";
            item.setTitle(ResTools.getString(titleId, this));

            // RETRIEVE SUBTITLE
            String subTitleId = "ihmdata_accueil_homebloc" + "_" + blocIndex + "_subtitle";
            item.setSubtitle(ResTools.getString(subTitleId, this));

            items.add(item);
        }

        // The manager gets the main image first, if it exists, followed by the blocks in sorted
        // order.
        mHomeManager.init(items);
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigation.setLeftActiveView(this.getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHomeManager.recycle();
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // ASK FOR CONFIRMATION BEFORE CLOSING UNLESS REAL BACK NAVIGATION IS USED
        boolean useRealBackNavigation = ResTools.getBool("use_real_back_navigation", false, this);
        // Back is intercepted only when the first screen is #home and real back navigation is off;
        // otherwise every key goes to the superclass.
        if (!useRealBackNavigation && getString(R.string.bundledata_screen1).equals("#home")) {
            switch (keycode) {
                case KeyEvent.KEYCODE_BACK:
                    AlertDialog.Builder alertQuitAppli = new AlertDialog.Builder(HomeActivity.this);
                    alertQuitAppli.setMessage(R.string.msg_confirm_close_appli);
                    alertQuitAppli.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    alertQuitAppli.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertQuitAppli.setCancelable(true);
                    alertQuitAppli.show();
                    // Returning true consumes the back key, so the activity stays open unless the
                    // user confirms; other keys fall through to super.
                    return true;
            }
        }
        return super.onKeyDown(keycode, event);
    }

    @Override
    public File getUpdateCacheFolder() {
        // Update downloads are cached in the app's external cache directory.
        return this.getExternalCacheDir();
    }

    @Override
    public Uri convertAssetIdToUrl(String id) {
        // Stays null when the bundledata_urlapi string resource does not exist or the id is not
        // found in the tourset.
        Uri uri = null;
        Asset asset = WZData.with(this).getAssetFromTourset(getUpdatedTourset(), id);
        int urlapiId = this.getResources().getIdentifier("bundledata_urlapi", "string", this.getPackageName());
        if (urlapiId != 0 && asset != null) {
            // calvaza_scenario_url is a format string filled with the API base string and the
            // asset's source URI.
            uri = Uri.parse(String.format(getString(R.string.calvaza_scenario_url), this.getString(urlapiId), asset.getSource().getUri()));
        }
        return uri;
    }

    @Override
    public Uri convertAssetIdToLocalUri(String id) {
        Asset asset = WZData.with(this).getAssetFromTourset(getUpdatedTourset(), id);
        // The local path is the local files path with the asset's source URI appended as is, so
        // any separator between them must come from one of the two.
        StringBuilder path = new StringBuilder(Tools.getLocalFilesPath(this));
        path.append(asset.getSource().getUri());
        return Uri.parse(path.toString());
    }

    @Override
    public long convertAssetIdToSize(String id) {
        Asset asset = WZData.with(this).getAssetFromTourset(getUpdatedTourset(), id);
        // The size comes from the asset's source record in the tourset, not from a file on disk.
        return asset.getSource().getSize();
    }

    @Override
    public void finalizeUpdate() {
        // The in-memory tourset is replaced first. Then the updated file overwrites the original.
        // The updated file is deleted only once the copy succeeded.
        WZData.with(this).setTourSet(getUpdatedTourset());

        File fileOriginal = WZData.constructToursetFile(this);
        File fileUpdated = WZData.constructToursetUpdatedFile(this);
        try {
            FileUtils.copyFile(fileUpdated, fileOriginal);
            fileUpdated.delete();
        } catch (IOException e) {
            Log.e(TAG, "Error copying downloaded file locally", e);
        }
    }

    private TourSet getUpdatedTourset() {
        // Lazy load that prefers the downloaded update file and falls back to the current tourset
        // file; a parse failure is logged, the field stays null and the next call tries again.
        if (mUpdatedTourset == null) {
            try {
                File tourSetFile = WZData.constructToursetUpdatedFile(this);
                if (!tourSetFile.exists()) {
                    tourSetFile = WZData.constructToursetFile(this);
                }
                mUpdatedTourset = (TourSet) ModuleDataBinding.deserializeFile(tourSetFile, TourSet.class);
            } catch (Exception e) {
                Log.e(TAG, "Error parsing updated tourset", e);
            }
        }
        return mUpdatedTourset;
    }

    @Override
    public int getCustomLogo() {
        // Only the #summary configuration keeps the superclass logo; every other configuration
        // returns 0.
        return getString(R.string.bundledata_screen1).equals("#summary") ? super.getCustomLogo() : 0;
    }

    public static Intent getHomeIntent(Context context) {
        Class<?> clazz = null;
        // The entry screen depends on bundledata_screen1: #summary opens SummaryActivity and any
        // other value opens HomeActivity.
        if (context.getString(R.string.bundledata_screen1).equals("#summary")) {
            clazz = SummaryActivity.class;
        } else {
            clazz = HomeActivity.class;
        }
        return new Intent(context, clazz);
    }

    @Override
    public void onRefresh() {
        // This activity is both the context and the listener, so the result arrives in
        // onUpdationCheckFail or onUpdationCheckSuccess.
        ToursetUpdationChecker.check(this, this);
    }

    @Override
    public void onUpdationCheckFail(ToursetUpdationCheckerListener.Error type) {
        // The refresh indicator is reset and the error toast is shown only when the layout has the
        // swipe container.
        if(mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);

            switch (type) {
                case NETWORK:
                    Toast.makeText(this, R.string.tour_update_failed_network, Toast.LENGTH_SHORT).show();
                    break;
                case BINDING:
                    // BINDING AND SERVER ERRORS
                case SERVER:
                    Toast.makeText(this, R.string.tour_update_failed_binding_or_server, Toast.LENGTH_SHORT).show();
                    break;
                case IO:
                    Toast.makeText(this, R.string.tour_update_failed_io, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    public void onUpdationCheckSuccess(TourSet updatedTourSet, ArrayList<String> mediaId, long diff) {
        if(mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);

            // A diff of zero or less means there is nothing to download, so the stored tourset and
            // the drawer are left unchanged.
            if (diff > 0) {
                // SAVE THE TOURSET INTO MEMORY
                mUpdatedTourset = updatedTourSet;

                // reset drawer to allow update download
                navigation.resetUpdateDrawerState();
                // SHOW DRAWER FOR UPDATE
                navigation.showUpdateDrawer(mediaId, Tools.convertBytesToHumanValue(diff, false), diff);
            }
        }
    }

    @Override
    public void onDrawerShown() {
        if(mSwipeRefreshLayout != null) {
            // Pull-to-refresh is disabled while the update drawer is visible, so the gesture
            // cannot start a new check during a pending update.
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onDrawerHidden() {
        if(mSwipeRefreshLayout != null) {
            // Restores the configured setting rather than simply enabling the gesture, so a home
            // with pull-to-refresh turned off stays off.
            mSwipeRefreshLayout.setEnabled(ResTools.getBool("pull_to_refresh_on_home", false, this));
        }
    }
}
