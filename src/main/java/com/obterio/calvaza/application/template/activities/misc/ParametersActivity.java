/*
 * Settings screen. Each onResume hides the alert options that the resources switch off, sets the
 * vibration and sound switches from the pref_name_config store, shows the version name and code,
 * and arms a hidden tap sequence on the version label. The switch handlers write the same two keys
 * back, so onResume and the handlers must agree on keys and on the default true. The reset
 * handlers clear ride data, alert flags and the current ridebook user, or else the application and
 * data binding caches.
 */
package com.obterio.calvaza.application.template.activities.misc;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.obterio.module.databinding.ModuleDataBinding;
import com.obterio.module.datastorage.ModuleDataStorage;
import com.obterio.module.geolocation.AbstractPublisher;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.CalvazaApplication;
import com.obterio.calvaza.application.template.activities.SuperActivity;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.calvaza.ridebook.RideBookManager;

public class ParametersActivity<T> extends SuperActivity<T> {

    //============================================= VARIABLES ======================================

    private final static String TAG = ParametersActivity.class.getSimpleName();

    /**
     * Replaced with a new instance by each onResetCache.
     */
    private ModuleDataBinding dataBinding = null;

    //============================================= LIFE CYCLE =====================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Update toolbar
        navigation.start(R.layout.activity_parameters);
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigation.setLeftActiveView(this.getClass().getSimpleName());

        // Adapt interface according to alert settings
        if (! ResTools.getBool("poi_details_has_alert", true, this)) {
            // When POI details have no alert, the whole alert section is hidden, including the
            // noise row, whatever alert_with_song says.
            findViewById(R.id.alert_parameters).setVisibility(View.GONE);
            findViewById(R.id.alert_vibration).setVisibility(View.GONE);
            findViewById(R.id.alert_noise).setVisibility(View.GONE);
        } else {
            // Hide the noise option when alerts play no song
            if (!ResTools.getBool("alert_with_song", true, this)) {
                View noiseAlertContainer = findViewById(R.id.alert_noise);
                if (noiseAlertContainer != null) {
                    noiseAlertContainer.setVisibility(View.GONE);
                }
            }
        }

        // Set reset ride label
        String resetRideLabel = ResTools.getString("reset_ride_param_label", this);
        // Without a reset_ride_param_label resource the button keeps its layout text.
        if (resetRideLabel != null) {
            Button resetRIdeBtn = (Button) findViewById(R.id.clear_ride);
            resetRIdeBtn.setText(resetRideLabel);
        }

        // Sync vibration toggle
        boolean vibration = ModuleDataStorage.getInstance(this).init("pref_name_config")
                .getPreference("pref_key_vibration", true);

        ((Switch)findViewById(R.id.parameters_vibration_toogle)).setChecked(vibration);

        // Sync sound toggle
        boolean sound = ModuleDataStorage.getInstance(this).init("pref_name_config")
                .getPreference("pref_key_sound", true);

        ((Switch)findViewById(R.id.parameters_sound_toogle)).setChecked(sound);

        // Build and display version
        String version = String.format(getString(R.string.parameters_version),
                Tools.getApplicationVersion(this),
                Tools.getApplicationCode(this)
        );

        ((TextView)findViewById(R.id.parameters_version)).setText(version);

        findViewById(R.id.parameters_version).setClickable(true);
        // Repeated taps on the version label stop the lock task mode
        findViewById(R.id.parameters_version).setOnClickListener(new View.OnClickListener() {


            // Tap count held by this listener. A new listener is set on each onResume, so every
            // resume starts counting from zero.
            int mCount = 0;
            Handler mHandler = new Handler();
            // Resets the count 750 ms after the last counted tap, so only quick taps add up.
            private Runnable mRunnable = new Runnable() {
                @Override
                public void run() {
                    mCount = 0;
                }
            };

            @Override
            public void onClick(View v) {
                // Taps are ignored below API 21. Any exception from stopLockTask is only logged.
                if (Build.VERSION.SDK_INT >= 21) {
                    try {
                        // Taps one to six raise mCount to 6, and a seventh tap within 750 ms of
                        // the sixth calls stopLockTask. That path does not reset the count, so
                        // further taps before the reset fires call it again.
                        if (mCount > 5) {
                            ParametersActivity.this.stopLockTask();
                        } else {
                            mCount++;
                            mHandler.removeCallbacks(mRunnable);
                            mHandler.postDelayed(mRunnable, 750);
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Error stopping lock task", ex);
                    }
                }
            }
        });
    }

    //============================================= METHODS ========================================

    //========== Reset methods

    public void onResetRide(final View view) {
        // The optional reset_ride_param_message resource becomes the toast text; without it the
        // built-in success string is shown.
        String toastText = ResTools.getString("reset_ride_param_message", this);

        // Reset storage
        ModuleDataStorage.getInstance(this).init("pref_name_data").clearPreferences(false);

        // Replay alerts
        AbstractPublisher.removeAlertedFlags(this);

        // Replay ridebook screening
        RideBookManager.unsetCurrentUser(this);

        if (toastText != null) {
            Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.module_datastorage_reset_ride_succeed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the application-level structures, then the data binding cache through a new
     * ModuleDataBinding bound to this activity and kept in dataBinding.
     */
    public void onResetCache(final View view) {
        // Reset application structures
        CalvazaApplication.clearApplicationCache();

        // Reset databinding
        dataBinding = new ModuleDataBinding(this);
        dataBinding.clearCache();
    }

    //========== Toggle methods

    public void onSwitchVibrationClicked(final View view) {
        // The view must be a Switch. Its checked state after the click is saved under the key that
        // onResume reads back with default true.
        ModuleDataStorage.getInstance(this).init("pref_name_config")
                .addPreference("pref_key_vibration", ((Switch)view).isChecked());
    }

    public void onSwitchSoundClicked(final View view) {
        // Same as the vibration handler, for the sound key.
        ModuleDataStorage.getInstance(this).init("pref_name_config")
                .addPreference("pref_key_sound", ((Switch)view).isChecked());
    }
}
