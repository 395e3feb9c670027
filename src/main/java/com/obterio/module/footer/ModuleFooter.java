package com.obterio.module.footer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Footer module
 *
 */
public class ModuleFooter {

	/**
	 * Activity
	 */
	private Activity activity = null;

	/**
	 * View identifier for current footer
	 */
	private int viewId = 0;

	/**
	 * Layout identifier for current footer
	 */
	private int layoutId = 0;
	
	/**
	 * Current view
	 */
	private View view = null;

	/**
	 * Filter button
	 */
	public static final String FILTER_BTN = "FilterTag";

	/**
	 * Poi search button
	 */
	public static final String TAG_SEARCH = "Poi.search";

	/**
	 * Poi list button
	 */
	public static final String TAG_LIST = "Poi.list";

	/**
	 * Poi map button
	 */
	public static final String TAG_MAP = "Poi.map";

	/**
	 * Ride book
	 */
	public static final String TAG_POI_RIDE_BOOK = "RideBook";

	/**
	 * POI previous button
	 */
	public static final String TAG_POI_NAVIGATION_PREVIOUS = "POINavigation.previous";

	/**
	 * POI next button
	 */
	public static final String TAG_POI_NAVIGATION_NEXT = "POINavigation.next";

	/**
	 * POI discover button
	 */
	public static final String TAG_POI_DISCOVER = "POINavigation.discover";

	/**
	 * Footer icons are positionned above the title
	 */
	private boolean mIsIconAboveTitle = true;

	/**
	 * Constructor for footer module
	 */
	public ModuleFooter(Activity activity, int viewId, int layoutId, boolean isIconAboveTitle) {
		// Stores the inputs only. Nothing is inflated until start() runs, so every lookup returns
		// null or does nothing before then.
		super();
		setActivity(activity);
		setViewId(viewId);
		setLayoutId(layoutId);
		mIsIconAboveTitle = isIconAboveTitle;
	}

	/**
	 * Constructor for footer module
	 */
	public ModuleFooter(Activity activity, int viewId, boolean isIconAboveTitle) {
		// Uses the module's own footer template when the caller gives no layout.
		this (activity, viewId, R.layout.module_footer_layout_template, isIconAboveTitle);
	}
	
	/**
	 * Initialize footer
	 *
	 */
	public void start()
	{
		// Expects the container to be a FrameLayout; any other view type makes this cast throw
		// ClassCastException.
		FrameLayout viewGroup = (FrameLayout) (getActivity().findViewById(getViewId()));

		/* Footer layout */
		if (viewGroup != null) {
			// Clears the container first so the new layout becomes child 0 and calling start()
			// again does not stack a second footer.
			viewGroup.removeAllViews();
			LayoutInflater.from(getActivity()).inflate(
					getLayoutId(), viewGroup, true);
			viewGroup.setVisibility(View.VISIBLE);
			// The inflated root becomes the footer view. All tag lookups search only its direct
			// children.
			setView(viewGroup.getChildAt(0));

			// Icons are set only after the view is stored, because setIcons finds buttons through
			// getView().
			setIcons(ModuleFooter.FILTER_BTN, R.drawable.module_footer_template_ic_filter, R.drawable.module_footer_template_ic_filter_on);
			setIcons(ModuleFooter.TAG_SEARCH, R.drawable.module_footer_template_ic_keyboard, R.drawable.module_footer_template_ic_keyboard_on);
			setIcons(ModuleFooter.TAG_LIST, R.drawable.module_footer_template_ic_list,R.drawable.module_footer_template_ic_list_on);
			setIcons(ModuleFooter.TAG_MAP, R.drawable.module_footer_template_ic_map, R.drawable.module_footer_template_ic_map_on);
		}
	}

