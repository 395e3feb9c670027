/*
 * Runs a quiz stop as an HTML page in a WebView and passes the page the file paths it needs.
 * onCreate reads the stop's quiz asset through handleIntent, then builds tourmlPath and
 * quizzTourmlPath. For a .zip asset it first unpacks the archive in the background and builds the
 * WebView only afterwards; any other asset gets its WebView at once. When the page finishes
 * loading, the WebViewClient sends both paths to the page through JsQuizzInterface, and the page
 * reports its score back through quizzCompleted. The destroyed flag keeps a late unzip callback
 * from building a WebView after onDestroy has torn the view down.
 */
package com.obterio.calvaza.application.template.activities.game;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.Property;
import com.obterio.module.databinding.results.PropertySet;
import com.obterio.module.databinding.results.Stop;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.async.UnzipHtmlFolderAsyncTask;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.i18n.I18N;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

import java.io.File;

/**
 * Uses navigation and onLocalGameCompleted from AbstractGameActivity.
 */
public class GameQuizzActivity<T> extends AbstractGameActivity {

    //====================================================================================================================================//
    // VARIABLES
    //====================================================================================================================================//

    /** Static Tag */
    private static final String TAG = GameQuizzActivity.class.getCanonicalName();

    /** FrameLayout holding the WebView */
    private FrameLayout frameLayout = null;

    /** Asset from Stop */
    private Asset quizzAsset = null;

    /** ID of the stop */
    private String stopId = null;

    /** Interface bound to the WebView JavaScript */
    private JsQuizzInterface jsQuizzInterface = null;

    /** TourRoot Path of the Quizz */
    private String quizzTourmlPath = null;
    /** Scenario's tourml path */
    private String tourmlPath;

    /** WebView which contain the game */
    private WebView webView = null;

    /** URL of HTML Game */
    private String url = null;

    /** True once the activity has been destroyed */
    private boolean destroyed = false;

    //====================================================================================================================================//
    // CLIENT | Web Client | onPageFinish, onScaleChanged
    //====================================================================================================================================//

    /** WebViewClient designed for the assets folder */
    private WebViewClient webViewClient = new WebViewClient() {

        // Pushing the paths only after index.html has loaded gives the page's script time to
        // define quizzInterface. jsQuizzInterface is created before loadUrl, so it is set by the
        // time this runs.
        @Override
        public void onPageFinished(WebView webView, String url) {
            Log.d(TAG, "WebView -> Android | onPageFinished !");
            jsQuizzInterface.setQuizzTourmlPath(quizzTourmlPath, tourmlPath);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            Log.d(TAG, "WebView -> Android | onScaleChanged !");
            // Applies only below API 18. A zoom above 1.7x switches the view to software
            // rendering, and 1.7x or less switches it back to hardware; for example newScale 2.0
            // gives software and 1.0 gives hardware. The getLayerType checks avoid setting a type
            // that is already in place.
            if(Build.VERSION.SDK_INT < 18) {
                if (newScale > 1.7f) {
                    if (webView.getLayerType() != View.LAYER_TYPE_SOFTWARE) {
                        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                } else {
                    if (webView.getLayerType() != View.LAYER_TYPE_HARDWARE) {
                        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }
                }
            }
        }

        // Load errors are only logged, and nothing retries the page.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d(TAG, "WebViewClient | WebView -> Android | onReceivedError: " + errorCode + " | failingUrl: " + failingUrl);
        }
    };

    //====================================================================================================================================//
    // CHROME CLIENT | WebChromeClient for logs redirection to adb
    //====================================================================================================================================//

