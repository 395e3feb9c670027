/*
 * Older host for HTML games. It picks an asset game folder from the stop's metadata "type", loads
 * that folder's index.html in a WebView, and hands the page the TourML path, stop id and locale
 * each time a page finishes loading. The page calls @JavascriptInterface methods, and the activity
 * calls page functions on a "jsInterface" object through "javascript:" URLs. Images come from the
 * camera or gallery, and their URI goes to the page. Sharing follows a fixed order: the page
 * reports its edition page ready, the share menu appears, choosing a target asks the page to
 * prepare, the page sends a width ratio, the view is captured and saved, and on resume the page is
 * told the shot is done.
 */
package com.obterio.calvaza.application.template.activities.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ShareActionProvider;

import com.obterio.module.databinding.results.Property;
import com.obterio.module.databinding.results.Stop;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.tools.CapturePhotoUtils;
import com.obterio.calvaza.application.template.tools.CustomShareActionProvider;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.i18n.I18N;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * The activity is itself the share-target listener, registered on the share provider in
 * onCreateOptionsMenu.
 */
public class OldHtmlGameActivity<T> extends AbstractGameActivity implements ShareActionProvider.OnShareTargetSelectedListener {

    private static final String TAG = OldHtmlGameActivity.class.getCanonicalName();

    private FrameLayout frameLayout = null;

    /**
     * Non-null only once a game page was set up. onBackPressed uses this to decide whether a quit
     * confirmation applies.
     */
    private JsNativeInterface jsNativeInterface = null;
    private String tourmlPath = null;
    private WebView webView = null;
    /**
     * Set only when a matching asset folder exists. Otherwise initializeWebView loads nothing and
     * adds no view.
     */
    private String url = null;

    /**
     * Tour id with ':' replaced by '-', e.g. "t:1" becomes "t-1". It names both the pictures
     * subfolder and the TourML folder and file.
     */
    private String folderPath;

    private String mStopId = null;

    // Screen Shot Sharing
    private static boolean isShared = false;
    /**
     * Both flags are static, so they outlive an instance. isShared is set after a screenshot is
     * saved and read in onResume. isReadyToShare decides whether the share menu is inflated.
     */
    private static boolean isReadyToShare = false;
    private File imageDir;
    private String filePath = null;
    private String imageName = null;
    /**
     * Its meaning changes over time: first the camera's output target, then the inserted media URI
     * or the gallery URI, then after saveImage a plain absolute path.
     */
    private Uri mCapturedImageURI = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        folderPath = WZData.with(this).getCurrentTour().getId().replace(":", "-");
        imageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/" + folderPath);

        // Reset because a previous instance may have left the static flag set.
        isShared = false;

        //------------------- Views initialization ------------------
        navigation.start(R.layout.activity_game);

        //------------------- Get Stop metadata ------------------
        String gameStopId = this.getIntent().getStringExtra("intent_node");

