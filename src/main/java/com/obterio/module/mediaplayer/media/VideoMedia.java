/*
 * Pager page that plays a local video on a SurfaceView through a VideoManager and manages its
 * controls. Selection drives playback: select starts the manager, or, when the page is not
 * inflated yet, marks a pending start that inflate runs; unselect, release and destroy stop or
 * free the manager. Controls are either the page's own view, which can fade out and toggle on tap,
 * or a shared view from the adapter. The manager and controls are not parcelled, so a restored
 * instance has neither until it is inflated.
 */
package com.obterio.module.mediaplayer.media;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.obterio.module.mediaplayer.R;
import com.obterio.module.mediaplayer.media.manager.VideoManager;
import com.obterio.module.mediaplayer.pager.MediaPagerAdapter;

/**
 * Represent media for display video thanks VideoManager and surface view.
 */
public class VideoMedia extends AbstractMedia {

    private static final String TAG = VideoMedia.class.getSimpleName();

    private VideoManager mVideoManager;

    /**
     * Set when select runs before inflate has created the manager; inflate consumes it and clears
     * it.
     */
    private boolean mVideoMustStart = false;

    /**
     * Aspect flags for the inline and the fullscreen pager; inflate passes one of them to the
     * VideoManager depending on the adapter's mode.
     */
    private final boolean mKeepVideoAspect;
    private final boolean mKeepFullscreenVideoAspect;
    private boolean mShouldHideControls;

    /**
     * The controls view to display or hide.
     */
    private View mControls;

    public static final Parcelable.Creator<VideoMedia> CREATOR = new Parcelable.Creator<VideoMedia>() {
        public VideoMedia createFromParcel(Parcel in) {
            return new VideoMedia(in);
        }

        public VideoMedia[] newArray(int size) {
            return new VideoMedia[size];
        }
    };

    public VideoMedia(Parcel in) {
        super(in);
        mKeepVideoAspect = in.readInt() == 1;
        mKeepFullscreenVideoAspect = in.readInt() == 1;
        mShouldHideControls = in.readInt() == 1;
    }

    public VideoMedia(String path, String tag, boolean keepVideoAspect, boolean keepFullscreenVideoAspect, boolean hideControls) {
        super(path, tag);
        mKeepVideoAspect = keepVideoAspect;
        mKeepFullscreenVideoAspect = keepFullscreenVideoAspect;
        mShouldHideControls = hideControls;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mKeepVideoAspect ? 1 : 0);
        dest.writeInt(mKeepFullscreenVideoAspect ? 1 : 0);
        dest.writeInt(mShouldHideControls ? 1 : 0);
    }

    @Override
    public boolean isPagerSuitable() {
        return true;
    }

    @Override
    public View inflate(final Context ctx, ViewGroup collection, final MediaPagerAdapter mediaPagerAdapter) {
        View result = LayoutInflater.from(ctx).inflate(R.layout.item_pager_video, collection, false);
        int visibility = mediaPagerAdapter.isFullScreenEnabled() ? View.VISIBLE : View.GONE;
        result.findViewById(R.id.item_pager_fullscreen_icon).setVisibility(visibility);

        final SurfaceView surfaceView = (SurfaceView) result.findViewById(R.id.item_pager_video);
        mControls = result.findViewById(R.id.item_pager_video_controls);
        // Fades from opaque to transparent over 500 ms starting 2500 ms after launch, so controls
        // disappear about 3 s after the page appears; the end listener sets INVISIBLE because a
        // view animation does not change the view's own visibility.
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        alphaAnimation.setStartOffset(2500);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mControls.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Nothing
            }
        });
        View globalControl = mediaPagerAdapter.getVideoControls();
        mVideoManager = new VideoManager(surfaceView, globalControl != null ? globalControl : mControls, mediaPagerAdapter.isForFullscreen() ? mKeepFullscreenVideoAspect : mKeepVideoAspect);

        // With shared controls, the page's own controls are taken out of the layout and mControls
        // is repointed, so showControls and tap toggling act on the shared view; the fade runs
        // only on the page's own controls.
        if (globalControl != null) {
            mControls.setVisibility(View.GONE);
            mControls = globalControl;
        } else {
            if (mShouldHideControls) {
                mControls.startAnimation(alphaAnimation);
            }
        }

        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In fullscreen the first tap swaps in the adapter's listener and is not forwarded
                // itself; later taps go straight to the adapter.
                if (mediaPagerAdapter.isForFullscreen()) {
                    surfaceView.setOnClickListener(mediaPagerAdapter.getOnClickListener());
                    surfaceView.invalidate();
                } else {
                    // Inline, a tap cancels any pending fade and flips the controls between
                    // visible and invisible.
                    alphaAnimation.cancel();
                    mControls.clearAnimation();
                    mControls.setVisibility(mControls.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });
        result.setTag(mPath);

        collection.addView(result);
        // A start requested by select before this view existed runs now, after the page is
        // attached to the container.
        if (mVideoMustStart) {
            mVideoManager.start(ctx, this);
            mVideoMustStart = false;
        }

        return result;
    }

    @Override
    public void destroy(View view, MediaPagerAdapter mediaPagerAdapter) {
        if (mVideoManager != null) {
            mVideoManager.release();
            mVideoManager = null;
        }
        mControls = null;
    }

    @Override
    public void select(Context ctx) {
        // Guarded by mIsSelected, so repeated selects start playback once; since that flag is
        // parcelled, a media restored as selected ignores select until unselect is called.
        if (!mIsSelected) {
            mIsSelected = true;
            Log.i(TAG, "Select: " + getId());
            if (mVideoManager != null) {
                mVideoManager.start(ctx, this);
            } else {
                mVideoMustStart = true;
            }
        }
    }

    @Override
    public void unselect() {
        if (mIsSelected) {
            mIsSelected = false;
            Log.i(TAG, "Unselect: " + getId());
            // The manager is stopped and released but the reference is kept; only destroy and
            // release set it to null.
            if (mVideoManager != null) {
                mVideoManager.stop();
                mVideoManager.release();
            } else {
                mVideoMustStart = false;
            }
        }
    }

    @Override
    public void release() {
        if (mVideoManager != null) {
            mVideoManager.stop();
            mVideoManager.release();
            mVideoManager = null;
        }
    }

    @Override
    public void invalidate() {
        if (mVideoManager != null) {
            mVideoManager.invalidate();
        }
    }

    @Override
    public void stop() {
        if (mVideoManager != null) {
            mVideoManager.stop();
        }
    }

    @Override
    public boolean isPlaying() {
        return mVideoManager != null && mVideoManager.isPlaying();
    }

    @Override
    public boolean isVideo() {
        return true;
    }

    /**
     * Needs mControls, which is set only between inflate and destroy.
     */
    public void showControls() {
        mControls.setVisibility(View.VISIBLE);
    }
}
