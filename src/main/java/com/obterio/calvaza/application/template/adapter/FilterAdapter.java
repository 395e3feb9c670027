/*
 * Builds a list of filter tags from resources and shows each one as an icon and a title, with at
 * most one row selected. The constructor reads the "filter_tags" string array and looks up each
 * tag's title and two drawables by a name prefix. getView shows the "on" drawable for the selected
 * row. setSelectedPosition toggles the selection and refreshes the list, and getSelectedTag turns
 * the selection back into a tag string or null.
 */
package com.obterio.calvaza.application.template.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.tools.resources.ResTools;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends BaseAdapter {

	public final ArrayList<Item> items = new ArrayList<Item>();
	/**
	 * -1 means no row is selected.
	 */
	private int mSelectedPosition = -1;

	public FilterAdapter(Context context) {

		final List<String> tags = ResTools.getStringArray("filter_tags", context);
		// A missing array leaves the item list empty rather than null, so getCount returns 0.
		if (tags == null) {
			return;
		}

		for (final String tag : tags) {
			final Item item = new Item();
			// One builder gives the title name and the normal drawable name, then has "_on"
			// appended for the selected drawable; tag "food" gives "filter_tag_food" and then
			// "filter_tag_food_on".
			final StringBuilder builder = new StringBuilder("filter_tag_").append(tag);

			item.mTag = tag;
			item.mTitle = ResTools.getString(builder.toString(), context);
			item.mDrawable = ResTools.getDrawable(builder.toString(), context);
			item.mDrawableOn = ResTools.getDrawable(builder.append("_on").toString(), context);

			items.add(item);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Item getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.filter_tag_item, null);
			final ViewHolder holder = new ViewHolder();
			holder.mImageView = (ImageView) convertView.findViewById(R.id.filter_tag_item_image);
			holder.mTextView = (TextView) convertView.findViewById(R.id.filter_tag_item_title);
			convertView.setTag(holder);
		}

		final Item item = getItem(position);
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mTextView.setText(item.mTitle);

		if (mSelectedPosition == position) {
			holder.mImageView.setImageDrawable(item.mDrawableOn);
		} else {
			holder.mImageView.setImageDrawable(item.mDrawable);
		}

		return convertView;
	}

	/**
	 * Selecting the row that is already selected clears the selection, so tapping a row twice
	 * turns its filter off; selecting 2 and then 2 again leaves -1.
	 */
	public void setSelectedPosition(int position) {
		if (mSelectedPosition == position)
			mSelectedPosition = -1;
		else
			mSelectedPosition = position;

		notifyDataSetChanged();
	}

	public String getSelectedTag() {
		// Returns null when nothing is selected or when the stored position is outside the current
		// list.
		String filter = null;
		if ((mSelectedPosition >= 0) && (mSelectedPosition < getCount()))
			filter = getItem(mSelectedPosition).getTag();

		return filter;
	}

	private static class ViewHolder {

		private ImageView mImageView;
		private TextView mTextView;
	}

	// MODEL
	public static class Item {

		private String mTitle;
		private String mTag;
		private Drawable mDrawable;
		private Drawable mDrawableOn;

		public String getTag() {
			return mTag;
		}
	}
}
