/*
 * Stand-in for the 1.x API of the asymmetricgridview library, which is not served (the served
 * 2.0.1 has another adapter API). Only the members the app calls are here.
 */
package com.felipecsl.asymmetricgridview.library.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * One horizontal row of the grid. A divider drawable set on it is shown between the items.
 */
public class IcsLinearLayout extends LinearLayout {

    public IcsLinearLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
    }
}