	/**
	 * Set icons for a selectable button. A different icon will be displayed if active
	 *
	 * @param tag button id
	 * @param normal normal image
	 * @param active active image
	 */
	public void setIcons(String tag, int normal, int active)
	{
		// With the icon above the title the image is bounded by the icon size. Otherwise it fills
		// the button background, so it is bounded by the footer height.
		int maxSize = getActivity().getResources().getDimensionPixelSize(mIsIconAboveTitle ? R.dimen.icon_drawable_max_size : R.dimen.footer_height);
		StateListDrawable iconToRedraw = new StateListDrawable();
		// A StateListDrawable uses the first state that matches. The pressed and activated entries
		// must come before the wildcard, or the normal icon would always be drawn.
		iconToRedraw.addState(new int[] {android.R.attr.state_pressed},  resizeDrawableForMaxSize(active, maxSize));
		iconToRedraw.addState(new int[] {android.R.attr.state_activated},  resizeDrawableForMaxSize(active, maxSize));
		// The wildcard entry matches any state, so it must stay last.
		iconToRedraw.addState(StateSet.WILD_CARD,  resizeDrawableForMaxSize(normal, maxSize));
		setViewDrawableTop(tag, iconToRedraw);
	}

	/**
	 * Resize a bitmap
	 * @param bitmapId the bitmap resource id
	 * @param max max size
	 * @return the new drawable
	 */
	private Drawable resizeDrawableForMaxSize(int bitmapId, int max)
	{
		// The resource must be a bitmap image; any other drawable type makes this cast throw
		// ClassCastException.
		BitmapDrawable bd = (BitmapDrawable) getActivity().getResources().getDrawable(bitmapId);
		int w,h;
		// Integer math keeps the aspect ratio and sets the longer side to max. With max 48: a
		// 100x50 (w x h) bitmap gives 50*48/100 = 24, which is not above 48, so w = 48 and h = 24.
		// A 50x100 bitmap gives 96, which is above 48, so h = 48 and w = 24. Division truncates
		// toward zero.
		if(bd.getBitmap().getHeight() * max / bd.getBitmap().getWidth() > max)
		{
			h = max;
			w = bd.getBitmap().getWidth() * max / bd.getBitmap().getHeight();
		}
		else
		{
			w = max;
			h= bd.getBitmap().getHeight() * max / bd.getBitmap().getWidth();
		}

		// The scaled bitmap is built anew each call, which is three times per setIcons call.
		return new BitmapDrawable(getActivity().getResources(), Bitmap.createScaledBitmap(bd.getBitmap(), w, h, true));
	}

	/**
	 * Shows footer
	 */
	public void show()
	{
		if (getView() != null) {getView().setVisibility(View.VISIBLE);}
	}

	/**
	 * Hides footer
	 */
	public void hide()
	{
		if (getView() != null) {getView().setVisibility(View.GONE);}
	}

	/**
	 * Set visibility for a specific menu item based on its identifier
	 * @param id menu item identifier
	 */
	public void setViewVisibility(String id, int visibility)
	{
		View view = getViewByTag(id);
		if (view != null) { view.setVisibility(visibility); }
	}
	
	/**
	 * Set text color for buttons in footer menu
	 * @param color integer
	 */
	public void setTitleColor(String id, Integer color)
	{
		if(color != null)
		{
			View v = getViewByTag(id);
			// A null color leaves the text color unchanged. Views that are not Buttons are
			// ignored.
			if(v != null && v instanceof Button) { ((Button)v).setTextColor(color); }
		}
	}
	
	/**
	 * Set title for a specific menu item based on its identifier
	 * @param id menu item identifier
	 */
	public void setViewTitle(String id, String string)
	{
		View v = getViewByTag(id);
		if(v != null && v instanceof Button) { ((Button)v).setText(string); }
	}

