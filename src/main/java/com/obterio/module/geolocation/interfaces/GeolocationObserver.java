package com.obterio.module.geolocation.interfaces;

import android.os.Bundle;

import com.obterio.module.geolocation.AbstractPublisher;

import java.util.List;

/**
 * Observer of geolocation.
 */
public interface GeolocationObserver {
    
    /**
     * Notifies publisher of a geolocated element. Its stop id is given as well bundle extra. If called again, it could notify an update for its extra.
     * @param publisher Publisher that detected the element
     * @param stopId Detected stop id
     * @param extras Detected extras
     */
    void alertPublished(AbstractPublisher publisher, String stopId, Bundle extras);

    /**
     * Notifies publisher of a geolocated element removed,
     * @param publisher Publisher that detected the element
     * @param stopId Detected stop id
     */
    void alertUnpublished(AbstractPublisher publisher, String stopId);

    /**
     * What is the geolocated element the most close to?
     *
     * @param publisher Publisher that detected the element
     * @param extras Detected extras
     */
    void stopDetected(AbstractPublisher publisher, List<Bundle> extras);

    /**
     * Where has user been located?
     * @param publisher Publisher that detected the element
     * @param extras Detected extras
     */
    void locationChanged(AbstractPublisher publisher, Bundle extras);

}
