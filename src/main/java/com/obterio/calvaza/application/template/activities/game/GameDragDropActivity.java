/*
 * Runs a drag-and-drop game page from the app's assets in a WebView and connects it to native code
 * through JsNativeInterface and javascript: URL calls. When the page asks for a picture,
 * showImagePicker opens a camera-or-gallery chooser, and onActivityResult resolves the result to a
 * URI that goes back to the page through onImageSelected. Once the page reports its edition view
 * is ready, the share menu appears. Picking a share target asks the page to prepare, then the page
 * returns a width ratio and the WebView is drawn into a JPEG. The share intent, the camera output
 * and the saved screenshot all use imageDir and imageName.
 */
package com.obterio.calvaza.application.template.activities.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ShareActionProvider;

import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SuperActivity;
import com.obterio.calvaza.application.template.tools.CapturePhotoUtils;
import com.obterio.calvaza.application.template.tools.CustomShareActionProvider;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The share-target listener is what starts the screenshot exchange with the page when the user
 * picks an app in the share menu.
 */
public class GameDragDropActivity<T> extends SuperActivity<T> implements ShareActionProvider.OnShareTargetSelectedListener {

	private static final String TAG = GameDragDropActivity.class.getCanonicalName();

	private static final String INSTANCE_STATE_IMAGE_URI = "INSTANCE_STATE_IMAGE_URI";
	
	/**
	 * Both flags are static, so all instances of this activity share them; onCreate clears
	 * isShared and onDestroy clears both.
	 */
	private static boolean isReadyToShare = false;
	private static boolean isShared = false;
	private String folderPath;

	// Components
	private FrameLayout frameLayout = null;

	private JsNativeInterface jsNativeInterface = null;

	private String tourmlPath = null;
	private WebView webView = null;
	private String url = null;
	private File imageDir;
	private String filePath = null;
	private String imageName = null;
	/**
	 * Holds the camera's output URI first, then the MediaStore or gallery URI sent to the page,
	 * and after a screenshot it holds the saved file's path.
	 */
	private Uri mCapturedImageURI = null;
	
	// ///////// //
	// LifeCycle //
	// ///////// //

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Colons in the tour id become dashes for use in paths, so an id "a:b" gives the folder
		// "a-b" for both the pictures directory and the tourml file.
		this.folderPath = WZData.with(this).getCurrentTour().getId().replace(":","-");
		// Picture folder depends on the current tour
		imageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/" + folderPath);
		isShared = false;

		// Runs before initializeWebView, which looks up R.id.layout in the game layout.
		navigation.start(R.layout.activity_game);

		handleIntent(getIntent());
		
		// Creation du chemin complet vers le fichier html
        String gameType = "dragdrop";
		// Must be set before initializeWebView, which loads the page only when url is non-null.
		url = "file:///android_asset/games/" + gameType + "/index.html";

		// Creation du chemin complet vers le fichier tourml.xml
        tourmlPath = Tools.getLocalFilesPath(this) + folderPath + "/" + folderPath + ".xml";
        File file = new File(tourmlPath);
        // With folder "a-b" the first choice is "a-b/a-b.xml" under the local files path,
        // otherwise "a-b/a-b-smartphone.xml"; the second path is not checked for existence.
        if (!file.exists()) {
            // S'il n'y a pas de tourml standard, on utilise la version smartphone
            // TODO : check if this case is really possible
            tourmlPath = Tools.getLocalFilesPath(this) + folderPath + "/" + folderPath + "-smartphone.xml";
        }

		initializeWebView();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	private void initializeWebView() {
		jsNativeInterface = new JsNativeInterface();
		frameLayout = (FrameLayout) findViewById(R.id.layout);

		// WebView
		// Set custom webView style
		webView = new WebView(this,null,android.R.attr.webViewStyle);

		webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // No universal CORS: the page reads local files only
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            // Allow Access From File URLs
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
        }

        // Prevent froms scale html code
        webView.getSettings().setUseWideViewPort(false);

		// WebSettings
		// Tells the WebView to load images automatically.
		webView.getSettings().setLoadsImagesAutomatically(true);
		// Sets whether the WebView loads pages in overview mode, that is,
		// zooms out the content to fit on screen by width.
		webView.getSettings().setLoadWithOverviewMode(true);
		// Sets the cache mode
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// Enables JavaScript.
		webView.getSettings().setJavaScriptEnabled(true);
		
		
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowContentAccess(true);
		
