/*
 * Wraps an existing window callback and forwards calls to it unchanged, except that each touch
 * event is also shown to a GestureDetector. That detector's listener writes taps and horizontal
 * swipes to the test suite file. Two overloads added in API 23 are forwarded only on API 23 and
 * later and return false or null below that. Other input, such as keys, trackball and generic
 * motion, passes straight through and is not recorded.
 */
package com.obterio.calvaza.application.template.tools.tests;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

public class TestSuiteRecorderWCB implements Window.Callback {


    /**
     * Every forwarding method dereferences this, so the callback given to the constructor must not
     * be null.
     */
    private Window.Callback mCallBack;
    private Activity mActivity;
    private GestureDetector mGestureDetector;

    public TestSuiteRecorderWCB(Window.Callback callback, Activity activity){
        mCallBack = callback;
        mActivity = activity;
        // The listener gets the activity as its context and records taps and horizontal swipes.
        mGestureDetector = new GestureDetector(new TestSuiteRecorderGDListener(mActivity));
    }

    /**
     * Non-touch input is passed through without being recorded.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return mCallBack.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mCallBack.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return mCallBack.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return mCallBack.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // The detector's result is ignored, so recording never consumes a touch: the event always
        // reaches the wrapped callback afterwards and its result is what gets returned.
        mGestureDetector.onTouchEvent(event);

        return mCallBack.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return mCallBack.dispatchTrackballEvent(event);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        mCallBack.onActionModeFinished(mode);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        mCallBack.onActionModeStarted(mode);
    }

    @Override
    public void onAttachedToWindow() {
        mCallBack.onAttachedToWindow();
    }

    @Override
    public void onContentChanged() {
        mCallBack.onContentChanged();
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return mCallBack.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return mCallBack.onCreatePanelView(featureId);
    }

    /**
     * Forwarded like the rest; the annotation silences the lint check for a missing super call.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onDetachedFromWindow() {
        mCallBack.onDetachedFromWindow();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return mCallBack.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return mCallBack.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        mCallBack.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return mCallBack.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return mCallBack.onSearchRequested();
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        // The SearchEvent overload is forwarded only on API 23 and later; below that it returns
        // false without calling the wrapped callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return mCallBack.onSearchRequested(searchEvent);
        } else {
            return false;
        }
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        mCallBack.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        mCallBack.onWindowFocusChanged(hasFocus);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return mCallBack.onWindowStartingActionMode(callback);
    }

    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        // The typed overload is forwarded only on API 23 and later; below that it returns null, so
        // no action mode is started through this path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return mCallBack.onWindowStartingActionMode(callback, type);
        } else {
            return null;
        }
    }
}
