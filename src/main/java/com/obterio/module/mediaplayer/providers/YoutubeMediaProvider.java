/*
 * Plays a YouTube video in a chromeless YouTubePlayerFragment and offers a button that reopens it
 * in the standalone YouTube player. initializeLayout must run first, since initialize calls into
 * the fragment it finds. The fragment initializes asynchronously: its callback stores mPlayer and
 * cues the video, and the later onLoaded tells the ModuleMediaPlayer to initialize media. play
 * runs a thread that reports the position every 200 ms; pause and stop interrupt it, and stop
 * releases the player.
 */
package com.obterio.module.mediaplayer.providers;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.obterio.module.mediaplayer.ModuleMediaPlayer;
import com.obterio.module.mediaplayer.R;
import com.obterio.module.mediaplayer.interfaces.MediaProvider;

public class YoutubeMediaProvider implements MediaProvider {

    private static final String TAG = YoutubeMediaProvider.class.getSimpleName();

    private final String mYoutubeUrl;
    private final String mVideoId;

    /**
     * Set by initializeLayout; initialize dereferences it.
     */
    private YouTubePlayerFragment mYoutubeFragment;
    /**
     * Null until fragment initialization succeeds and again after stop; getDuration, pause,
     * getCurrentPosition, seekTo and isPlaying dereference it without a check.
     */
    private YouTubePlayer mPlayer;
    private ModuleMediaPlayer mModulePlayer;
    private Thread mMediaPlayerThread;

    private static final int INTERVAL = 200;

    public YoutubeMediaProvider(String youtubeUrl) {
        this.mYoutubeUrl = youtubeUrl;
        this.mVideoId = mYoutubeUrl.replace("https://www.youtube.com/watch?v=", "");
    }

    @Override
    public void initializeLayout(ViewGroup layout, FragmentManager fragmentManager) {
        // A layout inflated before (the stop detail does it on every resume) left its fragment in
        // the manager, which would make the new one a duplicate id.
        Fragment previous = fragmentManager.findFragmentById(R.id.youtube_player_fragment);
        if (previous != null) {
            fragmentManager.beginTransaction().remove(previous).commit();
            // commit is asynchronous, so pending transactions are executed to finish the removal
            // before the layout inflates a new fragment with the same id.
            fragmentManager.executePendingTransactions();
        }
        LayoutInflater.from(layout.getContext())
                .inflate(R.layout.inc_youtube_media_provider, layout, true);

        // The cast requires the inflated layout to declare a YouTubePlayerFragment under this id.
        mYoutubeFragment = (YouTubePlayerFragment) fragmentManager.findFragmentById(R.id.youtube_player_fragment);

        layout.findViewById(R.id.youtube_fullscreen_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until both players exist; passing the current time and playing state
                // lets the standalone player continue from the same point, and false turns
                // lightbox mode off.
                if (mModulePlayer != null && mPlayer != null) {
                    Intent fullScreenIntent = YouTubeStandalonePlayer.createVideoIntent(
                            mModulePlayer.getActivity(),
                            mModulePlayer.getActivity().getString(R.string.google_api_key),
                            mVideoId,
                            mPlayer.getCurrentTimeMillis(),
                            mPlayer.isPlaying(),
                            false);
                    mModulePlayer.getActivity().startActivity(fullScreenIntent);
                }
            }
        });
    }

    @Override
    public void initialize(final ModuleMediaPlayer player) {
        mModulePlayer = player;
        // Initialization is asynchronous and uses the API key from string resources.
        mYoutubeFragment.initialize(player.getActivity().getString(R.string.google_api_key),
                new YouTubePlayer.OnInitializedListener() {
                    @Override
                    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                                        YouTubePlayer youTubePlayer, boolean b) {
                        mPlayer = youTubePlayer;
                        mPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
                        mPlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                            @Override
                            public void onLoading() {
                                // Do nothing
                            }

                            @Override
                            public void onLoaded(String s) {
                                // Cueing loads the video without playing it, so the module player
                                // is told the media is ready only at this point.
                                mModulePlayer.initializeMedia();
                            }

                            @Override
                            public void onAdStarted() {
                                // Do nothing
                            }

                            @Override
                            public void onVideoStarted() {
                                // Do nothing
                            }

                            @Override
                            public void onVideoEnded() {
                                // Do nothing
                            }

                            @Override
                            public void onError(YouTubePlayer.ErrorReason errorReason) {
                                // Do nothing
                            }
                        });

                        if (mYoutubeUrl != null) {
                            mPlayer.cueVideo(mVideoId);
                        }
                    }

                    @Override
                    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                        YouTubeInitializationResult result) {
                        // Do nothing
                    }
                });

    }

    @Override
    public boolean isInitialized() {
        return mPlayer != null;
    }

    @Override
    public int getDuration() {
        return mPlayer.getDurationMillis();
    }

    @Override
    public void play(int position) {
        if (mPlayer != null) {
            mPlayer.seekToMillis(position);
            mPlayer.play();
            // Interrupting the previous thread keeps repeated play calls from leaving several
            // pollers running.
            if (mMediaPlayerThread != null) {
                mMediaPlayerThread.interrupt();
            }
            mMediaPlayerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (Thread.currentThread().isAlive()) {
                        try {
                            // The loop ends when stop nulls mPlayer, when the interrupt flag is
                            // set, or when an interrupted sleep throws into the catch below.
                            while (mPlayer != null && !Thread.currentThread().isInterrupted()) {
                                if (mPlayer.isPlaying()) {
                                    Thread.sleep(INTERVAL);
                                    mModulePlayer.mediaProgress(mPlayer.getCurrentTimeMillis());
                                }
                            }
                        } catch (Exception e) {
                            Log.i(TAG, "Error on media player position thread");
                        }
                    }
                }
            });

            mMediaPlayerThread.start();
        }
    }

    @Override
    public void pause() {
        mPlayer.pause();
        if (mMediaPlayerThread != null) {
            mMediaPlayerThread.interrupt();
        }
    }

    @Override
    public void stop() {
        if (mMediaPlayerThread != null) {
            mMediaPlayerThread.interrupt();
        }
        // Nulling the player makes isInitialized false, makes later play and setFullScreen calls
        // do nothing, and ends the polling loop.
        if (mPlayer != null) {
            mPlayer.pause();
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public int getCurrentPosition() {
        return mPlayer.getCurrentTimeMillis();
    }

    @Override
    public void seekTo(int position) {
        // The new position is reported at once instead of waiting for the polling thread, and play
        // is called again only when the video was playing before the seek.
        boolean isPlaying = mPlayer.isPlaying();
        mPlayer.seekToMillis(position);
        mModulePlayer.mediaProgress(position);
        if (isPlaying) {
            mPlayer.play();
        }
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public void setFullScreen() {
        if (mPlayer != null) {
            mPlayer.setFullscreen(true);
        }
    }
}
