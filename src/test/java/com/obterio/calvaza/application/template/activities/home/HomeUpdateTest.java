/*
 * Checks pull to refresh on the home screen against a local server that serves the
 * `stubs/server/update` content. Refreshing must reveal the update drawer, and tapping its
 * download container must bring the progress to 100 and show the success container. The test then
 * checks that the content view is stacked above the drawer and fully opaque. The tour set title
 * must now be the new one, and `tourset.xml` and the logo on disk must match the server's files
 * byte for byte.
 */
package com.obterio.calvaza.application.template.activities.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.obterio.calvaza.application.template.AppDriver;
import com.obterio.calvaza.application.template.activities.SplashScreenActivity;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.obterio.module.navigationdrawer.R;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import localserver.LocalServer;

/** Pull to refresh on home: a changed tour set found on the server, its assets downloaded, applied. */
@RunWith(RobolectricTestRunner.class)
public class HomeUpdateTest {

    /** Content root of the server's changed tour set: a new logo. */
    private static final File UPDATE = new File("stubs/server/update");

    /**
     * Builds the splash screen, lets 3000 ms pass, then casts whatever activity the splash
     * started. The cast fails if the splash did not lead to home.
     */
    static HomeActivity startHome() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AppDriver.settle(3000);
        return (HomeActivity) AppDriver.next(splash);
    }

    @Test
    public void aChangedToursetIsDownloadedAndApplied() throws Exception {
        HomeActivity home = startHome();
        // The swipe container must already accept a refresh before the server with the update is
        // started.
        assertTrue(home.findViewById(com.obterio.calvaza.application.template.R.id.swipe_container).isEnabled());

        // Unlike the no-argument `start()`, this server serves the `UPDATE` folder as its content
        // root.
        LocalServer server = LocalServer.start(UPDATE);
        try {
            home.onRefresh();
            AppDriver.settle(1500);
            assertEquals(View.VISIBLE, home.findViewById(R.id.update_drawer).getVisibility());

            home.findViewById(R.id.update_download_container).performClick();
            AppDriver.settle(1500);
        } finally {
            server.stop();
        }
        // The download progress is read through reflection from the view's `progress` field, and
        // 100 marks a finished download.
        assertEquals(100, (int) ReflectionHelpers.getField(home.findViewById(R.id.download_progress), "progress"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.update_download_success_container).getVisibility());
        // When the drawer closes, the content slides back over it: drawn above it, and opaque
        View content = home.findViewById(R.id.drawer_layout_replace), drawer = home.findViewById(R.id.update_drawer);
        // A `ViewGroup` draws its children in index order by default, so a higher index for the
        // content than for the drawer puts the content on top.
        assertTrue(((ViewGroup) content.getParent()).indexOfChild(content) > ((ViewGroup) drawer.getParent()).indexOfChild(drawer));
        assertEquals(255, content.getBackground().getAlpha());
        assertEquals("Demo tours, new logo", WZData.with(home).getTourSet().getTourSetMetadata().getTitle("en_EN").getText());
        File tourset = WZData.constructToursetFile(home);
        // Both the tour set XML and the logo are compared by content with the server's copies,
        // located relative to the installed tour set file.
        assertTrue(FileUtils.contentEquals(new File(UPDATE, "collection/smartphone/tourset.xml"), tourset));
        assertTrue(FileUtils.contentEquals(new File(UPDATE, "object/asset/ts-logo.png"), new File(tourset.getParentFile(), "object/asset/ts-logo.png")));
    }
}
