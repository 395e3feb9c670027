/*
 * Stand-in for the 1.x API of the asymmetricgridview library, which is not served (the served
 * 2.0.1 has another adapter API). Only the members the app calls are here.
 */
package com.felipecsl.asymmetricgridview.library.model;

import android.os.Parcelable;

/**
 * An item of the grid: how many columns and rows it spans.
 */
public interface AsymmetricItem extends Parcelable {

    int getColumnSpan();

    int getRowSpan();
}
