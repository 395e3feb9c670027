/*
 * Runs the camera stage of the image-match game. onCreate wires a ModuleImageMatch to the
 * reference, layer, surface, success and surrender views and looks up the stop to discover from
 * the "intent_poi_discovered" extra; onStart loads that stop's reference and layer images and
 * starts capture, and onStop stops it. The module reports back through imageDetected and
 * imageDistanceChanged. The help button hands over to ImageMatchPOIFailActivity, which can
 * relaunch this screen with EXTRA_SURRENDER_KEY set to make it give up.
 */
package com.obterio.calvaza.application.template.activities.poi.imageMatch;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.Property;
import com.obterio.module.databinding.results.Stop;
import com.obterio.module.imagematch.ImageMatchListener;
import com.obterio.module.imagematch.ModuleImageMatch;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.calvaza.ridebook.managers.ReadStateManager;

import java.io.IOException;
import java.util.Arrays;

import rendaTix.RendaTix;

public class ImageMatchPOICameraActivity<T> extends AbstractPOIImageMatchActivity<T> implements ImageMatchListener {

    /**
     * Boolean extra; when true, distance callbacks make the module surrender instead of going on
     * matching.
     */
    public static final String EXTRA_SURRENDER_KEY = "EXTRA_SURRENDER_KEY";

    private static final String TAG = ImageMatchPOICameraActivity.class
            .getCanonicalName();

    private ModuleImageMatch mModuleImageMatch;

    /**
     * Stop whose images are matched; if it is null, onStart loads nothing and capture never
     * starts.
     */
    private Stop mPoiToDiscover;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_image_match_poi_camera;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here, ahead of startCapture in onStart, so the module's callbacks reach this
        // activity.
        mModuleImageMatch = new ModuleImageMatch(this, null);
        mModuleImageMatch.setListener(this);

        mPoiToDiscover = WZData
                .with(this)
                .getStop(
                        getIntent().getStringExtra(
                                "intent_poi_discovered"));
        
        ImageView refImageView = (ImageView) findViewById(R.id.image_match_poi_camera_ref_imageview_ref);
        mModuleImageMatch.setRefImageView(refImageView);
   