	/**
	 * Sets click handler for a specific menu item based on its identifier
	 * @param id menu item identifier
	 */
	public void setViewClickHandler(String id, final Runnable runnable)
	{
		View v = getViewByTag(id);
		if(v != null && v instanceof Button) 
		{ 
			((Button)v).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The runnable is not checked for null, so a null runnable throws when the button
				// is clicked.
				runnable.run();
			}});
		}
	}
	
	/**
	 * Set a new alignment to the view
	 *
	 * @param id menu item identifier
     */
	public void setViewAlignment(String id, int verb)
	{
		View v = getViewByTag(id);
		if(v != null)
		{
			// Footer children must use RelativeLayout parameters. The params object is changed in
			// place and never passed back through setLayoutParams.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
			params.addRule(verb);
		}
	}

	/**
	 * Set a new alignment to the view
	 *
	 * @param id menu item identifier
	 * @param viewId the base view id
	 */
	public void setViewAlignment(String id, int verb, int viewId)
	{
		View v = getViewByTag(id);
		if(v != null)
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
			// Adds a rule such as a position relative to the sibling whose id is viewId.
			params.addRule(verb, viewId);
		}
	}

	/**
	 * Set a new drawable top to the view (TextView)
	 * 
	 * @param id menu item identifier
	 * @param drawable drawable
	 */
	public void setViewDrawableTop(String id, StateListDrawable drawable)
	{
		View v = getViewByTag(id);
		if(v != null && v instanceof Button)
		{
			if (drawable != null)
			{
				// With the icon above the title the drawable sits on top of the text. Otherwise it
				// replaces the whole button background.
				if (mIsIconAboveTitle) {
					((Button)v).setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				}
                else {
					// setBackground exists only from API 16 (JELLY_BEAN). Older versions need the
					// earlier setBackgroundDrawable.
					if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
						v.setBackgroundDrawable(drawable);
					} else {
						v.setBackground(drawable);
					}
				}
				// Setting an icon also reveals a button that the layout hid.
				v.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Set a new drawable bottom to the view (TextView)
	 * 
	 * @param id menu item identifier
	 * @param drawable drawable
	 */
	public void setViewDrawableBottom(String id, StateListDrawable drawable)
	{
		View v = getViewByTag(id);
		if(v instanceof Button && drawable != null)
		{
			((Button) v).setCompoundDrawablesWithIntrinsicBounds(null, null, null,drawable);
			v.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Set a new menu item to be active
	 * 
	 * @param id menu item identifier
	 */
	public void setActiveView(String id) 
	{
		// Set all views inactive
		for (int i = 0; getView() != null && i < ((ViewGroup) getView()).getChildCount(); i++)
		{
			((ViewGroup) getView()).getChildAt(i).setActivated(false);
		}
		
		// Activate current item
		if(id != null 
			&& getViewByTag(id) != null) 
				{ getViewByTag(id).setActivated(true); }
	}

	/**
	 * Look for a view by a tag
	 * 
	 * @param tag menu item identifier
	 * @return view
	 */
	public View getViewByTag(String tag)
	{
		// Only the footer root's direct children are searched, and the first child whose tag
		// equals the argument wins. A null tag never matches.
		if (getView() != null)
		{
			for (int i = 0; i < ((ViewGroup) getView()).getChildCount(); i++)
			{
				View v = ((ViewGroup) getView()).getChildAt(i);
				if (	v != null
					 && v.getTag() != null
					 && v.getTag().equals(tag) )
				{
					return v;
				}
			}
		}
		return null;
	}
	
	/**
	 * Look for a button by a tag
	 * 
	 * @param tag menu item identifier
	 * @return view
	 */
	public Button getButtonByTag(String tag)
	{
		View v = this.getViewByTag(tag);
		return ((v != null && v instanceof Button) ? (Button) v : null);
	}

	/**
	 * Returns the title of a button found by its tag
	 * 
	 * @param tag menu item identifier
	 * @return title
	 */
	public String getViewTitleByTag(String tag)
	{
		View v = this.getViewByTag(tag);
		return ((v != null && v instanceof Button) ? ((Button)v).getText().toString() : null);
	}

	/**
	 * @return the activity
	 */
	public Activity getActivity() {
		return activity;
	}

	/**
	 * @param activity the activity to set
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @return the viewId
	 */
	public int getViewId() {
		return viewId;
	}

	/**
	 * @param viewId the viewId to set
	 */
	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	/**
	 * @return the layoutId
	 */
	public int getLayoutId() {
		return layoutId;
	}

	/**
	 * @param layoutId the layoutId to set
	 */
	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	/**
	 * @return the view
	 */
	public View getView() {
		return view;
	}

	/**
	 * @param view the view to set
	 */
	public void setView(View view) {
		this.view = view;
	}
	
}
