/*
 * Hosts an HTML game packed as a zip asset of the current tour's root stop. The zip is extracted
 * in the background, its index.html is loaded into a WebView, and a JavaScript bridge exchanges
 * calls with the page's calvaza.io object. When the page finishes loading, onPageFinished hands it
 * the local TourML path and stop id. The page can ask for a picture, which goes through a
 * camera/gallery chooser and returns via onActivityResult. It can also enable sharing, which adds
 * a share menu, screenshots the WebView into the tour's picture folder and reports the saved image
 * when the activity resumes.
 */
package com.obterio.calvaza.application.template.activities.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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

import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.Stop;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SuperActivity;
import com.obterio.calvaza.application.template.tools.CapturePhotoUtils;
import com.obterio.calvaza.application.template.tools.CustomShareActionProvider;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@SuppressWarnings("hiding")
public class GameActivity<T> extends SuperActivity<T> implements ShareActionProvider.OnShareTargetSelectedListener{
	private static final String TAG = GameActivity.class.getCanonicalName();

	/**
	 * Created only in initializeWebView, so it stays null until the zip has been extracted and the
	 * WebView built.
	 */
	private GameActivity<T>.JsInterface jsInterface = null;

	// -- View -- 
	private String stopId = null;
	private FrameLayout layout = null;
	private WebView webView = null;
	private String url =  null;

	private boolean isRunning = false;
	private boolean destroyed = false;
	/**
	 * Static, so shared by every instance. It is set after a screenshot is saved and makes
	 * onResume report the capture to the page; onCreate, onDestroy and didCaptureSuccess clear it.
	 */
	private static boolean isShared = false;
	/**
	 * Static flag set by the page through webviewAllowCapture; while false, onCreateOptionsMenu
	 * adds no share item.
	 */
	private static boolean isReadyToShare = false;

	private String folderPath = null;
	private File imageDir = null;
	private String filePath = null;
	private String imageName = null;
	private Uri mCapturedImageURI = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isShared = false;

		// Colons in the tour id become dashes so it can serve as a folder name; an id "a:b" gives
		// the folder "a-b" under the public Pictures directory.
		folderPath = WZData.with(this).getCurrentTour().getId().replace(":", "-");
		imageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/" + folderPath);
		// showPicker replaces this name later; getShareIntent and saveImage both join the image
		// folder with imageName, so they point at the same file.
		imageName = "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		filePath = "file://" + imageDir.getAbsolutePath() + File.separator;

		// -- Create navigation -- 
		navigation.start(R.layout.activity_game);

		initializeGame();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Picks the stop at depth 0 (the last one found if several match). If that stop has an asset
	 * with usage "zip/", the zip is extracted from the tour's local files path. Without such a
	 * stop or asset, nothing is extracted and no WebView is ever built.
	 */
	private void initializeGame() {
		folderPath = WZData.with(this).getCurrentTour().getId().replace(":", "-");

		// -- Look for the root stop (depth 0) --
		for (Stop stop : WZData.with(this).getStops()) {
			if (stop.getDepth() == 0) {
				stopId = stop.getId();
			}
		}

		if (stopId != null) {
			Asset asset = WZData.with(this).getAssetRefByUsage(WZData.with(this).getStop(stopId), "zip/");
			if (asset != null)
				new UnzipFileFromFilesAsync(Tools.getLocalFilesPath(this) + folderPath + asset.getSource().getUri()).execute();
		}
	}

	/**
	 * Builds a new WebView, attaches both clients and the bridge, and adds it to the layout only
	 * when url is set; chooserIntentCanceled calls this again after destroyWebView.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initializeWebView() {
		jsInterface = new JsInterface();
		layout = (FrameLayout) findViewById(R.id.layout);
		webView = new WebView(this, null, android.R.attr.webViewStyle);
		webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			webView.getSettings().setAllowFileAccessFromFileURLs(true);
		}

		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		/**LOAD_DEFAULT : use cache if it is valid**/
		final int cacheMode = WebSettings.LOAD_DEFAULT;
		webView.getSettings().setCacheMode(cacheMode);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowContentAccess(true);
		webView.getSettings().setBuiltInZoomControls(true);
	
