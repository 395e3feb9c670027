/*
 * Drives the ride-choice screens from a started home screen and checks that picking a tour opens
 * the old ride detail screen with that tour's reference. startHome runs the splash screen, lets it
 * settle and takes the next activity it started as the home screen. chosenTour reads the activity
 * that a choice screen started next and returns the tour id it carried. Both tests expect the same
 * tour, one reached through a carousel page and one through a grid tile.
 */
package com.obterio.calvaza.application.template.activities.ride.choice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obterio.calvaza.application.template.AppDriver;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SplashScreenActivity;
import com.obterio.calvaza.application.template.activities.home.HomeActivity;
import com.obterio.calvaza.application.template.activities.ride.detail.OldRideDetailActivity;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.module.databinding.results.TourMLRef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Choosing a ride: carousel and grid, from the home screen's actions. */
@RunWith(RobolectricTestRunner.class)
public class RideChoiceTest {

    /**
     * The cast throws ClassCastException if the splash hands on anything but the home screen, so a
     * changed start-up flow fails here rather than later in the test.
     */
    static HomeActivity startHome() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AppDriver.settle(3000);
        return (HomeActivity) AppDriver.next(splash);
    }

    private static String chosenTour(Activity choice) {
        Intent detail = shadowOf(choice).getNextStartedActivity();
        // The target class is checked before the extra is read, so a wrong screen fails with a
        // clear assertion instead of a null or cast error.
        assertEquals(OldRideDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The tour travels as a serializable TourMLRef under "intent_tour", and only its id is
        // compared.
        return ((TourMLRef) detail.getSerializableExtra("intent_tour")).getId();
    }

    @Test
    public void aCarouselPageOpensTheDetailOfTheTourItShows() {
        HomeActivity home = startHome();
        // a tour whose image is not there gets no page
        new File(Tools.getLocalFilesPath(home), "object/asset/ts-thumb-1.png").delete();
        // Clicking the "Tours" label starts the carousel choice, and next() picks up that started
        // activity.
        AppDriver.clickText(home, "Tours");
        Activity choice = AppDriver.next(home);
        assertTrue(choice instanceof SliderChoiceActivity);

        ViewPager pager = (ViewPager) choice.findViewById(R.id.pager);
        assertEquals(7, pager.getAdapter().getCount());
        // under the carousel, each tour's thumbnail (ts-thumb-N.png, 64 x 48)
        ViewGroup thumbnails = (ViewGroup) ((ViewGroup) choice.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals(64, ((ImageView) thumbnails.getChildAt(0)).getDrawable().getIntrinsicWidth());
        pager.setCurrentItem(1);
        // The settle lets the page change run on the looper before the click; without it the click
        // could land on the old page.
        AppDriver.settle(300);
        pager.getChildAt(0).performClick();
        assertEquals("wzobj:scenario_3", chosenTour(choice));
    }

    @Test
    public void aGridTileOpensTheDetailOfItsTour() {
        HomeActivity home = startHome();
        // The grid choice is opened by its action name rather than by a label on the home screen.
        home.startAction("GridChoiceActivity");
        Activity choice = AppDriver.next(home);
        assertTrue(choice instanceof GridChoiceActivity);

        // Clicking the tile's title text is enough to start the detail for its tour.
        AppDriver.clickText(choice, "The museum");
        assertEquals("wzobj:scenario_3", chosenTour(choice));
    }
}
