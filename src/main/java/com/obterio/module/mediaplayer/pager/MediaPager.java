/*
 * Wires a ViewPager in the given activity to a MediaPagerAdapter and tracks the selected page,
 * calling unselect() on the media that leaves and select() on the one that arrives. Page events
 * are passed on to an optional outer listener. start() shows the pager at a position and, after an
 * 850 ms delay, selects that position again and fires the selection itself, keeping the pager
 * disabled until then.
 */
package com.obterio.module.mediaplayer.pager;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obterio.module.mediaplayer.media.AbstractMedia;

import java.util.ArrayList;

public class MediaPager implements ViewPager.OnPageChangeListener {

	private final ViewPager mPager;
	private final ViewPager.OnPageChangeListener mListener;
	private final MediaPagerAdapter mAdapter;
	private final Activity mActivity;

	/**
	 * Index into the adapter's filtered items of the media last given select(); it starts at 0.
	 */
	private int mSelectedPosition;

	public MediaPager(Activity activity, View.OnClickListener onClickListener,
			ViewPager.OnPageChangeListener listener,
			ArrayList<AbstractMedia> medias, int pager_activity_id, Drawable fullscreenCustomICon) {

		mSelectedPosition = 0;
		mActivity = activity;
		mListener = listener;
		// The adapter filters the medias, so page positions refer to the filtered list, not to the
		// list passed in.
		mAdapter = new MediaPagerAdapter(medias, onClickListener);
		mPager = (ViewPager) mActivity.findViewById(pager_activity_id);
		mPager.setOnPageChangeListener(this);
		mPager.setAdapter(mAdapter);
		
		if (fullscreenCustomICon != null){
			mAdapter.setFullScreenCustom(fullscreenCustomICon);
		}
	}
	
	public void mustCrop(boolean value){
		mAdapter.mustCrop(value);
	}

	public void start(final int position, boolean hasFullscreenButton) {

		mAdapter.fullscreenEnabled(hasFullscreenButton);
		mPager.setBackgroundColor(Color.TRANSPARENT);
		mPager.setVisibility(View.VISIBLE);
		mPager.setCurrentItem(position);
		
		// The pager stays disabled until the delayed runnable below enables it.
		mPager.setEnabled(false);
		
		// Handler() binds to the calling thread's looper, so start() must run on a thread that has
		// one.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mPager.setCurrentItem(position);
				// Called directly so the media at this position gets select() whether or not the
				// pager raised its own event.
				MediaPager.this.onPageSelected(position);
				mPager.setEnabled(true);
			}
		}, 850);
	}
	
	public ViewPager getViewPager(){
		return mPager;
	}

	public ArrayList<AbstractMedia> getMedias(){
		return mAdapter.getItems();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {

		// With no items, selection is ignored and mSelectedPosition stays unchanged.
		if(!mAdapter.getItems().isEmpty()){

			// The previous item is unselected before the new one is selected. On the first call
			// this is item 0, so start(2) unselects item 0 and then selects item 2.
			mAdapter.getItems().get(mSelectedPosition).unselect();
			mSelectedPosition = position;

			if (mListener != null) {
				mListener.onPageSelected(position);
			}

			mAdapter.getItems().get(mSelectedPosition).select(mActivity);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	public void setZoomable(boolean value) {

		mAdapter.setForFullscreen(value);
	}

	public void setVideoControls(View view) {
		mAdapter.setVideoControls(view);
	}

	public AbstractMedia getCurrentMedia() {
		// Returns null when the pager has no items.
		return mAdapter.getItems().isEmpty() ? null : mAdapter.getItems().get(mSelectedPosition);
	}

	public void select(int position) {
		mPager.setCurrentItem(position);
	}
}
