package com.obterio.calvaza.application.template.tools.tests;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * This class intercept touch and gestures
 */

public class TestSuiteRecorderGDListener implements GestureDetector.OnGestureListener {
    private final String TAG_TEST_RECORDER = "TEST RECORDER";
    private Context context;

    public TestSuiteRecorderGDListener(Context _context) {
        this.context = _context;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        //True if the event is consumed, else false
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    //Return true if your callback consumed the tap, false otherwise.
    // This is sent to the view's OnClickListener, for example.
    //Here, return false to make touch events work
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps are recorded as "touch X Y" in the event's own coordinates. The log line matches
        // the text written to the file.
        Log.d(TAG_TEST_RECORDER, "touch "+e.getX()+" "+e.getY());
        TestSuiteRecorder.getInstance().writeInTestSuite(context, "touch "+e.getX()+" "+e.getY());
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Log.d("TAG GESTURE","scroll");

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.d("TAG GESTURE", "swipe");

        // Any exception thrown while measuring the fling is swallowed, and nothing is recorded.
        try {
            // A fling that moves more than 250 px vertically is not treated as a horizontal swipe
            // and records nothing.
            if (Math.abs(e1.getY() - e2.getY()) > 250)
                return false;

            // right to left swipe
            if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                // A swipe needs more than 120 px of horizontal travel and more than 200 px/s of
                // horizontal speed. For example, x going from 500 to 350 is 150 px and counts.
                Log.i(TAG_TEST_RECORDER, "Right to Left");
                TestSuiteRecorder.getInstance().writeInTestSuite(context, "swipe right");
            }
            // left to right swipe
            else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                Log.i(TAG_TEST_RECORDER, "Left to Right");
                TestSuiteRecorder.getInstance().writeInTestSuite(context, "swipe left");
            }
        } catch (Exception e) {
        }


        // Always returns false, so this listener never consumes the fling.
        return false;
    }

}
