/*
 * Hosts a bundled HTML game in a CustomWebView, chosen by the stop's metadata 'type', and
 * exchanges messages with it through a JsNativeInterface. onCreate finds the stop from the
 * 'intent_node' extra, maps its type to games/<type without underscores>/index.html in assets, and
 * checks that the file opens. It then resolves the scenario XML path and builds the view. The
 * page's 'event.ready' is answered with the current locale, 'event.complete' passes the score to
 * onLocalGameCompleted, and 'event.cancel' closes the activity; Back can go through a confirm
 * dialog that sends 'event.cancel' to the page.
 */
package com.obterio.calvaza.application.template.activities.game;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.obterio.module.databinding.results.Property;
import com.obterio.module.databinding.results.Stop;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.game.jsinterface.JsNativeInterface;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.i18n.I18N;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.obterio.calvaza.application.template.views.webview.CustomWebView;
import com.obterio.calvaza.application.template.views.webview.UrlLoadableView;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class HtmlGameActivity<T> extends AbstractGameActivity {

    //=============================================================================================
    // VARIABLES
    //=============================================================================================

    /** Static Tag */
    private static final String TAG = HtmlGameActivity.class.getCanonicalName();

    /** FrameLayout holding the WebView */
    private FrameLayout frameLayout = null;

    /** Scenario's tourml path */
    private String tourmlPath = null;

    /** WebView which contain the game */
    private UrlLoadableView webView = null;

    /** URL of HTML Game */
    private String url = null;

    /**
     * Holds the tour id with ':' turned into '-', and is assigned in onCreate.
     */
    private String folderPath;

    private File imageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/" + folderPath);

    /**
     * Holds the stop id reported with the score; it is set only once the game page has been found.
     */
    private String mStopId;

    JsNativeInterface jsNativeInterface = new JsNativeInterface() {

        // Only SEND messages are acted on, and any other type is ignored.
        @Override
        protected void onReceive(Type type, String path, String value) {
            switch (type) {
                case SEND:
                    if ("event.ready".equals(path)) {
                        Log.d(TAG, "WebView -> Android | documentReady");

                        String locale = I18N.getCurrentWzLocale(HtmlGameActivity.this);
                        Log.i(TAG, "Current LANG sent to WEBVIEW is '" + locale + "'");
                        // Answers the ready event by setting data.lang on the page to the current
                        // locale.
                        send(webView, Type.SET, "data.lang", locale);
                    } else if ("event.complete".equals(path)) {

                        // The score stays 0 if value is not JSON or has no integer 'score', and
                        // completion is still reported; for example, {"score":7} gives 7.
                        int score = 0;
                        try {
                            score = new JSONObject(value).getInt("score");
                        }
                        catch (JSONException e) {
                            Log.e(TAG, "Error parsing received data", e);
                        }
                        onLocalGameCompleted(score, mStopId);
                    } else if ("event.cancel".equals(path)) {
                        // Runs on the UI thread. Calling the parent's onBackPressed bypasses this
                        // class's override, so the confirm dialog does not appear again.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                HtmlGameActivity.super.onBackPressed();
                            }

                        });
                    }
                    break;
                default:
                    break;
            }

        }
    };

    //====================================================================================================================================//
    // ACTIVITY | onCreate, onDestroy, onBackPressed
    //====================================================================================================================================//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.folderPath = WZData.with(this).getCurrentTour().getId().replace(":", "-");
        // Start the navigation and layout
        navigation.start(R.layout.activity_game);

        // Each failed lookup below only logs, leaving the screen without a game.
        String gameStopId = getIntent().getStringExtra("intent_node");
        if(gameStopId != null) {
            Stop gameStop = WZData.with(this).getStop(gameStopId);
            Property gameTypeProperty = WZData.with(this).getPropertyByName(gameStop, "metadata", "type");
            if (gameTypeProperty != null) {

                // Check if an Index.html exists in assets folder
                try {
                    AssetManager mg = getResources().getAssets();

                    // Build path of game asset
                    String pathInAssets = "games/" + gameTypeProperty.getText().replace("_", "") + "/index.html";

                    // Opening and closing the asset only tests that it exists; a missing file
                    // throws into the catch, so no WebView is built.
                    mg.open(pathInAssets).close();

                    this.url = "file:///android_asset/" + pathInAssets;

                    // Asset root path
                    this.tourmlPath = Tools.getLocalFilesPath(this) + folderPath ;
                    this.tourmlPath += "/" + folderPath + ".xml";
                    if (!new File(tourmlPath).exists()) {
                        this.tourmlPath = Tools.getLocalFilesPath(this) + folderPath + "/" + folderPath + "-smartphone.xml";
                    }

                    this.mStopId = gameStopId;

                    // Init WebView game
                    initializeWebView();

                } catch (IOException e) {
                    Log.e(TAG, "Exception while trying to check if game in asset folder for type = '" + gameTypeProperty.getText() + "' exists ...");
                    e.printStackTrace();
                }

            } else {
                Log.e(TAG, "GameTypeProperty is NULL !! / Stop with ID DOES NOT have 'type' property to determine which game start !");
            }
        } else {
            Log.e(TAG, "GameStopId is NULL !! Intent need to have an StringExtra 'intent_node' to find the stop !");
        }
    }

    /**
     * Initialize the WebView
     */
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    private void initializeWebView() {

        frameLayout = (FrameLayout) findViewById(R.id.layout);

        // Initialize WebView with custom view
        webView = new CustomWebView(this, null, android.R.attr.webViewStyle);

        // Web View initialize
        webView.addJavascriptInterface(jsNativeInterface);

        // Turns on remote debugging for every WebView in the process, on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Load URL
        if (this.url != null) {
            Log.d(TAG, "Loading WebView with URL : " + this.url);
            webView.loadUrl(url);
            // getMainView() is the Android view placed in the frame, and onDestroy removes that
            // same view.
            frameLayout.addView(webView.getMainView());
        } else {
            Log.w(TAG, "Nothing to load, url is NULL");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView is null when onCreate stopped before initializeWebView; here the view is only
        // detached from the frame.
        if (webView != null) {
            frameLayout.removeView(webView.getMainView());
        }

    }

    @Override
    public void onBackPressed() {
        // The dialog appears only when the bool resource has_html_game_a_confirm_quit_dialog is
        // true, which defaults to false.
        if (jsNativeInterface == null || !ResTools.getBool("has_html_game_a_confirm_quit_dialog", false, this)) {
            super.onBackPressed();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.image_match_surrender)
                    .setMessage(R.string.msg_confirm_close_game)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Yes sends 'event.cancel' to the page without closing the activity
                            // here, while No only dismisses the dialog.
                            jsNativeInterface.send(webView, JsNativeInterface.Type.SEND, "event.cancel", null);
                        }
                    })
                    .setNeutralButton(android.R.string.no, null)
                    .show();
        }
    }
}
