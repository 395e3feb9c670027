/*
 * Passes events from publishers on to every registered observer and starts or stops all publishers
 * together. Publishers join through the AbstractPublisher constructor and observers through
 * registerObserver; both lists skip entries that are already present, compared by equals.
 * Notifications run synchronously on the caller's thread, in registration order. mIsStarted makes
 * repeated start or stop calls do nothing.
 */
package com.obterio.module.geolocation;

import android.os.Bundle;

import com.obterio.module.geolocation.interfaces.GeolocationObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The AbstractPublisher calls this manager when they receive an event (e.g. discovered a beacon)
 */
public class GeolocationManager {

	private final ArrayList<GeolocationObserver> mObservers;
	private final ArrayList<AbstractPublisher> mPublishers;
	private boolean mIsStarted = false;
	
	public GeolocationManager() {
		mObservers = new ArrayList<>();
		mPublishers = new ArrayList<>();
	}
	
	public void registerObserver(final GeolocationObserver observer) {
		if (!mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}
	
	public void notifyStopDetected(final AbstractPublisher source, final List<Bundle> responses) {
		// If one observer throws, the observers after it in the list are not notified.
		for (final GeolocationObserver observer : mObservers) {
			observer.stopDetected(source, responses);
		}
	}
	
	public void notifyPublish(final AbstractPublisher source, final String beaconId, final Bundle bundle) {
		for (final GeolocationObserver observer : mObservers) {
			observer.alertPublished(source, beaconId, bundle);
		}
	}
	
	public void notifyUnpublish(final AbstractPublisher source, final String beaconId) {
		for (final GeolocationObserver observer : mObservers) {
			observer.alertUnpublished(source, beaconId);
		}
	}
	
	/**
	 * Send current position
	 * @param source source
	 * @param bundle bundle
	 */
	public void notifyLocationChanged(final AbstractPublisher source, final Bundle bundle) {
		for (final GeolocationObserver observer : mObservers) {
			observer.locationChanged(source, bundle);
		}
	}
	
	/**
	 * Registers publisher
	 * @param publisher publisher
	 */
	public void registerPublisher(final AbstractPublisher publisher) {
		if (!mPublishers.contains(publisher)) {
			mPublishers.add(publisher);
		}
	}
	
	public void start() {
		if (!mIsStarted) {
			mIsStarted = true;
			// A publisher registered after start is not bound until stop and start are called
			// again.
			for (final AbstractPublisher publisher: mPublishers) {
				publisher.bind();
			}
		}
	}
	
	public void stop() {
		if (mIsStarted) {
			for (final AbstractPublisher publisher: mPublishers) {
				publisher.unbind();
			}
			// The flag is cleared only after every unbind returns, so an exception from unbind
			// leaves the manager marked as started.
			mIsStarted = false;
		}
	}
}