    /** WebChromeClient for logs */
    private WebChromeClient webChromeClient = new WebChromeClient() {

        // This is not an override; the override below calls it, and it logs only the message text,
        // dropping the level, line and source.
        public void onConsoleMessage(String logName, String message, int lineNumber, String sourceID) {
            Log.d(TAG, "console.log | " + message);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            onConsoleMessage(consoleMessage.messageLevel().name(), consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
            // Returning true marks the message as handled by the app.
            return true;
        }
    };

    //====================================================================================================================================//
    // ACTIVITY | onCreate, onResume, onPause, onDestroy
    //====================================================================================================================================//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Start the navigation and layout
        navigation.start(R.layout.activity_game);

        // handle the intent
        handleIntent(getIntent());

        // Asset root path
        this.url = "file:///android_asset/games/quizz/index.html";
        // The tour id with ':' turned into '-' names both the local folder and its XML file; for
        // example, id a:b gives <local>a-b/a-b.xml.
        String folderPath = WZData.with(this).getCurrentTour().getId().replace(":", "-");
        this.tourmlPath = Tools.getLocalFilesPath(this) + folderPath + "/" + folderPath + ".xml";
        // Falls back to the -smartphone file when the plain XML is absent; the fallback's
        // existence is not checked.
        if (!new File(tourmlPath).exists()) {
            this.tourmlPath = Tools.getLocalFilesPath(this) + folderPath + "/" + folderPath + "-smartphone.xml";
        }

        this.quizzTourmlPath = "file://" + Tools.getLocalFilesPath(this) + folderPath + quizzAsset.getSource().getUri();

        // Remove parameters
        this.quizzTourmlPath = quizzTourmlPath.split("\\?")[0];

        // Because the query string was stripped first, a URI like q.zip?v=2 still takes this
        // branch.
        if (quizzTourmlPath.endsWith(".zip")) {
            PropertySet propSet = WZData.with(this).getPropertySetByName(quizzAsset, "metadata");

            // For each metadata property named 'source' in the current language, every '.zip' is
            // removed from the path and '/<text without .zip>-smartphone.xml' is appended. For
            // example, .../quiz/q.zip with text q.zip becomes .../quiz/q/q-smartphone.xml, and a
            // second match would append again.
            for (Property property : propSet.getPropertyList(I18N.getCurrentLanguage(this))) {
                String name = property.getName();
                String currentLanguage = I18N.getCurrentLanguage(this);
                // The language check is a prefix match, so current language fr also accepts a
                // property lang of fr_FR.
                if ((name != null) && property.getLang().startsWith(currentLanguage)) {
                    if (name.equals("source")) {
                        quizzTourmlPath = quizzTourmlPath.replace(".zip", "");
                        quizzTourmlPath += "/" + property.getText().replace(".zip", "") + "-smartphone.xml";
                    }
                }
            }

            String zipPath = new StringBuilder(Tools.getLocalFilesPath(this))
                .append(WZData.with(this).getCurrentTour().getId().replace(":", "-"))
                .append(quizzAsset.getSource().getUri())
                .toString();

            // Unzip folder if quizz is in zip format
            new UnzipHtmlFolderAsyncTask(zipPath) {

                // Runs once the archive is unpacked. The folderPath argument is not used; the
                // bundled index.html is what gets loaded.
                @Override
                protected void folderUnzipped(String folderPath) {
                    // Building a WebView after onDestroy would leave it uncleaned, because
                    // destroyWebView has already run and found webView null.
                    if (destroyed) {
                        return;
                    }
                    // Init WebView quizz
                    initializeWebView();
                }
            }.execute();
        } else {
            // A non-zip quiz needs no unpacking, so the WebView is built right away.
            Log.i(TAG, "tourmlRootPath = " + quizzTourmlPath);
            // Init WebView quizz
            initializeWebView();
        }
    }

    /**
     * Initialize the WebView
     */
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    private void initializeWebView() {

        // Initialize Quizz Interface
        this.jsQuizzInterface = new JsQuizzInterface();

        // R.id.layout comes from activity_game, which navigation.start inflated earlier in
        // onCreate.
        this.frameLayout = (FrameLayout)findViewById(R.id.layout);

        // Initialize WebView
        this.webView = new WebView(this, null, android.R.attr.webViewStyle);
        // A transparent background lets the activity layout show through the page.
        this.webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // Internal settings for WebView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Lets pages at file URLs read other file URLs, such as the quiz XML, while blocking
            // access from file pages to any other origin.
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
        }
        this.webView.getSettings().setUseWideViewPort(false);
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setAllowContentAccess(true);
        this.webView.getSettings().setBuiltInZoomControls(false);
        this.webView.setDrawingCacheEnabled(true);

