/*
 * Plays a local file or an http/https stream through an Android MediaPlayer and shows a
 * SurfaceView only when the media has video. initializeLayout must run before initialize, because
 * initialize takes its context from the inflated root view. initialize then picks the surface,
 * creates and configures the player, and registers this object as its error and completion
 * listener and as the surface callback. play starts playback plus a thread that reports the
 * position to the ModuleMediaPlayer every 200 ms; stop removes the surface callback, interrupts
 * that thread and releases the player.
 */
package com.obterio.module.mediaplayer.providers;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import com.obterio.module.mediaplayer.ModuleMediaPlayer;
import com.obterio.module.mediaplayer.R;
import com.obterio.module.mediaplayer.interfaces.MediaProvider;

import java.io.File;
import java.net.URI;

public class UriMediaProvider implements MediaProvider, SurfaceHolder.Callback,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    private static final String TAG = UriMediaProvider.class.getSimpleName();

    /**
     * For a local file this must be a URI string that URI.create and File(URI) accept, such as a
     * "file:" URI; File(URI) throws IllegalArgumentException for other schemes or relative URIs.
     */
    private final String mMediaPath;
    /**
     * Stored as the tag of the fullscreen button in initializeLayout.
     */
    private final String mAssetId;
    private final boolean mIsLoop;

    private View mRootView;
    private ModuleMediaPlayer mPlayer;
    private SurfaceView mSurfaceView;
    /**
     * When non-null, this view is used in place of the layout's surface, and surfaceCreated leaves
     * its size alone.
     */
    private SurfaceView mCustomSurfaceView;

    /**
     * Polling thread created by each play call and interrupted by stop and onCompletion.
     */
    private Thread mMediaPlayerThread;

    private MediaPlayer mMediaPlayer;

    /**
     * Milliseconds slept between position reports.
     */
    private static final int INTERVAL = 200;

    /**
     * Defaults to no custom surface and no looping.
     */
    public UriMediaProvider(String mediaPath, String assetId) {
        this(mediaPath, assetId, null, false);
    }

    public UriMediaProvider(String mediaPath, String assetId, boolean isLoop) {
        this(mediaPath, assetId, null, isLoop);
    }

    public UriMediaProvider(String mediaPath, String assetId, SurfaceView customSurfaceView) {
        this(mediaPath, assetId, customSurfaceView, false);
    }

    public UriMediaProvider(String mediaPath, String assetId, SurfaceView customSurfaceView,
                            boolean isLoop) {
        this.mMediaPath = mediaPath;
        this.mAssetId = assetId;
        this.mCustomSurfaceView = customSurfaceView;
        this.mIsLoop = isLoop;
    }

    @Override
    public void initializeLayout(ViewGroup layout, FragmentManager fragmentManager) {
        mRootView = LayoutInflater.from(layout.getContext())
                .inflate(R.layout.inc_local_media_provider, layout, true);

        View fullScreen = mRootView.findViewById(R.id.fullscreen_button);
        if (fullScreen != null) {
            fullScreen.setTag(mAssetId);
        }
    }

    @Override
    public void initialize(final ModuleMediaPlayer player) {
        mPlayer = player;

        // A missing local file is only logged; mMediaPlayer stays null, so isInitialized returns
        // false and the provider does nothing.
        if (!mMediaPath.startsWith("http://") && !mMediaPath.startsWith("https://") &&
                !new File(URI.create(mMediaPath)).exists()) {
            Log.e(TAG, "File doesn't exist: " + mMediaPath);
        } else {

            // For local media, a non-null METADATA_KEY_HAS_VIDEO means a video track exists, so a
            // surface is prepared before the player is created.
            if(!mMediaPath.startsWith("http://") && !mMediaPath.startsWith("https://")) {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    mediaMetadataRetriever.setDataSource(mRootView.getContext(), Uri.parse(mMediaPath));

                    if (mediaMetadataRetriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) != null) {
                        initializeSurfaceView();
                    }
                } finally {
                    try {
                        mediaMetadataRetriever.release();
                    } catch (Exception e) {
                        Log.w(TAG, "Error releasing metadata retriever", e);
                    }
                }
            } else {
                // Streams are judged by the MIME type the content resolver reports, or else the one
                // the URL's file extension maps to. Only "video/" types get a surface, and a null
                // type is treated as audio.
                String type = mPlayer.getActivity().getContentResolver().getType(Uri.parse(mMediaPath));
                if (type == null) {
                    type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                            MimeTypeMap.getFileExtensionFromUrl(mMediaPath));
                }
                if (type != null && type.startsWith("video/")) {
                    initializeSurfaceView();
                }
            }

            // MediaPlayer.create prepares the source synchronously, so a stream blocks the calling
            // thread here, and it returns null on failure.
            mMediaPlayer = MediaPlayer.create(mRootView.getContext(), Uri.parse(mMediaPath));
            if (mMediaPlayer == null) {
                Log.e(TAG, "Unable to create media player: " + mMediaPath);
                return;
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(mIsLoop);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // The partial wake lock keeps the CPU running during playback with the screen off,
            // while setScreenOnWhilePlaying keeps the screen on once a display is attached.
            mMediaPlayer.setWakeMode(mRootView.getContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnCompletionListener(this);
        }
    }

    @Override
    public boolean isInitialized() {
        return (mMediaPlayer != null);
    }

    @Override
    public int getDuration() {
        return isInitialized() ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public void play(int position) {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.seekTo(position);
                mMediaPlayer.start();
            }
            mMediaPlayerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                if (mMediaPlayerThread.isAlive()) {
                    try {
                        while (mMediaPlayer != null && mMediaPlayer.isPlaying() &&
                                mMediaPlayer.getDuration() != -1) {
                            Thread.sleep(INTERVAL);
                            mPlayer.mediaProgress(mMediaPlayer.getCurrentPosition());
                        }
                    } catch (Exception e) {
                        Log.i(TAG, "Error on media player position thread");
                    }
                }
                }
            });
            mMediaPlayerThread.start();
        } catch (IllegalStateException e) {
            Log.e(TAG, "Error playing media", e);
        }
    }

    @Override
    public void pause() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "Error pausing media", e);
        }
    }

    @Override
    public void stop() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
                if (mSurfaceView != null && mSurfaceView.getHolder() != null) {
                    mSurfaceView.getHolder().removeCallback(this);
                }
                mSurfaceView = null;
                if (mMediaPlayerThread != null) {
                    mMediaPlayerThread.interrupt();
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "Error stopping media", e);
            } finally {
                mMediaPlayer.release();
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int position) {
        mMediaPlayer.seekTo(position);
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public void setFullScreen() {
        // Not supported
    }

    /**
     * Does nothing before initializeLayout has set mRootView; with a layout, the fullscreen button
     * must exist here, because its lookup is not null-checked.
     */
    private void initializeSurfaceView() {
        if (mRootView != null) {
            mRootView.findViewById(R.id.fullscreen_button).setVisibility(mPlayer.isFullScreenEnabled() ? View.VISIBLE : View.GONE);

            if (mCustomSurfaceView != null) {
                mSurfaceView = mCustomSurfaceView;
            } else {
                mSurfaceView = (SurfaceView) mRootView.findViewById(R.id.media_player_surface);
            }

            if (mSurfaceView != null) {
                mSurfaceView.setVisibility(View.VISIBLE);
                if (mSurfaceView.getHolder() != null) {
                    // Registering here lets surfaceCreated attach the player once the surface
                    // exists.
                    mSurfaceView.getHolder().addCallback(this);
                }
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        int code = (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED
                || extra == MediaPlayer.MEDIA_ERROR_MALFORMED
                || extra == MediaPlayer.MEDIA_ERROR_IO
                || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) ? extra : what;
        switch (code) {
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                mPlayer.getOnModuleMediaPlayerListener().onModuleMediaPlayerError(
                        "MEDIA_ERROR_UNSUPPORTED");
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                mPlayer.getOnModuleMediaPlayerListener().onModuleMediaPlayerError(
                        "MEDIA_ERROR_MALFORMED");
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                mPlayer.getOnModuleMediaPlayerListener().onModuleMediaPlayerError(
                        "MEDIA_ERROR_IO");
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                mPlayer.getOnModuleMediaPlayerListener().onModuleMediaPlayerError(
                        "MEDIA_ERROR_TIMED_OUT");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                mPlayer.getOnModuleMediaPlayerListener().onModuleMediaPlayerError(
                        "MEDIA_ERROR_SERVER_DIED");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                mPlayer.getOnModuleMediaPlayerListener().onModuleMediaPlayerError(
                        "MEDIA_ERROR_UNKNOWN");
                break;
            default:
                mPlayer.getOnModuleMediaPlayerListener().onModuleMediaPlayerError(
                        "ERROR_UNKNOWN");
                break;
        }
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
        // afterwards.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mMediaPlayer != null && mSurfaceView.getHolder() != null) {
            // Only the layout's own surface is resized: it takes the full screen width, and its
            // height follows the video's aspect ratio, e.g. 1280x720 video on a 1080-pixel-wide
            // screen gives 720/1280*1080 = 607.5, cast to 607.
            if (mCustomSurfaceView == null) {
                WindowManager wm = (WindowManager) mRootView.getContext()
                        .getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int screenWidth = size.x;

                ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
                lp.width = screenWidth;
                lp.height = (int) (((float) mMediaPlayer.getVideoHeight() / (float) mMediaPlayer
                        .getVideoWidth()) * (float) screenWidth);
                mSurfaceView.setLayoutParams(lp);
            }

            mMediaPlayer.setDisplay(mSurfaceView.getHolder());
            mMediaPlayer.seekTo(100);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (width != 0 && height != 0 && mMediaPlayer != null &&
                mSurfaceView.getHolder() == null) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Not used
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        if (mMediaPlayerThread != null) {
            mMediaPlayerThread.interrupt();
        }
        mPlayer.onCompletion();
    }
}
