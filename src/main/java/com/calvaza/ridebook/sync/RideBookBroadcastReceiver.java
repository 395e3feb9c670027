/*
 * Receives a broadcast and hands control straight to RideBookManager.startSync with the receiving
 * context; the intent's contents are ignored.
 */
package com.calvaza.ridebook.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvaza.ridebook.RideBookManager;

/**
 * {@link BroadcastReceiver} notified when server sync is needed
 */
public class RideBookBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = RideBookBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        RideBookManager.startSync(context);
    }
}
