/*
 * Shows a swipeable image carousel in the activity's ViewPager (R.id.pager) and can add a page
 * indicator whose widget class is picked by IndicatorType. start builds a fresh
 * ImageCarouselAdapter from the image list and the optional thumbnail list, copies the crop and
 * padding settings into it, binds it to the pager and, for more than one image, binds the
 * indicator at R.id.indicator. Call mustCrop and setVerticalPadding before start, since start
 * reads them only when it builds the adapter. stop clears both lists, refreshes the adapter and
 * hides the pager and indicator. Whenever an indicator is bound, the activity is cast to
 * OnPageChangeListener, so it must implement that interface.
 */
package com.obterio.calvaza.application.template.module.imagecarousel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;

import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.module.imagecarousel.adapter.ImageCarouselAdapter;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.LinePageIndicator;
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.TitlePageIndicator;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;

public class ModuleImageCarousel {
	private Activity activity = null;
	/**
	 * Held by reference and handed to the adapter unchanged, so the caller, this class and the
	 * adapter all share one list; stop clears it for all three.
	 */
	private ArrayList<Object> imagesId = null;
	private ArrayList<Object> thumbnailIds = null;
	private ImageCarouselAdapter adapter = null;
	private ViewPager pager = null;
	private IndicatorType indicatorType = IndicatorType.NONE;
	/**
	 * Kept only until start copies it into the new adapter; changing it afterwards does not reach
	 * an adapter that already exists.
	 */
	private boolean mMustCrop;
	private int mVerticalPadding;

	/**
	 * A null thumbnailIds makes start use the adapter constructor without thumbnails, and the
	 * adapter's getIconPath then returns null.
	 */
	public ModuleImageCarousel(Activity activity, ArrayList<Object> imagesId, IndicatorType indicatorType,ArrayList<Object> thumbnailIds) {
		super();

		this.setActivity(activity);
		this.setImagesId(imagesId);
		this.setIndicatorType(indicatorType);
		this.setThumbnailIds(thumbnailIds);
	}
	
	public void mustCrop(boolean value) {
		mMustCrop = value;
	}
	
	public void setVerticalPadding(int pixels) {
		mVerticalPadding = pixels;
	}
	
	/**
	 * Same as the four-argument constructor with IndicatorType.NONE and no thumbnails.
	 */
	public ModuleImageCarousel(Activity activity, ArrayList<Object> imagesId) {
		this(activity, imagesId, IndicatorType.NONE);
	}

	public ModuleImageCarousel(Activity activity, ArrayList<Object> imagesId, IndicatorType indicatorType) {
		this(activity, imagesId, indicatorType, null);
	}

	/**
	 * Shows the first page with no full-screen icon.
	 */
	public void start() {
		this.start(0);
	}

	public void start(int position) {
		this.start(position, false);
	}

