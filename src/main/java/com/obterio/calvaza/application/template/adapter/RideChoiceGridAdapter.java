/*
 * Fills an asymmetric grid of ride choices in which each cell is either a header or a ride entry
 * with image, title and subtitle. The base adapter groups cells into rows and calls getActualView
 * for each cell. getView adds a vertical divider to each row layout, and getRowHeight lets rows
 * size to their content. Header cells are drawn flat and without an image, and other cells get an
 * image whose height depends on doubleHeight, plus colours, sizes, typefaces and text transforms
 * read through ResTools. Item carries a cell's spans, texts, image path and id, and can be written
 * to a Parcel and read back.
 */
package com.obterio.calvaza.application.template.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.felipecsl.asymmetricgridview.library.model.AsymmetricItem;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridViewAdapter;
import com.felipecsl.asymmetricgridview.library.widget.IcsLinearLayout;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RideChoiceGridAdapter extends AsymmetricGridViewAdapter {

	/**
	 * Layout inflated for every cell, and also the key under which the cell's ViewHolder is
	 * tagged.
	 */
	private int layoutResourceId;
	
	private boolean mDoubleHeight = false;

	public RideChoiceGridAdapter(Context context, int layoutResourceId, AsymmetricGridView listView) {
		super(context, listView, new ArrayList<Item>());
		this.layoutResourceId = layoutResourceId;
	}

	public Item getItem(int position) {
		return (Item) super.getItem(position);
	}

	@Override
	protected int getRowHeight(int rowSpan) {
		// WRAP_CONTENT instead of a height per row span, so rowSpan does not fix the row height;
		// the heights set on each cell in getActualView decide it.
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);

		// The base class builds the row containers; only an IcsLinearLayout gets the divider
		// drawable, and it is set again on each bind.
		if (view != null && view instanceof IcsLinearLayout) {
			((IcsLinearLayout) view).setDividerDrawable(parent.getContext().getResources().getDrawable(R.drawable.custom_item_divider_vertical));
		}

		return view;
	}

	@Override
	public View getActualView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), layoutResourceId , null);
			holder = new ViewHolder();
			holder.mImageView = (ImageView) convertView.findViewById(R.id.ride_choice_grid_item_image);
			holder.mContentLayout = (ViewGroup) convertView.findViewById(R.id.ride_choice_grid_item_content);
			holder.mTextView = (TextView) convertView.findViewById(R.id.ride_choice_grid_item_title);
			holder.mSubtitleTextView = (TextView) convertView.findViewById(R.id.ride_choice_grid_item_subtitle);
			
			holder.mTextView.setTypeface(ResTools.getTypeFace("ihmdata_parcours_choice_title_fontfamily", "ihmdata_parcours_choice_title_fontweight", parent.getContext()));
			holder.mSubtitleTextView.setTypeface(ResTools.getTypeFace("ihmdata_parcours_choice_subtitle_fontfamily", "ihmdata_parcours_choice_subtitle_fontweight", parent.getContext()));
			
			// View.setTag with an int key accepts only resource ids as keys, and a layout id is
			// one.
			convertView.setTag(layoutResourceId, holder);
		}

		Item item = getItem(position);
		
		holder = (ViewHolder) convertView.getTag(layoutResourceId);
		holder.mTextView.setText(item.getTitle());
		holder.mSubtitleTextView.setText(item.getSubtitle());
		// Header cells get no image (height 0), transparent backgrounds, and title and subtitle
		// colours from the choice theme keys.
		if(item instanceof HeaderItem) {
			convertView.setBackgroundColor(Color.TRANSPARENT);
			holder.mContentLayout.setBackgroundColor(Color.TRANSPARENT);
			holder.mImageView.getLayoutParams().height = 0;
			holder.mContentLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.mSubtitleTextView.setTextColor(ResTools.getColor("ihmdata_parcours_choice_subtitle_color", Color.BLACK,  parent.getContext()));
			holder.mTextView.setTextColor(ResTools.getColor("ihmdata_parcours_choice_title_color", Color.BLACK,  parent.getContext()));
		}
		else {
			convertView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.ihmdata_store0_item_backgroundcolor));
			// Image height is the item height dimension, doubled while doubleHeight(true) is in
			// force; for example, 120 px becomes 240 px.
			holder.mImageView.getLayoutParams().height = (mDoubleHeight ? 2 : 1)
												*parent.getContext().getResources().getDimensionPixelSize(R.dimen.ride_choice_grid_item_height);
			holder.mImageView.setScaleType(ScaleType.CENTER_CROP);
			holder.mContentLayout.getLayoutParams().height = parent.getContext().getResources().getDimensionPixelSize(R.dimen.ride_choice_grid_item_content_height);
			holder.mContentLayout.setBackgroundColor(ResTools.getColor("ihmdata_parcours_choice_ride_title_backgroundcolor", Color.LTGRAY, parent.getContext()));
			
			holder.mTextView.setTextColor(ResTools.getColor("ihmdata_theme_tourlist_tour_title_color", Color.BLACK, parent.getContext()));
			int textSize = ResTools.getDimensInPixel("ihmdata_theme_tourlist_tour_title_fontsize", parent.getContext());
			// Only a non-zero size is applied; with zero the title keeps the size it already has.
			if(textSize != 0){
				holder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
			holder.mTextView.setTypeface(ResTools.getTypeFace(null, "ihmdata_theme_tourlist_tour_title_fontweight", parent.getContext()));
			// The transform works on the title text just set from the item, so it must run after
			// that setText.
			holder.mTextView.setText(ResTools.getTextTransform(holder.mTextView.getText().toString(), "ihmdata_theme_tourlist_tour_title_texttransform", parent.getContext()));
			
			holder.mSubtitleTextView.setTextColor(ResTools.getColor("ihmdata_theme_tourlist_tour_subtitle_color", Color.BLACK, parent.getContext()));
			int subtitleSize = ResTools.getDimensInPixel("ihmdata_theme_tourlist_tour_subtitle_fontsize", parent.getContext());
			if(subtitleSize != 0){
				holder.mSubtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleSize);
			}
			holder.mSubtitleTextView.setTypeface(ResTools.getTypeFace(null, "ihmdata_theme_tourlist_tour_subtitle_fontweight", parent.getContext()));
			holder.mSubtitleTextView.setText(ResTools.getTextTransform(holder.mSubtitleTextView.getText().toString(), "ihmdata_theme_tourlist_tour_subtitle_texttransform", parent.getContext()));
		}
		// Null or empty texts are hidden with GONE so they take no space in the cell.
		if(item.getTitle() == null || item.getTitle().isEmpty()){
			holder.mTextView.setVisibility(View.GONE);
		}
		else{
			holder.mTextView.setVisibility(View.VISIBLE);
		}
		
		if(item.getSubtitle() == null || item.getSubtitle().isEmpty()){
			holder.mSubtitleTextView.setVisibility(View.GONE);
		}
		else{
			holder.mSubtitleTextView.setVisibility(View.VISIBLE);
		}

		// Cancels any pending load from an earlier binding of this view so an old image does not
		// appear in a cell without one.
		if(item.getImageRefPath() == null || item.getImageRefPath().isEmpty()){
			Picasso.with(parent.getContext()).cancelRequest(holder.mImageView);
            holder.mImageView.setImageBitmap(null);
		}
		else{
			Picasso.with(parent.getContext()).load(item.getImageRefPath()).into(holder.mImageView);
		}

		return convertView;
	}
	
	/**
	 * Affects only cells bound after the call; cells already on screen keep their image height
	 * until they are bound again.
	 */
	public void doubleHeight(boolean yesOrNo) {
		mDoubleHeight = yesOrNo;
	}

	public static class Item implements AsymmetricItem {
		public Item(int colSpan, int rowSpan, String imgRef, String caption, String subCaption, String categoryId) {
			mColSpan = colSpan;
			mRowSpan = rowSpan;
			mImageRefPath = imgRef;
			mTitle = caption;
			mSubtitle = subCaption;
			mId = categoryId;
			// Default title colour, which HeaderItem replaces.
			mTitleColor = Color.BLACK;
		}
		
		protected int mTitleColor;
		private final String mSubtitle;
		private final String mTitle;
		private final String mImageRefPath;
		private final String mId;
		private final int mColSpan;
		private final int mRowSpan;

		/**
		 * Reads the fields in exactly the order writeToParcel writes them; changing one order
		 * without the other mixes up the values.
		 */
		public Item(Parcel in) {
			mColSpan = in.readInt();
			mRowSpan = in.readInt();
			mImageRefPath = in.readString();
			mTitle = in.readString();
			mSubtitle = in.readString();
			mId = in.readString();
			mTitleColor = in.readInt();
		}

		public String getTitle() {
			return mTitle;
		}

		public String getSubtitle() {
			// Returns a trimmed copy, so spaces alone count as an empty subtitle when the adapter
			// decides visibility; null stays null.
			return mSubtitle == null ? mSubtitle : mSubtitle.trim();
		}
		
		public String getId() {
			return mId;
		}

		public String getImageRefPath()
		{
			return mImageRefPath;
		}

		public int getColumnSpan() {
			return mColSpan;
		}

		public int getRowSpan() {
			return mRowSpan;
		}

		public int describeContents() {
			return 0;
		}
		
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(mColSpan);
			dest.writeInt(mRowSpan);
			dest.writeString(mImageRefPath);
			dest.writeString(mTitle);
			dest.writeString(mSubtitle);
			dest.writeString(mId);
			dest.writeInt(mTitleColor);
		}
		
		/**
		 * Android parcelling looks up a static CREATOR field. This one rebuilds through the Parcel
		 * constructor, so a ToursetAssetItem or HeaderItem comes back as a plain Item.
		 */
		@SuppressWarnings("rawtypes")
		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public Item createFromParcel(Parcel in) {
				return new Item(in);
			}

			public Item[] newArray(int size) {
				return new Item[size];
			}
		};
	}
	
	public static class ToursetAssetItem extends Item {
		public ToursetAssetItem(int colSpan, int rowSpan, String imagePath, String caption, String subCaption, String zipAssetId) {
			// The asset id is stored as the item's id.
			super(colSpan, rowSpan, imagePath, caption, subCaption, zipAssetId);
		}
	}
	
	public static class HeaderItem extends Item {
		public HeaderItem(String category, String nbTours, int tourListTitleColor, int maxColSpan) {
			// A header spans maxColSpan columns and one row, has no image or id, and shows the
			// category as title and nbTours as subtitle.
			super(maxColSpan, 1, null, category, nbTours, null);
			mTitleColor = tourListTitleColor;
		}
	}

	private static class ViewHolder {
		private ImageView mImageView;
		private ViewGroup mContentLayout;
		private TextView mTextView;
		private TextView mSubtitleTextView;
	}
}
