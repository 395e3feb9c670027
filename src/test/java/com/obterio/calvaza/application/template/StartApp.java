package com.obterio.calvaza.application.template;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import localserver.LocalServer;

/**
 * The start command (see README): starts the local server, launches the manifest's launcher
 * activity under Robolectric, follows the screens it opens, and for each prints the activity and
 * its visible texts and saves a PNG under target/screens/. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        LocalServer server = LocalServer.start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);

            Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
            for (int screen = 1; activity != null && screen <= 5; screen++) {
                AppDriver.settle(Long.getLong("settle", 4000L));
                File png = new File("target/screens", screen + "-" + activity.getClass().getSimpleName() + ".png");
                AppDriver.savePng(activity, png);
                System.out.println("== " + activity.getClass().getName() + " -> " + png);
                for (String text : AppDriver.texts(activity))
                    System.out.println("   " + text);
                activity = AppDriver.next(activity);
            }
        } finally {
            server.stop();
        }
    }
}