        if(gameStopId != null) {
            Stop gameStop = WZData.with(this).getStop(gameStopId);
            Property gameTypeProperty = WZData.with(this).getPropertyByName(gameStop, "metadata", "type");

            if (gameTypeProperty != null) {

                try {
                    // Lists the entry names directly under assets/games.
                    List<String> mapList = Arrays.asList(getAssets().list("games"));

                    Boolean assetFolderExist = false;
                    for (String assetFolder : mapList) {
                        // A folder matches when its name equals the type with underscores
                        // removed, e.g. type "quiz_image" matches folder "quizimage".
                        if (assetFolder.equals(gameTypeProperty.getText().replace("_",""))) {
                            assetFolderExist = true;
                            break;
                        }
                    }

                    if (assetFolderExist) {
                        url = "file:///android_asset/games/"
                                + gameTypeProperty.getText().replace("_", "") + "/index.html";

                        // For folderPath "t-1" the path is <local files>t-1/t-1.xml. If that file
                        // is absent, t-1-smartphone.xml is used without checking that it exists.
                        tourmlPath = Tools.getLocalFilesPath(this) + folderPath + "/" + folderPath + ".xml";
                        File tourmlFile = new File(tourmlPath);

                        if (!tourmlFile.exists()) {
                            tourmlPath = Tools.getLocalFilesPath(this) + folderPath + "/" + folderPath + "-smartphone.xml";
                        }

                        // The stop id is kept only when a game is actually loaded. It goes to the
                        // page and back out with the final score.
                        mStopId = gameStopId;

                        initializeWebView();
                    } else {
                        Log.e(TAG, "There is NO game in asset folder for type = '" + gameTypeProperty.getText() + "'");
                    }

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

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    private void initializeWebView() {
        //------------------- JsInterface for WebView ------------------
        jsNativeInterface = new JsNativeInterface();

        //------------------- FrameLayout ------------------
        frameLayout = (FrameLayout) findViewById(R.id.layout);

        //------------------- WebView ------------------
        webView = new WebView(this, null, android.R.attr.webViewStyle);
        webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // These setters exist only from API 16. Universal access stays off, but file-URL pages
            // may read other file URLs, so the asset page can reach the local TourML by path.
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
        }

        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setJavaScriptEnabled(true); // <- NEED
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setBuiltInZoomControls(false);

        webView.setDrawingCacheEnabled(true);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);

        // Both client fields are instance initializers, so they are already set when onCreate
        // reaches this point.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        // Exposes the interface's methods to the page's JavaScript
        webView.addJavascriptInterface(jsNativeInterface, JsNativeInterface.class.getSimpleName());

        // KitKat (API 19)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        //------------------- Url loading ------------------
        if (url != null) {
            Log.d(TAG, "Loading WebView with URL : " + url);
            // LOADING URL !
            webView.loadUrl(url);
            // Adding to display
            frameLayout.addView(webView);

        } else {
            Log.w(TAG, "Nothing to load, url is NULL");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The share app was launched after a screenshot was saved, so on return the page is told
        // the capture finished.
        if (isShared) {
            Log.d(TAG, "Android -> WebView | onScreenShotDone");
            webView.loadUrl("javascript:jsInterface.onScreenShotDone()");
        }

        // The share item is left out of any rebuilt options menu until the page calls
        // onEditionPageReady again.
        isReadyToShare = false;
        navigation.setLeftActiveView(this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        isShared = false;
        isReadyToShare = false;

        // Frees the WebView last, after the static flags are cleared.
        destroyWebView();
    }

    private void destroyWebView() {
        if(this.webView != null) {

            webView.clearCache(false);
            webView.clearCache(true); // Cleaning 100% cache
            webView.clearFormData(); // Cleaning 100% forms history
            webView.clearHistory(); // Cleaning 100% history
            webView.clearMatches();

            // Detached from the layout before destroy, as WebView.destroy expects the view to be
            // out of the hierarchy.
            frameLayout.removeView(webView);
            webView.destroy();

        }
    }

    // ----------------- WEBVIEW Event Handler ------------------
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG,"WebView -> Android | onPageFinished !");

            String lang = I18N.getCurrentWzLocale(OldHtmlGameActivity.this);
            // Runs after every load, including the reload done by chooserIntentCanceled, so the
            // page always gets the path, stop id and locale again. It calls the bridge method from
            // Java, which injects the page call.
            jsNativeInterface.setTourmlPath(tourmlPath, mStopId, lang);
        }

        @Override
        public void onScaleChanged (WebView view, float oldScale, float newScale) {
            Log.d(TAG,"WebView -> Android | onScaleChanged !");

            // Applies only below API 18. Zoom above 1.7 switches the view to a software layer, and
            // anything else to a hardware layer. For example, 2.0 gives software and 1.0 gives
            // hardware.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {

                if (newScale > 1.7f) {
                    if (webView.getLayerType() != View.LAYER_TYPE_SOFTWARE) {
                        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }

                } else if (webView.getLayerType() != View.LAYER_TYPE_HARDWARE) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            }
        }

