package com.obterio.calvaza.application.template.activities.game;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obterio.module.databinding.results.Asset;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SuperActivity;
import com.obterio.calvaza.application.template.activities.poi.game.CameraBackground;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Camera image game: the image of the "image-game/camera" asset (extra "intent_asset") shown
 * translucent over the live back-camera preview.
 */
public class GameAlphaActivity<T> extends SuperActivity<T> {

    /** Static TAG */
    private static final String TAG = GameAlphaActivity.class.getCanonicalName();

    /** Asset for the camera game */
    private Asset alphaAsset = null;

    /** Live camera behind the image */
    private CameraBackground cameraBackground = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Initialize the location managed/digested
        initializeLocation();
        handleIntent(getIntent());

        // Initialize right navigation drawer before start navigation
        initializeRightNavigationDrawer();

        // Start the navigation and layout
        navigation.start(rightModuleNavigationDrawerMenu, R.layout.activity_game_alpha);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        cameraBackground = new CameraBackground(this, (ViewGroup) findViewById(R.id.game_alpha_camera_background));
	}

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Handle intent and load the camera game asset
     *
     * @param intent Intent received
     */
    private void handleIntent(Intent intent) {

        String intentAssetId = intent.getStringExtra("intent_asset");
        if (intentAssetId != null) {
            alphaAsset = WZData.with(this).getAsset(intentAssetId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        initializeView();
        cameraBackground.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraBackground.pause();
    }

    /**
     * Show the asset image over the camera
     */
    private void initializeView() {
        if (alphaAsset != null) {
            String imagePath = Tools.getLocalFilesPath(this)
                    + WZData.with(this).getCurrentTour().getId().replace(":", "-")
                    + alphaAsset.getSource().getUri();
            Picasso.with(this).load(new File(imagePath)).into((ImageView) findViewById(R.id.game_alpha_image));
        }
    }
}