        this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.webView.setScrollbarFadingEnabled(true);

        // WebViewClient & WebChromeClient
        this.webView.setWebViewClient(webViewClient);
        // The chrome client forwards the page's console output to logcat.
        this.webView.setWebChromeClient(webChromeClient);

        // WebView interface
        webView.addJavascriptInterface(jsQuizzInterface, JsQuizzInterface.class.getSimpleName());

        // Turns on remote debugging for every WebView in the process, on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Load URL
        if (this.url != null) {
            Log.d(TAG, "Loading WebView with URL : " + this.url);
            webView.loadUrl(url);
            // The view is attached to the frame only after loading starts; with a null url the
            // frame stays empty.
            frameLayout.addView(webView);
        } else {
            Log.w(TAG, "Nothing to load, url is NULL");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks this activity as the active entry in the left navigation.
        navigation.setLeftActiveView(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Set before destroyWebView so that a pending unzip callback does nothing.
        destroyed = true;

        destroyWebView();
    }

    //====================================================================================================================================//
    // INTENT | handleIntent
    //====================================================================================================================================//

    /**
     * Handle intent and check all extra data
     *
     * @param intent Intent to handle
     */
     private void handleIntent(Intent intent) {
        // The 'intent_node' extra is the stop id. If it is missing or the stop is unknown,
        // quizzAsset stays null.
        this.stopId = getIntent().getStringExtra("intent_node");

        if (stopId != null) {
            Stop stop = WZData.with(this).getStop(stopId);
            if (stop != null) {
                // An asset with usage 'quizz/' is preferred, and 'zip/' is tried only when none is
                // found.
                this.quizzAsset = WZData.with(this).getAssetRefByUsage(stop, "quizz/");

                if (quizzAsset == null) {
                    quizzAsset = WZData.with(this).getAssetRefByUsage(stop, "zip/");
                }
            }
        }
     }

    //====================================================================================================================================//
    // JAVASCRIPT | JsInterface
    //====================================================================================================================================//

    /**
     * Interface to bind WebView and JAVASCRIPT
     *
     */
    public class JsQuizzInterface {

        /**
         * This is called from onPageFinished and is also exposed to page script under the name
         * JsQuizzInterface. The locale is sent as lang_LANG, for example fr becomes fr_FR, and the
         * paths are placed inside double-quoted script arguments.
         */
        @JavascriptInterface
        public void setQuizzTourmlPath(String quizzTourmlPath, String tourmlPath) {
            Log.d(TAG, "Android -> WebView | setQuizzTourmlPath " + quizzTourmlPath + ", tourmlPath: " + tourmlPath);
            String locale = I18N.getCurrentLanguage(GameQuizzActivity.this);
            locale += "_" + locale.toUpperCase();
            webView.loadUrl("javascript:quizzInterface.setQuizzTourmlPath(\"" + quizzTourmlPath + "\"," + "\"" + tourmlPath + "\",\"" + locale + "\")");
        }

        @JavascriptInterface
        public void documentReady() {
            Log.d(TAG, "WebView -> Android | documentReady !");
        }

        /**
         * The page calls this with its final score, which is passed with the stop id to the
         * parent's onLocalGameCompleted.
         */
        @JavascriptInterface
        public void quizzCompleted(int score) {
            Log.d(TAG, "WebView -> Android | quizzCompleted");
            onLocalGameCompleted(score, stopId);
        }
    }

    //====================================================================================================================================//
    // WEB VIEW | web view cleaning
    //====================================================================================================================================//

    /**
     * Destroy web view
     */
    private void destroyWebView() {

        // webView is null if the activity is destroyed before initializeWebView runs, for example
        // during a pending unzip. The view is removed from the frame before destroy().
        if(webView != null) {
            webView.clearCache(false);
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
            webView.clearMatches();
            frameLayout.removeView(webView);
            webView.destroy();
        }

    }
}
