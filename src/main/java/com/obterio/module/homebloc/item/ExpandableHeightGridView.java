package com.obterio.module.homebloc.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that takes the full height of its rows instead of scrolling, so it can sit inside a
 * ScrollView.
 */
public class ExpandableHeightGridView extends GridView {

	public ExpandableHeightGridView(final Context context) {
		super(context);
	}

	public ExpandableHeightGridView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableHeightGridView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// The largest size an AT_MOST spec can carry makes the grid measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
