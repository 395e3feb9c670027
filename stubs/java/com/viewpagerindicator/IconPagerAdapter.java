/*
 * Stand-in for ViewPagerIndicator's IconPagerAdapter: the served library (an apklib whose sources
 * the build unpacks) lacks getIconPath(int), which the app's ImageCarouselAdapter implements. The
 * build leaves the library's own copy of this interface out.
 */
package com.viewpagerindicator;

public interface IconPagerAdapter {
    /** Icon resource of the page at index; 0 when the icon comes from getIconPath. */
    int getIconResId(int index);

    /** Path of the icon file of the page at index. */
    String getIconPath(int index);

    // From PagerAdapter
    int getCount();
}
