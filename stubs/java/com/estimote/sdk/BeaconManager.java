/*
 * Stand-in for the Estimote SDK's BeaconManager (the SDK is not served). It has no beacon
 * service: connect() reports the service ready at once, and ranging finds no beacons, so the
 * ranging listener is never called.
 */
package com.estimote.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import java.util.List;

public class BeaconManager {

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    private final Context context;
    private RangingListener rangingListener;

    public BeaconManager(Context context) {
        this.context = context;
    }

    /**
     * True when the device has Bluetooth LE.
     */
    public boolean hasBluetooth() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public void setRangingListener(RangingListener listener) {
        this.rangingListener = listener;
    }

    public void connect(ServiceReadyCallback callback) {
        callback.onServiceReady();
    }

    public void startRanging(Region region) throws RemoteException {
        // No beacon service here: nothing is ever discovered.
    }

    public void stopRanging(Region region) throws RemoteException {
        // Nothing was ranging.
    }

    public void disconnect() {
        // No service connection to close.
    }
}
