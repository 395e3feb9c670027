/*
 * Shows a stop's details after a successful image match. It swaps the main frame's content for the
 * shared details layout, fills the title, tour subtitle and description in the current language,
 * and drives the inherited image carousel with previous/next buttons instead of an indicator.
 * onCreate looks up the stop's child stops and keeps the first one. When that child exists, a
 * "more about" row opens this same activity for it; otherwise the row and its separator are
 * hidden. The class answers true to mustSetStopStatusToVisited.
 */
package com.obterio.calvaza.application.template.activities.poi.imageMatch;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterio.module.databinding.results.Stop;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.module.imagecarousel.ModuleImageCarousel;
import com.obterio.calvaza.application.template.tools.i18n.I18N;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class ImageMatchPOISuccessDetailsActivity<T> extends AbstractPOIImageMatchActivity<T> {
    private static final String TAG = ImageMatchPOISuccessDetailsActivity.class.getCanonicalName();

    /**
     * First child stop of the current stop, or null when it has none. It decides whether the
     * "more" row is shown and is the target of onMoreClick.
     */
    private Stop mFirstInPOI;
    private View mPagerPreviousButton;
    private View mPagerNextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // stop is dereferenced here, so it must already be set once super.onCreate returns.
        ArrayList<Stop> poiList = WZData.with(this).getStops(stop.getId());
        if (poiList != null && !poiList.isEmpty()) {
            mFirstInPOI = poiList.get(0);
        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_image_match_poi_success_details;
    }

    /**
     * No page indicator is used; the previous/next buttons reflect the position instead.
     */
    @Override
    protected ModuleImageCarousel.IndicatorType getCarouselIndicator() {
        return ModuleImageCarousel.IndicatorType.NONE;
    }

    @Override
    protected void initializeView() {
        FrameLayout mainView = (FrameLayout) findViewById(R.id.poi_detail_mainview); // main layout
        View detailsView = LayoutInflater.from(this).inflate(R.layout.inc_poi_details, null, false);
        // Clearing the frame first leaves the details layout as its only child, and the lookups
        // below search inside mainView.
        mainView.removeAllViews();
        mainView.addView(detailsView);

        mPagerDescriptionTextView = (TextView) mainView.findViewById(R.id.poi_detail_pager_description);
        TextView title = (TextView) mainView.findViewById(R.id.poi_detail_title);
        TextView subTitle = (TextView) mainView.findViewById(R.id.poi_detail_subtitle);
        TextView description = (TextView) mainView.findViewById(R.id.poi_detail_description);

        // The buttons are found before the pager is set up, so they exist whenever onPageSelected
        // changes their visibility.
        initViewPagerButtons();

        initializeViewpager();
        initializeMediaPlayer();

        mPagerDescriptionTextView.setGravity(Gravity.CENTER);
        // When this flag is set, the subtitle (the tour title) is moved to index 0 of its parent,
        // above the other children, and its bottom margin is cleared. The parent must be a
        // LinearLayout with LinearLayout params for the casts to hold.
        if (ResTools.getBool("display_ride_name_above_poi_title", false, this)) {
            LinearLayout parentView = (LinearLayout) subTitle.getParent();
            parentView.removeView(subTitle);

            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) subTitle.getLayoutParams();
            linearLayoutParams.bottomMargin = 0;

            parentView.addView(subTitle, 0);
        }
        // The title is set and colored only when a localized title object and its text both exist
        // for the current language.
        if (title != null && stop.getTitle(I18N.getCurrentLanguage(this)) != null
                && stop.getTitle(I18N.getCurrentLanguage(this)).getText() != null) {
            title.setText(stop.getTitle(I18N.getCurrentLanguage(this)).getText());
            int colorId = getResources().getIdentifier("ihmdata_imagematch_text_color", "color", getPackageName());
            if (colorId != 0) {
                title.setTextColor(Color.parseColor(getString(colorId)));
            }
        }
        // The subtitle shows the current tour's title, not the stop's, in the current language.
        if (subTitle != null && WZData.with(this).getCurrentTour().getTourMetadata().getTitle(I18N.getCurrentLanguage(this)).getText() != null) {
            subTitle.setText(WZData.with(this).getCurrentTour().getTourMetadata().getTitle(I18N.getCurrentLanguage(this)).getText());
            int colorId = getResources().getIdentifier("ihmdata_imagematch_text_color", "color", getPackageName());
            if (colorId != 0) {
                subTitle.setTextColor(Color.parseColor(getString(colorId)));
            }
        }
        if (description != null && stop.getDescription(I18N.getCurrentLanguage(this)).getText() != null) {
            description.setText(stop.getDescription(I18N.getCurrentLanguage(this)).getText());
            int colorId = getResources().getIdentifier("ihmdata_imagematch_text_color", "color", getPackageName());
            if (colorId != 0) {
                description.setTextColor(Color.parseColor(getString(colorId)));
            }
        }
		
        // With no child stop there is nothing to show more about, so the button, its label and the
        // separator are all removed from layout.
        if (mFirstInPOI == null) {
            findViewById(R.id.image_match_poi_more).setVisibility(View.GONE);
            findViewById(R.id.image_match_poi_more_textview).setVisibility(View.GONE);
            findViewById(R.id.first_top_separator).setVisibility(View.GONE);
        } else {
            TextView moreTextView = (TextView) findViewById(R.id.image_match_poi_more_textview);
            if (moreTextView != null) {
                moreTextView.setText(R.string.image_match_more_about);
                int colorId = getResources().getIdentifier("ihmdata_imagematch_text_color", "color", getPackageName());
                if (colorId != 0) {
                    moreTextView.setTextColor(Color.parseColor(getString(colorId)));
                }

                // Uses the same optional font rule as the other image-match screens: applied only
                // if listed under assets "fonts", with failures logged.
                String fontname = ResTools.getString("ihmdata_imagematch_fontname", this);
                if (fontname != null) {
                    try {
                        if (Arrays.asList(this.getAssets().list("fonts")).contains(fontname)) {
                            Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/" + fontname);
                            moreTextView.setTypeface(tf);
                        }
                    } catch (IOException e) {
                        Log.e(TAG, e.getLocalizedMessage(), e);
                    }
                }
            }
        }
    }

    private void initViewPagerButtons() {
        mPagerPreviousButton = findViewById(R.id.pager_prev_button);
        mPagerPreviousButton.setVisibility(View.VISIBLE);
        mPagerPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back one page; from position 0, newPosition is -1 and the click does
                // nothing. onPageSelected is called directly so button visibility follows the new
                // page.
                int newPosition = pagerCurrentPos - 1;
                if (newPosition >= 0) {
                    carousel.getPager().setCurrentItem(newPosition);
                    onPageSelected(newPosition);
                }
            }
        });

        mPagerNextButton = findViewById(R.id.pager_next_button);
        mPagerNextButton.setVisibility(View.VISIBLE);
        mPagerNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bounded by the adapter count; for example, with 3 pages at position 2,
                // newPosition 3 is not below 3 and the click is ignored.
                int newPosition = pagerCurrentPos + 1;
                if (newPosition < carousel.getAdapter().getCount()) {
                    carousel.getPager().setCurrentItem(newPosition);
                    onPageSelected(newPosition);
                }
            }
        });
    }

    /**
     * Hides "previous" on the first page and "next" on the last. With a single page, 0 equals
     * count - 1, so both are hidden.
     */
    @Override
    public void onPageSelected(int i) {
        super.onPageSelected(i);
        if (i == 0) {
            mPagerPreviousButton.setVisibility(View.GONE);
        } else {
            mPagerPreviousButton.setVisibility(View.VISIBLE);
        }

        if (i == carousel.getAdapter().getCount() - 1) {
            mPagerNextButton.setVisibility(View.GONE);
        } else {
            mPagerNextButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean mustSetStopStatusToVisited() {
        return true;
    }

    /**
     * Opens a new instance of this activity for the first child stop, keeping the same parent id.
     * Unlike the room screen, no discovered flag is forwarded, and nothing starts when getIntent()
     * is null.
     */
    public void onMoreClick(View view) {
        if (mFirstInPOI != null) {
            Intent intent = new Intent(this, ImageMatchPOISuccessDetailsActivity.class);
            if (getIntent() != null) {
                intent.putExtra("intent_node", mFirstInPOI.getId());
                intent.putExtra("stop_parent", parentStopId);
                startActivity(intent);
            }
        }
    }
}
