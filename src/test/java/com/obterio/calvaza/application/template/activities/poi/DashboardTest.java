/*
 * Drives the app from its splash screen to its home screen, then makes a tour read from the stub
 * server's content the current tour. It then checks the right drawer's dashboard across two
 * screens. The POI list clears the dashboard first. Opening a stop's detail adds that stop. After
 * a resume, the list's own drawer shows the same entry. The action bar button opens the drawer,
 * and the clear button inside it empties the list. The dashboard outlives each screen, so the
 * first clear is what lets the later checks expect exactly one entry.
 */
package com.obterio.calvaza.application.template.activities.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obterio.calvaza.application.template.AppDriver;
import com.obterio.calvaza.application.template.activities.SplashScreenActivity;
import com.obterio.calvaza.application.template.activities.poiSelection.POISelectionActivity;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.obterio.module.dashboard.item.DashboardItem;
import com.obterio.module.databinding.ModuleDataBinding;
import com.obterio.module.databinding.results.Tour;
import com.obterio.module.navigation.item.RightModuleNavigationDrawerItem;
import com.obterio.module.navigationdrawer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The dashboard in the right drawer: the POIs the user consulted, cleared on demand. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void aConsultedPoiIsListedInTheRightDrawerThenCleared() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Gives the splash 3000 ms through AppDriver.settle before AppDriver.next takes the screen
        // it started.
        AppDriver.settle(3000);
        Activity home = AppDriver.next(splash);
        // as the ride screens do once the tour is loaded
        File tour = new File("stubs/server/content/tour/wzobj-scenario_1/wzobj-scenario_1-smartphone.xml");
        // The current tour is set before any stop screen is built, so the list and the detail
        // below look up "t1-stop-1" in this tour.
        WZData.with(home).setCurrentTour((Tour) ModuleDataBinding.deserializeFile(tour, Tour.class));

        Activity list = Robolectric.buildActivity(POISelectionActivity.class, POISelectionActivity.getIntentFor(home, POISelectionActivity.LIST_TAG)).setup().get();
        // drawn in the screen's light background, like the left drawer
        assertEquals(0xFFFAFAF5, ((ColorDrawable) list.findViewById(R.id.drawer_layout_right_content).getBackground()).getColor());
        // the dashboard is process-wide: other tests' POIs go first
        list.findViewById(R.id.drawer_layout_right_clear).performClick();

        // The detail is opened directly, with only the stop id as an extra. Opening it is what
        // puts the stop into the dashboard checked just below.
        Intent intent = new Intent(home, PoiDetailActivity.class).putExtra("intent_node", "t1-stop-1");
        Activity poi = Robolectric.buildActivity(PoiDetailActivity.class, intent).setup().get();
        ListView dashboard = (ListView) poi.findViewById(R.id.drawer_layout_right_listview);
        // listed gives stop ids in adapter order. One entry here shows that the earlier clear took
        // effect and that the detail added its stop once.
        assertEquals("[t1-stop-1]", listed(dashboard).toString());
        // back on the list, its drawer lists the consulted POI too
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        assertEquals("[t1-stop-1]", listed((ListView) list.findViewById(R.id.drawer_layout_right_listview)).toString());
        // The bar's button opens the drawer; its slide moves on as the host draws the window
        poi.findViewById(com.obterio.calvaza.application.template.R.id.custom_actionbar_dashboard_button).performClick();
        // The first 500 ms let the click start opening the drawer. AppDriver.draw then draws the
        // window so the slide can move, and the last 300 ms let it finish before the END
        // (right-hand) side is checked.
        AppDriver.settle(500);
        AppDriver.draw(poi);
        AppDriver.settle(300);
        assertTrue(((DrawerLayout) poi.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END));

        poi.findViewById(R.id.drawer_layout_right_clear).performClick();
        // The same ListView fetched before the clear is checked, so the clear must update the
        // drawer already on screen.
        assertEquals(0, dashboard.getAdapter().getCount());
    }

    /**
     * Maps each adapter entry to its stop id. Entries are RightModuleNavigationDrawerItem wrappers
     * whose getItem is cast to DashboardItem; any other item type would throw ClassCastException.
     */
    private static List<String> listed(ListView dashboard) {
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < dashboard.getAdapter().getCount(); i++)
            listed.add(((DashboardItem) ((RightModuleNavigationDrawerItem<?>) dashboard.getAdapter().getItem(i)).getItem()).getStop());
        return listed;
    }
}
