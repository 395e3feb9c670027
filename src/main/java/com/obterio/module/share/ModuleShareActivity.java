/*
 * Offers a chooser of four known sharing apps, hands the chosen one the share content, and then
 * reports the outcome to the caller. onCreate builds an AppShare or PoiShare from the SHARE_DATA
 * bundle, queries the activities that accept a text/plain ACTION_SEND, keeps those from the four
 * packages, sorts them by label and shows the dialog. A row click stores currentItem, asks mShare
 * for an intent specific to that package and starts it for result; onActivityResult maps the
 * returned code by package and finishes. currentItem survives recreation through the saved state,
 * and once it is set the dialog is not shown again.
 */
package com.obterio.module.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obterio.module.share.obj.AbstractShare;
import com.obterio.module.share.obj.impl.AppShare;
import com.obterio.module.share.obj.impl.PoiShare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Application share module activity.
 */
public class ModuleShareActivity extends Activity implements DialogInterface.OnCancelListener {
    private static final String TAG = ModuleShareActivity.class.getCanonicalName();

    /**
     * Package names are compared exactly with each resolved activity's package, and each one
     * selects an intent builder in startSharing.
     */
    private static final String EMAIL = "com.android.email";
    private static final String TWITTER = "com.twitter.android";
    private static final String FACEBOOK = "com.facebook.katana";
    private static final String GMAIL = "com.google.android.gm";
    private static final String MIME_TYPE_TEXT = "text/plain";
    /**
     * Request code passed to startActivityForResult; onActivityResult treats any other code as
     * unhandled and cancels.
     */
    public static final int MODULE_SHARE_RESULT_CODE = 1;