        @Override
        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
            Log.d(TAG, "WebViewClient | WebView -> Android | onReceivedError: " + errorCode + " | failingUrl: " + failingUrl);
        }
    };

    // ----------------- WEBVIEW Chrome Handler ------------------
    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Delegates to the overload below, which logs only the message text. Returning true
            // marks the message as handled.
            onConsoleMessage(consoleMessage.messageLevel().name(), consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
            return true;
        }

        public void onConsoleMessage(String logName, String message, int lineNumber, String sourceID) {
            Log.d(TAG, "console.log | " + message);
        }
    };

    public class JsNativeInterface {

        public JsNativeInterface() {}

        @JavascriptInterface
        public void documentReady() {
            Log.d(TAG,"WebView -> Android | documentReady");
        }

        @JavascriptInterface
        public void cancelGame() {
            webView.loadUrl("javascript:jsInterface.cancelGame()");
        }


        @JavascriptInterface
        public void setTourmlPath(String tourmlPath, String stopId, String lang) {
            Log.d(TAG,"Android -> WebView | setTourmlPath " + tourmlPath + ", stopId: " + stopId);
            // Each argument goes through toJsString, so quotes or '%' in a path cannot break the
            // injected call.
            webView.loadUrl("javascript:jsInterface.setTourmlPath(" + toJsString(tourmlPath) + ", " + toJsString(stopId) + ", " + toJsString(lang) + ")");
        }

        @JavascriptInterface
        public void onClickFilePicker() {
            Log.d(TAG,"WebView -> Android | onClickFilePicker");

            // JavaScript interface calls do not arrive on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showImagePicker();
                }
            });
        }

        @JavascriptInterface
        public void onEditionPageReady() {
            Log.d(TAG,"WebView -> Android | onEditionPageReady");

            // Rebuilding the menu runs onCreateOptionsMenu again, which now inflates the share
            // item.
            isReadyToShare = true;
            supportInvalidateOptionsMenu(); // This will call onCreateOptionsMenu(menu)
        }

        @JavascriptInterface
        public void onWebviewReadyForScreenShot(final float widthRatio) {
            Log.d(TAG,"WebView -> Android | onWebviewReadyForScreenShot");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "webviewIsReadyToCapture");

                    // The capture itself is posted to the UI thread again inside
                    // createWebViewScreenShot.
                    createWebViewScreenShot(widthRatio);
                }
            });
        }

        @JavascriptInterface
        public void onGameCanceled(String score) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The score is ignored. This goes straight to the superclass back handling, so
                    // the confirmation dialog in this class's onBackPressed is not shown again.
                    OldHtmlGameActivity.super.onBackPressed();
                }
            });
        }

        @JavascriptInterface
        public void onGameCompleted(String score) {
            Log.d(TAG, "WebView -> Android | gameCompleted with score: " + score);

            int intScore = 0;
            try {
                // A null or non-integer score, such as "12.5", throws here and leaves the score at
                // 0.
                intScore = Integer.parseInt(score);

            } catch (NumberFormatException ex) {
                Log.e(TAG, "Error parsing score", ex);
            }

            onLocalGameCompleted(intScore, mStopId);
        }
    }

    //----------------------------------------------- Image Picker -----------------------------------------------

    /**
     * Shows a chooser to pick an image from the gallery or take one with the camera
     */
    public void showImagePicker() {

        // 1. Create directory if it does not exists
        if (!imageDir.exists()) {
            // The per-tour pictures folder must exist before the camera writes into it.
            imageDir.mkdirs();
        }

        // Create a new filename and path for the image file
        imageName = "WZ_" + String.valueOf(System.currentTimeMillis()) + ".jpg";

        filePath = "file://"+ imageDir.getAbsolutePath() + File.separator;
        mCapturedImageURI = Uri.parse(filePath + imageName);

        // Camera
        Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to this URI rather than returning a thumbnail.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

        // Filesystem.
        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");

        // Log URI
        Log.d(TAG, "Shared IMG Path is => " + mCapturedImageURI.toString());

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.common_chose_media));
        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{ captureIntent });

        // Request code 1 is the only one onActivityResult acts on.
        startActivityForResult(chooserIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent intent) {

        if (requestCode == 1) {

            switch (resultCode) {
                case Activity.RESULT_OK:
                    chooserIntentSucceed(intent);
                    break;
                case Activity.RESULT_CANCELED:
                    chooserIntentCanceled();
                    break;
                default:
                    Log.w(TAG, "resultCode not managed: " + resultCode);
                    break;
            }

        } else{
            Log.d(TAG, "Fail to capture");
        }
    }

    /**
     * Handles the image picked from the camera or the gallery
     * and passes its URI to the page.
     */
    private void chooserIntentSucceed(Intent intent) {

        // If intent is null or carries no data the selected image comes from the Camera
        if (intent == null || intent.getData() == null) {

            try {
                Log.d(TAG, "Selected image comes from CAMERA");

                // Reads back the file the camera wrote at the pre-built URI.
                Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), mCapturedImageURI);

                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int screenWidth = size.x;
                int imageWidth = bm.getWidth();
                int imageHeight = bm.getHeight();

                // Scale down if the image is wider than the screen
                if (imageWidth > screenWidth) {
                    int newWidth = screenWidth;
                    // Integer math with the multiplication first. A 3000x4000 image on a 1080-wide
                    // screen becomes 1080x1440. A very thin image can round to 0, which the check
                    // below skips.
                    int newHeight = (imageHeight * screenWidth / imageWidth);

                    if(newWidth > 0 && newHeight > 0){
                        bm = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
                    }
                }

                // INSERTION !
                String url = CapturePhotoUtils.insertImage(getContentResolver(), bm, imageName, getString(R.string.bundledata_name));

                // => Here we take the new url
                mCapturedImageURI = Uri.parse(url);

            } catch (FileNotFoundException e) {
                Log.e(TAG, e.getLocalizedMessage());
                // On failure the method returns without telling the page anything.
                return;

            } catch (IOException e) {
                Log.e(TAG, e.getLocalizedMessage());
                return;
            }

        // Else if its not the Camera case
        // It comes from the CHOOSER
        // In this case, either from gallery or google photos
        } else {
            Log.d(TAG, "Selected image comes from GALLERY");
            // A gallery pick supplies its own URI, which replaces the camera target.
            mCapturedImageURI = intent.getData();
        }

        Log.d(TAG, "Android -> WebView | onImageSelected " + tourmlPath);
        // The page receives the URI as a quoted JavaScript string.
        webView.loadUrl("javascript:jsInterface.onImageSelected(" + toJsString(mCapturedImageURI.toString()) + ")");
    }

    static String toJsString(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }

    private void chooserIntentCanceled() {
        // Cancelling the picker reloads the game page from scratch. onPageFinished then resends
        // the page's data.
        destroyWebView();
        initializeWebView();
    }

    // ------------------------------------------- Image Capture -------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu){

        if (isReadyToShare) {
            OldHtmlGameActivity.this.getMenuInflater().inflate(R.menu.menu_share, menu);

            // Gets ShareActionProvider from ItemMenu
            CustomShareActionProvider share = (CustomShareActionProvider) menu.findItem(R.id.action_share).getActionProvider();
            // The share intent is built when the menu is created. It points at filePath plus
            // imageName, the same file that saveImage writes.
            share.setShareIntent(getShareIntent());
            share.setOnShareTargetSelectedListener(this);
        }
        return true;
    }

    private Intent getShareIntent() {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath + imageName) );
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.bundledata_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.bundledata_name));

        return shareIntent;
    }

    @Override
    public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {

        runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "Android -> WebView | prepareForScreenShot " + tourmlPath);
                // Asks the page to prepare. The page is expected to answer through
                // onWebviewReadyForScreenShot, which does the capture.
                webView.loadUrl("javascript:jsInterface.prepareForScreenShot()");
            }
        });

        // return false / Allows the social intent app to launch
        return false;
    }

    private void createWebViewScreenShot(final float widthRatio) {


        runOnUiThread(new Runnable() {
            public void run() {

                // Capture the webview
                Bitmap screenshot = captureScreen(webView, widthRatio);

                // Save the captured image
                if (screenshot != null) {

                    try {
                        Log.v(TAG, "Saving Screenshot ...");
                        saveImage(screenshot);
                        isShared = true;

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Captures the current webview so it can be shared.
     * The width is scaled by widthRatio.
     * @return the captured bitmap, or null if nothing could be captured
     */
    public Bitmap captureScreen(View v, float widthRatio) {

        // Must be called from the UI thread.

        Bitmap screenshot = null;

        try {
            if (v != null) {

                Log.d(TAG, "widthRatio = " + widthRatio + " / v.getMeasuredHeight() = " + v.getMeasuredHeight());
                // The width is scaled and the height is kept. A measured width of 1080 with ratio
                // 0.5 gives 540 px. If a dimension is 0, creation throws, the error is logged, and
                // null is returned.
                screenshot = Bitmap.createBitmap(Math.round(v.getMeasuredWidth() * widthRatio), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(screenshot);
                v.draw(canvas);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error while capturing webview ...");
            e.printStackTrace();
        }

        return screenshot;
    }

    /**
     * Writes the bitmap as a JPEG into the image directory
     * and keeps its path in mCapturedImageURI.
     * @throws IOException
     */
    public void saveImage(Bitmap bitmap) throws IOException {

        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // JPEG at quality 90, encoded in memory before the file is opened.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        // Write the image to a file in the image directory
        Log.v(TAG, "Capture Saved => " + imageDir + File.separator + imageName);

        // Same directory and name as the image picker built, so an existing file of that name is
        // overwritten.
        File f = new File(imageDir + File.separator + imageName);
        f.createNewFile();
        FileOutputStream fo = new FileOutputStream(f);

        try {
            fo.write(bytes.toByteArray());
        } finally {
            // Close resource
            fo.close();
        }

        Uri result = Uri.parse(f.getAbsolutePath());

        mCapturedImageURI = result;
    }

    @Override
    public void onBackPressed() {

        // The dialog appears only when a game page was set up and the resource boolean is true
        // (default false). "Yes" asks the page to cancel, and "No" just closes the dialog.
        if (jsNativeInterface != null && ResTools.getBool("has_html_game_a_confirm_quit_dialog", false, this)) {
            new AlertDialog.Builder(this).setTitle(R.string.image_match_surrender)
                    .setMessage(R.string.msg_confirm_close_game)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            jsNativeInterface.cancelGame();
                        }
                    }).setNeutralButton(android.R.string.no, null).show();
        } else {
            super.onBackPressed();
        }
    }
}
