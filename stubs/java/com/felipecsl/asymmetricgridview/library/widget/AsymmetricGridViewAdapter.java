/*
 * Stand-in for the 1.x API of the asymmetricgridview library, which is not served (the served
 * 2.0.1 has another adapter API). Only the members the app calls are here.
 */
package com.felipecsl.asymmetricgridview.library.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.felipecsl.asymmetricgridview.library.model.AsymmetricItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the items out in rows of the grid's column count: each item takes as many columns as its
 * column span, in the order of the list, and an item that does not fit starts a new row. Each row
 * is an IcsLinearLayout holding the views of getActualView. getCount and getView work on rows;
 * getItem and getItemId on items.
 */
public abstract class AsymmetricGridViewAdapter extends BaseAdapter {

    protected final Context context;
    protected final List<AsymmetricItem> items = new ArrayList<AsymmetricItem>();
    private final AsymmetricGridView listView;

    /** Item positions of each row, rebuilt when the items or the column count change. */
    private final List<List<Integer>> rows = new ArrayList<List<Integer>>();
    private int rowsColumnCount = -1;

    public AsymmetricGridViewAdapter(Context context, AsymmetricGridView listView, List<? extends AsymmetricItem> items) {
        this.context = context;
        this.listView = listView;
        this.items.addAll(items);
    }

    /**
     * Builds or fills the view of one item. The parent is the grid.
     */
    public abstract View getActualView(int position, View convertView, ViewGroup parent);

    /**
     * Height of a row whose highest item spans rowSpan rows, in pixels or a LayoutParams constant.
     */
    protected abstract int getRowHeight(int rowSpan);

    public void setItems(List<? extends AsymmetricItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        rowsColumnCount = -1;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getRows().size();
    }

    @Override
    public AsymmetricItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IcsLinearLayout row;
        List<View> recycled = new ArrayList<View>();
        if (convertView instanceof IcsLinearLayout) {
            row = (IcsLinearLayout) convertView;
            for (int i = 0; i < row.getChildCount(); i++) {
                recycled.add(row.getChildAt(i));
            }
            row.removeAllViews();
        } else {
            row = new IcsLinearLayout(context);
        }

        int columns = listView.getRequestedColumnCount();
        int spacing = listView.getRequestedHorizontalSpacing();
        List<Integer> positions = getRows().get(position);
        int rowSpan = 1;
        for (Integer itemPosition : positions) {
            rowSpan = Math.max(rowSpan, items.get(itemPosition).getRowSpan());
        }
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getRowHeight(rowSpan)));
        row.setWeightSum(columns);

        for (int i = 0; i < positions.size(); i++) {
            final int itemPosition = positions.get(i);
            final View child = getActualView(itemPosition, i < recycled.size() ? recycled.get(i) : null, parent);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
                    Math.min(columns, Math.max(1, items.get(itemPosition).getColumnSpan())));
            if (i > 0) {
                lp.leftMargin = spacing;
            }
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.fireOnItemClick(itemPosition, v);
                }
            });
            row.addView(child, lp);
        }
        return row;
    }

    private List<List<Integer>> getRows() {
        int columns = listView.getRequestedColumnCount();
        if (columns == rowsColumnCount) {
            return rows;
        }
        rows.clear();
        List<Integer> left = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            left.add(i);
        }
        while (!left.isEmpty()) {
            List<Integer> row = new ArrayList<Integer>();
            int free = columns;
            for (int i = 0; i < left.size() && free > 0; ) {
                int span = Math.min(columns, Math.max(1, items.get(left.get(i)).getColumnSpan()));
                if (span <= free) {
                    row.add(left.remove(i));
                    free -= span;
                } else if (listView.isAllowReordering()) {
                    i++;
                } else {
                    break;
                }
            }
            rows.add(row);
        }
        rowsColumnCount = columns;
        return rows;
    }
}
