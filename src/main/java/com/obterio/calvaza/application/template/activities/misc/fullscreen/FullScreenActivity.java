/*
 * Full-screen swipeable viewer for a list of media items passed by the caller, opening at a given
 * position. A MediaPager renders the pages and reports page changes to onPageSelected. That method
 * records the position, returns it to the caller as the activity result and rewrites the caption.
 * An overlay layer with the caption and controls fades out shortly after first launch, and taps on
 * a page toggle it. The media list is shared by all callbacks: the current item is unselected in
 * onStop and every item is released when the screen closes or is destroyed.
 */
package com.obterio.calvaza.application.template.activities.misc.fullscreen;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterio.module.mediaplayer.media.AbstractMedia;
import com.obterio.module.mediaplayer.media.GameZipMedia;
import com.obterio.module.mediaplayer.pager.MediaPager;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SuperActivity;
import com.obterio.calvaza.application.template.activities.game.GameQuizzActivity;
import com.obterio.calvaza.application.template.activities.poi.game.PoiGameActivity;
import com.obterio.calvaza.application.template.tools.resources.ResTools;

import java.util.ArrayList;

public class FullScreenActivity extends SuperActivity implements ViewPager.OnPageChangeListener {

	private static final String DESCRIPTION_VISIBILITY_STATE = "DESCRIPTION_VISIBILITY_STATE";
	private static final String PAGER_POSITION_STATE = "PAGER_POSITION_STATE";

	/**
	 * Read from the intent in onCreate and never replaced; all callbacks index it by the pager
	 * position.
	 */
	private ArrayList<AbstractMedia> mMedias;

	private MediaPager mMediaPager;

	private AlphaAnimation mInitAlphaAnimation;

	private View mLayerView;

	/**
	 * Current page index: first taken from the intent, replaced by saved state after recreation,
	 * then kept current by onPageSelected.
	 */
	private int mPosition;

	private View mVideoControls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get medias
		mMedias = getIntent().getParcelableArrayListExtra("intent_medias");

		// Get position
		mPosition = getIntent().getIntExtra("intent_media_position", 0);

		// Finally set content view
		setContentView(R.layout.activity_fullscreen);

		mVideoControls = findViewById(R.id.fullscreen_video_controls);

		// Update button image depeding on userNavigation state
		if (!ResTools.getBool("has_native_actionbar", false, this)) {
			ImageView imageView = (ImageView) findViewById(R.id.fullscreen_close);
			imageView.setImageResource(R.drawable.navigation_ic_back_custom);
		}

