package com.obterio.calvaza.application.template.activities.game;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.Toast;

import com.obterio.module.databinding.results.Asset;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SuperActivity;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

public class GameTaquinActivity<T> extends SuperActivity<T> {

    /** Static TAG */
    private static final String TAG = GameTaquinActivity.class.getCanonicalName();

    /** Asset for the Taquin game */
    private Asset taquinAsset = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Initialize the location managed/digested
        initializeLocation();
        handleIntent(getIntent());

        // Initialize right navigation drawer before start navigation
        initializeRightNavigationDrawer();

        // Start the navigation and layout
        navigation.start(rightModuleNavigationDrawerMenu, R.layout.activity_game_taquin);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Handle intent and load the Taquin asset
     *
     * @param intent Intent received
     */
    private void handleIntent(Intent intent) {

        String intentAssetId = getIntent().getStringExtra("intent_asset");
        if (intentAssetId != null) {
            taquinAsset = WZData.with(this).getAsset(intentAssetId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        initializeView();
    }

    /**
     * Show a placeholder message
     */
    private void initializeView() {
        Toast.makeText(this, "Here is Taquin", Toast.LENGTH_SHORT).show();
    }
}
