/*
 * Feeds the home screen's asymmetric grid, where each Item spans some columns and rows and shows
 * an image with a title bar. getView lets the library lay out each row and then gives the row
 * container a vertical divider; getActualView fills a single cell. A cell's bitmap is scaled to
 * the grid's measured width the first time it is shown and cached on its Item, and recycle drops
 * those caches. Only the span counts, drawable id and action go through a Parcel; titles, colours
 * and the cached drawable do not.
 */
package com.obterio.calvaza.application.template.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.felipecsl.asymmetricgridview.library.model.AsymmetricItem;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridViewAdapter;
import com.felipecsl.asymmetricgridview.library.widget.IcsLinearLayout;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.home.managers.HomeItem;

import java.util.ArrayList;

public class HomeGridAdapter extends AsymmetricGridViewAdapter {

	/*
	 * ===========================================================================================
	 * Public Methods
	 * ===========================================================================================
	 */
	public HomeGridAdapter(Context context, AsymmetricGridView listView) {
		// The grid starts empty, and its items live in the items list inherited from the library.
		super(context, listView, new ArrayList<Item>());
	}

	@Override
	public Item getItem(int position) {
		return (Item) super.getItem(position);
	}

	@Override
	protected int getRowHeight(int rowSpan) {
		// Each row takes the height of its content, so a cell's height follows its scaled image
		// rather than a fixed height per span.
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Views that are not the library's row containers are returned unchanged.
		if ((view == null) || !(view instanceof IcsLinearLayout)) {
			return view;
		}
		((IcsLinearLayout) view).setDividerDrawable(parent.getContext().getResources().getDrawable(R.drawable.custom_item_divider_vertical));

		return view;
	}

	@Override
	public View getActualView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			final LayoutInflater inflateur = LayoutInflater.from(parent.getContext());
			convertView = inflateur.inflate(R.layout.home_grid_item, null, false);
			ViewHolder viewHolder = new ViewHolder();
			// The holder is stored with the image view's id as the tag key, and it is read back
			// with that same key below.
			convertView.setTag(R.id.imageview, viewHolder);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			viewHolder.titleContainer = convertView.findViewById(R.id.title_container);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
			viewHolder.subtitleView = (TextView) convertView.findViewById(R.id.subtitle);
		}

		final Item item = getItem(position);
		final ViewHolder viewHolder = (ViewHolder) convertView.getTag(R.id.imageview);
		// The scaled bitmap is built only when none is cached, so it is made once per Item until
		// recycle clears it.
		if (item.mDrawable == null) {
			BitmapDrawable drawable = null;
			if (item.mDrawableId > 0)
				drawable = (BitmapDrawable) parent.getContext().getResources().getDrawable(item.mDrawableId);

			int width = parent.getMeasuredWidth();
			// The height keeps the source aspect ratio at the parent's width. A parent 1080 px
			// wide and a 600x400 drawable give 1080*400/600 = 720. Multiplying before dividing
			// keeps integer precision.
			int height = (parent.getMeasuredWidth()) * (drawable.getIntrinsicHeight()) / (drawable.getIntrinsicWidth());
			Bitmap bmimg = Bitmap.createScaledBitmap(drawable.getBitmap(), width, height, true);
			item.mDrawable = new BitmapDrawable(context.getResources(), bmimg);
		}

		viewHolder.imageView.setImageDrawable(item.mDrawable);

		// The colour carries the alpha from setTitleBackgroundColor. An Item built with the
		// four-argument constructor and no setter call keeps 0, which is fully transparent.
		viewHolder.titleContainer.setBackgroundColor(item.mContainerBGColor);

		if (viewHolder.titleView != null) {
			viewHolder.titleView.setText(item.mTitle);
			// With a null title colour the text colour is left alone, so a recycled cell keeps
			// whatever colour it had before.
			if (item.mTitleColor != null) {
				viewHolder.titleView.setTextColor(item.mTitleColor);
			}
		}
		if (viewHolder.subtitleView != null) {
			viewHolder.subtitleView.setText(item.mSubtitle);
			// The subtitle uses the title colour as well.
			if (item.mTitleColor != null) {
				viewHolder.subtitleView.setTextColor(item.mTitleColor);
			}
			// An empty or null subtitle is hidden, so the title bar shrinks to just the title.
			if (item.mSubtitle == null || item.mSubtitle.isEmpty()) {
				viewHolder.subtitleView.setVisibility(View.GONE);
			} else {
				viewHolder.subtitleView.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Drops the cached scaled drawables so their bitmaps can be garbage-collected; getActualView
	 * rebuilds each one from mDrawableId the next time it is shown.
	 */
	public void recycle() {
		for (Object object : items) {
			Item item = (Item) object;
			if (item.mDrawable != null) {
				item.mDrawable = null;
			}
		}
	}

	private static class ViewHolder {

		private ImageView imageView;
		public View titleContainer;
		private TextView titleView;
		private TextView subtitleView;
	}

	/* MODEL */
	public static class Item implements AsymmetricItem {

		private final int mRowSpan;
		private final int mDrawableId;
		private final String mAction;
		/**
		 * Cache of the scaled image, filled by getActualView or taken from the HomeItem.
		 */
		private BitmapDrawable mDrawable;
		private final int mColSpan;
		private String mTitle;
		private String mSubtitle;
		private int mContainerBGColor;
		private Integer mTitleColor;

		public Item(int col, int row, int drawableId, String action) {
			mColSpan = col;
			mRowSpan = row;
			mDrawableId = drawableId;
			mAction = action;
		}

		public Item(HomeItem homeItem) {
			mColSpan = homeItem.getColumnSpan();
			mRowSpan = homeItem.getRowSpan();
			mDrawableId = homeItem.getDrawableId();
			mAction = homeItem.getAction();
			mDrawable = homeItem.getDrawable();
			mTitle = homeItem.getTitle();
			mSubtitle = homeItem.getSubtitle();
			mContainerBGColor = homeItem.getContainerBGColor();
			mTitleColor = homeItem.getTitleColor();
		}

		public void setTitle(String title) {
			mTitle = title;
		}

		public void setSubtitle(String subtitle) {
			mSubtitle = subtitle;
		}

		@Override
		public int getColumnSpan() {
			return mColSpan;
		}

		@Override
		public int getRowSpan() {
			return mRowSpan;
		}

		public String getAction() {
			return mAction;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Writes only the spans, the drawable id and the action, in the same order the Parcel
		 * constructor reads them, so a change to one must be matched in the other.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(mColSpan);
			dest.writeInt(mRowSpan);
			dest.writeInt(mDrawableId);
			dest.writeString(mAction);
		}

		/**
		 * Items restored this way have no title, subtitle, colours or cached drawable.
		 */
		public Item(Parcel in) {
			mColSpan = in.readInt();
			mRowSpan = in.readInt();
			mDrawableId = in.readInt();
			mAction = in.readString();
		}

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

			public Item createFromParcel(Parcel in) {
				return new Item(in);
			}

			public Item[] newArray(int size) {
				return new Item[size];
			}
		};

		public void setTitleBackgroundColor(int color, float opacity) {
			// opacity is a fraction from 0 to 1 that becomes the alpha; 0.5 gives (int) 127.5 =
			// 127, and the colour's own alpha is replaced.
			mContainerBGColor = (Color.argb((int) (255 * opacity), Color.red(color), Color.green(color), Color.blue(color)));
		}

		public void setTitleColor(Integer color) {
			mTitleColor = color;
		}
	}
}
