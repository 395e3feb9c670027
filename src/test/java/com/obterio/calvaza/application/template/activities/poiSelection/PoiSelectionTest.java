/*
 * Robolectric tests of the POI selection screen of a ride, through its map, list and search tabs,
 * the scan-only flow and the location alerts. Each test installs a sample tour by number and opens
 * the screen on a tab. It then finds views by walking the window's view tree with views, and
 * counts map overlays with overlays. Touches go through tap, and started activities are read back
 * with nextStarted. Favourite, note and read states are set through the managers before the screen
 * opens, so the list shows them.
 */
package com.obterio.calvaza.application.template.activities.poiSelection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvaza.ridebook.managers.FavoriteManager;
import com.calvaza.ridebook.managers.NoteManager;
import com.calvaza.ridebook.managers.ReadStateManager;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.obterio.calvaza.application.template.AppDriver;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.poi.PoiDetailActivity;
import com.obterio.calvaza.application.template.activities.poi.panoramic.PoiPanoramicActivity;
import com.obterio.calvaza.application.template.data.PoiSelectionTabSaver;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.obterio.calvaza.application.template.tools.i18n.I18N;
import com.obterio.module.alert.ModuleAlert;
import com.obterio.module.geolocation.AbstractPublisher;
import com.obterio.module.map.modulemaps.osm.FixedMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.overlays.FolderOverlay;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Choosing a POI of a ride: the map, list and search tabs, and the stop alerts. */
@RunWith(RobolectricTestRunner.class)
public class PoiSelectionTest {

    /**
     * The ride of the sample tour n, its zip unpacked as the ride detail leaves it, opened on a
     * tab as AbstractRideDetailActivity.startRide opens it.
     */
    static POISelectionActivity startRide(int n, String tab) throws Exception {
        install(n);
        return open(tab);
    }

    /** The current ride's selection screen on the tab. */
    static POISelectionActivity open(String tab) {
        // getIntentFor puts the tab into the intent the screen opens with.
        Intent intent = POISelectionActivity.getIntentFor(RuntimeEnvironment.getApplication(), tab);
        POISelectionActivity selection = Robolectric.buildActivity(POISelectionActivity.class, intent).setup().get();
        // Lets 1000 ms of the screen's posted work run before the tests read its views.
        AppDriver.settle(1000);
        return selection;
    }

    /** The sample tour n unpacked as the ride detail leaves it, and made current. */
    static void install(int n) throws Exception {
        // A throwaway activity gives I18N a context for the US locale; the tests match English
        // texts such as the search toast.
        I18N.setLocale(Robolectric.buildActivity(Activity.class).setup().get(), Locale.US);
        // The tour key is built from n, so n = 1 installs "wzobj:scenario_1", the key the manager
        // calls use.
        AppDriver.installTour("wzobj:scenario_" + n);
    }

