/*
 * Shows the map assets of the current tour, each row with a thumbnail, a title and a state icon
 * that may be absent. getView inflates a row only once and caches its child views in a ViewHolder
 * tag; createMapListView then fills the row on every call. The title comes from the tour
 * metadata's "mapnames" property for the asset, and Picasso loads the thumbnail from the tour's
 * local files folder. The row for currentMapId is marked either by its icon or by its activated
 * state, depending on useMapIconReadState. Tour data is read through WZData each time a row is
 * filled.
 */
package com.obterio.calvaza.application.template.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.Property;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MapChoiceAdapter extends BaseAdapter {

	public static final String TAG = MapChoiceAdapter.class.getCanonicalName();

	private Context context = null;
	private ArrayList<Asset> assetList = null;
	private String currentMapId = null;
	private LayoutInflater layoutInflater = null;
	private Picasso picasso = null;
	private boolean useMapIconReadState;
	private int itemLayoutId;

	/**
	 * Any of the three child views may be missing from itemLayoutId; a missing one is null and is
	 * skipped while filling.
	 */
	public MapChoiceAdapter(Context context, ArrayList<Asset> assetList, String currentMapId, int itemLayoutId, boolean useMapIconReadState) {
		this.context = context;
		this.assetList = assetList;
		this.currentMapId = currentMapId;
		this.itemLayoutId = itemLayoutId;
		layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.useMapIconReadState = useMapIconReadState;

		picasso = Picasso.with(this.context);
		picasso.setIndicatorsEnabled(false);
		picasso.setLoggingEnabled(false);
	}

	public MapChoiceAdapter(Context context, ArrayList<Asset> assetList, String currentMapId) {
		// Uses the standard row layout and marks the current map by its icon.
		this(context, assetList, currentMapId, R.layout.map_choice_item, true);
	}

	@Override
	public int getCount() {
		return assetList.size();
	}

	@Override
	public Object getItem(int i) {
		return assetList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = initializeMapListView(holder, i, viewGroup);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		createMapListView(view, holder, i);
		return view;
	}

	private View initializeMapListView(ViewHolder holder, int i, ViewGroup viewGroup) {
		// Inflating with the parent but without attaching keeps the parent's layout params and
		// does not add the view yet.
		View view = layoutInflater.inflate(itemLayoutId, viewGroup, false);

		holder.image = (ImageView) view.findViewById(R.id.map_choice_item_image);
		holder.title = (TextView) view.findViewById(R.id.map_choice_item_title);
		holder.icon = (ImageView) view.findViewById(R.id.map_choice_item_icon);

		return view;
	}

	private void createMapListView(View view, ViewHolder holder, int i) {
		holder.asset = assetList.get(i);
		// Colons in the tour id become hyphens to make the folder name, so "a:b" becomes "a-b".
		// The thumbnail URI is the local files path, then this folder, then the asset's source
		// URI.
		final String tourPath = WZData.with(context).getCurrentTour().getId().replace(":", "-");
		final String tourUri = "file://" + Tools.getLocalFilesPath(context) + tourPath;
		// getIdentifier returns 0 when no drawable has that name, and the icon code below checks
		// for that.
		final int defaultIconId = context.getResources().getIdentifier("ihmdata_common_list_btpoi_default_src", "drawable", context.getPackageName());
		final int readIconId = context.getResources().getIdentifier("ihmdata_common_list_btpoi_read_src", "drawable", context.getPackageName());

		if (holder.asset != null) {
			if (holder.title != null) {

				Property property = WZData.with(context).getPropertyByName(WZData.with(context).getCurrentTour().getTourMetadata(), "mapnames", holder.asset.getId());
				// The title is cleared when the tour metadata has no "mapnames" text for
				// this asset.
				if (property != null && property.getText() != null) {
					holder.title.setText(property.getText());
				} else {
					holder.title.setText("");
				}

				// Both branches set the typeface, so a recycled row loses the bold of an asset
				// that had the "emphasis" tag.
				if (WZData.with(context).assetHasTagValue(holder.asset, "emphasis")) {
					holder.title.setTypeface(Typeface.DEFAULT_BOLD);
				} else {
					holder.title.setTypeface(Typeface.DEFAULT);
				}
			}

			if (holder.image != null) {
				// Thumbnails are cropped to fill 196x196 px.
				picasso.load(tourUri + holder.asset.getSource().getUri())
						.resize(196, 196)
						.centerCrop()
						.into(holder.image);
			}

			// When icon states are off, the current map is shown by the row's activated state
			// instead.
			if (!useMapIconReadState) {
				view.setActivated(holder.asset.getId().equals(currentMapId));
			}
			if (holder.icon != null) {
				// With icon states on, the current map gets the read icon, or the default icon if
				// there is no read drawable, and other maps get the default icon; if neither
				// drawable exists the icon is left as it was.
				if (holder.asset.getId().equals(currentMapId)) {
					if (useMapIconReadState) {
						if (readIconId != 0) {
							holder.icon.setImageResource(readIconId);
						} else {
							if (defaultIconId != 0) {
								holder.icon.setImageResource(defaultIconId);
							}
						}
					}
				} else {
					if (useMapIconReadState) {
						if (defaultIconId != 0) {
							holder.icon.setImageResource(defaultIconId);
						}
					}
				}
			}
		}
	}

	public static class ViewHolder {

		public ImageView image;
		public TextView title;
		public ImageView icon;
		/**
		 * The asset bound to the row is kept in the public holder next to its views.
		 */
		public Asset asset;
	}
}
