/*
 * Shows a splash layout inside the host Activity, then tells a listener when a configured delay
 * has passed. The constructor registers the Activity as the listener if it implements
 * OnModuleSplashScreenListener. start() sends the start callback, sets the background colour,
 * image scaling and version text, and posts a STOPSPLASH message. The static handler turns that
 * message into onModuleSplashScreenFinish. The listener lives in a static field shared by all
 * instances, so the latest successful registration receives the finish callback.
 */
package com.obterio.module.splashscreen;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterio.module.splashscreen.interfaces.OnModuleSplashScreenListener;

public class ModuleSplashScreen {

	private static final int STOPSPLASH = 0;
	private static final String TAG = ModuleSplashScreen.class.getCanonicalName();
	private boolean mMustCrop;
	private int mBackgroundColor;

	/**
	 * The field is static so the static handler can reach it. A failed cast in the constructor
	 * leaves the earlier value in place.
	 */
	private static OnModuleSplashScreenListener onSplashScreenListener = null;
	private Activity activity = null;

	/**
	 * Created during class initialisation with no Looper argument, so it is bound to the Looper of
	 * the thread that first loads this class.
	 */
	private static final Handler mSplashHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case STOPSPLASH:
				if (getOnSplashScreenListener() != null) {
					getOnSplashScreenListener().onModuleSplashScreenFinish();
				}
				break;
			}
		}
	};

	public ModuleSplashScreen(final Activity activity, boolean mustCrop, int backgroundColor) {
		setActivity(activity);
		mMustCrop = mustCrop;
		mBackgroundColor = backgroundColor;
		try {
			// An Activity that does not implement the interface throws ClassCastException here. It
			// is only logged, so the splash still shows, but the listener field keeps its earlier
			// value.
			setOnSplashScreenListener((OnModuleSplashScreenListener) getActivity());
		} catch (ClassCastException ex) {
			Log.e(TAG, ex.getLocalizedMessage());
		}
	}

	public void start() {
		if (getOnSplashScreenListener() != null) {
			getOnSplashScreenListener().onModuleSplashScreenStart();
		}

		// This replaces the Activity's whole content view, so the ids looked up below must come
		// from splashscreen_layout.
		getActivity().setContentView(R.layout.splashscreen_layout);
		getActivity().findViewById(R.id.splashscreen_background).setBackgroundColor(mBackgroundColor);

		// On regarde si l'image va être étiré ou non
		ImageView background = (ImageView) getActivity().findViewById(R.id.splashscreen_image);
		if (background != null) {
			background.setImageResource(R.drawable.splashscreen_image);
			// When mMustCrop is true, CENTER_CROP fills the view and cuts off the overflow. When
			// it is false, FIT_CENTER keeps the whole image visible.
			background.setScaleType(mMustCrop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
		}

		// On remplit la version de l'application
		TextView versionTextView = (TextView) getActivity().findViewById(R.id.splashscreen_version);
		try {
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			String versionName = pInfo.versionName;
			Integer versionCode = pInfo.versionCode;
			// The format string receives versionName, then versionCode, for example "1.2" and 12.
			versionTextView.setText(String.format(getActivity().getResources().getString(R.string.splashscreen_version), versionName,
					versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// If the package lookup fails, the version line is hidden rather than left unfilled.
			versionTextView.setVisibility(View.GONE);
		}

		final Message msg = new Message();
		msg.what = STOPSPLASH;
		// The delay is read in milliseconds from R.integer.splashscreen_delay. When it expires,
		// the finish callback fires only if a listener is set at that moment.
		mSplashHandler.sendMessageDelayed(msg, getActivity().getResources().getInteger(R.integer.splashscreen_delay));
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public static OnModuleSplashScreenListener getOnSplashScreenListener() {
		return onSplashScreenListener;
	}

	public void setOnSplashScreenListener(OnModuleSplashScreenListener onSplashScreenListener) {
		ModuleSplashScreen.onSplashScreenListener = onSplashScreenListener;
	}
}