    /**
     * Collects matching views depth first, the parent before its children; an id of 0 matches any
     * id, so views(decor, FixedMapView.class, 0) returns every map in the window.
     */
    public static <V extends View> List<V> views(View view, Class<V> type, int id) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(view) && (id == 0 || view.getId() == id))
            found.add(type.cast(view));
        // Recurses into each child of a ViewGroup; other views end the walk.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(views(((ViewGroup) view).getChildAt(i), type, id));
        return found;
    }

    /**
     * Only the map's top-level overlays are checked, so markers inside a FolderOverlay are not
     * counted.
     */
    public static <O> List<O> overlays(FixedMapView map, Class<O> type) {
        List<O> found = new ArrayList<>();
        for (Overlay overlay : map.getOverlays())
            if (type.isInstance(overlay))
                found.add(type.cast(overlay));
        return found;
    }

    /**
     * Sends a down and an up at the same point 50 ms apart, then lets 600 ms of posted work run so
     * the tap's handlers finish.
     */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.settle(600);
    }

    static Intent nextStarted(Activity activity) {
        // Each call removes the intent it returns from the activity's queue of started activities.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aRideOpensOnTheAskedTabAndTheChosenTabIsRemembered() throws Exception {
        POISelectionActivity selection = startRide(1, POISelectionActivity.LIST_TAG);
        assertTrue(AppDriver.texts(selection).contains("The fish market"));

        // Switching to the map tab stores MAP_TAG, which the saver returns here for null
        // arguments.
        AppDriver.clickText(selection, "Carte");
        assertEquals(POISelectionActivity.MAP_TAG, PoiSelectionTabSaver.retrieveLastTabFor(selection, null, null));
        assertEquals(1, views(selection.getWindow().getDecorView(), FixedMapView.class, 0).size());
    }

    @Test
    public void theOnlineMapShowsTheStopsAndTheRouteAndATappedMarkerLeadsToItsDetail() throws Exception {
        POISelectionActivity selection = startRide(1, POISelectionActivity.MAP_TAG);
        FixedMapView map = views(selection.getWindow().getDecorView(), FixedMapView.class, 0).get(0);
        List<Marker> markers = overlays(map, Marker.class);
        // Three stop markers at the top level, and one folder overlay beside them.
        assertEquals(3, markers.size());
        assertEquals(1, overlays(map, FolderOverlay.class).size());

        Marker harbour = markers.get(0);
        assertEquals("t1-stop-1", harbour.getRelatedObject());
        // Converts the marker's geographic position to pixels, and subtracting the projection's
        // screen rectangle gives view-local coordinates; the tap lands 10 px above that point.
        Point point = map.getProjection().toPixels(harbour.getPosition(), new Point());
        android.graphics.Rect screen = map.getProjection().getIntrinsicScreenRect();
        tap(map, point.x - screen.left, point.y - screen.top - 10);
        // The tap opens the marker's bubble, whose title appears among the screen's texts.
        assertTrue(AppDriver.texts(selection).contains("The harbour office"));

        // Clicking the bubble's title starts the detail for the marker's stop.
        AppDriver.clickText(selection, "The harbour office");
        Intent detail = nextStarted(selection);
        assertEquals(PoiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("t1-stop-1", detail.getStringExtra("intent_node"));
    }

    @Test
    public void theIndoorMapPlacesTheStopsOfTheChosenFloor() throws Exception {
        POISelectionActivity selection = startRide(3, POISelectionActivity.MAP_TAG);
        View decor = selection.getWindow().getDecorView();
        int markerId = com.obterio.module.map.R.id.bubble_static_marker;
        assertTrue(AppDriver.texts(selection).contains("Ground floor"));
        // The indoor map shows its markers as views with the static-marker id, two on the ground
        // floor.
        assertEquals(2, views(decor, View.class, markerId).size());

        views(decor, View.class, markerId).get(0).performClick();
        AppDriver.settle(500);
        assertTrue(AppDriver.texts(selection).contains("The statue"));

        // Opening the floor chooser and picking the first floor leaves one marker view.
        AppDriver.clickText(selection, "Ground floor");
        AppDriver.clickText(selection, "First floor");
        AppDriver.settle(500);
        assertEquals(1, views(decor, View.class, markerId).size());
    }

    @Test
    public void filteringTheIndoorMapLeavesOnlyTheMarkersOfTheFilter() throws Exception {
        POISelectionActivity selection = startRide(3, POISelectionActivity.MAP_TAG);
        AppDriver.clickText(selection, "Filtrer");
        AppDriver.clickText(selection, "Art");
        AppDriver.settle(500);
        // After choosing the "Art" filter, two marker views remain.
        assertEquals(2, views(selection.getWindow().getDecorView(), View.class, com.obterio.module.map.R.id.bubble_static_marker).size());
    }

    @Test
    public void aRideWithoutPositionsOpensItsMapWithoutMarkers() throws Exception {
        POISelectionActivity selection = startRide(9, POISelectionActivity.MAP_TAG);
        FixedMapView map = views(selection.getWindow().getDecorView(), FixedMapView.class, 0).get(0);
        // Tour 9 has no positions, so no markers are added, yet the map still opens.
        assertEquals(0, overlays(map, Marker.class).size());
    }

    @Test
    public void theOfflineMapReadsItsMbtilesFile() throws Exception {
        POISelectionActivity selection = startRide(2, POISelectionActivity.MAP_TAG);
        FixedMapView map = views(selection.getWindow().getDecorView(), FixedMapView.class, 0).get(0);
        // The zoom range 14 to 16 comes from the tour's mbtiles file.
        assertEquals(14, map.getMinZoomLevel());
        assertEquals(16, map.getMaxZoomLevel());
        assertEquals(2, overlays(map, Marker.class).size());
    }

    @Test
    public void theListIsFilteredByTagAndARowLeadsToItsDetail() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // States are stored for stop 2 before the ride opens, so the list reads them when it
        // builds its rows.
        FavoriteManager.setFavorite(context, true, "wzobj:scenario_1", "t1-stop-2");
        NoteManager.addNoteFor(context, "wzobj:scenario_1", "t1-stop-2", "a note", null, 0);
        ReadStateManager.markAsRead(context, "wzobj:scenario_1", "t1-stop-2");
        POISelectionActivity selection = startRide(1, POISelectionActivity.LIST_TAG);
        // the row of the favourite, noted and read stop shows its badges and the read icon; the others don't
        for (View row : views(selection.getWindow().getDecorView(), View.class, R.id.module_poilist_main_container)) {
            // Only the fish market row, stop 2, is expected to show the favourite and note badges
            // and the read colour.
            boolean marked = ((TextView) row.findViewById(R.id.module_poilist_item_title)).getText().toString().equals("The fish market");
            int badge = marked ? View.VISIBLE : View.INVISIBLE;
            assertEquals(badge, row.findViewById(R.id.module_poilist_item_favorite_indicator).getVisibility());
            assertEquals(badge, row.findViewById(R.id.module_poilist_item_notes_indicator).getVisibility());
            ImageView icon = (ImageView) row.findViewById(R.id.module_poilist_item_icon);
            assertEquals(marked ? 0xff7b1fa2 : 0xffd84315, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(12, 12));   // purple read, orange unread
        }

        // Filtering on the "Market" tag keeps the fish market and drops the harbour office.
        AppDriver.clickText(selection, "Filtrer");
        AppDriver.clickText(selection, "Market");
        List<String> texts = AppDriver.texts(selection);
        assertTrue(texts.contains("The fish market"));
        assertFalse(texts.contains("The harbour office"));

        AppDriver.clickText(selection, "The fish market");
        assertEquals("t1-stop-2", nextStarted(selection).getStringExtra("intent_node"));
    }

    @Test
    public void searchFindsAStopByItsIdentifierTypedOrScanned() throws Exception {
        POISelectionActivity selection = startRide(1, POISelectionActivity.SEARCH_TAG);
        EditText field = (EditText) selection.findViewById(R.id.search_edit_field);
        field.setText("102");
        // IME_ACTION_DONE runs the search: code 102 opens stop 2.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("t1-stop-2", nextStarted(selection).getStringExtra("intent_node"));

        field.setText("999");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // An unknown code opens nothing and shows a toast naming the code.
        assertEquals("No point of interest has the code 999.", ShadowToast.getTextOfLatestToast());

        selection.findViewById(R.id.search_scan).performClick();
        Intent scan = nextStarted(selection);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's result carries the code under SCAN_RESULT; 103 opens stop 3 like a typed
        // code.
        shadowOf(selection).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "103"));
        assertEquals("t1-stop-3", nextStarted(selection).getStringExtra("intent_node"));
    }

    @Test
    public void aScanTourOpensTheScannerAndTheScannedStopWithoutFooter() throws Exception {
        install(11);
        // The scan-only screen starts the scanner as soon as it is set up.
        Activity scanning = Robolectric.buildActivity(POISelectionByScanActivity.class).setup().get();
        Intent scan = nextStarted(scanning);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Code 1102 opens the detail of "The old bridge".
        shadowOf(scanning).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1102"));
        Activity poi = AppDriver.next(scanning);
        assertTrue(poi instanceof PoiDetailActivity);
        assertTrue(AppDriver.texts(poi).contains("The old bridge"));
        assertTrue(poi.findViewById(R.id.poi_detail_title).getGlobalVisibleRect(new Rect()));   // on the screen, not in a 0 px high view
    }

    @Test
    public void aLocationNearAStopAlertsItOnce() throws Exception {
        // The location permission is granted before the ride opens, so the screen can use location
        // updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        POISelectionActivity selection = startRide(1, POISelectionActivity.MAP_TAG);
        AppDriver.locate(selection, 43.29605, 5.3730);   // beside tour 1's second stop
        AppDriver.settle(500);

        ModuleAlert alerts = ModuleAlert.getInstance(selection, true);
        // Only one alert is raised, for stop 2, and the publisher records it as alerted.
        assertEquals(1, alerts.getAlertNumber());
        assertTrue(alerts.contains("t1-stop-2"));
        assertTrue(AbstractPublisher.hasBeenAlerted(selection, "wzobj:scenario_1", "t1-stop-2"));
    }

    @Test
    public void aStopWhoseLatitudeHasNoTextIsLeftOutOfTheGeolocation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        install(1);
        WZData wz = WZData.with(RuntimeEnvironment.getApplication());
        // Clears the text of stop 1's latitude before the screen opens.
        wz.getPropertyByName(wz.getStop("t1-stop-1"), "geoloc", "latitude").setText(null);
        POISelectionActivity selection = open(POISelectionActivity.MAP_TAG);
        AppDriver.locate(selection, 43.29605, 5.3730);
        AppDriver.settle(500);
        // Stop 2 is still alerted, so the stop without a latitude does not prevent the others'
        // alerts.
        assertTrue(ModuleAlert.getInstance(selection, true).contains("t1-stop-2"));
    }

    @Test
    public void aPanoramicStopOpensItsPanoramaWithTheChildrenOnIt() throws Exception {
        POISelectionActivity selection = startRide(3, POISelectionActivity.LIST_TAG);
        // Choosing the great hall in the list opens the panorama screen instead of a detail.
        AppDriver.clickText(selection, "The great hall");
        Activity panorama = AppDriver.next(selection);
        assertTrue(panorama instanceof PoiPanoramicActivity);
        AppDriver.settle(500);
        List<View> markers = views(panorama.getWindow().getDecorView(), View.class, com.obterio.module.map.R.id.bubble_static_marker);
        // The single child stop is placed on the panorama as one static-marker view.
        assertEquals(1, markers.size());
    }
}
