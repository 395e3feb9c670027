package com.obterio.calvaza.application.template.activities.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.calvaza.ridebook.managers.FavoriteManager;
import com.obterio.calvaza.application.template.AppDriver;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.StartTest;
import com.obterio.calvaza.application.template.activities.poiSelection.POISelectionActivity;
import com.obterio.calvaza.application.template.activities.poiSelection.PoiSelectionTest;
import com.obterio.calvaza.application.template.data.providers.StopProvider;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.obterio.calvaza.application.template.tools.i18n.I18N;
import com.obterio.module.map.modulemaps.osm.FixedMapView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.overlays.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import localserver.LocalServer;


/** The all-stops map, as the left menu's "All stops" opens it, and the light detail of its stops. */
@RunWith(RobolectricTestRunner.class)
public class PoiDetailLightTest {

    /** The app's start, then Home's left menu item "All stops". */
    static POISelectionActivity openAllStops() {
        return openAllStops(StartTest.startHome());
    }

    /** The screen's left menu item "All stops". */
    static POISelectionActivity openAllStops(Activity screen) {
        ((ListView) screen.findViewById(com.obterio.module.navigationdrawer.R.id.drawer_layout_left_listview)).performItemClick(null, 8, 8);
        POISelectionActivity selection = (POISelectionActivity) AppDriver.next(screen);
        AppDriver.settle(1000);
        return selection;
    }

    static FixedMapView map(POISelectionActivity selection) {
        return PoiSelectionTest.views(selection.getWindow().getDecorView(), FixedMapView.class, 0).get(0);
    }

    /** The markers of the selection's map. */
    static int markers(POISelectionActivity selection) {
        return PoiSelectionTest.overlays(map(selection), Marker.class).size();
    }

    /** The markers that the map's first view shows whole, their icons standing on their points below its top. */
    static int shownWhole(POISelectionActivity selection) {
        FixedMapView map = map(selection);
        int icon = selection.getResources().getDimensionPixelSize(R.dimen.map_outdoor_marker_size), shown = 0;
        for (Marker marker : PoiSelectionTest.overlays(map, Marker.class)) {
            Point point = map.getProjection().toPixels(marker.getPosition(), null);
            if (point.x >= 0 && point.x <= map.getWidth() && point.y >= icon && point.y <= map.getHeight())
                shown++;
        }
        return shown;
    }

    /** Downloaded tours come from their local file, the others from the app's bundled copy; the light detail shows the stop with its media from the server. */
    @Test
    public void theAllStopsMapOpensFromTheMenuAndLeadsToTheLightDetailOfAnyTour() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        POISelectionActivity selection = openAllStops();   // a new user: no tour chosen yet
        assertEquals(13, markers(selection));   // each stop that has coordinates, once (one Stop per language in the tours)
        assertEquals(9, shownWhole(selection));   // the city's stops; the museum's indoor x/y lie outside the map's bounds
        StopProvider provider = selection.getStopProvider();
        for (String stop : new String[] {"t1-stop-1", "t2-stop-1", "t3-stop-1", "t4-stop-1", "t7-stop-1"})   // stops of every tour, each its own id
            assertEquals(stop, provider.getStopFor(stop).getId());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse("http://localhost:8765/object/asset/t2-birds.mp3")), new ShadowMediaPlayer.MediaInfo(20000, 0));
        selection.stopSelected(provider.getStopFor("t2-stop-1"));
        Activity light = AppDriver.next(selection);
        assertEquals("file:///android_asset/tourml-data/tourml.wzobj-scenario_2.xml", light.getIntent().getStringExtra("intent_tourml_path"));
        assertEquals("wzobj:scenario_2", light.getIntent().getStringExtra("intent_tour"));
        AppDriver.settle(500);
        assertTrue(AppDriver.texts(light).contains(WZData.with(light).getStop("t2-stop-1").getTitle(I18N.getCurrentLanguage(light)).getText()));
        assertEquals("http://localhost:8765/object/asset/t2-rose.png", ((PoiDetailLightActivity) light).imagesArray.get(0));
        assertEquals(View.GONE, light.findViewById(R.id.main_spinner).getVisibility());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(light);   // back to the map: its audio stops

        // tour 1 chosen, downloaded and a stop starred in it
        PoiDetailTest.openTour("wzobj:scenario_1");
        FavoriteManager.setFavorite(context, true, "wzobj:scenario_1", "t1-stop-2");

        // the chosen tour's own map, its menu's "All stops", a stop's light detail, and back twice: the tour's map shows its stops again
        ActivityController<POISelectionActivity> tourMap = Robolectric.buildActivity(POISelectionActivity.class, POISelectionActivity.getIntentFor(context, POISelectionActivity.MAP_TAG)).setup();
        selection = openAllStops(tourMap.get());
        tourMap.pause().stop();
        selection.stopSelected(selection.getStopProvider().getStopFor("t2-stop-1"));
        light = AppDriver.next(selection);
        AppDriver.settle(500);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(light);
        tourMap.restart().resume();
        AppDriver.settle(1000);
        assertEquals(3, markers(tourMap.get()));

        // on the next start the content server updates the cache
        LocalServer server = LocalServer.start();
        try {
            selection = openAllStops();
        } finally {
            server.stop();
        }
        assertEquals(13, markers(selection));
        selection.stopSelected(selection.getStopProvider().getStopFor("t1-stop-1"));
        Intent local = shadowOf(selection).getNextStartedActivity();
        assertEquals(PoiDetailLightActivity.class.getName(), local.getComponent().getClassName());
        assertEquals("file://" + Tools.getLocalTourFile(context, "wzobj:scenario_1").getAbsolutePath(), local.getStringExtra("intent_tourml_path"));
    }
}