        ImageView maskImageView = (ImageView) findViewById(R.id.image_match_poi_camera_ref_imageview);
        mModuleImageMatch.setLayerImageView(maskImageView);

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.image_match_poi_camera_ref_surfaceview);
        mModuleImageMatch.setSurfaceView(surfaceView);
        
        mModuleImageMatch.setSuccessView(findViewById(R.id.image_match_poi_camera_success));
        mModuleImageMatch.setSurrenderView(findViewById(R.id.image_match_poi_camera_surrender));
        
        // Set text & font color
        TextView endGameTextView = (TextView) findViewById(R.id.image_match_poi_camera_success_textview);
        TextView surrenderGameTextView = (TextView) findViewById(R.id.image_match_poi_camera_surrender_textview);
        
        // Styling is applied only when both text views exist; a missing color resource makes
        // getIdentifier return 0 and the default color is kept.
        if(endGameTextView != null && surrenderGameTextView != null) {
        	int colorId = getResources().getIdentifier("ihmdata_poi_title_color", "color", getPackageName());
        	if(colorId != 0) {
                endGameTextView.setTextColor(Color.parseColor(getString(colorId)));
                surrenderGameTextView.setTextColor(Color.parseColor(getString(colorId)));
            }
        	
        	String fontname = ResTools.getString("ihmdata_imagematch_fontname", this);
        	if(fontname != null) {
        	      
                try {
                	// The font is loaded only if a file of that exact name is listed under
                	// assets/fonts; a listing failure is logged and the default typeface stays.
                	if(Arrays.asList(this.getAssets().list("fonts")).contains(fontname)) {
                		Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/" + fontname);
                		endGameTextView.setTypeface(tf);
                		surrenderGameTextView.setTypeface(tf);
                	}
                	
                } catch (IOException e) {
                	Log.e(TAG, e.getLocalizedMessage(), e);
                }
            }
        }

        RendaTix.testJNI();
    }

    @Override
    protected void initializeView() {

    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mPoiToDiscover != null) {
            Asset assetImage = WZData.with(this).getAssetRefByUsage(
                    mPoiToDiscover, "imagerefreco/");
            Asset assetImageLayer = WZData.with(this).getAssetRefByUsage(
                    mPoiToDiscover, "layer/");

            // Without a reference image or a layer nothing is loaded and capture never starts.
            if (assetImage != null && assetImageLayer != null) {
                // Tour ids have colons replaced by dashes to form the media folder, so tour "x:y"
                // reads from folder "x-y".
                String folder = WZData.with(this).getCurrentTour().getId()
                        .replace(":", "-");
                String imageRefPath = new StringBuilder(Tools
                        .getLocalFilesPath(this)).append(folder)
                        .append(assetImage.getSource().getThumbnailUri())
                        .toString();

                String layerPath = new StringBuilder(Tools
                        .getLocalFilesPath(this)).append(folder)
                        .append(assetImageLayer.getSource().getThumbnailUri())
                        .toString();

            	try {

                    // An IOException here skips the rest of this block, including startCapture,
                    // and is only logged.
                    mModuleImageMatch.setRefImage(imageRefPath);
                    mModuleImageMatch.setImageLayer(layerPath);

                    // Layer size
                    Property layerSrcProp = WZData.with(this).getPropertyByName(assetImageLayer, "metadata", "source");

                    // The layer's placement is read from its source file name: the part before the
                    // first dot is split on underscores and fields 2 to 5 become left, top, width
                    // and height. "layer_a_10_20_300_400.png" gives 10, 20, 300, 400; fewer than
                    // six fields leave the dimension unset.
                    if(layerSrcProp != null && layerSrcProp.getText()!=null) {
                    	String[] split = layerSrcProp.getText().split("\\.")[0].split("_");
                    	if(split != null && split.length > 5) {
                    		int inLeft = Integer.parseInt(split[2]);
                        	int inTop = Integer.parseInt(split[3]);
                        	int inWidth = Integer.parseInt(split[4]);
                        	int inHeight = Integer.parseInt(split[5]);

                        	Log.i(TAG, "In Layer dimension : " + inLeft + " " + inTop + " " + inWidth + " " + inHeight);

                        	mModuleImageMatch.setLayerDimension(inLeft, inTop, inWidth, inHeight);
                    	}
                    }

                    mModuleImageMatch.startCapture();

                } catch (IOException e) {
                    Log.e(TAG, "Error when during image ref processing...", e);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pairs with startCapture in onStart, so capture runs only while the screen is started.
        mModuleImageMatch.stop();
    }

    public void onHelpClick(View view) {
        // fillIn copies the data and merges the extras of the current intent, so the fail screen
        // keeps the discovered-stop id; this screen then finishes.
        Intent intent = new Intent(this, ImageMatchPOIFailActivity.class);
        intent.fillIn(getIntent(), Intent.FILL_IN_DATA);
        startActivity(intent);

        finish();
    }

    public void onPOIDetailsClick(View view) {
        Intent intent = new Intent(this, ImageMatchPOISuccessDetailsActivity.class);
        if(getIntent()!=null)
        {
            // The details screen gets the discovered stop as its intent_node, plus the same parent
            // id, and the camera screen closes behind it.
            intent.putExtra("intent_node", getIntent().getStringExtra("intent_poi_discovered"));
            intent.putExtra("stop_parent", parentStopId);
            startActivity(intent);

            finish();
        } 
        
        
    }

    @Override
    public void imageDetected() {

        // On detection the help hint is hidden and the inherited stop, not mPoiToDiscover, is
        // marked read for the current tour and saved for the dashboard.
        findViewById(R.id.image_match_poi_camera_help_imageview).setVisibility(
                View.GONE);

        ReadStateManager.markAsRead(this, WZData.with(this).getCurrentTour()
                .getId(), stop.getId());
        
        // Save stop's read state for the dashboard
        saveItemOnDashboard(stop, 0);
    }

    @Override
    public void imageDistanceChanged(float distance) {
        // The flag is checked on every distance update, so surrender fires on the first update
        // after capture starts and again on each later one.
        if(getIntent().getBooleanExtra(EXTRA_SURRENDER_KEY, false)) {
            surrender();
        }
    }


    /*
     * Private
     */

    private void surrender() {
        // Hands surrender to the module, which got the surrender view in onCreate.
        mModuleImageMatch.surrender();
        findViewById(R.id.image_match_poi_camera_help_imageview).setVisibility(View.GONE);
    }
}
