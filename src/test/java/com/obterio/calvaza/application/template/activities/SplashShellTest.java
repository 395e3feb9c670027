/*
 * Tests the splash screen's work beyond opening home: fetching tour-set files missing from local
 * storage, going on or quitting when that download is cancelled, not starting a screen when the
 * splash closes early, and locking the task only for a device owner. The download tests start one
 * splash to unpack the bundled tourset, delete a file to create the missing case, then run a
 * second splash while a LocalServer is up. Each finally block stops the server, even when an
 * assertion fails.
 */
package com.obterio.calvaza.application.template.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.obterio.calvaza.application.template.AdminReceiver;
import com.obterio.calvaza.application.template.AppDriver;
import com.obterio.calvaza.application.template.activities.home.HomeActivity;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import localserver.LocalServer;

/** The splash's other jobs: downloading missing tour-set files, kiosk mode. */
@RunWith(RobolectricTestRunner.class)
public class SplashShellTest {

    /**
     * Resolves a path under the app's local files folder, the same root that StartTest checks for
     * tourset.xml and the unpacked assets.
     */
    private static File localFile(String path) {
        return new File(Tools.getLocalFilesPath(RuntimeEnvironment.getApplication()), path);
    }

    @Test
    public void missingToursetFilesAreDownloadedAndUnzippedThenHomeOpens() throws Exception {
        // The first start unpacks the bundled tourset, so the thumbnail exists; the assert on
        // delete fails the test if it was never written.
        StartTest.startSplash();
        File thumb = localFile("object/asset/ts-thumb-1.png");
        assertTrue(thumb.delete());

        // The server has to be up before the second splash, because the download starts as soon as
        // the dialog is confirmed.
        LocalServer server = LocalServer.start();
        try {
            Activity splash = StartTest.startSplash();
            // The splash reports the missing files in an AlertDialog. Its positive button starts
            // the download, and idling the main looper runs the click's handler so the progress
            // dialog is already showing.
            AlertDialog missing = (AlertDialog) ShadowDialog.getLatestDialog();
            missing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

            // Two seconds of settling let the download and unzip finish before the file and the
            // next screen are checked.
            AppDriver.settle(2000);
            assertTrue(thumb.isFile());
            assertTrue(AppDriver.next(splash) instanceof HomeActivity);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aSplashClosedBeforeItsDelayLeavesTheBundledToursetToTheNextStart() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Closing the splash before its 3000 ms delay must drop the delayed start: nothing may be
        // started by the destroyed activity.
        splash.pause().stop().destroy();   // the user backs out at once
        AppDriver.settle(3000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // A full start afterwards still reaches home, so the bundled tourset was left for this
        // start.
        assertTrue(AppDriver.next(StartTest.startSplash()) instanceof HomeActivity);
    }

    @Test
    public void theSplashLocksTheTaskOnlyWhenTheAppIsDeviceOwner() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName admin = new ComponentName(app, AdminReceiver.class);
        ShadowDevicePolicyManager policy = shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE));
        ActivityManager activities = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

        // An active admin alone is not enough: the lock-task state stays NONE.
        policy.setActiveAdmin(admin);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, activities.getLockTaskModeState());

        // Both splashes share the application's policy shadow, so only this second splash sees the
        // device owner and locks the task.
        policy.setDeviceOwner(admin);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, activities.getLockTaskModeState());
    }

    /**
     * Answers the missing-files dialog with its negative button and idles the main looper so the
     * cancel handler runs before the caller's checks.
     */
    private static void cancelMissingFiles() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cancellingTheDownloadGoesOnWithoutTheFilesOrQuitsWithoutTourset() throws Exception {
        StartTest.startSplash();
        File thumb = localFile("object/asset/ts-thumb-1.png");
        assertTrue(thumb.delete());

        LocalServer server = LocalServer.start();
        try {
            Activity splash = StartTest.startSplash();
            // With tourset.xml still present, cancelling goes on to home, and the deleted
            // thumbnail is not fetched.
            cancelMissingFiles();
            assertTrue(AppDriver.next(splash) instanceof HomeActivity);
            assertFalse(thumb.exists());

            // Removing tourset.xml and clearing the stored tour set leaves nothing to go on with,
            // so cancelling must finish the splash.
            assertTrue(localFile("tourset.xml").delete());
            WZData.with(splash).setTourSet(null);
            splash = StartTest.startSplash();
            cancelMissingFiles();
            assertTrue(splash.isFinishing());
        } finally {
            server.stop();
        }
    }
}
