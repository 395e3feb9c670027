/*
 * Rotates a set of views to match the device's physical orientation. It reacts only to readings
 * near a quarter turn and remembers the last applied angle for getRotationAngle.
 */
package com.calvaza.ridebook.listeners;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.RotateAnimation;

import java.util.List;

public class CameraOrientationListener extends OrientationEventListener {

    private final List<View> mViewsToRotate;
    private int mCurrentDegree;

    public CameraOrientationListener(Context context, List<View> viewToRotate) {
        super(context, SensorManager.SENSOR_DELAY_UI);
        this.mViewsToRotate = viewToRotate;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Each band is a strict window of ±10 degrees. For example, 95 maps to 180, while 100 or
        // 45 match no band and leave the views unchanged. ORIENTATION_UNKNOWN is excluded because
        // it would otherwise pass the below-10 test.
        boolean isInExpectedRange = false;
        // Map raw sensor orientation ranges to the rotation applied to the views
        if (orientation > 80 && orientation < 100) {
            orientation = 180;
            isInExpectedRange = true;
        }
        else if (orientation > 170 && orientation < 190) {
            orientation = 90;
            isInExpectedRange = true;
        }
        else if (orientation != ORIENTATION_UNKNOWN && (orientation < 10 || orientation > 350)) {
            orientation = -90;
            isInExpectedRange = true;
        }
        else if (orientation > 260 && orientation < 280) {
            orientation = 0;
            isInExpectedRange = true;
        }
        // Animates only when the target changes, from the last applied angle about each view's
        // centre; fillAfter keeps the final angle. The degree is recorded even with a null view
        // list.
        if (isInExpectedRange && mCurrentDegree != orientation) {
            if (mViewsToRotate != null) {
                for (View view : mViewsToRotate) {
                    RotateAnimation rotate = new RotateAnimation(mCurrentDegree, orientation, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setDuration(350);  // 350ms for animation to be done
                    rotate.setFillAfter(true);
                    view.clearAnimation();
                    view.startAnimation(rotate);
                }
            }
            mCurrentDegree = orientation;
        }
    }

    public int getRotationAngle() {
        return getRotationAngle(false);
    }

    public int getRotationAngle(boolean inverted) {
        // Normalizes to 0–359, so -90 becomes 270. Inverted, 270 gives 90, and 0 gives 360, which
        // is returned as 0.
        int value = mCurrentDegree < 0 ? mCurrentDegree + 360 : mCurrentDegree;
        if (inverted) {
            value = 360 - value;
        }
        return value == 360 ? 0 : value;
    }
}
