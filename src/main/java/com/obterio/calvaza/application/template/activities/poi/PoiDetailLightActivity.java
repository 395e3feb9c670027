/*
 * Point-of-interest detail screen that gets its tour by parsing a TourML file named in the intent.
 * handleIntent reads the tour and stop ids and marks the stop as read. On the first resume,
 * initializeOnResume parses the file on a background thread, then sets the tour as current in the
 * shared WZData and builds the view on the UI thread. The carousel is filled from the stop's image
 * assets. The media player gets the stop's video, audio or YouTube asset, with URLs built on the
 * bundled API host.
 */
package com.obterio.calvaza.application.template.activities.poi;

import android.content.Intent;
import android.view.View;

import com.obterio.module.databinding.ModuleDataBinding;
import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.Property;
import com.obterio.module.databinding.results.Tour;
import com.obterio.module.mediaplayer.ModuleMediaPlayer;
import com.obterio.module.mediaplayer.interfaces.MediaProvider;
import com.obterio.module.mediaplayer.providers.UriMediaProvider;
import com.obterio.module.mediaplayer.providers.YoutubeMediaProvider;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.module.imagecarousel.ModuleImageCarousel;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.calvaza.ridebook.managers.ReadStateManager;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class PoiDetailLightActivity extends PoiDetailActivity
{
	//=============================================================================================================================================================================
	// ATTRIBUTES
	//=============================================================================================================================================================================

	private String tourId;
	private String stopId;
	private Tour mTour;
	/**
	 * Written on the UI thread by onPause and initializeOnResume and read by the loader thread,
	 * hence volatile. A false value tells a pending load not to build the view.
	 */
	private volatile boolean mIsRunning;

	//=============================================================================================================================================================================
	// INITIALIZE
	//=============================================================================================================================================================================

	@Override
	protected void handleIntent(Intent intent)
	{
		// Get parameters
		tourId = getIntent().getStringExtra("intent_tour");
		stopId = getIntent().getStringExtra("intent_node");
		parentStopId = getIntent().getStringExtra("stop_parent");
		// A missing stop id closes the screen. Otherwise the stop is recorded as read for this
		// tour as soon as the intent is handled.
		if (stopId != null) {
			ReadStateManager.markAsRead(this, tourId, stopId);
		}
		else {
			finish();
		}
	}

	@Override protected void initializeOnCreate()
	{
		navigation.start(R.layout.activity_poi_detail_default);
	}

	//=============================================================================================================================================================================
	// OPTIONS
	//=============================================================================================================================================================================

	@Override protected boolean hasAlert()
	{
		// This screen uses neither an alert nor a footer.
		return false;
	}

	@Override protected boolean hasFooter()
	{
		return false;
	}

	//=============================================================================================================================================================================
	// LIFE CYCLE
	//=============================================================================================================================================================================

	@Override
	protected void onPause()
	{
		super.onPause();

		// The tour is removed from the shared WZData on pause, so every resume sets it again.
		// mIsRunning false keeps the background loader from building the view. The backup file
		// stays, so the chosen tour is read back from it once this screen is left.
		WZData.with(this).setCurrentTour(null, false);
		mIsRunning = false;
	}

	@Override
	protected void initializeOnResume()
	{
		mIsRunning = true;

		// After the first load the tour is kept in mTour, so later resumes restore it and rebuild
		// the view at once without parsing again.
		if (mTour != null) {
			WZData.with(this).setCurrentTour(mTour, false);
			stop = WZData.with(this).getStop(stopId);
			initializeView();
		}
		else {
			final View mainSpinner = findViewById(R.id.main_spinner);
			mainSpinner.setVisibility(View.VISIBLE);
			// Parsing runs off the UI thread. mTour is written here; the shared tour and stop are
			// set on the UI thread through runOnUiThread.
			new Thread(new Runnable()
			{
				public void run()
				{
					// The path is read from the activity's intent; without it the screen closes.
					String tourmlPath = getIntent().getStringExtra("intent_tourml_path");
					if (tourmlPath == null) { finish(); return; }

					if (tourmlPath.startsWith("file:///android_asset/")) {

						tourmlPath = tourmlPath.substring("file:///android_asset/".length());

						try {
							InputStream is = getAssets().open(tourmlPath);
							try {
								mTour = (Tour) ModuleDataBinding.deserializeFile(is, Tour.class);
							}
							finally {
								// The stream is closed in finally even if parsing throws.
								is.close();
							}
						}
						catch (Exception e) {
							// Any open or parse failure closes the screen and skips the UI step.
							finish();
							return;
						}
					}
					else if (tourmlPath.startsWith("file:///")) {

						// Strips the scheme prefix and its three slashes, then parses the
						// remaining path as a File.
						tourmlPath = tourmlPath.substring("file:///".length());

						try {
							mTour = (Tour) ModuleDataBinding.deserializeFile(new File(tourmlPath), Tour.class);
						}
						catch (Exception e)
						{
							finish();
							return;
						}
					}

					// Checked here and again inside the UI runnable, since the screen may be
					// paused between posting the runnable and running it.
					if (mIsRunning) {
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								if (!mIsRunning) return;
								// WZData is updated only on the UI thread, where the stop is
								// resolved from the tour that was just set.
								WZData.with(PoiDetailLightActivity.this).setCurrentTour(mTour, false);
								stop = WZData.with(PoiDetailLightActivity.this).getStop(stopId);
								mainSpinner.setVisibility(View.GONE);
								initializeView();
							}
						});
					}
				}
			}).start();
		}
	}

	@Override
	protected void extraChecks()
	{
		// No extra checks needed here
	}

	//=============================================================================================================================================================================
	// PUBLIC
	//=============================================================================================================================================================================

	@Override
	protected void initializeViewpager()
	{
		// Base URL built from the "bundledata_urlapi" string; each asset's source URI is appended
		// to it.
		String url = "http://" + getString(R.string.bundledata_urlapi);

		// This lookup only checks that the stop has an image asset; the list below supplies the
		// images.
		Asset carouselImages = WZData.with(this).getAssetRefByUsage(stop, "image/");
		if (carouselImages != null) {

			// Both lists are cleared and refilled together so that image i and description i stay
			// paired. A missing description property adds null.
			imagesArray.clear();
			imagesDescriptionArray.clear();

			List<Asset> imageList = WZData.with(this).getAssetListByUsage(stop, "image/");

			for (Asset img : imageList) {
				imagesArray.add(new StringBuilder(url).append(img.getSource().getUri()).toString());

				Property imageLegend = WZData.with(this).getPropertyByName(img, "metadata", "description");
				imagesDescriptionArray.add(imageLegend == null ? null : imageLegend.getText());
			}

			// Create Image Carousel
			if (imagesArray != null && !imagesArray.isEmpty()) {
				carousel = new ModuleImageCarousel(this, imagesArray, getCarouselIndicator());

				// crop images if the "center_crop_carousel_images_poi" resource says so
				carousel.mustCrop(ResTools.getBool("center_crop_carousel_images_poi", false, this));

				if (carousel != null) {
					// Starts at pagerCurrentPos and calls onPageSelected for it, so the views that
					// depend on the page match the starting page.
					carousel.start(pagerCurrentPos, true);

					onPageSelected(pagerCurrentPos);
				}
			}
		}
	}

	@Override
	protected void initializeMediaPlayer()
	{
		String url = "http://" + getString(R.string.bundledata_urlapi);

		// Get media player module
		mediaPlayer = ModuleMediaPlayer.getInstance(this, R.id.poi_detail_media);

		Asset assetVideo = null;
		Asset assetAudio = null;
		Asset assetLoop = null;
		Asset assetYoutubeVideo = null;

		// Priority is video, then audio, then YouTube; each later lookup runs only when the
		// earlier ones found nothing.
		assetVideo = WZData.with(this).getAssetRefByUsage(stop, "video/");
		if (assetVideo == null) {
			assetAudio = WZData.with(this).getAssetRefByUsage(stop, "audio/");
		}
		if (assetAudio != null) {
			// An "audio/loop" asset is looked up only when audio exists, and it only sets the
			// looping flag passed to the provider.
			assetLoop = WZData.with(this).getAssetRefByUsage(stop, "audio/loop");
		}
		if (assetVideo == null && assetAudio == null) {
			assetYoutubeVideo = WZData.with(this).getAssetRefByUsage(stop, "videoyt/");
		}

		// If a video exist, displays it in priority
		MediaProvider mediaProvider = null;

		if (assetVideo != null) {
			String uri = new StringBuilder(url).append(assetVideo.getSource().getUri()).toString();
			mediaProvider = new UriMediaProvider(uri, assetVideo.getId());
		}
		// else if an audio exist, displays it
		else if (assetAudio != null) {
			String uri = new StringBuilder(url).append(assetAudio.getSource().getUri()).toString();
			mediaProvider = new UriMediaProvider(uri, assetAudio.getId(), (assetLoop != null));
		}
		// else if a youtube video exist, add a youtube player
		else if (assetYoutubeVideo != null) {
			// YouTube sources are passed as stored, without the API base URL.
			String uri = assetYoutubeVideo.getSource().getUri();
			mediaProvider = new YoutubeMediaProvider(uri);
		}

		if (mediaProvider != null) {
			mediaPlayer.initializeMediaPlayer(mediaProvider, createMediaPlayerGraphicConfiguration());
		}

		// The "auto_play_media" bool resource, true by default, decides whether the media starts
		// playing right away.
		if (mediaPlayer != null && ResTools.getBool("auto_play_media", true, this)) mediaPlayer.playMedia();
	}

}
