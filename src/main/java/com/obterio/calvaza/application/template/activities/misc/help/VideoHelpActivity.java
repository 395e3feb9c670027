/*
 * Plays a help video in a VideoView with standard media controls. The source is the downloaded
 * asset file for the current tour when the "help_asset_id" resource names an asset and that file
 * exists. Otherwise it is the raw "help" resource bundled with the app. The playback position and
 * playing state are saved with the instance state and restored when the activity is recreated. The
 * skip button is shown only in tutorial mode.
 */
package com.obterio.calvaza.application.template.activities.misc.help;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.obterio.module.databinding.results.Asset;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

import java.io.File;

public class VideoHelpActivity extends AbstractHelpActivity {
    //=============================================================================================================================================================================
    // ATTRIBUTES
    //=============================================================================================================================================================================

    private static final String CURRENT_POSITION = "CURRENT_POSITION";
    /**
     * Bundle keys for the playback position in milliseconds and for whether the video was playing.
     */
    private static final String IS_PLAYING = "IS_PLAYING";

    private VideoView mVideoView;

    //=============================================================================================================================================================================
    // LIFE CYCLE
    //=============================================================================================================================================================================

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Overrides the base class choice: the action bar is hidden in tutorial mode or in any
        // non-portrait orientation, and shown otherwise.
        if (mIsTutorial || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            navigation.setActionBarEnable(false);
        } else {
            navigation.setActionBarEnable(true);
        }

        navigation.start(R.layout.activity_video_help);

        mVideoView = (VideoView) findViewById(R.id.videoview);
        mVideoView.setMediaController(new MediaController(this));

        String uri = "";
        String videoAssetId = ResTools.getString("help_asset_id", this);
        if (videoAssetId != null) {
            Asset asset = WZData.with(this).getAsset(videoAssetId);
            if (WZData.with(this).getCurrentTour() != null && asset != null) {
                // Colons in the tour id become dashes, so tour "a:b" with asset source "/v.mp4"
                // gives the local files path followed by "a-b/v.mp4".
                String tourNodeId = WZData.with(this).getCurrentTour().getId().replace(":", "-");
                uri = Tools.getLocalFilesPath(this) + tourNodeId + asset.getSource().getUri();
            }
        }

        File downloadedFile = new File(uri);
        // When the built path names no existing file, the bundled raw "help" video is played
        // through an android.resource URI built from its resource id.
        if (!downloadedFile.exists()) {
            int videoId = getResources().getIdentifier(VIDEO_RAW_FILE, "raw", getPackageName());
            uri = "android.resource://" + getPackageName() + "/" + videoId;
        }

        mVideoView.setVideoURI(Uri.parse(uri));
        mVideoView.requestFocus();

        // On recreation the saved position is restored. Playback resumes only if it was playing,
        // and a missing flag counts as playing.
        if (savedInstanceState != null) {
            int time = savedInstanceState.getInt(CURRENT_POSITION, 0);
            mVideoView.seekTo(time);

            boolean isPlaying = savedInstanceState.getBoolean(IS_PLAYING, true);
            if (isPlaying) {
                mVideoView.start();
            }
        } else {
            // A fresh start plays from the beginning.
            mVideoView.start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // findViewById returns null when the layout has no such view, hence the check.
        View skipButton = findViewById(R.id.tutorial_skip_button);
        if (skipButton != null) {
            skipButton.setVisibility(mIsTutorial ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is in milliseconds, as VideoView reports it.
        outState.putInt(CURRENT_POSITION, mVideoView.getCurrentPosition());
        outState.putBoolean(IS_PLAYING, mVideoView.isPlaying());
    }
}
