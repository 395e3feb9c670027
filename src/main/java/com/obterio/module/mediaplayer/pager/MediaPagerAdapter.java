/*
 * Pager adapter over the media items that report isPagerSuitable(), handing page creation and
 * teardown to each item's inflate and destroy. Those calls receive the adapter itself, so the
 * items can read display settings from it. Cropping, fullscreen flags, video controls and a custom
 * fullscreen icon are plain fields that MediaPager sets and that are read back through getters.
 */
package com.obterio.module.mediaplayer.pager;

import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obterio.module.mediaplayer.R;
import com.obterio.module.mediaplayer.media.AbstractMedia;

import java.util.ArrayList;

public class MediaPagerAdapter extends PagerAdapter {

    private final ArrayList<AbstractMedia> mMedias;
    private boolean mIsForFullscreen = false;
    private boolean mFullscreenEnabled;
    private final View.OnClickListener mOnClickListener;
    private boolean mMustCrop;
    private View mVideoControls;
    private Drawable mFullscreenCustom;

    public MediaPagerAdapter(ArrayList<AbstractMedia> medias, View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        // Filters into a new list, so the caller's list is left as it was, and page positions
        // index this list.
        mMedias = new ArrayList<>();

        for (AbstractMedia media : medias) {
            if (media.isPagerSuitable()) {
                mMedias.add(media);
            }
        }
    }

    public void mustCrop(boolean value) {
        mMustCrop = value;
    }

    @Override
    public int getCount() {
        return mMedias.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Compares by identity because instantiateItem returns the page view itself as the key.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {

        AbstractMedia media = getItem(position);
        // The media tears down its view before the view is detached from the pager.
        media.destroy((View) view, this);
        collection.removeView((View) view);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        AbstractMedia media = getItem(position);
        View view = media.inflate(collection.getContext(), collection, this);

        // The fullscreen icon is optional in the item layout, hence the null checks.
        ImageView fullScreen = (ImageView) view.findViewById(R.id.item_pager_fullscreen_icon);

        // A custom drawable, when one is set, replaces the layout's default icon.
        if (fullScreen != null && this.mFullscreenCustom != null) {
            fullScreen.setImageDrawable(this.mFullscreenCustom);
        }

        if (fullScreen != null) {
            fullScreen.setOnClickListener(this.mOnClickListener);
        }

        return view;
    }

    private AbstractMedia getItem(int position) {
        return mMedias.get(position);
    }

    public void fullscreenEnabled(boolean value) {
        mFullscreenEnabled = value;
    }

    public boolean isFullScreenEnabled() {
        return mFullscreenEnabled;
    }

    public boolean mustCrop() {
        return mMustCrop;
    }

    /**
     * Returns the internal list itself, which MediaPager indexes with page positions.
     */
    public ArrayList<AbstractMedia> getItems() {
        return mMedias;
    }

    public void setForFullscreen(boolean value) {
        mIsForFullscreen = value;
    }

    public boolean isForFullscreen() {
        return mIsForFullscreen;
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setVideoControls(View view) {
        mVideoControls = view;
    }

    public View getVideoControls() {
        return mVideoControls;
    }

    public void setFullScreenCustom(Drawable fullscreenCustom) {
        this.mFullscreenCustom = fullscreenCustom;
    }
}
