/*
 * Turns list scroll callbacks into two signals: hasScrolledToTheTop when the first item's top edge
 * sits at offset 0, and hasScrolled for any other position. Both fire on every onScroll call, not
 * once per change. The receiver is optional; without one, scrolling does nothing.
 */
package com.obterio.calvaza.application.template.listeners.impl.view;

import android.view.View;
import android.widget.AbsListView;

public class ScrollToTheTopListener implements AbsListView.OnScrollListener {

    private ScrollToTheTopOutListener mListener;

    public void setListener(ScrollToTheTopOutListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 0) {
            View v = absListView.getChildAt(0);
            // An empty list has no child at 0, so the offset is taken as 0 and counts as the top.
            int offset = (v == null) ? 0 : v.getTop();
            if (offset == 0) {
                if (mListener != null) {
                    mListener.hasScrolledToTheTop();
                }
            } else if (mListener != null) {
                mListener.hasScrolled();
            }
        } else if (mListener != null) {
            mListener.hasScrolled();
        }
    }

    //////////////////////
    ///  Inner classes ///
    //////////////////////

    public interface ScrollToTheTopOutListener {
        /**
         * Listener fired when the top of list is reached
         */
        public void hasScrolledToTheTop();

        /**
         * Listener fired when the list is scrolled
         */
        public void hasScrolled();
    }
}
