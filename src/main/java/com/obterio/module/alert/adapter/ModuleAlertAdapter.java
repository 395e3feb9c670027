/*
 * Binds a list of Alert objects to rows of a ListView. The adapter keeps the list reference it was
 * given and reads it on every call, so changes made to that list appear after
 * notifyDataSetChanged. getView inflates a row only when no recycled view is offered, caches its
 * child views in a ViewHolder stored as the view's tag, and then rebinds that holder from the
 * alert at the row's position. The first row is drawn bold on a highlight color, and the other
 * rows are drawn plain on white. Images and icons are decoded from file paths at the alert_image
 * size, and an icon falls back to a resource identifier.
 */
package com.obterio.module.alert.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterio.module.alert.Alert;
import com.obterio.module.alert.R;
import com.obterio.module.alert.Tools;

import java.util.ArrayList;

/**
 * Simple adapter to display list of alerts.
 */
public class ModuleAlertAdapter extends BaseAdapter {

    private Context context = null;

	/**
	 * Stored as given, not copied; must not be null because the count, item and binding calls read
	 * it directly.
	 */
	private ArrayList<Alert> alertList = null;

	private int layoutId = 0;

    /**
     * Read once from first_alert_bg_color and used as the background of row 0.
     */
    private final int mHighlightColor;
	
	private LayoutInflater layoutInflater = null;

    /**
     * Constructor.
     *
     * @param context context
     * @param alertList list
     * @param layoutId layout
     */
	public ModuleAlertAdapter(Context context, ArrayList<Alert> alertList, int layoutId) {
		this.context = context;
		this.alertList = alertList;
		this.layoutId = layoutId;
        mHighlightColor = context.getResources().getColor(R.color.first_alert_bg_color);
		this.layoutInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.alertList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.alertList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an alert's id changes whenever items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Only a new row needs inflating and a holder; a recycled row reuses the holder in its
		// tag, so every field is rebound below.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = initializeAlertListView(holder, position);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
			
		}
		createAlertListView(convertView, holder,
				position);

		return convertView;
	}

	private View initializeAlertListView(ViewHolder holder, int position) {
		View convertView = layoutInflater.inflate(layoutId, null);

		// Image
		holder.image = (ImageView) convertView
				.findViewById(R.id.alert_item_image);
		holder.title = (TextView) convertView.findViewById(R.id.alert_item_title);
		holder.subtitle = (TextView) convertView
				.findViewById(R.id.alert_item_subtitle);
		holder.icon = (ImageView) convertView
				.findViewById(R.id.alert_item_right);
		return convertView;
	}

	private void createAlertListView(
			View convertView, ViewHolder holder, int position) {

		// alert for the position
        holder.alert = alertList.get(position);

        // Both branches set typeface and background because a recycled row keeps the style of the
        // row it showed before.
        if(position == 0) {
            holder.title.setTypeface(Typeface.DEFAULT_BOLD);
            convertView.setBackgroundColor(mHighlightColor);
        } else {
            holder.title.setTypeface(Typeface.DEFAULT);
            convertView.setBackgroundColor(Color.WHITE);
        }

		// get the alert image if there is
		int imageWidth = (int) context.getResources().getDimension(R.dimen.alert_image);
		// Both sides use the same dimension, so the decode target is square.
		int imageHeight = (int) context.getResources().getDimension(R.dimen.alert_image);

		Drawable image = null;
		if (holder.alert != null) {
            if (holder.alert.getImagePath() != null) {
				image = new BitmapDrawable(context.getResources(),
						Tools.decodeSampledBitmapFromFile(
                                holder.alert.getImagePath(),
                                imageWidth, imageHeight));
                if (image != null) {
                    holder.image.setImageDrawable(image);
                } else {
                    holder.image.setImageBitmap(null);
                }
            } else {
                holder.image.setImageBitmap(null);
            }

			// get the icon
            if (holder.alert.getIconPath() != null) {
                image = new BitmapDrawable(context.getResources(),
						Tools.decodeSampledBitmapFromFile(
                                holder.alert.getIconPath(),
                                imageWidth, imageHeight));
                // When the icon file fails to decode, the icon resource identifier is used if it
                // is positive; otherwise the view is cleared so a recycled row shows no stale
                // icon.
                if (((BitmapDrawable) image).getBitmap() != null) {
					holder.icon.setImageDrawable(image);
                } else {
                    if (holder.alert.getIconIdentifier() > 0) {
                        holder.icon.setImageResource(holder.alert.getIconIdentifier());
                    } else {
                        holder.icon.setImageBitmap(null);
                    }
                }
            } else {
                // With no icon path, the same fallback applies: a positive resource identifier,
                // else an empty image.
                if (holder.alert.getIconIdentifier() > 0) {
                    holder.icon.setImageResource(holder.alert.getIconIdentifier());
                } else {
                    holder.icon.setImageBitmap(null);
                }
            }

			// get title
            holder.title.setText(holder.alert.getTitle());
			
			// get description
            holder.subtitle.setText(holder.alert.getSubtitle());
		}
	}

    /**
     * Holds a row's child views and the alert bound to it; ModuleAlert's item click reads
     * holder.alert from the clicked view's tag.
     */
    public static class ViewHolder {
        public Alert alert = null;
        public ImageView image = null;
        public ImageView icon = null;
        public TextView title = null;
        public TextView subtitle = null;
    }
}
