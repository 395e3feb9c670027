/*
 * Shows home items in a two-column asymmetric grid. The constructor looks up the grid and, if it
 * exists, creates the adapter, sets columns, spacing and background, and registers a layout
 * listener that refreshes the adapter once after the first layout pass. init wraps each HomeItem
 * for the adapter and attaches it, together with a click listener that forwards the tapped item's
 * action to the activity. If the layout has no grid, init and recycle do nothing.
 */
package com.obterio.calvaza.application.template.activities.home.managers;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.home.HomeActivity;
import com.obterio.calvaza.application.template.adapter.HomeGridAdapter;
import com.obterio.calvaza.application.template.tools.resources.ResTools;

import java.util.ArrayList;
import java.util.List;

public class DefaultHomeManager implements HomeManager
{
    private final HomeActivity mActivity;
    private AsymmetricGridView mListView;
    private HomeGridAdapter mAdapter;
    /**
     * Positions whose item or action is null are ignored, so tiles without an action do nothing
     * when tapped.
     */
    private final AdapterView.OnItemClickListener mOnItemClickListener =
        new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(
                    final AdapterView<?> adapterView,
                    final View view,
                    final int position,
                    final long id)
            {
                final HomeGridAdapter.Item item = mAdapter.getItem(position);
                if (item != null && item.getAction() != null)
                {
                    mActivity.startAction(item.getAction());
                }
            }
        };
    
    
    public DefaultHomeManager(HomeActivity activity)
    {
        mActivity = activity;
    
        mListView = (AsymmetricGridView)activity.findViewById(R.id.home_listView);
    
        // mAdapter is created only here, so it stays null whenever the grid is missing; recycle
        // checks it for that reason.
        if (mListView != null)
        {
            mAdapter = new HomeGridAdapter(activity, mListView);
            mListView.setRequestedColumnCount(2);
            mListView.setAllowReordering(true);
            mListView.setRequestedHorizontalSpacing(0);
    
            mListView.setBackgroundColor(ResTools.getColor("ihmdata_accueil_contentmid_backgroundcolor", 0, activity));
    
            mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    mAdapter.notifyDataSetChanged();
                    // removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN), so older
                    // devices use the deprecated removeGlobalOnLayoutListener. Removing the
                    // listener makes the refresh run once.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    {
                        mListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    else
                    {
                        mListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }
    
    
    
    @Override
    public void init(List<HomeItem> items)
    {
        if (mListView != null)
        {
            // Items are set before the adapter is attached, so the grid's first fill already sees
            // them.
            mAdapter.setItems(convertList(items));
            mListView.setOnItemClickListener(mOnItemClickListener);
            mListView.setAdapter(mAdapter);
        }
    }
    
    @Override
    public void recycle()
    {
        if (mAdapter != null)
        {
            mAdapter.recycle();
        }
    }
    
    private List<HomeGridAdapter.Item> convertList(List<HomeItem> items)
    {
        List<HomeGridAdapter.Item> result = new ArrayList<>();
        for (HomeItem item : items)
        {
            // Order is kept; an empty list gives an empty grid.
            result.add(new HomeGridAdapter.Item(item));
        }
        return result;
    }
}
