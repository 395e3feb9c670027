/*
 * Callback contract for reporting a newly selected page position.
 */
package com.obterio.module.mediaplayer.pager;

public interface MediaPagerListener {

    void onPageSelected(int position);
}