		webView.setDrawingCacheEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(true);

		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		// The bridge is exposed to page scripts under the class's simple name, JsInterface.
		webView.addJavascriptInterface(jsInterface, jsInterface.getClass().getSimpleName());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote debugging of the page is on only when the app is flagged debuggable.
			WebView.setWebContentsDebuggingEnabled(0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		}

		/**
		 * The page is loaded once the clients are set
		 */
		if (url != null) {
			Log.d(TAG, "url: " + url);
			webView.loadUrl(url);
			layout.addView(webView);
		} else {
			Log.w(TAG, "Nothing to load, url is NULL");
		}
	}

	// -- WebView Status Listener -- 
	private WebViewClient webViewClient = new WebViewClient() {

		/**
		 * Notify the host application that a page has finished loading. This method is called only for main frame. When onPageFinished() is called, the rendering
		 * picture may not be updated yet. To get the notification for the new Picture, use onNewPicture(android.webkit.WebView, android.webkit.WebView.Picture)
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			// Each finished main-frame load pushes the data location to the page: the tour's
			// TourML URI with "/object/asset" removed, prefixed by the local files path and tour
			// folder.
			String tourmlPath = WZData.with(GameActivity.this).getTourMLRefById(WZData.with(GameActivity.this).getCurrentTour().getId()).getUri().replace("/object/asset", "");
			jsInterface.dataIsReady(Tools.getLocalFilesPath(GameActivity.this) + folderPath + tourmlPath, stopId);
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			// -- Below JELLY_BEAN_MR2, switch to software rendering when zoomed in -- 
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// Only below API 18: above 1.7x zoom the view uses a software layer, otherwise a
				// hardware layer; the getLayerType checks avoid resetting an unchanged type.
				if (newScale > 1.7f) {
					if (webView.getLayerType() != View.LAYER_TYPE_SOFTWARE)
						webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				} else {
					if (webView.getLayerType() != View.LAYER_TYPE_HARDWARE)
						webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.w(TAG, "onReceivedError: " + errorCode + " | failingUrl: " + failingUrl);
		}
	};

	// -- Chrome Client for debug -- 
	private WebChromeClient webChromeClient = new WebChromeClient() {

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Forwards console output to logcat and returns true to mark the message as handled.
			onConsoleMessage(consoleMessage.messageLevel().name(), consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
			return true;
		}

		public void onConsoleMessage(String logName, String message, int lineNumber, String sourceID) {
			Log.d(TAG, "LogLevel: " + logName + " | line: " + lineNumber + " | sourceID: " + sourceID + " | message: " + message);
		}
	};

	/**
	 * Takes the full path of the zip file; that path without ".zip" is both the extraction folder
	 * and the web root, so ".../game.zip" is unpacked into ".../game/".
	 */
	public class UnzipFileFromFilesAsync extends AsyncTask<String, String, Boolean> {

		private String uri = null;

		public UnzipFileFromFilesAsync(String uri) {
			this.uri = uri;
		}

		/**
		 * Runs on the UI thread before doInBackground(Params...)
		 */
		@Override
		protected void onPreExecute() {
			// The progress dialog appears only while the activity is resumed; onPostExecute hides
			// it either way.
			if (isRunning)
				Tools.showSimpleProgressDialog(GameActivity.this, R.string.common_prepare);
			Log.d(TAG, "unzipping: " + this.uri);

			// -- Create a directory named after the zip file before extracting -- 
			final File file = new File(this.uri.replace(".zip", ""));
			file.mkdirs();
		}

		/**
		 * Override this method to perform a computation on a background thread.
		 */
		@Override
		protected Boolean doInBackground(String... params) {

			InputStream fileInputStream = null;
			// One 4096-byte buffer is reused for every entry.
			byte[] buf = new byte[4096];

			try {
				fileInputStream = new FileInputStream(this.uri);
			} catch (FileNotFoundException e) {
				Log.e(TAG, e.getLocalizedMessage());
				return false;
			}

			if(fileInputStream != null) {
				ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
				if (zipInputStream != null) {
					ZipEntry zipEntry = null;
					try {
						// Entries are read in order, and each file is written under its relative
						// name after its parent folders are created. A failure on any entry stops
						// extraction and returns false, leaving files already written in place.
						while((zipEntry = zipInputStream.getNextEntry()) != null) {
							String sFileName = this.uri.replace(".zip", "/") + zipEntry.getName();

							// Entry names that resolve outside the extraction folder, such as one
							// starting with "../", are logged and skipped.
							if (!isInsideFolder(new File(this.uri.replace(".zip", "/")), new File(sFileName))) {
								Log.w(TAG, "Skipping zip entry outside of destination folder: " + zipEntry.getName());
								continue;
							}

							if (zipEntry.isDirectory()) {
								// -- If the entry is a directory, create the directory. -- 
								File f = new File(sFileName);
								f.mkdirs();
								continue;
							}

							new File(sFileName).getParentFile().mkdirs();
							FileOutputStream fileOutPutStream = null;
							try {
								fileOutPutStream = new FileOutputStream(sFileName);
								int bytesRead = 0;
								// -- Resetting buffer content -- 
								Arrays.fill(buf, (byte) 0); 
								// -- Copy the entry until its end -- 
								while((bytesRead = zipInputStream.read(buf)) != -1) {       
									fileOutPutStream.write(buf, 0, bytesRead);
								}
							}
							finally {
								if (fileOutPutStream != null)
									fileOutPutStream.close();              
							}
						}
					}
					catch(IOException ex) {
						Log.e(TAG, ex.getLocalizedMessage());
						return false;
					}
					catch(Exception ex) {
						Log.e(TAG, ex.getLocalizedMessage());
						return false;
					}
					finally {
						// Both streams are closed here; an error while closing makes the task
						// return false even after every entry was written.
						try {
							zipInputStream.close();
							fileInputStream.close();
						}
						catch (IOException e) {
							Log.e(TAG, e.getLocalizedMessage());
							return false;
						}
					}
				} 
			} 

			return true;
		}

		/**
		 * Compares canonical paths, so ".." and symbolic links are resolved first; appending the
		 * separator keeps a sibling "/x/game2" from matching base "/x/game".
		 */
		private boolean isInsideFolder(File folder, File file) throws IOException {
			String base = folder.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(base) || path.startsWith(base + File.separator);
		}

		/**
		 * Runs on the UI thread after doInBackground(Params...).
		 * 
		 * The specified result is the value returned by doInBackground(Params...). 
		 * 
		 * This method won't be invoked if the task was cancelled.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			Tools.hideProgressDialog();
			// If the activity was destroyed during extraction, no WebView is created.
			if (destroyed)
				return;
			if(result) {
				url = "file://" + this.uri.replace(".zip", "") +  "/index.html?type=android"; 
				initializeWebView();
			}
			else
				Log.e(TAG, "error");
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		isRunning = true;
		navigation.setLeftActiveView(getClass().getSimpleName());

		// Returning from a share target after a screenshot was saved reports the capture to the
		// page.
		if (isShared)
			jsInterface.didCaptureSuccess();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isRunning = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		isShared = false;
		isReadyToShare = false;
		destroyWebView();
	}

	/**
	 * Clears cache, form data, history and find matches, removes the view from the layout, then
	 * destroys it; does nothing if no WebView was built.
	 */
	private void destroyWebView() {
		if (webView != null) {
			webView.clearCache(true);
			webView.clearFormData();
			webView.clearHistory();
			webView.clearMatches();

			if (layout != null)
				layout.removeView(webView);

			webView.destroy();
		}
	}

	// -------------------------------------- GALLERY -------------------------------- // 

	public void showPicker() {

		// The tour's picture folder is created on demand, and each call picks a new timestamped
		// name that mCapturedImageURI points at, so the camera writes its photo there.
		if(!imageDir.exists()) {
			imageDir.mkdirs();
		}

		imageName = "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		filePath = "file://" + imageDir.getAbsolutePath() + File.separator;
		mCapturedImageURI = Uri.parse(filePath + imageName);

		// -- Camera intent -- 
		final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

		// -- File intent -- 
		final Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentIntent.setType("image/*");

		Log.d(TAG, "Shared IMG Path is => " + mCapturedImageURI.toString());

		// The chooser offers image pickers plus the camera capture as an extra initial option;
		// request code 1 identifies its result.
		final Intent chooser = Intent.createChooser(contentIntent, getString(R.string.common_chose_media));
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { captureIntent });

		startActivityForResult(chooser, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only request code 1 is handled; other codes are just logged.
		if(requestCode == 1) {

			switch (resultCode) {
				case Activity.RESULT_OK:
					chooserIntentSucceed(intent);
					break;
				case Activity.RESULT_CANCELED:
					chooserIntentCanceled();
					break;
				default:
					Log.w(TAG, "resultCode not managed: " + resultCode);
			}
		}
		else
			Log.d(TAG, "Fail to capture");
	}

	private void chooserIntentSucceed(Intent intent) {
		// A result without data is taken as the camera path, since the camera wrote to
		// mCapturedImageURI. That photo is loaded, resized, and passed to
		// CapturePhotoUtils.insertImage, whose returned string becomes mCapturedImageURI. A result
		// with data is a picked image whose URI is used as is.
		if (intent == null || intent.getData() == null) {
			try {
				Log.d(TAG, "Selected image comes from CAMERA");

				// -- A little size control -- 
				Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), mCapturedImageURI);
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);

				int screenWidth = size.x;
				int imageWidth = bm.getWidth();
				int imageHeight = bm.getHeight();

				// Photos wider than the screen are scaled to screen width keeping the ratio with
				// integer division; 4000x3000 on a 1080-wide screen becomes 1080x810. The
				// positive-size check skips scaling if the height rounds down to 0.
				if (imageWidth > screenWidth) {
					int newWidth = screenWidth;
					int newHeight = (imageHeight * screenWidth) / imageWidth;
					if (newWidth > 0 && newHeight > 0) {
						bm = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true); // -- We keep same size ratio -- 
					}
				}
				// -- Done size control -- 

				mCapturedImageURI = Uri.parse(CapturePhotoUtils.insertImage(getContentResolver(), bm, imageName, getString(R.string.bundledata_name)));
			}
			catch(FileNotFoundException fileEx) {
				Log.e(TAG, fileEx.getLocalizedMessage());
				return; // -- We don't want to call "didImportPicture" if we have no picture. -- 
			}
			catch (IOException e1) {
				Log.e(TAG, e1.getLocalizedMessage());
				return;
			}
		} else {
			Log.d(TAG, "Selected image comes from GALLERY");
			mCapturedImageURI = intent.getData();
		}

		// Reached only when a URI was obtained; the exception paths above return first.
		jsInterface.didImportPicture(mCapturedImageURI.toString());
	}

	private void chooserIntentCanceled() {
		// -- Unload the webview and recreate it --
		destroyWebView();
		// Cancelling the chooser rebuilds the WebView from the stored url, reloading the page from
		// index.html.
		initializeWebView();
	}

	// -------------------------------------- SHARE -------------------------------- // 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is rebuilt after webviewAllowCapture invalidates it. Until then no share item
		// is added, and true still lets the menu display.
		if (isReadyToShare) {
			getMenuInflater().inflate(R.menu.menu_share, menu);
			MenuItem item = menu.findItem(R.id.action_share);
			CustomShareActionProvider share = (CustomShareActionProvider) item.getActionProvider();
			share.setShareIntent(getShareIntent());
			share.setOnShareTargetSelectedListener(this);
		}
		return true;
	}

	private Intent getShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		shareIntent.setType("image/jpeg");
		// The stream URI is the file saveImage writes, filePath plus imageName, fixed when the
		// menu is built even if the screenshot is not written yet.
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath + imageName));

		return shareIntent;
	}

	@Override
	public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
		// Picking a target only asks the page to prepare; the page answers via
		// webviewIsReadyToCapture, which takes and saves the screenshot.
		runOnUiThread(new Runnable() {
			public void run() {
				jsInterface.willCaptureStart();
			}
		});
		return false;
	}

	private void createWebViewScreenShot() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A null screenshot or failed save leaves isShared unchanged, so onResume reports
				// nothing new.
				final Bitmap screenshot = captureScreen(webView);
				if (screenshot != null) {
					try {
						saveImage(screenshot);
						isShared = true;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	public Bitmap captureScreen(View v) {
		Bitmap screenshot = null;

		if (v != null) {
			try {
				// Draws the view at its measured size into an ARGB_8888 bitmap. If creation
				// throws, null is returned; if drawing throws, the bitmap already created is still
				// returned.
				screenshot = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(screenshot);
				v.draw(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return screenshot;
	}

	public void saveImage(Bitmap bitmap) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

		File f = new File(imageDir + File.separator + imageName);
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

	/**
	 * Some methods are called by page scripts (didClickFileChooser, webviewAllowCapture,
	 * webviewIsReadyToCapture). Others answer the page by loading javascript: URLs that call the
	 * calvaza.io function of the same name.
	 */
	public class JsInterface {

		@JavascriptInterface
		public void dataIsReady(String pathToTourml, String stopId) {
			Log.d(TAG, "dataIsReady: " + pathToTourml + " | stopId: " + stopId);
			webView.loadUrl("javascript:calvaza.io.dataIsReady(\"" + pathToTourml.toString() + "\", \"" + stopId + "\")");
		}

		@JavascriptInterface
		public void didClickFileChooser() {
			// Bridge calls arrive off the UI thread, so the picker is started on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					showPicker();
				}
			});
		}

		@JavascriptInterface
		public void didImportPicture(String path) {
			Log.d(TAG, "didImportPicture: " + path);
			// The path goes through OldHtmlGameActivity.toJsString before it becomes the call
			// argument.
			webView.loadUrl("javascript:calvaza.io.didImportPicture(" + OldHtmlGameActivity.toJsString(path) + ")");
		}

		@JavascriptInterface
		public void webviewAllowCapture() {
			Log.d(TAG, "webviewAllowCapture");
			isReadyToShare = true;
			// Invalidating the menu makes onCreateOptionsMenu run again and add the share item.
			navigation.getActivity().invalidateOptionsMenu();
		}
		
		@JavascriptInterface
		public void willCaptureStart() {
			Log.d(TAG, "willCaptureStart");
			webView.loadUrl("javascript:calvaza.io.willCaptureStart()");
		}

		@JavascriptInterface
		public void webviewIsReadyToCapture() {
			runOnUiThread(new Runnable() {
				public void run() {
					Log.d(TAG, "webviewIsReadyToCapture");
					createWebViewScreenShot();
				}
			});
		}

		@JavascriptInterface
		public void didCaptureSuccess() {
			Log.d(TAG, "didCaptureSuccess");
			// String.valueOf turns a null URI into "null"; clearing isShared afterwards keeps the
			// next onResume from reporting the same capture twice.
			webView.loadUrl("javascript:calvaza.io.didCaptureSuccess(" + OldHtmlGameActivity.toJsString(String.valueOf(mCapturedImageURI)) + ")");
			isShared = false;
		}
	};
}
