/*
 * Feeds a list of ModuleSummaryItem entries into list rows that show an icon and a title. getView
 * inflates a row and caches its child views in a ViewHolder the first time, then reuses that
 * holder through the view tag. createView sets every field again on each call and restores
 * defaults when an item leaves a value empty, so a recycled row keeps nothing from its previous
 * item.
 */
package com.obterio.module.summary.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterio.module.summary.R;
import com.obterio.module.summary.item.ModuleSummaryItem;

import java.util.ArrayList;

public class ModuleSummaryAdapter extends BaseAdapter {
	
	// *********************************************************************************************
	// Value
	// *********************************************************************************************
	private Context context = null;
	private ArrayList<ModuleSummaryItem> items = null;
	private LayoutInflater layoutInflater = null;
	
	public static class ViewHolder {
		public ImageView icon = null;
		public TextView content = null;
		/**
		 * Taken from the newly inflated title so that rows without a color can go back to the
		 * layout's colors after a recycled row was given a parsed color.
		 */
		public ColorStateList defaultTextColors = null;
	}
	
	// *********************************************************************************************
	// Constructor
	// *********************************************************************************************
	/**
	 * 
	 * @param _context Context
	 * @param _items ArrayList<ModuleSummaryItem>
	 */
	public ModuleSummaryAdapter(Context _context, ArrayList<ModuleSummaryItem> _items) {
		context = _context;
		items = _items;

		// Fetched once here and reused by every initializeView call.
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	// *********************************************************************************************
	// Implements BaseAdapter
	// *********************************************************************************************
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when items are inserted or reordered.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// A non-null convertView is expected to come from this adapter, because its tag is cast
		// straight to ViewHolder.
		if(convertView == null){
			holder = new ViewHolder();
			// initialize layout and retrieve element
			convertView = initializeView(holder, position);
			// set tag to be re used
			convertView.setTag(holder);
		}else{		
			holder = (ViewHolder) convertView.getTag();
		}
		
		createView(convertView, holder, position);
		
		return convertView;
	}
	
	/**
	 * Inflate the layout in order to retrieve every elements in holder
	 * @param holder
	 * @param position
	 * @return View
	 */
	private View initializeView(ViewHolder holder, int position) {
		// Because the root is non-null, inflate attaches the item layout to this new LinearLayout
		// and returns the wrapper, so findViewById searches inside it and the background is later
		// set on the wrapper.
		View view = layoutInflater.inflate(R.layout.module_summary_item, new LinearLayout(context));		

		holder.icon = (ImageView) view.findViewById(R.id.module_summary_item_image);
		holder.content = (TextView) view.findViewById(R.id.module_summary_item_title);
		holder.defaultTextColors = holder.content.getTextColors();
		
		return view;
	}
	
	private void createView(View view, ViewHolder holder, int position){
		ModuleSummaryItem item = items.get(position);
		
		// icon
		if (item.getIcon() != 0) {
			// An icon id of 0 means there is no icon, and the view is hidden with GONE so it takes
			// no space.
			holder.icon.setImageResource(item.getIcon());
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setVisibility(View.GONE);
		}
		
		// content
		if (item.getContent() != null) {
			holder.content.setText(item.getContent());
		} else {
			// Clears any text left over from the row's previous item.
			holder.content.setText(null);
		}
		
		// color
		if (item.getColor() != null) {
			// Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
			// IllegalArgumentException on text it cannot parse.
			holder.content.setTextColor(Color.parseColor(item.getColor()));
		} else {
			holder.content.setTextColor(holder.defaultTextColors);
		}
		
		// background
		if (item.getBackground() != null) {
			// The background is first looked up as a drawable name; getIdentifier returns 0 when
			// there is no match. In that case the value is parsed as a color, so "#FF0000" gives a
			// red row and an unparseable name throws.
			int idBackground = context.getResources().getIdentifier(item.getBackground(), "drawable", context.getPackageName());
			if (idBackground != 0) {
				view.setBackgroundResource(idBackground);
			} else {
				view.setBackgroundColor(Color.parseColor(item.getBackground()));
			}
		} else {
			// Resource id 0 removes any background left from a recycled row.
			view.setBackgroundResource(0);
		}
	}
}