		mLayerView = findViewById(R.id.fullscreen_layer);
		if (savedInstanceState != null) {
			// After recreation the overlay keeps its saved visibility instead of fading again, and
			// the pager reopens on the saved page.
			mLayerView.setVisibility(savedInstanceState.getInt(DESCRIPTION_VISIBILITY_STATE, View.INVISIBLE));
			mPosition = savedInstanceState.getInt(PAGER_POSITION_STATE, mPosition);
		} else {
			// On first creation the overlay stays fully visible for 2000 ms, then fades over 500
			// ms. The listener then hides it and clears the field, so later taps know no fade is
			// pending.
			mInitAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			mInitAlphaAnimation.setDuration(500);
			mInitAlphaAnimation.setStartOffset(2000);
			mInitAlphaAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mLayerView.setVisibility(View.INVISIBLE);
					mInitAlphaAnimation = null;
				}

			});
			mLayerView.startAnimation(mInitAlphaAnimation);
		}

		findViewById(R.id.fullscreen_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The close button releases every media before leaving; other exits release them
				// in onDestroy.
				for (AbstractMedia media : mMedias) {
					media.release();
				}

				// Leaves through the normal back handling once the media are released.
				onBackPressed();
			}
		});

		mMediaPager = new MediaPager(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap during the initial fade cancels the animation and detaches it from the
				// layer before hiding it, so the fade no longer runs on the overlay.
				if (mLayerView.getVisibility() == View.VISIBLE) {
					if (mInitAlphaAnimation != null) {
						mInitAlphaAnimation.cancel();
						mLayerView.clearAnimation();
					}
					mLayerView.setVisibility(View.INVISIBLE);
				} else {
					mLayerView.setVisibility(View.VISIBLE);
				}
			}

		}, this, mMedias, R.id.fullscreen_pager, null);

		mMediaPager.setZoomable(true);
		// The overlay view is handed to the pager as the view for video controls.
		mMediaPager.setVideoControls(mLayerView);

		mMediaPager.start(mPosition, false);

		// Called directly so the caption, controls and result match the starting page even though
		// the pager has not reported a page change.
		onPageSelected(mPosition);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the media on screen is invalidated when the configuration changes.
		mMedias.get(mPosition).invalidate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saved as the raw visibility constant, which onCreate passes straight back to
		// setVisibility.
		outState.putInt(DESCRIPTION_VISIBILITY_STATE, mLayerView.getVisibility());

		outState.putInt(PAGER_POSITION_STATE, mPosition);
	}

	@Override
	protected void onStop() {
		super.onStop();

		AbstractMedia media = mMediaPager.getCurrentMedia();
		if (media != null) {
			// Only the media on screen is unselected once the activity is no longer visible.
			media.unselect();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases every media item whether or not the close button already did.
		for (AbstractMedia media : mMedias) {
			media.release();
		}
		super.onDestroy();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Ignored
	}

	@Override
	public void onPageSelected(int position) {

		// Send position in intent
		Intent data = new Intent();
		// The result uses the same key that carried the starting position, so the caller can
		// reopen at the last page viewed. Each page change overwrites it, so the last selected
		// page wins.
		data.putExtra("intent_media_position", position);
		setResult(RESULT_OK, data);

		// Save position
		mPosition = position;

		TextView descriptionTextView = (TextView) findViewById(R.id.fullscreen_description);

		AbstractMedia media = mMedias.get(position);

		// Display video controls
		mVideoControls.setVisibility(media.isVideo() ? View.VISIBLE : View.GONE);

		SpannableString span = null;
		String mediaTitle = null;
		String description = null;
		if (media != null) {
			mediaTitle = media.getTitle();
			description = media.getDescription();
		}

		StringBuilder spannableStringContent = new StringBuilder();
		// The title is added only when the resource flag is on; otherwise only the description
		// shows.
		if (mediaTitle != null && ResTools.getBool("show_asset_name_in_fullscreen", false, this)) {
			spannableStringContent.append(mediaTitle);
			if (description != null) {
				spannableStringContent.append("\n");
				spannableStringContent.append(description);
			}

			span = new SpannableString(spannableStringContent.toString());
			// The bold span covers just the title: title "Harbour" (7 chars) and description
			// "Rebuilt" give "Harbour\nRebuilt", with characters 0 to 7 bold.
			span.setSpan(new StyleSpan(Typeface.BOLD), 0, mediaTitle.length(), 0);
		} else {
			if (description != null) {
				spannableStringContent.append(description);
			}
			span = new SpannableString(spannableStringContent.toString());
		}

		descriptionTextView.setText(span);
		// With no title or description, the caption view is removed instead of left empty.
		if (spannableStringContent.length() > 0) {
			descriptionTextView.setVisibility(View.VISIBLE);
		} else {
			descriptionTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Ignored
	}

    public void onStartZipGameClick(View v) {
        // The tapped view's tag has to hold the GameZipMedia to launch, or this cast fails.
        GameZipMedia media = (GameZipMedia) v.getTag();

        Intent intent = new Intent(this, PoiGameActivity.class);
        // Passes on the "intent_node" extra this screen was started with, plus the asset id of the
        // chosen zip.
        intent.putExtra("intent_node", getIntent().getStringExtra("intent_node"));
        intent.putExtra("intent_asset", media.getId());
        startActivity(intent);
    }

    public void onStartQuizGameClick(View v) {
        Intent intent = new Intent(this, GameQuizzActivity.class);
        // The quiz gets only the node extra this screen received.
        intent.putExtra("intent_node", getIntent().getStringExtra("intent_node"));
        startActivity(intent);
    }
}
