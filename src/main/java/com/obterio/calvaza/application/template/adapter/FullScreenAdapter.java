/*
 * Pages through images at full screen, each shown in a zoomable TouchImageView that Picasso loads.
 * setResources replaces the list and refreshes the pager. instantiateItem builds a clickable
 * FrameLayout for each page and returns it as the page key; isViewFromObject matches that key by
 * identity and destroyItem removes it. A resource is either a String path or an Integer drawable
 * resource id.
 */
package com.obterio.calvaza.application.template.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obterio.module.map.views.TouchImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FullScreenAdapter extends PagerAdapter {

	private final View.OnClickListener mOnClickListener;
	private List<Object> resources;
	private final Picasso picasso;

	@Override
	public int getCount() {
		// Until setResources is called, the pager shows no pages.
		return resources == null ? 0 : resources.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void setResources(List<Object> resources) {
		this.resources = resources;
		notifyDataSetChanged();
	}

	public FullScreenAdapter(Context context, View.OnClickListener clickListener) {
		mOnClickListener = clickListener;

		picasso = Picasso.with(context);
		picasso.setIndicatorsEnabled(false);
		picasso.setLoggingEnabled(false);
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {

		final FrameLayout layout = new FrameLayout(collection.getContext());
		layout.setClickable(true);
		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;

		final TouchImageView touchImageView = new TouchImageView(collection.getContext());
		final Object resource = resources.get(position);
		// A resource that is neither a String nor an Integer leaves its page without an image.
		if (resource instanceof String) {
			// The image fits inside 4096x4096, keeps its aspect ratio and is never enlarged:
			// 8000x2000 becomes 4096x1024, and 1000x500 stays as it is.
			picasso.load((String) resource).resize(4096, 4096).centerInside().onlyScaleDown().into(touchImageView);
		} else if (resource instanceof Integer) {
			picasso.load((Integer) resource).resize(4096, 4096).centerInside().onlyScaleDown().into(touchImageView);
		}
		touchImageView.setMaxZoom(4f); // Change the max zoom level.
		touchImageView.setLayoutParams(layoutParams);
		layout.addView(touchImageView);
		// Every page's image gets the same listener, the one passed to the constructor.
		touchImageView.setOnClickListener(mOnClickListener);
		collection.addView(layout, 0);
		return layout;
	}
}