    /**
     * Bundle key value for share data
     */
    public static final String SHARE_DATA = "share_data";
    /**
     * Bundle key value for share type
     */
    public static final String SHARE_TYPE = "share_type";
    /**
     * Share application title
     */
    public static final String SHARE_DATA_APP_TITLE = "share_data_title_app";
    /**
     * Share poi title
     */
    public static final String SHARE_DATA_POI_TITLE = "share_data_title_poi";
    /**
     * Share url
     */
    public static final String SHARE_DATA_URL = "share_data_url";
    /**
     * Share picture
     */
    public static final String SHARE_DATA_IMAGE_PATH = "share_data_image_path";
    /**
     * Share HASHTAG
     */
    public static final String SHARE_DATA_HASHTAG = "share_data_hashtag";
    /**
     * Share app type
     */
    public static final int SHARE_TYPE_APP = 1;
    /**
     * Share poi type
     */
    public static final int SHARE_TYPE_POI = 2;
    /**
     * Keeps the share data.
     */
    private AbstractShare mShare;
    /**
     * Filtered, sorted list that backs the adapter, so a clicked row's position indexes straight
     * into it.
     */
    private ArrayList<ResolveInfo> items = null;
    /**
     * Chosen app, null until a row is clicked and restored after recreation; onActivityResult
     * reads its package without a null check.
     */
    private ResolveInfo currentItem = null;
    /**
     * Kept so onDestroy can dismiss a dialog that is still showing.
     */
    private Dialog mChooserDialog = null;
    private static final String STATE_CURRENT_ITEM = "state_current_item";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            currentItem = savedInstanceState.getParcelable(STATE_CURRENT_ITEM);
        }

        // A missing extra gives SHARE_TYPE_APP, and unknown values also fall through to AppShare
        // in the default branch.
        int shareType = getIntent().getIntExtra(SHARE_TYPE, SHARE_TYPE_APP);

        switch (shareType) {
            case SHARE_TYPE_APP:
                mShare = new AppShare(getIntent().getBundleExtra(SHARE_DATA), this);
                break;
            case SHARE_TYPE_POI:
                mShare = new PoiShare(getIntent().getBundleExtra(SHARE_DATA), this);
                break;
            default:
                mShare = new AppShare(getIntent().getBundleExtra(SHARE_DATA), this);
                break;
        }

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(MIME_TYPE_TEXT);

        List<ResolveInfo> launchables = getPackageManager()
                .queryIntentActivities(intent, 0);

        items = new ArrayList<>();

        // Keep only the supported sharing apps
        for (int i = 0; i < launchables.size(); i++) {
            ResolveInfo lInfo = launchables.get(i);
            String packageName = lInfo.activityInfo.packageName;

            // Every matching activity is kept, so a package that exposes two ACTION_SEND
            // activities yields two rows.
            if (packageName.equals(EMAIL) || packageName.equals(TWITTER) ||
                    packageName.equals(FACEBOOK) || packageName.equals(GMAIL)) {
                items.add(lInfo);
            }
        }

        Collections.sort(items,
                new ResolveInfo.DisplayNameComparator(getPackageManager()));

        // After recreation with an item already chosen, the share app has been started, so only
        // its result is awaited and no new chooser is shown.
        if (currentItem == null) {
            createChooserDialog();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null when nothing has been picked, which onCreate reads back as "show the
        // chooser".
        outState.putParcelable(STATE_CURRENT_ITEM, currentItem);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity.
        if (mChooserDialog != null && mChooserDialog.isShowing()) {
            mChooserDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * RESULT_OK passes through; every other code, including custom ones, becomes RESULT_CANCELED.
     */
    private void handleFacebookResult(int resultCode) {
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Same mapping as the Facebook handler: only RESULT_OK counts as success.
     */
    private void handleTwitterResult(int resultCode) {
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    private void handleMailResult() {
        // Mail shares always report success.
        setResult(RESULT_OK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For a package outside the switch, no result is set, so the caller receives the default
        // canceled result.
        if (requestCode == MODULE_SHARE_RESULT_CODE) {
            // requestCode points OK. Manage the result code.
            String packageName = currentItem.activityInfo.packageName;
            switch (packageName) {
                case FACEBOOK:
                    handleFacebookResult(resultCode);
                    break;
                case TWITTER:
                    handleTwitterResult(resultCode);
                    break;
                case EMAIL:
                case GMAIL:
                    handleMailResult();
                    break;
                default:
                    break;
            }
        } else {
            Log.w(TAG, "requestCode not managed: " + requestCode);
            setResult(RESULT_CANCELED);
        }
        // Reached on every path, so the activity closes as soon as the share app returns.
        finish();
    }

    private void createChooserDialog() {
        final Dialog chooserDialog = new Dialog(this);
        mChooserDialog = chooserDialog;
        WindowManager.LayoutParams wmlp = chooserDialog.getWindow().getAttributes();

        // Centres the dialog; the changed attributes are written back to the window below.
        wmlp.gravity = Gravity.CENTER;
        // The content view must be set before findViewById below, or the list lookup finds
        // nothing.
        chooserDialog.setContentView(R.layout.module_share_chooser);
        chooserDialog.setTitle(R.string.module_share_via);
        chooserDialog.getWindow().setAttributes(wmlp);
        chooserDialog.setOnCancelListener(this);
        chooserDialog.show();

        AppAdapter adapter = new AppAdapter(getPackageManager(), items);
        ListView list = (ListView) chooserDialog.findViewById(R.id.module_share_listview);

        // If the layout lacks the list, the dialog shows no rows and only cancelling closes the
        // activity.
        if (list != null) {
            list.setAdapter(adapter);
            list.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Set before startSharing, which reads it, and later read by onActivityResult.
                    currentItem = items.get(position);
                    startSharing();
                    // dismiss does not fire the cancel listener, so the activity stays alive to
                    // receive the share result.
                    chooserDialog.dismiss();
                }
            });
        }
    }

    private void startSharing() {
        // An explicit component makes the intent go straight to the chosen activity instead of
        // another chooser.
        ComponentName cn = new ComponentName(currentItem.activityInfo.packageName,
                currentItem.activityInfo.name);

        Intent intent = null;

        switch (currentItem.activityInfo.packageName) {
            case FACEBOOK:
                intent = mShare.createFacebookIntent(cn);
                break;
            case TWITTER:
                intent = mShare.createTwitterIntent(cn);
                break;
            case EMAIL:
            case GMAIL:
                intent = mShare.createGeneralIntent(cn);
                break;
            default:
                Log.w(TAG, "Unknown packageName: " + currentItem.activityInfo.packageName);
                break;
        }

        // Null when the package matches no case or a builder returns null; then nothing is started
        // and the activity stays open.
        if (intent != null) {
            startActivityForResult(intent, MODULE_SHARE_RESULT_CODE);
        }
    }

    /**
     * Renders each ResolveInfo as a text row with the app's icon on the left, reusing recycled row
     * views.
     */
    private class AppAdapter extends ArrayAdapter<ResolveInfo> {
        private PackageManager pm = null;

        AppAdapter(PackageManager pm,
                   ArrayList<ResolveInfo> apps) {
            super(ModuleShareActivity.this, R.layout.module_share_chooser_item, apps);
            this.pm = pm;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // Only inflates when there is no recycled view; bindView then overwrites the label and
            // icon either way.
            if (row == null) {
                row = newView(parent);
            }

            bindView(position, row);

            return (row);
        }

        private View newView(ViewGroup parent) {
            return (getLayoutInflater().inflate(
                    R.layout.module_share_chooser_item, parent, false));
        }

        private void bindView(int position, View row) {
            TextView label = (TextView) row.findViewById(R.id.label);
            // Label and icon are loaded through the PackageManager on every bind, not cached.
            label.setText(getItem(position).loadLabel(pm));

            label.setCompoundDrawablesWithIntrinsicBounds(
                    getItem(position).loadIcon(pm), null, null, null);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }
}
