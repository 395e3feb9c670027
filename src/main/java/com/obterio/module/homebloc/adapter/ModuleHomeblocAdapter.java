/*
 * Adapter that renders each ModuleHomeblocItem of a list as one image view. getView reuses the
 * convertView it is given along with its ViewHolder tag; otherwise it inflates a new view and
 * stores a fresh holder. createView then has Picasso load the item's drawable resource into the
 * holder's image. The list is kept by reference, so the caller's changes appear after
 * notifyDataSetChanged.
 */
package com.obterio.module.homebloc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.obterio.module.homebloc.R;
import com.obterio.module.homebloc.item.ModuleHomeblocItem;
import com.obterio.module.homebloc.item.SquareImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ModuleHomeblocAdapter extends BaseAdapter {

	//---------------//
	//-  VARIABLES  -//
	//---------------//
	private Context context = null;
	private ArrayList<ModuleHomeblocItem> items = null;
	private LayoutInflater layoutInflater = null;
	private Picasso picasso = null;
	
	//------------------//
	//-  CONSTRUCTORS  -//
	//------------------//
	public ModuleHomeblocAdapter(final Context context, final ArrayList<ModuleHomeblocItem> items) {
		super();
		
		// Prepare variables
		this.context = context;
		this.items = items;
		layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Prepare Picasso
		picasso = Picasso.with(context);
		// Picasso.with returns a shared instance, so these switches apply to every user of it in
		// the app.
		picasso.setIndicatorsEnabled(false);
		picasso.setLoggingEnabled(false);
	}
	
	//--------------------------//
	//-  EXTENDS BaseAdapter  -//
	//--------------------------//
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
		// The id is just the position, so it is not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// Initialize Item
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = initializeView(holder, position);
			convertView.setTag(holder);
		}
		else {
			// A reused view must carry the ViewHolder set when it was first inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Create Item
		createView(convertView, holder, position);
		
		return convertView;
	}

	//--------------//
	//-  METHODS   -//
	//--------------//
	private View initializeView(final ViewHolder holder, final int position) {
		// With a non-null root, inflate returns that LinearLayout wrapper rather than the item
		// layout itself.
		final View convertView = layoutInflater.inflate(R.layout.module_homebloc_item, new LinearLayout(context));
		
		// Image
		holder.image = (SquareImageView) convertView.findViewById(R.id.module_homebloc_item_image);
		
		return convertView;
	}
	
	private void createView(final View convertView, final ViewHolder holder, final int position) {
		// The position must lie within the list, or get throws IndexOutOfBoundsException.
		final ModuleHomeblocItem item = items.get(position);
		
		// Add Image (Picasso)
		picasso.load(item.getBackgroundImage()).into(holder.image, new Callback() {
			@Override
			public void onSuccess() {
				// Redraws once the image is in place; on error the view keeps whatever it showed
				// before.
				holder.image.invalidate();
			}

			@Override
			public void onError() {
				
			}
		});
	}
	
	//-------------------------------//
	//-  CLASS Holder and Elements  -//
	//-------------------------------//
	static public class ViewHolder {
		/**
		 * Caches the image view so that findViewById runs only once for each inflated view.
		 */
		public SquareImageView image;
		public String action;
	}
	
}
