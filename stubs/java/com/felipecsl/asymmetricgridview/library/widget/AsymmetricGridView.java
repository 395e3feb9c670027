/*
 * Stand-in for the 1.x API of the asymmetricgridview library, which is not served (the served
 * 2.0.1 has another adapter API). Only the members the app calls are here.
 */
package com.felipecsl.asymmetricgridview.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows hold several items side by side (see AsymmetricGridViewAdapter). Item clicks
 * are reported with the position of the item in the adapter, not of the row.
 */
public class AsymmetricGridView extends ListView {

    private int requestedColumnCount = 2;
    private int requestedHorizontalSpacing = 0;
    private boolean allowReordering = false;
    private OnItemClickListener onItemClickListener;

    public AsymmetricGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRequestedColumnCount(int requestedColumnCount) {
        this.requestedColumnCount = Math.max(1, requestedColumnCount);
    }

    public void setRequestedHorizontalSpacing(int requestedHorizontalSpacing) {
        this.requestedHorizontalSpacing = requestedHorizontalSpacing;
    }

    /**
     * When allowed, a later item that fits the space left in a row is moved up to fill it.
     */
    public void setAllowReordering(boolean allowReordering) {
        this.allowReordering = allowReordering;
    }

    /**
     * Kept here instead of on the list, so that a click on an item gives the item position.
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    int getRequestedColumnCount() {
        return requestedColumnCount;
    }

    int getRequestedHorizontalSpacing() {
        return requestedHorizontalSpacing;
    }

    boolean isAllowReordering() {
        return allowReordering;
    }

    void fireOnItemClick(int position, View view) {
        if (onItemClickListener != null && getAdapter() != null) {
            onItemClickListener.onItemClick(this, view, position, getAdapter().getItemId(position));
        }
    }
}
