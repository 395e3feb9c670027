/*
 * Base class for the sources of location events that a GeolocationManager starts and stops. Each
 * instance adds itself to its manager when it is built, so creating one is enough for it to be
 * bound and unbound with the rest. Subclasses supply bind, unbind and addMarker. A static factory
 * builds a concrete subclass by reflection from a short identifier. Static helpers keep "alerted"
 * flags for each tour and stop pair in a private SharedPreferences file named after this class.
 */
package com.obterio.module.geolocation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class AbstractPublisher {
	
	private static String TAG = AbstractPublisher.class.getSimpleName();
	
	public final static String ESTIMOTE = "estimote";
	public final static String TICATAG = "ticatag";
	public static final String DATA_LONGITUDE = "DATA_LONGITUDE";
	public static final String DATA_LATITUDE  = "DATA_LATITUDE";
	public static final String DATA_RADIUS    = "DATA_RADIUS";
	public static final String DATA_BEACON_ID     = "DATA_BEACON_ID";
	public static final String DATA_STOP_ID  = "DATA_STOP_ID";
	
	private final Context mContext;
	private final GeolocationManager mManager;
	
	/**
	 * Registering here means any publisher built through this constructor follows its manager's
	 * start and stop calls; a null manager throws NullPointerException.
	 */
	public AbstractPublisher(final Context context, final GeolocationManager manager) {
		mContext = context;
		mManager = manager;
		mManager.registerPublisher(this);
	}

	public Context getContext() {
		return mContext;
	}

	public GeolocationManager getManager() {
		return mManager;
	}

	public abstract void bind();
	
	public abstract void unbind();
	
	public abstract void addMarker(final String id, final Bundle bundle);

	/**
	 * Instantiates a publisher by reflection from its identifier
	 */
	public static AbstractPublisher instantiate(final String identifier, final Activity activity, final GeolocationManager manager) {
		// Builds the class name as package + identifier + class, for example
		// "com.obterio.module.geolocation.publishers.estimote.EstimotePublisher".
		final String PACKAGE = "com.obterio.module.geolocation.publishers.";
		try {
			// Switching on a null identifier throws NullPointerException, which none of the
			// catches below handles; any identifier other than the two constants goes to default
			// and returns null.
			switch (identifier) {
				case ESTIMOTE:
					final Class<?> estimote = Class.forName(PACKAGE + identifier + ".EstimotePublisher");
					if (estimote != null) {
						// The subclass needs a public constructor taking (Activity,
						// GeolocationManager); if it has none, NoSuchMethodException is logged and
						// null is returned.
						final Constructor<?> constructor = estimote.getConstructor(Activity.class, GeolocationManager.class);
						if (constructor != null) {
							// The subclass constructor runs through this class's constructor, so
							// the new publisher is already registered with the manager when it is
							// returned.
							return (AbstractPublisher) constructor.newInstance(activity, manager);
						}
					}
					break;
				
				case TICATAG:
					final Class<?> ticatag = Class.forName(PACKAGE + identifier + ".TicatagPublisher");
					if (ticatag != null) {
						final Constructor<?> constructor = ticatag.getConstructor(Activity.class, GeolocationManager.class);
						if (constructor != null) {
							return (AbstractPublisher) constructor.newInstance(activity, manager);
						}
					}
					break;
				
				default:
					break;
			}
		} catch (ClassNotFoundException e) {
			Log.e(TAG, identifier + " class not found...", e);
		} catch (InstantiationException e) {
			Log.e(TAG, identifier + " class can not be instantiated...", e);
		} catch (IllegalAccessException e) {
			Log.e(TAG, identifier + " class can not be instantiated...", e);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, identifier + " class can not be instantiated...", e);
		} catch (InvocationTargetException e) {
			Log.e(TAG, identifier + " class can not be instantiated...", e);
		}
		return null;
	}
	
	/**
	 * Removes the alerted flags (for all stopId)
	 * @param context context
	 */
	public static void removeAlertedFlags(final Context context) {
		// clear removes every key in this preferences file, so the flags for all tours and stops
		// are dropped at once; apply writes the change asynchronously.
		context.getSharedPreferences(AbstractPublisher.class.getName(), Context.MODE_PRIVATE).edit().clear().apply();
		Log.i(TAG, "remove all Alerted Flags !");
	}
	
	/**
	 * Set TOUR + STOP as ALERTED
	 * @param context context
	 * @param tourId tourId
	 * @param stopId stopId
	 */
	public static void setAlerted(final Context context, final String tourId, final String stopId) {
		// The key joins both ids, e.g. tourId "t1" and stopId "s2" give "alerted-t1-s2"; a null id
		// becomes the text "null".
		context.getSharedPreferences(AbstractPublisher.class.getName(), Context.MODE_PRIVATE).edit().putBoolean("alerted-" + tourId + "-" + stopId, true).apply();
		Log.i(TAG, "Marked as ALERTED => alerted-" + tourId + "-" + stopId);
	}
	
	/**
	 * Has the TOUR + STOP already been alerted ?
	 * @param context context
	 * @param tourId tourId
	 * @param stopId stopId
	 */
	public static boolean hasBeenAlerted(final Context context, final String tourId, final String stopId) {
		// A key that was never set reads as false.
		final boolean result = context.getSharedPreferences(AbstractPublisher.class.getName(), Context.MODE_PRIVATE).getBoolean("alerted-" + tourId + "-" + stopId, false);
		Log.i(TAG, "hasBeenAlerted ? alerted" + tourId + "-" + stopId + " => " + (result ? "TRUE" : "FALSE"));
		return result;
	}
}
