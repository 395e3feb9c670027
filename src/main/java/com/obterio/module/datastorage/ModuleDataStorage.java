package com.obterio.module.datastorage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

/**
 * Wraps one activity's SharedPreferences and reads score thresholds from integer resources. Until
 * init() has run, preference reads return their fallbacks and writes and clears do nothing.
 */
public class ModuleDataStorage {

	private static ModuleDataStorage instance = null;
	private static final String TAG = ModuleDataStorage.class.getCanonicalName();

	private Activity activity = null;
	private SharedPreferences sharedPref = null;

	// Main constructor
	public ModuleDataStorage(Activity activity) {
		setActivity(activity);
	}

	// Singleton method
	public synchronized static ModuleDataStorage getInstance(Activity activity) {
		if (instance == null) {
			instance = new ModuleDataStorage(activity);
		}
		return instance;
	}

	// Get main score in percent
	public int getTotalScorePercent(int stopPointsScore) {
		int percent = 0;
		final int totalScore = activity.getResources().getInteger(
			R.integer.game_total_score
		);

		if (totalScore > 0) {
			// Integer division truncates: 7 points of a 30 total gives 700 / 30 = 23. A zero or
			// negative total leaves 0.
			percent = stopPointsScore * 100 / totalScore;
		}

		return percent;
	}

	// Is the user score higher than the minimal to get a reward
	public boolean hasScoreReward(int stopPointsScore) {
		// Strictly greater, so a score equal to the minimum earns no reward.
		return stopPointsScore > activity.getResources().getInteger(
			R.integer.game_min_score_for_reward
		);
	}

	// Initialize the shared preferences
	public ModuleDataStorage init(String sharedPrefFilename) {
		if (this.getActivity() != null) {
			this.setSharedPref(
					this.getActivity().getSharedPreferences(
							sharedPrefFilename,
							Context.MODE_PRIVATE
					)
			);
		}
		return this;
	}

	// Get the corresponding preference associated with a particular key
	public boolean getPreference(String key, boolean _default) {
		if (this.getSharedPref() != null) {
			try {
				return this.getSharedPref().getBoolean(key, _default);
			}
			catch (ClassCastException _e) {
				Log.e(TAG, _e.getLocalizedMessage());
			}
		}
		// Returns _default when init() has not run or the stored value is not a
		// boolean.
		return _default;
	}

	// Get the corresponding preference associated with a particular key
	public String getPreference(String key, String _default) {
		if (this.getSharedPref() != null) {
			try {
				return this.getSharedPref().getString(key, _default);
			}
			catch (ClassCastException _e) {
				Log.e(TAG, _e.getLocalizedMessage());
			}
		}
		// Returns _default when init() has not run or the stored value is not a string.
		return _default;
	}

	// Add the preference associated with a particular key and value
	public void addPreference(String key, boolean value) {
		if (this.getSharedPref() != null) {
			this.getSharedPref().edit().putBoolean(key, value).apply();
		}
	}

	// Add the preference associated with a particular key and value
	public void addPreference(String key, String value) {
		if (this.getSharedPref() != null) {
			this.getSharedPref().edit().putString(key, value).apply();
		}
	}

	// Delete all previous saved preferences and popup the result
	public void clearPreferences(boolean popup) {
		clearPreferences(
				popup,
				activity.getResources().getString(R.string.module_datastorage_reset_ride_succeed)
		);
	}

	// Delete all previous saved preferences and popup the result
	public void clearPreferences(boolean popup, final String message) {
		if (this.getSharedPref() != null) {
			// commit() writes synchronously before the toast is posted. Its boolean result is not
			// checked.
			this.getSharedPref().edit().clear().commit();
			if (popup) {
				// The toast is posted to the UI thread, so this method may be called from any
				// thread.
				this.getActivity().runOnUiThread(
						new Runnable() {
							public void run() {
								Toast.makeText(
										getActivity(),
										message,
										Toast.LENGTH_SHORT
								).show();
							}
						}
				);
			}
		}
	}

	// Activity
	public Activity getActivity() {
		return activity;
	}

	// Activity
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	// Shared Preferences
	public SharedPreferences getSharedPref() {
		return sharedPref;
	}

	// Shared Preferences
	public void setSharedPref(SharedPreferences sharedPref) {
		this.sharedPref = sharedPref;
	}

}