	/**
	 * Each call builds a new adapter and replaces any previous one; position is the page the pager
	 * shows first.
	 */
	public void start(int position, boolean showFullScreenIcon) {
		
		if (this.getThumbnailIds() != null)
			this.setAdapter(new ImageCarouselAdapter(this.getActivity(), this.getImagesId(), this.getThumbnailIds()));
		else
			this.setAdapter(new ImageCarouselAdapter(this.getActivity(), this.getImagesId()));

		// Set before the pager gets the adapter, so the first pages it instantiates already use
		// these values.
		this.getAdapter().mustCrop(mMustCrop);
		this.getAdapter().setVerticalPadding(mVerticalPadding);
		
		// The pager is looked up in the activity's current layout; if it is absent, the adapter is
		// still built but nothing is shown.
		this.setPager((ViewPager) this.getActivity().findViewById(R.id.pager));

		if (this.getPager() != null) {

			this.getPager().setVisibility(View.VISIBLE);

			if (this.getAdapter() != null) {
				// Set before setAdapter so the image-load callbacks of the first pages read the
				// right flag.
				this.getAdapter().setShowFullScreenIcon(showFullScreenIcon);
				this.getPager().setAdapter(this.getAdapter());

				// No indicator for zero or one image: with a single image attachIndicator is
				// skipped, so even for NONE the indicator view keeps its layout visibility.
				if (this.getImagesId() != null && this.getImagesId().size() > 1)
					this.attachIndicator();
			}

			this.getPager().setCurrentItem(position);
			this.getPager().setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Clearing the lists empties the caller's own lists too, and notifyDataSetChanged then makes
	 * the adapter report a count of 0.
	 */
	public void stop() {
		if (this.getThumbnailIds() != null)
			this.getThumbnailIds().clear();

		if (this.getImagesId() != null)
			this.getImagesId().clear();

		if (this.getAdapter() != null)
			this.getAdapter().notifyDataSetChanged();
		

		if (this.getPager() != null) {
			this.getPager().removeAllViews();
			this.getPager().setVisibility(View.GONE);
			
			// Runs only when start found a pager; otherwise the indicator view is left untouched.
			this.detachIndicator();
		}
		
	}

	/**
	 * Every case looks up the same R.id.indicator view and casts it to the class matching the
	 * indicator type, so the layout's indicator must be of that class or the cast throws. Each
	 * binds to the pager at page 0 and sends page changes to the activity.
	 */
	@SuppressLint("CutPasteId")
	private void attachIndicator() {

		switch (this.getIndicatorType()) {
		case CIRCLE: {
			CirclePageIndicator circlePageIndicator = (CirclePageIndicator) this.getActivity().findViewById(R.id.indicator);
			circlePageIndicator.setVisibility(View.VISIBLE);
			circlePageIndicator.setViewPager(this.getPager(), 0);
			circlePageIndicator.setOnPageChangeListener((OnPageChangeListener) this.getActivity());

			break;
		}
		case ICON: {
			IconPageIndicator iconPageIndicator = (IconPageIndicator) this.getActivity().findViewById(R.id.indicator);
			iconPageIndicator.setVisibility(View.VISIBLE);
			iconPageIndicator.setViewPager(this.getPager(), 0);
			iconPageIndicator.setOnPageChangeListener((OnPageChangeListener) this.getActivity());

			break;
		}
		case LINE: {
			LinePageIndicator linePageIndicator = (LinePageIndicator) this.getActivity().findViewById(R.id.indicator);
			linePageIndicator.setVisibility(View.VISIBLE);
			linePageIndicator.setViewPager(this.getPager(), 0);
			linePageIndicator.setOnPageChangeListener((OnPageChangeListener) this.getActivity());

			break;
		}
		case TAB: {
			TabPageIndicator tabPageIndicator = (TabPageIndicator) this.getActivity().findViewById(R.id.indicator);
			tabPageIndicator.setVisibility(View.VISIBLE);
			tabPageIndicator.setViewPager(this.getPager(), 0);
			tabPageIndicator.setOnPageChangeListener((OnPageChangeListener) this.getActivity());
			break;
		}
		case TITLE:{
			TitlePageIndicator titlePageIndicator = (TitlePageIndicator) this.getActivity().findViewById(R.id.indicator);
			titlePageIndicator.setVisibility(View.VISIBLE);
			titlePageIndicator.setViewPager(this.getPager(), 0);
			titlePageIndicator.setOnPageChangeListener((OnPageChangeListener) this.getActivity());
			
			break;
		}
		case UNDERLINE:{
	   		UnderlinePageIndicator underlinePageIndicator = (UnderlinePageIndicator) this.getActivity().findViewById(R.id.indicator);
	   		underlinePageIndicator.setVisibility(View.VISIBLE);
	   		underlinePageIndicator.setViewPager(this.getPager(), 0);
	   		underlinePageIndicator.setOnPageChangeListener((OnPageChangeListener) this.getActivity());
	
	   		break;
		}
		// NONE still binds the view as a CirclePageIndicator, hidden, so page-change events still
		// reach the activity.
		case NONE:{
			CirclePageIndicator circlePageIndicator = (CirclePageIndicator) this.getActivity().findViewById(R.id.indicator);
			circlePageIndicator.setVisibility(View.GONE);
			circlePageIndicator.setViewPager(this.getPager(), 0);
			circlePageIndicator.setOnPageChangeListener((OnPageChangeListener) this.getActivity());

			break;
			
		}
		default:
			break;
		}
	}

	/**
	 * Only hides the indicator and leaves its pager binding in place; NONE has no case because
	 * attachIndicator already hid it.
	 */
	@SuppressLint("CutPasteId")
	private void detachIndicator() {

		switch (this.getIndicatorType()) {
			
			case CIRCLE: {
				CirclePageIndicator circlePageIndicator = (CirclePageIndicator) this.getActivity().findViewById(R.id.indicator);
				circlePageIndicator.setVisibility(View.GONE);
	
				break;
			}
			case ICON: {
				IconPageIndicator iconPageIndicator = (IconPageIndicator) this.getActivity().findViewById(R.id.indicator);
				iconPageIndicator.setVisibility(View.GONE);
	
				break;
			}
			case LINE: {
				LinePageIndicator linePageIndicator = (LinePageIndicator) this.getActivity().findViewById(R.id.indicator);
				linePageIndicator.setVisibility(View.GONE);
	
				break;
			}
			case TAB: {
				TabPageIndicator tabPageIndicator = (TabPageIndicator) this.getActivity().findViewById(R.id.indicator);
				tabPageIndicator.setVisibility(View.GONE);
				break;
			}
			case TITLE:{
				TitlePageIndicator titlePageIndicator = (TitlePageIndicator) this.getActivity().findViewById(R.id.indicator);
				titlePageIndicator.setVisibility(View.GONE);
				
				break;
			}
			case UNDERLINE:{
		   		UnderlinePageIndicator underlinePageIndicator = (UnderlinePageIndicator) this.getActivity().findViewById(R.id.indicator);
		   		underlinePageIndicator.setVisibility(View.GONE);
		
		   		break;
			}
			default:
				break;
		}
	}

	public Activity getActivity() {
		return this.activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public ArrayList<Object> getThumbnailIds() {
		return this.thumbnailIds;
	}

	public void setThumbnailIds(ArrayList<Object> thumbnailIds) {
		this.thumbnailIds = thumbnailIds;
	}

	public ArrayList<Object> getImagesId() {
		return this.imagesId;
	}

	public void setImagesId(ArrayList<Object> imagesId) {
		this.imagesId = imagesId;
	}

	public ImageCarouselAdapter getAdapter() {
		return this.adapter;
	}

	public void setAdapter(ImageCarouselAdapter adapter) {
		this.adapter = adapter;
	}

	public ViewPager getPager() {
		return this.pager;
	}

	public void setPager(ViewPager pager) {
		this.pager = pager;
	}

	public ModuleImageCarousel.IndicatorType getIndicatorType() {
		return this.indicatorType;
	}

	public void setIndicatorType(ModuleImageCarousel.IndicatorType indicatorType) {
		this.indicatorType = indicatorType;
	}

	/**
	 * Chooses which viewpagerindicator widget class attachIndicator and detachIndicator cast
	 * R.id.indicator to.
	 */
	public enum IndicatorType {
		NONE, CIRCLE, ICON, LINE, TAB, TITLE, UNDERLINE
	}

}
