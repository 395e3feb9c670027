/*
 * Fills a host layout with a ListView of summary rows and forwards row clicks to the Activity. The
 * constructor takes the Activity as OnModuleSummaryListener and, only if that cast succeeds,
 * inflates module_summary_layout into the layout to replace. Callers then add rows with
 * addSummaryItem and call start to bind an adapter over the items list. Later changes are shown by
 * refreshAllSummaryItem or removeAllSummaryItem, which notify that adapter and invalidate the
 * ListView.
 */
package com.obterio.module.summary;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obterio.module.summary.adapter.ModuleSummaryAdapter;
import com.obterio.module.summary.interfaces.OnModuleSummaryListener;
import com.obterio.module.summary.item.ModuleSummaryItem;

import java.util.ArrayList;

public class ModuleSummary implements AdapterView.OnItemClickListener {

	private static final String TAG = ModuleSummary.class.getCanonicalName();

	private OnModuleSummaryListener onModuleSummaryListener = null;
	private Activity activity = null;

	private int layoutToReplace = 0;
	private ArrayList<ModuleSummaryItem> items = new ArrayList<ModuleSummaryItem>();

	private ModuleSummaryAdapter adapter = null;
	private RelativeLayout layout = null;
	private ListView listView = null;

	public ModuleSummary(Activity activity, int layoutToReplace) {
		setActivity(activity);
		setLayoutToReplace(layoutToReplace);
		try {
			// The cast runs first. If the Activity is not an OnModuleSummaryListener,
			// initializeLayout is skipped and listView stays null, so start only logs a warning.
			setOnModuleSummaryListener((OnModuleSummaryListener) getActivity());
			initializeLayout();
		} catch (ClassCastException ex) {
			Log.e(TAG, ex.getLocalizedMessage());
		}
	}

	public void start() {
		if (getListView() != null && getItems() != null) {
			// Each call builds a new adapter over the current items list and replaces the one held
			// before.
			setAdapter(new ModuleSummaryAdapter(getActivity(), getItems()));
			getListView().setAdapter(getAdapter());
			getListView().setOnItemClickListener(this);
		} else {
			Log.w(TAG, "ListView or items are null");
		}
	}

	/**
	 * This only appends to items and does not notify the adapter. Rows added after start need
	 * refreshAllSummaryItem to be redrawn.
	 */
	public void addSummaryItem(int icon, String content, String color, String action, String background) {
		if (getItems() != null) {
			getItems().add(new ModuleSummaryItem(icon, content, color, action, background));
		}
	}

	private void initializeLayout() {
		if (getItems() != null) {
			getItems().clear();
		}

		// A layout id of 0 skips inflation entirely, which leaves listView null.
		if (getLayoutToReplace() != 0) {
			setLayout((RelativeLayout) getActivity().findViewById(getLayoutToReplace()));

			if (getLayout() != null) {
				getLayout().setVisibility(View.VISIBLE);
				// The host layout's old children are removed first. inflate then attaches the new
				// tree to it, because attachToRoot is true.
				getLayout().removeAllViews();
				LayoutInflater.from(getActivity()).inflate(R.layout.module_summary_layout, getLayout(), true);
				// The ListView is looked up inside the inflated tree, not in the whole Activity.
				setListView((ListView) getLayout().findViewById(R.id.module_homebloc_listview));
			} else {
				Log.w(TAG, "Layout is NULL");
			}
		}
	}

	public void removeAllSummaryItem() {
		if (getItems() != null) {
			// The list is cleared in place rather than replaced, then the adapter and ListView are
			// told to redraw.
			getItems().clear();

			if (getAdapter() != null) {
				getAdapter().notifyDataSetChanged();
			}

			if (getListView() != null) {
				getListView().invalidate();
			}
		}
	}

	public void refreshAllSummaryItem() {
		if (getAdapter() != null) {
			getAdapter().notifyDataSetChanged();
		}

		if (getListView() != null) {
			getListView().invalidate();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The listener is non-null here unless it was replaced through the setter. The click
		// listener is set only in start, which needs the ListView, which is inflated only after
		// the cast succeeded. The position indexes straight into items, so row order must match
		// the list.
		getOnModuleSummaryListener().onModuleSummaryItemClick(getItems().get(position));
	}

	public OnModuleSummaryListener getOnModuleSummaryListener() {
		return onModuleSummaryListener;
	}

	public void setOnModuleSummaryListener(OnModuleSummaryListener onModuleSummaryListener) {
		this.onModuleSummaryListener = onModuleSummaryListener;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public int getLayoutToReplace() {
		return layoutToReplace;
	}

	public void setLayoutToReplace(int layoutToReplace) {
		this.layoutToReplace = layoutToReplace;
	}

	public ArrayList<ModuleSummaryItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<ModuleSummaryItem> items) {
		this.items = items;
	}

	public ModuleSummaryAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ModuleSummaryAdapter adapter) {
		this.adapter = adapter;
	}

	public RelativeLayout getLayout() {
		return layout;
	}

	public void setLayout(RelativeLayout layout) {
		this.layout = layout;
	}

	public ListView getListView() {
		return listView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

}
