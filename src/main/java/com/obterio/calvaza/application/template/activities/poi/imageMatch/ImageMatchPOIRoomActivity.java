/*
 * Shows the intro screen of an image-match stop. It styles three text views with an optional theme
 * color and bundled font, then loads the stop's second "image/" asset into an image view with
 * Picasso from the tour's local media folder and starts the inherited media player. Two click
 * handlers open the camera screen or the help screen. Each forwards the discovered flag, the stop
 * id and the parent stop id so the next screen can resolve the same stop.
 */
package com.obterio.calvaza.application.template.activities.poi.imageMatch;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterio.module.databinding.results.Asset;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class ImageMatchPOIRoomActivity<T> extends AbstractPOIImageMatchActivity<T> {
    private static final String TAG = ImageMatchPOIRoomActivity.class.getCanonicalName();

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_image_match_poi_room;
    }

    @Override
    protected void initializeView() {
        Picasso picasso = Picasso.with(this);
        picasso.setIndicatorsEnabled(false);
        picasso.setLoggingEnabled(false);
        String folder = WZData.with(this).getCurrentTour().getId().replace(":", "-");
        String mediaPath = "file://" + Tools.getLocalFilesPath(this) + folder;

        final TextView titleTextView = (TextView) findViewById(R.id.image_match_poi_title);
        final TextView startTextView = (TextView) findViewById(R.id.image_match_poi_start_textview);
        final TextView helpTextView = (TextView) findViewById(R.id.image_match_poi_help_textview);
        // Styling is all-or-nothing: if any of the three views is missing from the layout, none of
        // them gets text, color or font.
        if (titleTextView != null && startTextView != null && helpTextView != null) {
            titleTextView.setText(R.string.image_match_room_title);
            startTextView.setText(R.string.image_match_room_start);
            helpTextView.setText(R.string.image_match_room_help);

            // getIdentifier returns 0 when no such color resource exists, so the theme color is
            // optional. When present, it is read as a string and must be in a form
            // Color.parseColor accepts, such as "#RRGGBB".
            int colorId = getResources().getIdentifier("ihmdata_imagematch_text_color", "color", getPackageName());
            if (colorId != 0) {
                titleTextView.setTextColor(Color.parseColor(getString(colorId)));
				startTextView.setTextColor(Color.parseColor(getString(colorId)));
				helpTextView.setTextColor(Color.parseColor(getString(colorId)));
			}
			
            String fontname = ResTools.getString("ihmdata_imagematch_fontname", this);
            if (fontname != null) {
                try {
                    // The font is applied only if its name appears in the assets "fonts" listing.
                    // A listing failure is logged, and the default typeface stays.
                    if (Arrays.asList(this.getAssets().list("fonts")).contains(fontname)) {
                        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/" + fontname);
                        titleTextView.setTypeface(tf);
                        startTextView.setTypeface(tf);
                        helpTextView.setTypeface(tf);
                    }
                } catch (IOException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                }
            }
        }
        final ImageView imageView = (ImageView) findViewById(R.id.image_match_poi_imageview);

        if (imageView != null) {
            if (WZData.with(this).getAssetRefByUsage(stop, "image/") != null) {
                ArrayList<Asset> imageList = WZData.with(this).getAssetListByUsage(stop, "image/");
                // Index 1 is used, so a picture appears only when the stop has at least two
                // "image/" assets; with one or none the image view keeps its layout content.
                if (imageList.size() > 1) {
                    Asset asset = imageList.get(1);
                    String imageUri = mediaPath + asset.getSource().getUri();
                    picasso.load(imageUri).into(imageView);
                }
            }
        }

        super.initializeMediaPlayer();
    }

    /**
     * Starts the camera screen; "intent_poi_discovered" is copied through as read from the
     * incoming intent, which may be null.
     */
    public void onStartGameClick(View view) {
        Intent intent = new Intent(this, ImageMatchPOICameraActivity.class);
        if (getIntent() != null) {
            intent.putExtra("intent_poi_discovered", getIntent().getStringExtra("intent_poi_discovered"));
        }
        intent.putExtra("intent_node", stop.getId());
        intent.putExtra("stop_parent", parentStopId);
        startActivity(intent);
    }

    /**
     * Same extras as onStartGameClick, but the target is the help screen.
     */
    public void onHelpClick(View view) {
        Intent intent = new Intent(this, ImageMatchPOIHelpActivity.class);
        if (getIntent() != null) {
            intent.putExtra("intent_poi_discovered", getIntent().getStringExtra("intent_poi_discovered"));
        }
        intent.putExtra("intent_node", stop.getId());
        intent.putExtra("stop_parent", parentStopId);
        startActivity(intent);

    }
}
