/*
 * Pager adapter that makes one page per entry of the image list, loading it with Picasso from a
 * resource id, a local path or an http(s) URL. The lists are kept by reference, so when the owner
 * clears them and calls notifyDataSetChanged, getCount drops to zero. Crop, padding and the
 * full-screen flag are read only when a page is instantiated. Each page's view is its own key, and
 * getIconPath gives icon indicators the thumbnail paths.
 */
package com.obterio.calvaza.application.template.module.imagecarousel.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

public class ImageCarouselAdapter extends PagerAdapter implements IconPagerAdapter  {
	private static final String TAG = ImageCarouselAdapter.class.getCanonicalName();
	private Activity activity = null;
	private ArrayList<Object> imagesId = null;
	private ArrayList<Object> thumbsIds = null;

	/**
	 * Obtained from the activity with Picasso's debug indicators and logging turned off.
	 */
	private Picasso picasso = null;
	private boolean mShowFullScreenIcon;
	private boolean mMustCrop;
	private int mVerticalPadding;

	public ImageCarouselAdapter(Activity activity, ArrayList<Object> imagesId, ArrayList<Object> thumbsIds) {
		super();

		this.mShowFullScreenIcon = false;
		this.activity = activity;
		this.imagesId = imagesId;
		this.thumbsIds = thumbsIds;

		this.picasso = Picasso.with(this.activity);
		this.picasso.setIndicatorsEnabled(false);
		this.picasso.setLoggingEnabled(false);
	}

	public ImageCarouselAdapter(Activity activity, ArrayList<Object> imagesId) {
		this(activity, imagesId, null);
	}
	
	public void mustCrop(boolean value) {
		mMustCrop = value;
	}
	
	/*  (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Valid because instantiateItem returns the page view itself as its key.
		return view == ((View) object);
	}

	/*  (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
	 */
	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}

	/*  (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
	 */
	@Override
	public Object instantiateItem(ViewGroup collection, final int position) {
		LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate attaches the layout to that root and returns it, so the
		// page view is this new LinearLayout wrapping the inflated content.
		final View view = inflater.inflate(R.layout.module_image_carousel, new LinearLayout(this.activity));
		final ImageView imageView = (ImageView) view.findViewById(R.id.module_image_carousel_image);
		// The value is used as left and right padding; top and bottom stay 0.
		imageView.setPadding(mVerticalPadding, 0, mVerticalPadding, 0);
		if (mMustCrop)
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		else
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		if (this.imagesId != null) {
			// After a successful load it swaps in the themed full-screen drawable when one is
			// found and shows the icon only if the flag is set; on error the icon keeps its layout
			// state.
			Callback callback = new Callback() {
				@Override
				public void onSuccess() {
					final ImageView imageFullscreen = (ImageView) view.findViewById(R.id.module_image_carousel_fullscreen_icon);

					Drawable imageFullscreenCustom = ResTools.getDrawable("ihmdata_theme_media_fullscreen_image_src", activity);

					if (imageFullscreenCustom != null)
						imageFullscreen.setImageDrawable(imageFullscreenCustom);
					imageFullscreen.setVisibility(mShowFullScreenIcon ? View.VISIBLE : View.GONE);
				}

				@Override
				public void onError() {
				}
			};

			// An Integer is loaded as a drawable resource, skipping Picasso's memory cache, and is
			// stored as the view tag. Entries that are neither Integer nor String get no image and
			// no tag.
			if (this.imagesId.get(position) instanceof Integer) {
				this.picasso.load(((Integer) this.imagesId.get(position))).skipMemoryCache().into(imageView, callback);
				view.setTag(((Integer) this.imagesId.get(position)));
			} else if (this.imagesId.get(position) instanceof String) {
				String uri = (String) this.imagesId.get(position);
			
				if (!(uri.startsWith("http://") || uri.startsWith("https://"))) {
					this.picasso.load("file://" + uri).into(imageView, callback);
					view.setTag("file://" + uri);
				}
				else {
					this.picasso.load(uri).into(imageView, callback);
					view.setTag(uri);
				}
			}
		}

		// Pages respond to clicks only if the activity implements OnClickListener; otherwise the
		// cast fails, the error is logged and the page is not clickable.
		try {
			view.setOnClickListener((OnClickListener) this.activity);
		} catch (ClassCastException e) {
			Log.e(TAG, e.getLocalizedMessage());
		}

		collection.addView(view, 0);
		return view;
	}

	/*  (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		// A null image list yields an empty pager instead of an exception.
		return this.imagesId != null ? this.imagesId.size() : 0;
	}

	/*  (non-Javadoc)
	 * @see com.viewpagerindicator.IconPagerAdapter#getIconResId(int)
	 */
	@Override
	public int getIconResId(int index) {
		// No resource icons; icon indicators get thumbnails through getIconPath.
		return 0;
	}


	/*  (non-Javadoc)
	 * @see com.viewpagerindicator.IconPagerAdapter#getIconPath(int)
	 */
	@Override
	public String getIconPath(int index) {
		return this.thumbsIds != null ? "file://" + (String) this.thumbsIds.get(index) : null;
	}
	
	/**
	 * @param showFullScreenIcon the showFullScreenIcon to set
	 */
	public void setShowFullScreenIcon(boolean showFullScreenIcon) {
		// Affects only pages instantiated after this call, because the callback reads the field
		// when a load succeeds.
		this.mShowFullScreenIcon = showFullScreenIcon;
	}

	public void setVerticalPadding(int verticalPadding) {
		this.mVerticalPadding = verticalPadding;
	}
}
