/*
 * Shows a stop's game in a web view, along with a header of score, tour creator, title, icon and
 * rich text. The game comes either from a zip asset unzipped out of the tour's local files or from
 * a folder bundled under the app's games assets. The page talks back through a JavaScript bridge.
 * On "event.ready" it gets the language, data path and stop id and the spinner is replaced by the
 * web view. "event.started" stores points, "event.complete" shows an end layer built from the
 * first sub-stop after a delay, and "event.cancel" closes the screen.
 */
package com.obterio.calvaza.application.template.activities.poi.game;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.Property;
import com.obterio.module.databinding.results.Stop;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.game.jsinterface.JsNativeInterface;
import com.obterio.calvaza.application.template.activities.poi.AbstractPoiDetail;
import com.obterio.calvaza.application.template.activities.poi.game.type.AbstractGameType;
import com.obterio.calvaza.application.template.activities.poi.game.type.DefaultGameType;
import com.obterio.calvaza.application.template.async.UnzipHtmlFolderAsyncTask;
import com.obterio.calvaza.application.template.listeners.GameOrientationListener;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.i18n.I18N;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.obterio.calvaza.application.template.views.ScoreView;
import com.obterio.calvaza.application.template.views.webview.JsInterfaceReceiveListener;
import com.obterio.calvaza.application.template.views.webview.UrlLoadableView;
import com.squareup.picasso.Picasso;
import com.calvaza.ridebook.managers.ScoreManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PoiGameActivity extends AbstractPoiDetail {

    private static final String TAG = PoiGameActivity.class.getSimpleName();
    /**
     * Milliseconds between the page's "event.complete" and the end layer; 1250 gives the game's
     * last animation time on screen before the layer covers it.
     */
    private static final long DELAY_BEFORE_COMPLETE_DIALOG = 1250L;

    private JsNativeInterface mJsNativeInterface;
    private UrlLoadableView mWebView;
    private GameOrientationListener mOrientationEventListener;
    /**
     * Assigned only just before a page load starts, so the "event.ready" handler can call
     * createPath on it; if no game was loaded it stays null.
     */
    private AbstractGameType mGameType;
    /**
     * Non-null only while the current zip game carries the "camera" tag; the lifecycle callbacks
     * forward pause and resume to it.
     */
    private CameraBackground mCameraBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The same "poi_game_is_fullscreen" resource flag is read again in onStart to hide the
        // navigation bar and footer, so both places must stay in step.
        if (ResTools.getBool("poi_game_is_fullscreen", false, this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Hardware volume keys then adjust the music stream, which is the default stream
        // MediaPlayer uses for the end audio.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_poi_game;
    }

    @Override
    protected boolean mustSetStopStatusToVisited() {
        return true;
    }

    @Override
    protected void onPoiDetailPreviousClick() {
        super.onPoiDetailPreviousClick();
        // After the base class handles previous/next, this game screen closes instead of staying
        // under the next detail screen.
        finish();
    }

    @Override
    protected void onPoiDetailNextClick() {
        super.onPoiDetailNextClick();
        // Same as previous: base handling first, then finish.
        finish();
    }

    @Override
    protected void initializeOnCreate() {
        super.initializeOnCreate();
        if (ResTools.getBool("poi_game_is_landscape", false, this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        ViewGroup container = (ViewGroup) findViewById(R.id.poi_webview_container);
        // Attaches the shared web view layout into the container, which is why poi_game can be
        // looked up from the activity right after.
        getLayoutInflater().inflate(R.layout.inc_default_webview, container, true);

        this.mWebView = (UrlLoadableView) findViewById(R.id.poi_game);

        // The listener passed here is the field initializer near the end of the class; field
        // initializers run at construction, before onCreate, so it is already non-null.
        mJsNativeInterface = mWebView.createJavascriptInterface(JsInterfaceReceiveListener);
        mWebView.addJavascriptInterface(mJsNativeInterface);

        // Create orientation event listener
        mOrientationEventListener = new GameOrientationListener(this);
        // Enabled only when a sensor can report orientation; onDestroy disables it before the base
        // teardown.
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Adds nothing; intent data such as "intent_asset" is read later in loadWebViewContent.
        super.handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (ResTools.getBool("poi_game_is_fullscreen", false, this)) {
            navigation.hideNavigationBar();
            footer.hide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCameraBackground != null) {
            mCameraBackground.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCameraBackground != null) {
            mCameraBackground.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
        super.onDestroy();
    }

    @Override
    protected void initializeView() {
        checkForPoiNavigation();

        TextView rideCreator = (TextView) findViewById(R.id.ride_detail_creator);
        TextView poiTitle = (TextView) findViewById(R.id.poi_detail_title);
        WebView poiRichText = (WebView) findViewById(R.id.poi_detail_richtext);
        ImageView poiIcon = (ImageView) findViewById(R.id.poi_icon);
        ScoreView scoreView = (ScoreView) findViewById(R.id.poi_score_view);

        // An IOException can only come from listing the bundled games assets; it is logged so the
        // header views below are still filled.
        try {
            loadWebViewContent();
        } catch (IOException e) {
            Log.e(TAG, "Error loading webview content", e);
        }

        // maxScore is one point per stop tagged "game" and not "bonus"; for example 5 game stops
        // of which 1 is also a bonus give a maximum of 4.
        int totalScore = ScoreManager.getTotalScore(this, null, WZData.with(this).getCurrentTour().getId());
        int maxScore = 0;
        for (Stop stop : WZData.with(this).getStops()) {
            if (WZData.with(this).stopHasTagValue(stop, "game") && !WZData.with(this).stopHasTagValue(stop, "bonus")) {
                maxScore += 1;
            }
        }

        if (scoreView != null) {
            Drawable point = ResTools.getTourDrawable(WZData.with(this).getCurrentTour().getId(), "score_point", this);
            scoreView.setPointDrawable(point);
            scoreView.setScore(totalScore, maxScore);
        }

        // Creator text shows only when the tour metadata has it; a color of 0 means none is
        // configured and the layout color is kept.
        if (rideCreator != null) {
            Property creatorProp = WZData.with(this).getPropertyByName(WZData.with(this)
                    .getCurrentTour().getTourMetadata(), "metadata", "creator");
            if (rideCreator != null && creatorProp != null && creatorProp.getText() != null) {
                rideCreator.setText(creatorProp.getText());
                rideCreator.setVisibility(View.VISIBLE);
                int color = ResTools.getTourColor(WZData.with(this).getCurrentTour().getId(),
                        "ihmdata_store1_titre_color",
                        0,
                        this);
                if (color != 0) {
                    rideCreator.setTextColor(color);
                }
            }
        }

        // Display title
        if (poiTitle != null && this.stop.getTitle(I18N.getCurrentLanguage(this)) != null
                && this.stop.getTitle(I18N.getCurrentLanguage(this)).getText() != null) {
            // The title is looked up for the current language; alignment falls back to
            // Gravity.LEFT when the gravity resource is not set.
            poiTitle.setText(this.stop.getTitle(I18N.getCurrentLanguage(this)).getText());
            poiTitle.setTypeface(ResTools.getTypeFace("ihmdata_poi_title_fontfamily", "ihmdata_poi_title_fontweight", this));
            poiTitle.setGravity(ResTools.getGravity("poi_details_title_gravity", Gravity.LEFT, this));

            final int color = ResTools.getTourColor(WZData.with(this).getCurrentTour().getId(),
                    "ihmdata_store1_titre_color",
                    0,
                    this);
            if (color != 0) {
                poiTitle.setTextColor(color);
            }
        }

        // Display image
        ArrayList<Asset> images = WZData.with(this).getAssetListByUsage(this.stop, "image/");
        if (images != null && !images.isEmpty() && poiIcon != null) {
            String iconPath = "file://" + Tools.getLocalFilesPath(this)
                    + WZData.with(this).getCurrentTour().getId().replace(":", "-") + images.get(0)
                    .getSource().getUri();
            Picasso.with(this).load(iconPath).into(poiIcon);
        }

        // Display richtext
        Property richTextProp = WZData.with(this).getPropertyByName(this.stop, "richtext", "desc");
        if (richTextProp != null && richTextProp.getText() != null && poiRichText != null) {
            poiRichText.getSettings().setDefaultTextEncodingName("utf-8");
            // The "<br />" spelling is normalised to "<br>" before the text is loaded as UTF-8
            // HTML with no base URL.
            final String finalContent = richTextProp.getText().replace("<br />", "<br>");
            poiRichText.loadDataWithBaseURL(null, finalContent, "text/html", "utf-8", null);
        }
    }

    /**
     * Picks the game source in a fixed order: an asset id passed as "intent_asset", else the
     * stop's first "zip/" asset, else a bundled folder named by the stop's metadata "type". When
     * none applies nothing is loaded and the spinner stays.
     */
    private void loadWebViewContent() throws IOException {
        ArrayList<Asset> zips = WZData.with(this).getAssetListByUsage(stop, "zip/");

        final Property gameTypeProp = WZData.with(this).getPropertyByName(stop, "metadata", "type");
        final String zipAssetId = getIntent().getStringExtra("intent_asset");

        Asset zipGame = null;
        if (zipAssetId != null) {
            zipGame = WZData.with(this).getAsset(zipAssetId);

        }
        if (zipGame != null || (zips != null && !zips.isEmpty())) {
            if (zipGame == null) {
                // An explicit intent asset wins; the stop's first zip is only the fallback.
                zipGame = zips.get(0);
            }
            final String zipPath = new StringBuilder(Tools.getLocalFilesPath(this))
                    .append(WZData.with(this).getCurrentTour().getId().replace(":", "-"))
                    .append(zipGame.getSource().getUri()).toString();

            // A camera background is created once and reused; a game without the tag pauses and
            // drops any earlier one so it stops running behind the page.
            if (WZData.with(this).assetHasTagValue(zipGame, "camera")) {
                if (mCameraBackground == null) {
                    mCameraBackground = new CameraBackground(
                            this,
                            (ViewGroup) findViewById(R.id.poi_game_camera_background));
                }
            } else if (mCameraBackground != null) {
                mCameraBackground.pause();
                mCameraBackground = null;
            }

            // Unzipping runs off the UI thread; folderUnzipped receives the URI of the extracted
            // page, and mGameType is set before loadUrl so it exists before the page can send
            // "event.ready".
            new UnzipHtmlFolderAsyncTask(zipPath) {
                @Override
                protected void folderUnzipped(String uri) {
                    mGameType = new DefaultGameType();
                    mWebView.loadUrl(uri);
                }
            }.execute();

        } else if (gameTypeProp != null) {
            // Underscores are stripped to match folder names, so type "quiz_image" looks for
            // games/quizimage.
            final String gameType = gameTypeProp.getText().replace("_", "");

            List<String> mapList = Arrays.asList(getAssets().list("games"));
            Boolean assetFolderExist = false;
            for (String assetFolder : mapList) {
                Log.d("ROA", "" + assetFolder);

                // Only an asset folder named exactly gameType counts as a match. The page loaded
                // is always games/<gameType>/index.html.
                if (assetFolder.equals(gameType)) {
                    assetFolderExist = true;
                    break;
                }
            }

            if (assetFolderExist) {
                mGameType = AbstractGameType.createForAssetType(gameType);
                mWebView.loadUrl("file:///android_asset/games/" + gameType + "/index.html");

            } else {
                // With no matching folder neither mGameType nor a page is set, so "event.ready"
                // never arrives.
                Log.e(TAG, "There is NO game in asset folder for type = '" + gameType + "'");
            }
        }
    }

    /**
     * Builds the end layer from the first child stop of the current stop; with no children nothing
     * is shown or played.
     */
    private void displayEndAlert() {
        List<Stop> subStops = WZData.with(this).getStops(stop.getId());
        if (subStops != null && !subStops.isEmpty()) {
            Stop finalStop = subStops.get(0);

            final String folder = "file://" + Tools.getLocalFilesPath(this)
                    + WZData.with(this).getCurrentTour().getId().replace(":", "-");

            final Asset audio = WZData.with(this).getAssetRefByUsage(finalStop, "audio/");
            String title = null;
            if (finalStop.getTitle(I18N.getCurrentLanguage(this)) != null) {
                title = finalStop.getTitle(I18N.getCurrentLanguage(this)).getText();
            }
            String description = null;
            if (finalStop.getDescription(I18N.getCurrentLanguage(this)) != null) {
                description = finalStop.getDescription(I18N.getCurrentLanguage(this)).getText();
            }

            String iconPath = null;
            String imagePath = null;

            Asset icon = WZData.with(this).getAssetRefByUsage(finalStop, "image-ref/");
            if (icon != null && icon.getSource() != null) {
                iconPath = folder + icon.getSource().getUri();
            }

            Asset image = WZData.with(this).getAssetRefByUsage(finalStop, "image/");
            if (image != null && image.getSource() != null) {
                imagePath = folder + image.getSource().getUri();
            }

            final String finalIconPath = iconPath;
            final String finalImagePath = imagePath;

            // The layer is shown only if the title or description is non-empty; otherwise the
            // audio, if any, plays on its own.
            if ((title != null && !title.isEmpty()) ||
            (description != null && !description.isEmpty())) {

                final String finalTitle = title;
                final String finalDescription = description;

                // View work is wrapped to run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final ViewGroup rootView = (ViewGroup) findViewById(R.id.root_view);
                        if (rootView != null) {
                            // Inflated without attaching so rootView.addView below is the single
                            // place it joins the hierarchy, on top of the game.
                            final View alertView = getLayoutInflater().inflate(R.layout.inc_game_layer, rootView, false);
                            ImageView imageView = (ImageView) alertView.findViewById(R.id.imageview);
                            ImageView iconView = (ImageView) alertView.findViewById(R.id.icon_view);
                            TextView titleView = (TextView) alertView.findViewById(R.id.title_view);
                            TextView descriptionView = (TextView) alertView.findViewById(R.id.description_view);
                            if (imageView != null) {
                                Picasso.with(PoiGameActivity.this).load(finalImagePath).into(imageView);
                            }
                            if (iconView != null) {
                                Picasso.with(PoiGameActivity.this).load(finalIconPath).into(iconView);
                            }
                            if (titleView != null) {
                                titleView.setText(finalTitle);
                            }
                            if (descriptionView != null) {
                                descriptionView.setText(finalDescription);
                            }

                            // Being clickable stops taps reaching the game underneath; a tap is
                            // routed through onBackPressed.
                            alertView.setClickable(true);
                            alertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onBackPressed();
                                }
                            });

                            rootView.setFocusableInTouchMode(true);
                            rootView.addView(alertView);

                            if (audio != null && audio.getSource() != null) {
                                // Posting queues the audio behind the pending layout pass, so
                                // sound starts after the layer is added.
                                rootView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String audioPath = folder + audio.getSource().getUri();
                                        playEndAudio(audioPath);
                                    }
                                });
                            }
                        }
                    }
                });
            } else if (audio != null && audio.getSource() != null) {
                String audioPath = folder + audio.getSource().getUri();
                playEndAudio(audioPath);
            }
        }
    }

    private void playEndAudio(String audioPath) {
        // MediaPlayer.create returns null when the file cannot be prepared, in which case nothing
        // plays; a started player releases itself on completion.
        MediaPlayer player = MediaPlayer.create(PoiGameActivity.this, Uri.parse(audioPath));
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }

    /**
     * Reads the stop's "scoreobtenu"/"obtainedScore" property as an integer: "3" stores 3, while
     * "abc" or missing text throws NumberFormatException and leaves 0. The value goes to
     * addScoreIfNotExists keyed by tour and stop id.
     */
    private void obtainPoints() {
        WZData wz = WZData.with(this);
        final String tourId = wz.getCurrentTour().getId();
        final String stopId = stop.getId();

        // get property score for obtainedScore
        int score = 0;
        Property scoreProp = wz.getPropertyByName(stop, "scoreobtenu", "obtainedScore");
        if (scoreProp != null) {
            String scoreStr = scoreProp.getText();
            try {
                score = Integer.parseInt(scoreStr);
            } catch (NumberFormatException ex) {
                Log.e(TAG, "Error parsing obtained points...", ex);
            }
        }

        // save score
        ScoreManager.addScoreIfNotExists(this, null, tourId, stopId, score);
    }

    /*
     *  JAVASCRIPT
     */
    private void displayWebView() {
        // The spinner check makes this idempotent: only the first call swaps the spinner for the
        // web view, and later ready events find it already GONE.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View spinner = findViewById(R.id.poi_game_spinner);
                if (spinner.getVisibility() == View.VISIBLE) {
                    spinner.setVisibility(View.GONE);
                    mWebView.makeViewVisible();
                }
            }
        });
    }

    /**
     * Handles only SEND messages from the page; any other message type is logged and ignored.
     */
    JsInterfaceReceiveListener JsInterfaceReceiveListener = new JsInterfaceReceiveListener() {
        @Override
        public void onReceive(JsNativeInterface jsInterface, JsNativeInterface.Type type, String name, String data) {
            Log.i(TAG, "Received: " + type + " with " + name + " (" + data + ")");
            switch (type) {
                case SEND:
                    if ("event.ready".equals(name)) {
                        String lang = I18N.getCurrentWzLocale(PoiGameActivity.this);
                        Log.i(TAG, "Current LANG sent to WEBVIEW is '" + lang + "'");
                        // On ready the page receives, in order, language, data path, stop id and
                        // current rotation, and only then is shown, so it never appears before its
                        // data.
                        jsInterface.send(mWebView, JsNativeInterface.Type.SET, "data.lang", lang);
                        jsInterface.send(mWebView, JsNativeInterface.Type.SET, "data.path", mGameType.createPath(PoiGameActivity.this, stop));
                        jsInterface.send(mWebView, JsNativeInterface.Type.SET, "data.stop_id", stop.getId());
                        mOrientationEventListener.sendToRotationJS();
                        displayWebView();
                    } else if ("event.started".equals(name)) {
                        obtainPoints();
                    } else if ("event.complete".equals(name)) {
                        // Posted on the web view's main view so the delay runs on the UI thread;
                        // the end layer then builds from the sub-stop.
                        mWebView.getMainView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                displayEndAlert();
                            }
                        }, DELAY_BEFORE_COMPLETE_DIALOG);
                    } else if ("event.cancel".equals(name)) {
                        // Cancelling from the game closes the screen without storing a score or
                        // showing the end layer.
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Returns the bridge created in initializeOnCreate; it is null before that runs.
     */
    public JsNativeInterface getJSInterface() {
        return mJsNativeInterface;
    }

    public UrlLoadableView getWebView() {
        return mWebView;
    }
}
