/*
 * Watches orientation sensor events for a PoiGameActivity and reports screen rotation changes to
 * its web view through the activity's JS interface. onOrientationChanged ignores the raw sensor
 * angle and reads the display's current rotation instead. It keeps that rotation in mLastRotation
 * and, only when the rotation differs from the last one, calls sendToRotationJS. sendToRotationJS
 * maps the four Surface rotation constants to orientation message strings.
 */
package com.obterio.calvaza.application.template.listeners;

import android.hardware.SensorManager;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.obterio.calvaza.application.template.activities.game.jsinterface.JsNativeInterface;
import com.obterio.calvaza.application.template.activities.poi.game.PoiGameActivity;

public class GameOrientationListener extends OrientationEventListener {
    private final PoiGameActivity mActivity;
    /**
     * Starts at -1, which matches no Surface rotation, so the first sensor event always sends a
     * message.
     */
    public int mLastRotation = -1;

    public GameOrientationListener(PoiGameActivity activity) {
        super(activity, SensorManager.SENSOR_DELAY_UI);
        this.mActivity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        Display display = this.mActivity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        if (rotation != this.mLastRotation) {
            this.mLastRotation = rotation;
            sendToRotationJS();
        }
    }

    public void sendToRotationJS() {
        // A value outside the four Surface constants, such as the initial -1, sends nothing.
        switch (this.mLastRotation) {
            case Surface.ROTATION_0:
                mActivity.getJSInterface().send(mActivity.getWebView(), JsNativeInterface.Type.SEND, "event.orientation_change", "orientation.top_up");
                break;
            case Surface.ROTATION_90:
                mActivity.getJSInterface().send(mActivity.getWebView(), JsNativeInterface.Type.SEND, "event.orientation_change", "orientation.left_up");
                break;
            case Surface.ROTATION_180:
                mActivity.getJSInterface().send(mActivity.getWebView(), JsNativeInterface.Type.SEND, "event.orientation_change", "orientation.bottom_up");
                break;
            case Surface.ROTATION_270:
                mActivity.getJSInterface().send(mActivity.getWebView(), JsNativeInterface.Type.SEND, "event.orientation_change", "orientation.right_up");
                break;
        }
    }
}
