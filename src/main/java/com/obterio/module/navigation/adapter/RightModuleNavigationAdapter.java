/*
 * Builds the rows of the right drawer from a generic RightModuleNavigationDrawerMenu. Each row
 * shows an icon, a title and a description, and items marked as having more also get a share area
 * whose click passes the item to the OnModuleNavigationListener. Each getView call inflates a
 * fresh row, tags it with its item and fills it through fields that hold the views of the row
 * inflated last. addItem, removeAllItems and refreshItems change the menu and then call
 * notifyDataSetChanged so the list redraws.
 */
package com.obterio.module.navigation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterio.module.navigation.interfaces.OnModuleNavigationListener;
import com.obterio.module.navigation.item.RightModuleNavigationDrawerItem;
import com.obterio.module.navigation.menu.RightModuleNavigationDrawerMenu;
import com.obterio.module.navigationdrawer.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RightModuleNavigationAdapter <T> extends BaseAdapter {

	private Context context 												= null;
	private LayoutInflater layoutInflater 									= null;
	private RightModuleNavigationDrawerMenu <T> menu 						= null;
	/**
	 * Receives the share click of any row whose item reports isMore.
	 */
	private OnModuleNavigationListener <T> listener 						= null;
	private ImageView icon 													= null;
	private TextView description 											= null;
	private TextView title													= null;
	private RelativeLayout shareLayout										= null;
	private Picasso picasso 												= null;
	
	public RightModuleNavigationAdapter(Context context, RightModuleNavigationDrawerMenu <T> menu, OnModuleNavigationListener <T> listener){
		this.context = context;
		this.layoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.menu = menu;
		this.listener = listener;
		this.picasso = Picasso.with(this.context);
		this.picasso.setIndicatorsEnabled(false);
		this.picasso.setLoggingEnabled(false);
	}

	@Override
	public int getCount() {
		return this.menu.getItems().size();
	}

	@Override
	public Object getItem(int position) {
		return this.menu.getItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final because the share click handler built in createItemView captures the
		// item.
		final RightModuleNavigationDrawerItem <T> item = this.menu.getItems().get(position);
		View view = this.initializeItemView();
	    view.setTag(item);
		this.createItemView(item);
	    return view;
	}
	
	private View initializeItemView(){
		View convertView = this.layoutInflater.inflate(R.layout.navigation_drawer_right_list_item, new RelativeLayout(this.context));
		this.icon = (ImageView)convertView.findViewById(R.id.icon);
		this.description = (TextView)convertView.findViewById(R.id.description);
		this.title = (TextView)convertView.findViewById(R.id.title);
		this.shareLayout = (RelativeLayout)convertView.findViewById(R.id.share_layout);
		return convertView;
	}
	
	private void createItemView(final RightModuleNavigationDrawerItem <T> item) {	
		// The icon may be an Integer drawable resource, which is set directly, or a String, which
		// Picasso loads and center-crops to 40 by 40 pixels. Any other type, or null, leaves the
		// icon view as inflated.
		if(item.getIcon() instanceof Integer) {
			this.icon.setImageResource((Integer)item.getIcon());
		} else if(item.getIcon() instanceof String) {
			this.picasso.load((String)item.getIcon()).resize(40, 40).centerCrop().into(this.icon);
		}
		if(item.getTitle() != null) {
			this.title.setText(item.getTitle());
		}
		if(item.getDescription() != null) {
			this.description.setText(item.getDescription());
		}
		// One color string applies to both title and description, while only the title takes the
		// font size. The color must be parseable by Color.parseColor or it throws.
		if(item.getColor() != null) {
			this.title.setTextColor(Color.parseColor(item.getColor()));
			this.description.setTextColor(Color.parseColor(item.getColor()));
		}
		if(item.getFontSize() != null) {
			this.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(item.getFontSize()));
		}
		// The share area's visibility and click handler are set only when isMore is true.
		// Otherwise the area keeps whatever the layout gives it.
		if(item.isMore()) {
			this.shareLayout.setVisibility(View.VISIBLE);
			this.shareLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RightModuleNavigationAdapter.this.listener.onRightNavigationDrawerShareItem(item);
				}
			});
		}		
	}
	
	/**
	 * Does nothing when the menu is null. The menu skips an item already present by equals, but
	 * notifyDataSetChanged is called either way.
	 */
	public void addItem(RightModuleNavigationDrawerItem <T> item) {
		if (this.menu != null) {
			this.menu.addItem(item);
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Clears the menu's list in place. The menu keeps the very list it was given, so the caller's
	 * list is emptied too.
	 */
	public void removeAllItems() {
		if(this.menu != null) {
			this.menu.getItems().clear();
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Swaps in the given list by reference, so later edits to that list show in the drawer after
	 * the next notify.
	 */
	public void refreshItems(ArrayList<RightModuleNavigationDrawerItem <T>>items) {
		if(this.menu != null) {
			this.menu.setItems(items);
			this.notifyDataSetChanged();
		}
	}
	
}
