/*
 * Shows the image help carousel. Each item named in the "ihmdata_aide_imghelp_item" string array
 * supplies a drawable, a title and a description, found by building resource names from the item.
 * Images come from retrieveHelpImages and the texts from a second pass over the same sorted array,
 * so the three lists line up by index. onPageSelected uses the page index to show the matching
 * texts and to set the previous and next indicators. The previous and next buttons move the pager
 * one step from mCurrentPage.
 */
package com.obterio.calvaza.application.template.activities.misc.help;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.obterio.module.datastorage.ModuleDataStorage;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.module.imagecarousel.ModuleImageCarousel;
import com.obterio.calvaza.application.template.tools.resources.ResTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

public class HelpActivity<T> extends AbstractHelpActivity implements View.OnClickListener, ViewPager.OnPageChangeListener
{
	private ModuleImageCarousel carousel = null;
	/**
	 * Holds the boxed Integer drawable ids produced by retrieveHelpImages.
	 */
	private ArrayList<Object> imagesArray = new ArrayList<Object>();
	private ArrayList<String> titlesArray;
	private ArrayList<String> descriptionArray;
	private TextView mItemTitle;
	private TextView mItemDescription;

	/**
	 * Index of the page last shown by onPageSelected; the previous and next callbacks step it by
	 * one.
	 */
	private int mCurrentPage;
	private View mNextIndicator;
	private View mPreviousIndicator;

	//=============================================================================================================================================================================
	// LIFE CYCLE
	//=============================================================================================================================================================================

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// add preferences associated to this module
		ModuleDataStorage.getInstance(this).init("pref_name_data").addPreference("PREF_NAME_DATA_TUTORIEL_SEEN", true);

		navigation.start(R.layout.activity_help);

		// Images and texts walk the same array sorted the same way. Index i matches across the
		// lists because images and texts both skip items without a "_src" drawable.
		imagesArray.addAll(retrieveHelpImages(this));

		// Creating titles and description lists
		this.titlesArray = new ArrayList<String>();
		this.descriptionArray = new ArrayList<String>();
		// sort images names
		int helpItemArrayResource = getResources().getIdentifier("ihmdata_aide_imghelp_item", "array", getPackageName());
		if (helpItemArrayResource != 0) {
			String[] helpImagesName = getResources().getStringArray(helpItemArrayResource);
			// Sorting is lexicographic, so items "2" and "10" come out as "10", "2".
			// Collections.sort in retrieveHelpImages gives the same order, which keeps the titles
			// aligned with the images.
			Arrays.sort(helpImagesName);

			Iterator<String> iterator = Arrays.asList(helpImagesName).iterator();
			while (iterator.hasNext())
			{
				// For item "1" the names become "ihmdata_aide_imghelp_item_1_src",
				// "ihmdata_aide_imghelp_item_1_title" and
				// "ihmdata_aide_imghelp_item_1_description".
				String helpName = "ihmdata_aide_imghelp_item_" + iterator.next() + "_";
				if (getResources().getIdentifier(helpName + "src", "drawable", getPackageName()) == 0) {
					continue;
				}
				this.titlesArray.add(ResTools.getString(helpName + "title", this));
				this.descriptionArray.add(ResTools.getString(helpName + "description", this));
			}
		}

		// create image carousel based on parameters and imagesArray
		carousel = new ModuleImageCarousel(this, this.imagesArray, ModuleImageCarousel.IndicatorType.CIRCLE);

		carousel.start();
		
		// These views must be found before the onPageSelected call below, which writes into them.
		mItemTitle = (TextView)findViewById(R.id.item_title);
		mItemDescription = (TextView)findViewById(R.id.item_description);
		mNextIndicator = findViewById(R.id.next_indicator);
		mPreviousIndicator = findViewById(R.id.previous_indicator);


		// Shows the first item's texts and indicators. This needs at least one help item, since it
		// reads index 0 of the title list.
		onPageSelected(0);
	}

	/**
	 * Returns the drawable ids of the help items that have a "_src" drawable, boxed as Integers
	 * and in sorted item order. The list is empty when the string array resource is absent.
	 */
	public static ArrayList<Object> retrieveHelpImages(Context context)
	{
		ArrayList<Object> result = new ArrayList<Object>();

		int helpImagesRef = context.getResources().getIdentifier("ihmdata_aide_imghelp_item", "array", context.getPackageName());
		if (helpImagesRef != 0) {
			ArrayList<String> helpImagesName = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(helpImagesRef)));
			Collections.sort(helpImagesName);

			Iterator<String> iterator = helpImagesName.iterator();
			while (iterator.hasNext())
			{
				String helpItemType = "ihmdata_aide_imghelp_item_" + iterator.next() + "_";

				// get help image resource name and add it to the ArrayList
				int itemHelpImage = context.getResources().getIdentifier(helpItemType+"src", "drawable", context.getPackageName());
				if (itemHelpImage != 0) {
					result.add(itemHelpImage);
				}
			}
		}

		return result;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Passes the simple class name, "HelpActivity", to the navigation as the active left view.
		navigation.setLeftActiveView(this.getClass().getSimpleName());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Adds no items to the options menu.
		return true;
	}

	//===============================================================================================================
	// CALLBACKS
	//===============================================================================================================

    public void onPreviousClick(View v) {
        // Pre-decrements so that mCurrentPage already holds the target index when the pager moves;
        // from page 2 this goes to page 1.
        carousel.getPager().setCurrentItem(--mCurrentPage);
    }

    public void onNextClick(View v) {
        // Pre-increments in the same way; from page 1 this goes to page 2.
        carousel.getPager().setCurrentItem(++mCurrentPage);
    }

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Stored first because the text lookups below and the previous and next callbacks use it.
		mCurrentPage = position;

		mItemTitle.setText(this.titlesArray.get(mCurrentPage));
		mItemDescription.setText(this.descriptionArray.get(mCurrentPage));

		// The "show_help_navigation" bool resource, false by default, decides whether the
		// indicators appear at all. When it is off, both are removed from the layout with GONE
		// rather than just hidden.
		if (ResTools.getBool("show_help_navigation", false, this)) {
			// With 4 images, position 0 shows only next, position 3 shows only previous, and
			// positions 1 and 2 show both.
			if (position == 0) {
				mPreviousIndicator.setVisibility(View.INVISIBLE);
				mNextIndicator.setVisibility(View.VISIBLE);
			} else if (position == imagesArray.size()-1) {
				mPreviousIndicator.setVisibility(View.VISIBLE);
				mNextIndicator.setVisibility(View.INVISIBLE);
			} else {
				mPreviousIndicator.setVisibility(View.VISIBLE);
				mNextIndicator.setVisibility(View.VISIBLE);
			}
		} else {
			mPreviousIndicator.setVisibility(View.GONE);
			mNextIndicator.setVisibility(View.GONE);
		}
	}
}
