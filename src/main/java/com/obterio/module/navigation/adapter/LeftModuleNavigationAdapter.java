/*
 * Turns the items of a LeftModuleNavigationDrawerMenu into list rows that show a text and an
 * optional icon. getView inflates a new row on each call, stores the item as the row's tag, then
 * fills the row through the title and icon fields. Those fields always point at the views of the
 * row inflated last. The menu's list is read live on every call, so edits to it appear once the
 * list redraws.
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

import com.obterio.module.navigation.item.LeftModuleNavigationDrawerItem;
import com.obterio.module.navigation.menu.LeftModuleNavigationDrawerMenu;
import com.obterio.module.navigationdrawer.R;
import com.squareup.picasso.Picasso;

public class LeftModuleNavigationAdapter extends BaseAdapter{

	/**
	 * Kept only to inflate rows and to build each row's RelativeLayout parent.
	 */
	private Context context 										= null;
	private LayoutInflater layoutInflater 							= null;
	private LeftModuleNavigationDrawerMenu menu 					= null;
	private TextView title 											= null;
	private ImageView icon 											= null;
	private Picasso picasso 										= null;
	
	public LeftModuleNavigationAdapter(Context context, LeftModuleNavigationDrawerMenu menu){
		this.context = context;
		this.layoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.menu = menu;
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
		LeftModuleNavigationDrawerItem item = this.menu.getItems().get(position);
		// createItemView writes into the views found here, so it must run right after this call
		// and before any other row is inflated.
		View view = this.initializeItemView();
	    view.setTag(item);
		this.createItemView(item);
	    return view;
	}
	
	private View initializeItemView(){
		View convertView = this.layoutInflater.inflate(R.layout.navigation_drawer_left_list_item, new RelativeLayout(this.context));
		this.title = (TextView)convertView.findViewById(R.id.title);
		this.icon = (ImageView)convertView.findViewById(R.id.icon);
		return convertView;
	}
	
	private void createItemView(LeftModuleNavigationDrawerItem item) {
		if(this.title != null) {
			if(item.getContent() != null) {
				this.title.setText(item.getContent());
			}
			// The color string must be one Color.parseColor accepts, such as "#FF0000", or it
			// throws IllegalArgumentException. A font size such as "16" is parsed as a float and
			// applied in sp.
			if(item.getColor() != null) {
				this.title.setTextColor(Color.parseColor(item.getColor()));
			}
			if(item.getFontSize() != null) {
				this.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(item.getFontSize()));
			}
			
		}
		if(this.icon != null) {
			// An icon value of 0 means no icon. Any other value is loaded as a resource through
			// Picasso, scaled and center-cropped to 196 by 196 pixels.
			if(item.getIcon() != 0) {
				this.picasso.load(item.getIcon()).resize(196, 196).centerCrop().into(this.icon);
			}
		}
	}
}
