/*
 * Builds a two-column grid of image blocks inside a RelativeLayout of the host Activity, and
 * passes taps on those blocks to that Activity. The constructor stores the Activity and layout id,
 * casts the Activity to OnModuleHomeblocListener, then empties the target layout and puts one
 * vertical LinearLayout in it. Callers queue items with addHomeBloc and then call start, which
 * inflates the items into horizontal rows of two. Each block view carries its ModuleHomeblocItem
 * as its tag, so onClick can hand the item back to the listener. The adapter and grid view are
 * used only once they have been supplied through setAdapter and setGridView.
 */
package com.obterio.module.homebloc;

import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obterio.module.homebloc.adapter.ModuleHomeblocAdapter;
import com.obterio.module.homebloc.interfaces.OnModuleHomeblocListener;
import com.obterio.module.homebloc.item.ExpandableHeightGridView;
import com.obterio.module.homebloc.item.ModuleHomeblocItem;
import com.obterio.module.homebloc.item.SquareImageView;

import java.util.ArrayList;

/**
 * Module Homebloc
 **/
public class ModuleHomebloc implements AbsListView.RecyclerListener, AdapterView.OnItemClickListener, View.OnClickListener {
	//---------------//
	//-  VARIABLES  -//
	//---------------//
	// Debugging
	private static final String TAG = ModuleHomebloc.class.getCanonicalName();
	// Class
	private OnModuleHomeblocListener onModuleHomeblocListener = null;
	private Activity activity = null;
	// Data
	private int layoutToReplace = 0;
	private LinearLayout mMainLayout;
	private ArrayList<ModuleHomeblocItem> items = new ArrayList<ModuleHomeblocItem>();
	// Layout
	private ModuleHomeblocAdapter adapter = null;
	private RelativeLayout layout = null;
	private ExpandableHeightGridView gridView = null;
		