		webView.getSettings().setBuiltInZoomControls(false);

		webView.setDrawingCacheEnabled(true);

		// Specify the style of the scrollbars
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Set the scrollbars to fade when not in use.
		webView.setScrollbarFadingEnabled(true);

		// Set the WebView's WebViewClient
		webView.setWebViewClient(webViewClient);

		// Set the WebView's WebChromeClient
		webView.setWebChromeClient(webChromeClient);

		// Expose the native interface to JavaScript as "JsNativeInterface"
		webView.addJavascriptInterface(jsNativeInterface,
				JsNativeInterface.class.getSimpleName());

		// Debug
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		// When url is null the WebView is built but never added to frameLayout, so nothing is
		// shown.
		if (url != null) {
			Log.d(TAG, "Loading WebView with URL : " + url);
			webView.loadUrl(url);

			// Add webview in the main layout
			frameLayout.addView(webView);
		} else {
			Log.w(TAG, "Nothing to load, url is NULL");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isShared becomes true after a screenshot is saved, so coming back from the share target
		// tells the page the capture finished; it is not cleared here, so later resumes send the
		// call again.
		if (isShared) {
			Log.d(TAG, "Android -> WebView | onScreenShotDone");
			webView.loadUrl("javascript:jsInterface.onScreenShotDone()");
		}
		// A later menu rebuild then leaves out the share item until the page calls
		// onEditionPageReady again.
		isReadyToShare = false;
		navigation.setLeftActiveView(getClass().getSimpleName());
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
		destroyWebView();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);		

