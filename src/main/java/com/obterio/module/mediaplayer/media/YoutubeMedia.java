/*
 * Pager page that plays a YouTube video inside a YouTubePlayerFragment found by id after its
 * layout is inflated. inflate first clears any leftover fragment with that id, then initializes
 * the player with the app's API key and cues the video once the player is ready; destroy removes
 * the fragment and releases the player. The adapter's shared video controls are kept and hidden on
 * select. Both the context passed to inflate and the destroyed view's context are cast to
 * Activity.
 */
package com.obterio.module.mediaplayer.media;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.obterio.module.mediaplayer.R;
import com.obterio.module.mediaplayer.pager.MediaPagerAdapter;

/**
 * Represent video media for display video youtube thanks YoutubePlayerFragment.
 */
public class YoutubeMedia extends AbstractMedia {

    /**
     * Cache for the id derived from the path; it is not parcelled, so getYoutubeId recomputes it
     * after a restore.
     */
    private String mVideoId;
    private View mControl;

    public static final Parcelable.Creator<YoutubeMedia> CREATOR = new Parcelable.Creator<YoutubeMedia>() {
        public YoutubeMedia createFromParcel(Parcel in) {
            return new YoutubeMedia(in);
        }

        public YoutubeMedia[] newArray(int size) {
            return new YoutubeMedia[size];
        }
    };

    private YouTubePlayer mYouTubePlayer;
    private YouTubePlayerFragment mYoutubeFragment;

    public YoutubeMedia(String path, String tag) {
        super(path, tag);
    }

    /**
     * Strips the fixed watch-page prefix from mPath; a path without that prefix comes back
     * unchanged.
     */
    public String getYoutubeId() {
        if (mVideoId == null) {
            mVideoId = mPath.replace("https://www.youtube.com/watch?v=", "");
        }
        return mVideoId;
    }

    public YoutubeMedia(Parcel in) {
        super(in);
    }

    @Override
    public boolean isPagerSuitable() {
        return true;
    }

    @Override
    public View inflate(final Context ctx, ViewGroup collection, final MediaPagerAdapter mediaPagerAdapter) {
        final FragmentManager fm = ((Activity) ctx).getFragmentManager();
        // A pager built before (the stop detail builds one on every resume) left its page's
        // fragment in the manager, which would make the new one a duplicate id.
        Fragment previous = fm.findFragmentById(R.id.item_pager_video_yt_fragment);
        if (previous != null) {
            fm.beginTransaction().remove(previous).commit();
            // Runs the removal immediately, so the lookup after inflating cannot return the old
            // fragment.
            fm.executePendingTransactions();
        }
        final View result = LayoutInflater.from(ctx).inflate(R.layout.item_pager_video_youtube, collection, false);

        // This lookup expects the freshly inflated layout to have added the fragment to the
        // manager.
        mYoutubeFragment = (YouTubePlayerFragment) fm.findFragmentById(R.id.item_pager_video_yt_fragment);
        mControl = mediaPagerAdapter.getVideoControls();
        result.setTag(mPath);
        collection.addView(result);

        mYoutubeFragment.initialize(ctx.getString(R.string.google_api_key), new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                // cueVideo loads the video without starting playback.
                youTubePlayer.cueVideo(getYoutubeId());
                // The player's own fullscreen button is hidden when the pager is already
                // fullscreen.
                if (mediaPagerAdapter.isForFullscreen()) {
                    youTubePlayer.setShowFullscreenButton(false);
                }
                youTubePlayer.setFullscreenControlFlags(8);
                youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                    @Override
                    public void onFullscreen(boolean value) {
                        // Entering the player's fullscreen becomes a click on the page root sent
                        // to the adapter's listener, if one is set; leaving fullscreen is ignored.
                        if (value && mediaPagerAdapter.getOnClickListener() != null) {
                            mediaPagerAdapter.getOnClickListener().onClick(result);
                        }
                    }
                });
                // Stored only on success, so after a failed initialization destroy has no player
                // to release.
                mYouTubePlayer = youTubePlayer;
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                // Nothing
            }
        });
        return result;
    }


    @Override
    public void destroy(View view, MediaPagerAdapter mediaPagerAdapter) {
        super.destroy(view, mediaPagerAdapter);

        FragmentManager fm = ((Activity) view.getContext()).getFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.item_pager_video_yt_fragment);
        if (fragment != null) {
            // Committed without executing pending transactions, so unlike in inflate the removal
            // may run later.
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            ft.commit();
        }

        if (mYouTubePlayer != null) {
            mYouTubePlayer.release();
            mYouTubePlayer = null;
        }

        mControl = null;
    }

    @Override
    public void select(Context ctx) {
        // Selecting hides the adapter's shared controls, which are null when the adapter supplies
        // none; playback is not started here.
        if (mControl != null) {
            mControl.setVisibility(View.INVISIBLE);
        }

    }
}