	//-----------------//
	//-  CONSTRUCTORS -//
	//-----------------//
	public ModuleHomebloc(final Activity activity, final int layoutToReplace) {
		super();
		
		// Prepare
		setActivity(activity);
		// Both fields must be set before initializeLayout, because it finds the container through
		// the Activity and this id.
		setLayoutToReplace(layoutToReplace);
		
		// Initialize
		try {
			// If the Activity does not implement OnModuleHomeblocListener, the cast throws and
			// initializeLayout is skipped. mMainLayout then stays null, start does nothing, and
			// only the logged error remains.
			setOnModuleHomeblocListener((OnModuleHomeblocListener) getActivity());
			initializeLayout();
		}
		catch (ClassCastException e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
	}
	
	//--------------//
	//-  METHODS   -//
	//--------------//
	public void start() {
		// Add Blocs
		if (getItems() != null && mMainLayout != null) {
			// Items are placed in pairs, and each even index opens a new row; with five items the
			// rows hold items 0-1, 2-3, and then 4 alone.
			LinearLayout currentLayout = null;
			int index = 0;
			for (ModuleHomeblocItem homebloc : getItems()) {
				// Add Horizontal Layout
				if (index % 2 == 0) {
					currentLayout = new LinearLayout(getActivity());
					currentLayout.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.weight = 1;
					// The 5dp gap between rows is converted to pixels with the display density; at
					// density 2.0 this gives 10 px.
					lp.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getActivity().getResources().getDisplayMetrics());
					currentLayout.setLayoutParams(lp);
					mMainLayout.addView(currentLayout);
				}
				
				// Inflate Item
				final View blockView = getActivity().getLayoutInflater().inflate(R.layout.module_homebloc_item, new LinearLayout(getActivity()));
				
				// Prepare Item
				SquareImageView imageView = (SquareImageView) blockView.findViewById(R.id.module_homebloc_item_image);
				imageView.setImageResource(homebloc.getBackgroundImage());
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Equal weight lets both blocks of a row share its width, and a lone last block
				// fills the row.
				lp.weight = 1;
				if (index % 2 == 0) {
					// Each side of a pair gets 2.5dp, making a 5dp gap between columns; at density
					// 1.5 each side truncates from 3.75 to 3 px.
					lp.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, getActivity().getResources().getDisplayMetrics());
				}
				else {
					lp.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, getActivity().getResources().getDisplayMetrics());
				}
				blockView.setLayoutParams(lp);
				blockView.setClickable(true);
				blockView.setOnClickListener(this);
				// onClick reads this tag back to know which item was tapped.
				blockView.setTag(homebloc);
				
				// Add Item
				currentLayout.addView(blockView);
				
				// Rows are appended to mMainLayout without clearing it, so every call to start
				// adds all items again.
				index ++;
			}
		}
	}
	
	public void addHomeBloc(final int backgoundImage) {
		// Queues an item with a null action.
		addHomeBloc(backgoundImage, null);
	}
	
	public void addHomeBloc(final int backgoundImage, final String action) {
		if (getItems() != null) {
			// Only stores the item; nothing is shown until start runs.
			getItems().add(new ModuleHomeblocItem(backgoundImage, action));
		}
	}
	
	private void initializeLayout() {
		if (getItems() != null) {
			getItems().clear();
		}
		// An id of 0 skips the lookup, which leaves mMainLayout null and makes start a no-op.
		if (getLayoutToReplace() != 0) {
			// A view of another type under this id throws ClassCastException, which the
			// constructor catches.
			setLayout((RelativeLayout) getActivity().findViewById(getLayoutToReplace()));
			if (getLayout() != null) {
				getLayout().setVisibility(RelativeLayout.VISIBLE);
				// Existing children are removed so the module fully owns the container.
				getLayout().removeAllViews();
				
				// Main Layout
				mMainLayout = new LinearLayout(getActivity());
				mMainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
				mMainLayout.setOrientation(LinearLayout.VERTICAL);
				getLayout().addView(mMainLayout);
			}
			else {
				Log.w(TAG, "Layout is NULL");
			}
		}
	}
	
	public void removeAllHomebloc() {
		if (getItems() != null) {
			// Rows already built by start stay in mMainLayout; only the list and any
			// adapter-backed grid are refreshed.
			getItems().clear();
			// Notify Adapter
			if (getAdapter() != null) {
				getAdapter().notifyDataSetChanged();
			}
			// Refresh UI
			if (getGridView() != null) {
				getGridView().invalidate();
			}
		}
	}
	
	public void refreshAllHomeBloc() { 
		// Notify Adapter
		if (getAdapter() != null) {
			getAdapter().notifyDataSetChanged();
		}
		// Refresh UI
		if (getGridView() != null) {
			getGridView().invalidate();
		}
	}

	//---------------------------------//
	//-  IMPLEMENTS RecyclerListener  -//
	//---------------------------------//
	@Override
	public void onMovedToScrapHeap(View view) {
		// A recycled view without a holder gets an empty one, so later tag lookups find a
		// ViewHolder.
		ModuleHomeblocAdapter.ViewHolder holder = (ModuleHomeblocAdapter.ViewHolder) view.getTag();
	    if (holder == null) {
	      holder = new ModuleHomeblocAdapter.ViewHolder();
	      view.setTag(holder);
	    }
	    if (holder.image != null) {
	      // Clearing the image drops the bitmap reference while the view sits in the scrap heap.
	      holder.image.setImageDrawable(null);
	      holder.image.setImageBitmap(null);
	    }
	}

	//--------------------------------//
	//  IMPLEMENTS AdapterView.OnItemClickListener
	//--------------------------------//
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes this class's list directly, so the adapter must show the same list
		// in the same order, and the listener must be non-null.
		getOnModuleHomeblocListener().onModuleHomeblocItemClick(getItems().get(position));
	}
	
	//-------------------------//
	//-  GETTERS and SETTERS  -//
	//-------------------------//
	public OnModuleHomeblocListener getOnModuleHomeblocListener() {
		return onModuleHomeblocListener;
	}

	public void setOnModuleHomeblocListener(final OnModuleHomeblocListener onModuleHomeblocListener) {
		this.onModuleHomeblocListener = onModuleHomeblocListener;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(final Activity activity) {
		this.activity = activity;
	}

	public int getLayoutToReplace() {
		return layoutToReplace;
	}

	public void setLayoutToReplace(final int layoutToReplace) {
		this.layoutToReplace = layoutToReplace;
	}

	public ArrayList<ModuleHomeblocItem> getItems() {
		return items;
	}

	public void setItems(final ArrayList<ModuleHomeblocItem> items) {
		// A null list makes start, addHomeBloc and removeAllHomebloc skip their work.
		this.items = items;
	}

	public ModuleHomeblocAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(final ModuleHomeblocAdapter adapter) {
		this.adapter = adapter;
	}

	public RelativeLayout getLayout() {
		return layout;
	}

	public void setLayout(final RelativeLayout layout) {
		this.layout = layout;
	}

	public ExpandableHeightGridView getGridView() {
		return gridView;
	}

	public void setGridView(final ExpandableHeightGridView gridView) {
		this.gridView = gridView;
	}

	@Override
	public void onClick(View v) {
		// The tag is the ModuleHomeblocItem that start stored on the block view.
		getOnModuleHomeblocListener().onModuleHomeblocItemClick((ModuleHomeblocItem) v.getTag());
	}

}
