/*
 * Fills the image-match help screen's title and body from string resources and applies the
 * configured text color and font; it adds no actions beyond the inherited footer and player setup.
 */
package com.obterio.calvaza.application.template.activities.poi.imageMatch;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.tools.resources.ResTools;

import java.io.IOException;
import java.util.Arrays;

public class ImageMatchPOIHelpActivity<T> extends AbstractPOIImageMatchActivity<T> {

	private static final String TAG = ImageMatchPOIHelpActivity.class.getCanonicalName();

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_image_match_poi_help;
    }

    @Override
    protected void initializeView() {
    	// Set text & font color
        TextView titleTextView = (TextView) findViewById(R.id.image_match_poi_title);
        TextView textView = (TextView) findViewById(R.id.image_match_poi_text);
        
        // Nothing is set unless both views exist; a color id of 0 means the color resource is
        // absent and the defaults stay.
        if(titleTextView != null && textView != null) {
        	titleTextView.setText(R.string.image_match_room_help);
            textView.setText(R.string.image_match_room_help_text);
            
            // The color is looked up by name at run time, so a template can leave it out without a
            // build error.
            int colorId = getResources().getIdentifier("ihmdata_imagematch_text_color", "color", getPackageName());
            if(colorId != 0) { 
            	titleTextView.setTextColor(Color.parseColor(getString(colorId)));
            	textView.setTextColor(Color.parseColor(getString(colorId)));
            }
            
            // Change font
        	String fontname = ResTools.getString("ihmdata_imagematch_fontname", this);
        	if(fontname != null) {

                try {
                	// The configured font goes to the title only, and only when its exact name is
                	// listed under assets/fonts; listing errors are logged.
                	if(Arrays.asList(this.getAssets().list("fonts")).contains(fontname)) {
                		Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/" + fontname);
                		titleTextView.setTypeface(tf);
                	}
                } catch (IOException e) {
                	Log.e(TAG, e.getLocalizedMessage(), e);
                }
            }
        }      
    }

}