		// The camera branch of chooserIntentSucceed reads this URI after the camera returns, so it
		// is kept if the activity is recreated meanwhile.
		outState.putParcelable(INSTANCE_STATE_IMAGE_URI, mCapturedImageURI);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		mCapturedImageURI = savedInstanceState.getParcelable(INSTANCE_STATE_IMAGE_URI);		
	}
	
	// ////// //
	// Others //
	// ////// //

	private void handleIntent(Intent intent) {
	}

	/**
	 * The field is not nulled, so callers must replace it, as chooserIntentCanceled does, before
	 * using the WebView again.
	 */
	private void destroyWebView() {
		if (webView != null) {
			// Free memo en enlevant webView du layout principal
			webView.clearCache(false);
			webView.clearCache(true);
			webView.clearFormData();
			webView.clearHistory();
			webView.clearMatches();

			// The view is detached from the layout before destroy() so the layout never holds a
			// destroyed WebView.
			frameLayout.removeView(webView);

			webView.destroy();
		}
	}

    public void showImagePicker() {
        // Selectionner une image parmis la galerie ou une photo depuis la camera
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        // A name of "WZ_" plus the current milliseconds and ".jpg" keeps successive pictures in
        // the same folder apart.
        imageName = "WZ_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        filePath = "file://" + imageDir.getAbsolutePath() + File.separator;
        mCapturedImageURI = Uri.parse(filePath + imageName);

        // Create camera intent
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

        // Create gallery intent
        final Intent chooseFromGalleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        chooseFromGalleryIntent.setType("image/*");

        Log.d(TAG, "Shared IMG Path is => " + mCapturedImageURI.toString());
        // Create picker intent = Chooser action
        Intent pickerIntent = Intent.createChooser(chooseFromGalleryIntent, getString(R.string.common_chose_media));
        // The gallery intent is the chooser's main target and the camera intent is added as an
        // extra entry, so both appear in one list.
        pickerIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { takePhotoIntent });

        // Start picker
        startActivityForResult(pickerIntent, 1);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one showImagePicker uses; any other code just logs.
        if (requestCode == 1) {			
            switch (resultCode) {
                case Activity.RESULT_OK:
                    chooserIntentSucceed(data);
                    break;
                case Activity.RESULT_CANCELED:
                    chooserIntentCanceled();
                    break;
                default:
                    Log.w(TAG, "resultCode not managed: " + resultCode);
            }
		} else {
			Log.d(TAG, "Fail to capture");
		}
	}

	private void chooserIntentSucceed(Intent data) {
		// Si l'on ne recoit pas de data c'est que l'user a fait le choix d'aller chercher l'image à partir de la caméra.
		if (data == null || data.getData() == null) {
			// A null intent or a null data URI is taken as the camera case, where the photo was
			// written to mCapturedImageURI.
			try {
				Log.d(TAG, "Selected image comes from CAMERA");
				Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), mCapturedImageURI);
				// Calcul de la taille de l'écran && bitmap no supérieur à la taillé de l'écran. 
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int screenWidth = size.x;
				int bitmapWidth = bm.getWidth();
				int bitmapHeight = bm.getHeight();
				if(bitmapWidth > screenWidth){
					int newWidth = screenWidth;
					// Keeps the aspect ratio: a 3000x2000 photo on a 1080-pixel-wide screen
					// becomes 1080x720, since 2000*1080/3000 = 720.
					int newHeight = (bitmapHeight * screenWidth) / bitmapWidth;
					if (newWidth > 0 && newHeight > 0) {
						bm = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
					}
				}
				// The URI string returned by CapturePhotoUtils.insertImage replaces the file URI,
				// so the page receives that URI instead of the camera file.
				mCapturedImageURI = Uri.parse(CapturePhotoUtils.insertImage(getContentResolver(), bm, imageName, getString(R.string.bundledata_name)));
			} catch (FileNotFoundException e) {
				Log.e(TAG, e.getLocalizedMessage());
				// On a read failure the page is never called, so it is still waiting for an image.
				return;
			} catch (IOException e) {
				Log.e(TAG, e.getLocalizedMessage());
				return;
			}
		}else{
			Log.d(TAG, "Selected image comes from GALLERY");
			mCapturedImageURI = data.getData();
		}
		Log.d(TAG, "Android -> WebView | onImageSelected " + tourmlPath);
		String imgToString = mCapturedImageURI.toString();
		// The URI string is passed through OldHtmlGameActivity.toJsString to build the argument of
		// the JavaScript call.
		webView.loadUrl("javascript:jsInterface.onImageSelected(" + OldHtmlGameActivity.toJsString(imgToString) + ")");
	}

	private void chooserIntentCanceled() {
		// Reload the web view from scratch
		destroyWebView();
		
		// initializeWebView builds a new WebView and JsNativeInterface and reloads url, so the
		// page starts over and onPageFinished resends the tourml path.
		initializeWebView();
	}

	// //////////// //
	// Share button //
	// //////////// //

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // While the flag is false the menu stays empty, yet returning true still displays it.
        if (isReadyToShare) {
			getMenuInflater().inflate(R.menu.menu_share, menu);
			MenuItem item = menu.findItem(R.id.action_share);
			CustomShareActionProvider myShareActionProvider = (CustomShareActionProvider) item.getActionProvider();
			myShareActionProvider.setShareIntent(getShareIntent());
			myShareActionProvider.setOnShareTargetSelectedListener(this);
		}

		return true;
	}

	/**
	 * Create shared intent for share button.
	 * 
	 * @return Intent
	 */
	private Intent getShareIntent() {
		Intent share = new Intent(Intent.ACTION_SEND);
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        share.setType("image/jpeg");
        // This points at imageDir/imageName, the same file saveImage writes the screenshot to, so
        // the shared stream is that screenshot.
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath + imageName));
        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.bundledata_name)); //Mail subject
        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.bundledata_name)); //Mail body
        return share;
	}

	@Override
	public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
		runOnUiThread(new Runnable() {

			public void run() {
				Log.d(TAG, "Android -> WebView | prepareForScreenShot " + tourmlPath);
				// The screenshot is not taken here: the page prepares itself and then calls
				// onWebviewReadyForScreenShot with a width ratio.
				webView.loadUrl("javascript:jsInterface.prepareForScreenShot()");
			}
		});
		return false;
	}

	private void createWebViewScreenShot(final float widthRatio) {
		runOnUiThread(new Runnable() {

			public void run() {
				// A null bitmap from captureScreen means nothing is saved and isShared stays
				// unchanged.
				Bitmap screenshot = captureScreen(webView, widthRatio);
				if (screenshot != null) {
					try {
						Log.v(TAG, "Saving Screenshot ...");
						saveImage(screenshot);
						// Set only after a successful write, so onResume notifies the page only
						// when a file exists.
						isShared = true;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public Bitmap captureScreen(View v, float widthRatio) {
		Bitmap screenshot = null;
		if (v != null) {
			try {
				Log.d(TAG, "widthRatio = " + widthRatio + " / v.getMeasuredHeight() = " + v.getMeasuredHeight());
				// Only the width is scaled: a view measured at 1080x1920 with ratio 0.5 gives a
				// 540x1920 bitmap, and the drawing past the right edge is clipped. A ratio that
				// rounds the width to 0 makes createBitmap throw, which is caught, and null is
				// returned.
				screenshot = Bitmap.createBitmap(Math.round(v.getMeasuredWidth()*widthRatio), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(screenshot);
				v.draw(canvas);
				
			} catch (Exception e) {
				Log.e(TAG, "Error while capturing webview ...");
				e.printStackTrace();
			}
		}
		
		return screenshot;
	}

	public void saveImage(Bitmap bitmap) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The JPEG is compressed at quality 90 in memory before any file is opened.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

		Log.v(TAG, "Capture Saved => " + imageDir + File.separator + imageName);
		File f = new File(imageDir + File.separator + imageName);
		// If the file already exists, createNewFile returns false and is ignored; the
		// FileOutputStream truncates and overwrites it.
		f.createNewFile();
		FileOutputStream fo = new FileOutputStream(f);
		try {
			fo.write(bytes.toByteArray());
		} finally {
			fo.close();
		}

		Uri result = Uri.parse(f.getAbsolutePath());
		mCapturedImageURI = result;
	}

	// //////////////////////////////////// //
	// WEBVIEW CONTEXT                      //
	// //////////////////////////////////// //

	/**
	 * Sends the tourml path to the page once loaded and switches the
	 * layer type depending on the zoom level.
	 * 
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d(TAG, "WebView -> Android | onPageFinished !");
			
			Log.d(TAG, "Android -> WebView | setTourmlPath " + tourmlPath);
			
			// Sent on every page load, including the reload after a cancelled picker, so the page
			// always receives the tourml path.
			webView.loadUrl("javascript:jsInterface.setTourmlPath(\"" + tourmlPath + "\")");
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			Log.d(TAG, "WebView -> Android | onScaleChanged !");
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) { // Work completely only before API18
				// Above a scale of 1.7 the view switches to a software layer, and at or below it
				// to a hardware layer; each is set only if it is not already active.
				if (newScale > 1.7f) {
					// TODO maximum zoom value, hard coded because WebView
					// doesn't have a getMaxZoom method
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

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.d(TAG, "WebViewClient | WebView -> Android | onReceivedError: " + errorCode + " | failingUrl: " + failingUrl);
		};
	};

	/**
	 * Forwards JavaScript console messages to the Android log.
	 */
	private WebChromeClient webChromeClient = new WebChromeClient() {
		
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			onConsoleMessage(consoleMessage.messageLevel().name(), consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
			// Returning true marks the message as handled after it is logged.
			return true;
		}

		public void onConsoleMessage(String logName, String message, int lineNumber, String sourceID) {
			Log.d(TAG, "console.log | " + message);
		}
		
	};

	// //////////////////////////////////// //
	// JAVASCRIPT - NATIVE (ANDROID) CLASS  //
	// //////////////////////////////////// //

	public class JsNativeInterface {

		/**
		 * The WebView calls these methods off the UI thread, so any view or activity work is
		 * posted with runOnUiThread.
		 */
		@JavascriptInterface
		public void documentReady() {
			Log.d(TAG, "WebView -> Android | documentReady");
		}

		@JavascriptInterface
		public void onClickFilePicker() {
			Log.d(TAG, "WebView -> Android | onClickFilePicker");			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showImagePicker();
				}
			});
		}

		@JavascriptInterface
		public void onEditionPageReady() {
			Log.d(TAG, "WebView -> Android | onEditionPageReady");
			isReadyToShare = true;
			// Rebuilding the menu makes onCreateOptionsMenu add the share item now that the flag
			// is true.
			supportInvalidateOptionsMenu();
		}

		@JavascriptInterface
		public void onWebviewReadyForScreenShot(final float wR) {
			Log.d(TAG, "WebView -> Android | onWebviewReadyForScreenShot");
			runOnUiThread(new Runnable() {

				public void run() {
					Log.d(TAG, "webviewIsReadyToCapture");
					// createWebViewScreenShot posts again with runOnUiThread, which runs at once
					// because this code is already on the UI thread.
					createWebViewScreenShot(wR);
				}
			});
		}

		@JavascriptInterface
		public void onGameCompleted() {
			Log.d(TAG, "WebView -> Android | gameCompleted");
			GameDragDropActivity.this.onGameCompleted();
		}
	}

	/**
	 * Called when the game reports completion; closes the activity.
	 */
	protected void onGameCompleted() {
		// Subclasses can override this to react differently when the page reports the game is
		// done.
		finish();
	}
}
