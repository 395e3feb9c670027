/*
 * Shows a tour's stops as a list below a fixed header view. The stops come from WZData for the
 * given stop id. Taps and long-presses are turned into Stop objects and passed to an optional
 * DiscoverBelowDetailViewListener. Scroll events from ScrollToTheTopListener are forwarded as a
 * show or hide signal for the overlay discover button: shown at the top, hidden once scrolled.
 */
package com.obterio.calvaza.application.template.views;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obterio.module.databinding.results.Stop;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.listeners.impl.view.ScrollToTheTopListener;
import com.obterio.calvaza.application.template.module.poilist.adapter.PoiListAdapter;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

import java.util.ArrayList;

public class DiscoverBelowDetailView extends ListView implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ScrollToTheTopListener.ScrollToTheTopOutListener {

    private final ArrayList<Stop> mPoiList;
    private final PoiListAdapter mAdapter;
    private final ScrollToTheTopListener mScrollListener;
    private DiscoverBelowDetailViewListener mListener;
    private View mHeaderView;

    public DiscoverBelowDetailView(Activity activity, String stopId, View headerView) {
        super(activity);

        setDivider(null);

        // Added with isSelectable false, so the header does not take part in item clicks, but it
        // still shifts adapter positions.
        addHeaderView(headerView,  null, false);

        mPoiList = WZData.with(activity).getStops(stopId);
        mAdapter = new PoiListAdapter(activity, mPoiList, R.layout.module_poilist_item);
        setAdapter(mAdapter);

        setOnItemClickListener(this);

        setOnItemLongClickListener(this);

        mScrollListener = new ScrollToTheTopListener();
        mScrollListener.setListener(this);
        setOnScrollListener(mScrollListener);
    }

    public void setListener(DiscoverBelowDetailViewListener listener) {
        mListener = listener;
    }

    public void scrollToFirstItem () {
        // Targets the first stop row, just past the header, so the header scrolls out of view.
        smoothScrollToPositionFromTop(getHeaderViewsCount(), 0);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if(mListener != null) {
            // List positions include the header rows. With one header, position 3 is stop index 2,
            // and a position inside the header gives a negative index and is ignored.
            int index = position - getHeaderViewsCount();
            if(index >= 0 && index < mPoiList.size()) {
                mListener.onPoiListItemClick(mPoiList.get(index));
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Stays false when there is no listener or no stop at the position, so the long-press is
        // not consumed.
        boolean result = false;
        if(mListener != null) {
            int index = position - getHeaderViewsCount();
            if(index >= 0 && index < mPoiList.size()) {
                result = mListener.onPoiListItemLongClick(mPoiList.get(index));
            }
        }
        return result;
    }

    @Override
    public void hasScrolledToTheTop() {
        if(mListener != null)
            mListener.changeOverlayDiscoverButtonVisibility(true);
    }

    @Override
    public void hasScrolled() {
        if(mListener != null)
            mListener.changeOverlayDiscoverButtonVisibility(false);
    }

    public interface DiscoverBelowDetailViewListener {
        public boolean onPoiListItemLongClick(Stop stop);
        public void onPoiListItemClick(Stop stop);
        public void changeOverlayDiscoverButtonVisibility(boolean visible);
    }
}
