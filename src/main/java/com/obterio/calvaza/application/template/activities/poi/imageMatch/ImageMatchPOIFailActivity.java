/*
 * Shows the image-match failure screen with help text and two choices, both of which relaunch
 * ImageMatchPOICameraActivity with the current intent's contents: retry as is, or give up with
 * EXTRA_SURRENDER_KEY set so the camera screen surrenders. The screen then finishes, so it does
 * not stay under the relaunched camera screen.
 */
package com.obterio.calvaza.application.template.activities.poi.imageMatch;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.tools.resources.ResTools;

import java.io.IOException;
import java.util.Arrays;

public class ImageMatchPOIFailActivity<T> extends AbstractPOIImageMatchActivity<T> {

	private static final String TAG = ImageMatchPOIFailActivity.class.getCanonicalName();

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_image_match_poi_fail;
    }

    @Override
    protected void initializeView() {
        // The help text is set before any null check, so the layout must contain this view.
        TextView helpTextView = (TextView) findViewById(R.id.image_match_poi_help_textview);
        helpTextView.setText(R.string.image_match_fail_help);
        
        // Set text & font color
        TextView titleTextView = (TextView) findViewById(R.id.image_match_poi_title);
        TextView retryTextView = (TextView) findViewById(R.id.image_match_poi_retry_textview);
        TextView giveUpTextView = (TextView) findViewById(R.id.image_match_poi_give_up_textview);
        
        // Titles, colors and fonts are set only when all three views exist; a color id of 0 means
        // the resource is absent and default colors stay.
        if(titleTextView != null && retryTextView != null && giveUpTextView != null) {
        	titleTextView.setText(R.string.image_match_fail_title);
            retryTextView.setText(R.string.image_match_fail_retry);
            giveUpTextView.setText(R.string.image_match_fail_give_up);
            
            int colorId = getResources().getIdentifier("ihmdata_imagematch_text_color", "color", getPackageName());
            if(colorId != 0) { 
            	titleTextView.setTextColor(Color.parseColor(getString(colorId)));
            	retryTextView.setTextColor(Color.parseColor(getString(colorId)));
            	giveUpTextView.setTextColor(Color.parseColor(getString(colorId)));
            }
            
            // Change font
        	String fontname = ResTools.getString("ihmdata_imagematch_fontname", this);
        	if(fontname != null) {

                try {
                	// Only a font name listed under assets/fonts is loaded; an IOException while
                	// listing is logged and the default typeface kept.
                	if(Arrays.asList(this.getAssets().list("fonts")).contains(fontname)) {
                		Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/" + fontname);
                		titleTextView.setTypeface(tf);
                		retryTextView.setTypeface(tf);
                		giveUpTextView.setTypeface(tf);
                	}
                } catch (IOException e) {
                	Log.e(TAG, e.getLocalizedMessage(), e);
                }
            }
        }        
    }

    public void onRetryClick(View view) {
        Intent intent = new Intent(this, ImageMatchPOICameraActivity.class);
        // fillIn merges the current extras, so the camera screen gets back the discovered-stop id
        // it started with.
        intent.fillIn(getIntent(), Intent.FILL_IN_DATA);
        startActivity(intent);

        finish();
    }

    public void onGiveUpClick(View view) {
        Intent intent = new Intent(this, ImageMatchPOICameraActivity.class);
        intent.fillIn(getIntent(), Intent.FILL_IN_DATA);
        // Same relaunch as retry, plus the surrender flag that the camera screen reads in
        // imageDistanceChanged.
        intent.putExtra(ImageMatchPOICameraActivity.EXTRA_SURRENDER_KEY, true);
        startActivity(intent);

        finish();
    }

}
