/*
 * Binds a list of CalendarEvent objects to list rows inflated from a layout id given by the
 * caller. getView reuses or inflates a row, then looks up each child view by resource name through
 * ResTools. It fills only the views whose id resolves to a positive value, so a layout may leave
 * out any of the title, date, description, distance or image views. The constructor's context must
 * be an Activity, because rows are inflated through its LayoutInflater.
 */
package com.obterio.calvaza.application.template.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.tools.calendar.CalendarEvent;
import com.obterio.calvaza.application.template.tools.resources.ResTools;

import java.util.List;

public class CalendarAdapter extends ArrayAdapter<CalendarEvent> {
	Context mContext;
	int layoutResourceId;
	List<CalendarEvent> data = null;

	public CalendarAdapter(Context context, int layoutResourceId, List<CalendarEvent> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.mContext = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The cast throws ClassCastException if the adapter was built with a context that is
			// not an Activity.
			LayoutInflater inflater = ((Activity) this.mContext).getLayoutInflater();
			convertView = inflater.inflate(layoutResourceId, null, false);
		}
		CalendarEvent calendarEvent = data.get(position);

		// FILL VIEW
		int id = ResTools.getId("module_calendar_item_title", this.mContext);
		// ResTools gives an id of zero or less when the layout has no view of that name, and that
		// field is then skipped.
		if (id > 0) {
			((TextView) convertView.findViewById(id)).setText(calendarEvent.getTitle());
		}
		id = ResTools.getId("module_calendar_item_date", this.mContext);
		if (id > 0) {
			TextView textView = (TextView) convertView.findViewById(id);
			if (textView != null) {
				textView.setText(calendarEvent.getDate(this.mContext));
			}
		}
		id = ResTools.getId("module_calendar_item_description", this.mContext);
		// The HTML description is turned into plain text on one line: newlines, non-breaking
		// spaces and the object-replacement characters that Html.fromHtml puts in place of images
		// all become spaces, and the ends are trimmed.
		if (id > 0) {
			((TextView) convertView.findViewById(id)).setText(Html.fromHtml(calendarEvent.getDescription()).toString().replace('\n', ' ').replace('\u00A0', ' ').replace('\uFFFC', ' ').trim());
		}
		id = ResTools.getId("module_calendar_item_distance", this.mContext);
		if (id > 0) {
			// With no distance the text is cleared, because a recycled row would otherwise still
			// show the previous event's distance.
			if (calendarEvent.getDistance() != null) {
				((TextView) convertView.findViewById(id)).setText(getContext().getResources().getString(R.string.distance_unit, calendarEvent.getDistance()));
			} else {
				((TextView) convertView.findViewById(id)).setText("");
			}
		}
		id = ResTools.getId("module_calendar_item_image", this.mContext);
		if (id > 0) {
			((ImageView) convertView.findViewById(id)).setImageResource(calendarEvent.getIcon());
		}

		return convertView;
	}
}
