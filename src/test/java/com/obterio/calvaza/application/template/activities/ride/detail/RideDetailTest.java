/*
 * Opens the ride detail screens for sample tours against a local server and checks download,
 * deletion, update, the purchase label, intro audio and the screen that starting a ride opens.
 * Each test starts its own LocalServer before it runs and stops it afterwards. The intro audio's
 * length is registered with ShadowMediaPlayer first, so the player can accept that file. splash()
 * runs the splash screen so the app's data is in place; detail() then builds the requested detail
 * activity with the tour reference looked up through WZData, the same "intent_tour" extra that the
 * choice screens send.
 */
package com.obterio.calvaza.application.template.activities.ride.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;

import com.obterio.calvaza.application.template.activities.game.GameActivity;
import com.obterio.calvaza.application.template.activities.game.GameDragDropActivity;
import com.obterio.calvaza.application.template.activities.poi.PoiDetailActivity;
import com.obterio.calvaza.application.template.activities.poiSelection.POISelectionActivity;
import com.obterio.calvaza.application.template.activities.poiSelection.POISelectionByScanActivity;
import com.obterio.module.databinding.results.Property;
import com.obterio.module.databinding.results.Tour;

import com.obterio.calvaza.application.template.AppDriver;
import com.obterio.calvaza.application.template.activities.SplashScreenActivity;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

/** Ride detail screens: download, delete, buy and start a ride. */
@RunWith(RobolectricTestRunner.class)
public class RideDetailTest {

    /**
     * Reassigned by tests that restart the server, so that stopServer always stops the instance
     * that is running.
     */
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
        // what the host's media framework reads of the tour set's intro audio: its length
        ShadowMediaPlayer.addMediaInfo(intro(), new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /**
     * Built from the same file URI that the detail screen hands the player;
     * theDetailPlaysTheToursIntroAudio compares against it, so the path has to match exactly.
     */
    static DataSource intro() {
        Context app = RuntimeEnvironment.getApplication();
        return DataSource.toDataSource(app, Uri.parse("file://" + Tools.getLocalFilesPath(app) + "/object/asset/ts-intro.mp3"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The app's data after the first start, as the splash leaves it. */
    static Activity splash() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AppDriver.settle(3000);
        return splash;
    }

    /** The ride detail screen of a tour, opened as the ride choice opens it. */
    static <A extends AbstractRideDetailActivity> A detail(Class<A> type, String tourId) {
        Activity splash = splash();
        // The reference is resolved by id through WZData after the splash has run, so the splash
        // has to have loaded the tour set first.
        Intent intent = new Intent(splash, type).putExtra("intent_tour", WZData.with(splash).getTourMLRefById(tourId));
        A detail = Robolectric.buildActivity(type, intent).setup().get();
        // Gives the detail's start-up work on the looper 1500 ms to finish before its texts are
        // read.
        AppDriver.settle(1500);
        return detail;
    }

    @Test
    public void aRideIsDownloadedFromTheServerStartedAndDeleted() throws Exception {
        OldRideDetailActivity detail = detail(OldRideDetailActivity.class, "wzobj:scenario_1");
        // Before the download the button shows the download size, and after the deletion the same
        // label returns, as checked at the end.
        assertTrue(AppDriver.texts(detail).contains("Télécharger (2.9 KB)"));

        AppDriver.clickText(detail, "Télécharger (2.9 KB)");
        // AppDriver.settle calls HostDownloadManager.transfer, which fetches the enqueued files
        // from the local server and broadcasts their completion.
        AppDriver.settle(2000);
        // The folder name is the tour id with ":" replaced by "-": "wzobj:scenario_1" becomes
        // "wzobj-scenario_1".
        File folder = new File(Tools.getLocalFilesPath(detail), "wzobj-scenario_1");
        assertTrue(new File(folder, "wzobj-scenario_1-smartphone.xml").isFile());
        assertTrue(new File(folder, "object/asset/t1-harbour.png").isFile());

        AppDriver.clickText(detail, "Commencer le parcours");
        assertEquals(POISelectionActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        AppDriver.clickText(detail, "Supprimer");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog starts the deletion, and the settle lets it run before the folder
        // is checked.
        AppDriver.settle(1500);
        assertFalse(folder.exists());
        assertTrue(AppDriver.texts(detail).contains("Télécharger (2.9 KB)"));
    }

    @Test
    public void theDetailPlaysTheToursIntroAudio() {
        List<MediaPlayer> players = new ArrayList<>();
        // The listener records every MediaPlayer created from here on, so the count below proves
        // that opening the detail creates exactly one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        detail(OldRideDetailActivity.class, "wzobj:scenario_1");
        assertEquals(1, players.size());
        // The player's data source has to equal the DataSource built by intro(), so the detail
        // plays the tour set's intro file.
        assertEquals(intro(), shadowOf(players.get(0)).getDataSource());
        // ShadowMediaPlayer needs a MediaInfo for any data source it is given; the one added in
        // startServer supplies it.
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void theNewDetailUnpacksTheBundledRideAndOffersMissingAssetsAsAnUpdate() throws Exception {
        RideDetailActivity detail = detail(RideDetailActivity.class, "wzobj:scenario_2");
        // The new detail offers the start button at once, with no download click, because it
        // unpacks the bundled ride when it opens.
        assertTrue(AppDriver.texts(detail).contains("Commencer le parcours"));
        File pond = new File(Tools.getLocalFilesPath(detail), "wzobj-scenario_2/object/asset/t2-pond.png");
        assertTrue(pond.isFile());

        // Deleting one asset and reopening with the same reference makes the detail find the gap
        // and offer the 124 missing bytes as an update.
        pond.delete();
        Intent again = new Intent(detail, RideDetailActivity.class).putExtra("intent_tour", detail.mCurrentTourRef);
        RideDetailActivity reopened = Robolectric.buildActivity(RideDetailActivity.class, again).setup().get();
        AppDriver.settle(1500);
        assertTrue(AppDriver.texts(reopened).contains("Une mise à jour est disponible (124 B)."));

        // The update container's id comes from the navigation drawer module's R, not the app's.
        reopened.findViewById(com.obterio.module.navigationdrawer.R.id.update_download_container).performClick();
        AppDriver.settle(1500);
        assertTrue(pond.isFile());
        // The restored file's length matches the 124 B named in the update label.
        assertEquals(124, pond.length());
    }

    @Test
    public void aPullToRefreshAfterAFailedUpdateCheckChecksAgain() throws Exception {
        RideDetailActivity detail = detail(RideDetailActivity.class, "wzobj:scenario_2");
        new File(Tools.getLocalFilesPath(detail), "wzobj-scenario_2/object/asset/t2-pond.png").delete();
        // With the server stopped before the reopen, the update check fails, so no update line is
        // shown.
        server.stop();
        Intent again = new Intent(detail, RideDetailActivity.class).putExtra("intent_tour", detail.mCurrentTourRef);
        RideDetailActivity reopened = Robolectric.buildActivity(RideDetailActivity.class, again).setup().get();
        AppDriver.settle(1500);
        assertFalse(AppDriver.texts(reopened).contains("Une mise à jour est disponible (124 B)."));

        // The new server is stored in the field so that stopServer stops it; onRefresh is called
        // directly, as the pull gesture would call it.
        server = LocalServer.start();
        reopened.onRefresh();
        AppDriver.settle(1500);
        assertTrue(AppDriver.texts(reopened).contains("Une mise à jour est disponible (124 B)."));
    }

    @Test
    public void aPaidRideShowsItsBuyButtonWhileTheStoreOwnsNothing() throws Exception {
        // The Play Store app, as a device has it
        Context app = RuntimeEnvironment.getApplication();
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        // Registering the billing service and its BIND intent filter lets the package manager
        // resolve the detail's bind to the store.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));

        Activity splash = splash();
        Intent intent = new Intent(splash, OldRideDetailActivity.class).putExtra("intent_tour", WZData.with(splash).getTourMLRefById("wzobj:scenario_4"));
        OldRideDetailActivity detail = Robolectric.buildActivity(OldRideDetailActivity.class, intent).setup().get();
        // the billing service is bound, not started: the looper alone runs it
        for (int i = 0; i < 30; i++) {
            // Thirty rounds advance the main looper by 3000 ms in all, while the short sleeps
            // leave time for work on other threads between rounds.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // On failure the message lists every text on the screen.
        assertTrue(AppDriver.texts(detail).toString(), AppDriver.texts(detail).contains("Acheter (0,99 €)"));
    }

    @Test
    public void startingARideOpensTheScreenItsTypeAsks() throws Exception {
        OldRideDetailActivity detail = detail(OldRideDetailActivity.class, "wzobj:scenario_1");
        Tour tour = WZData.with(detail).getCurrentTour();
        // The test mutates this same Property object below, so each later startRide call sees the
        // new type.
        Property type = WZData.with(detail).getPropertyByName(tour.getTourMetadata(), "metadata", "type");

        // With the tour's own type, startRide asks for the map tab.
        assertEquals("map_tag", started(detail).getStringExtra("selected_tab"));

        // An "intent_node" extra on the detail's own intent sends startRide to that stop's POI
        // detail, with "t1-stop-1" as the parent of "t1-stop-3".
        detail.getIntent().putExtra("intent_node", "t1-stop-3");
        Intent poi = started(detail);
        assertEquals(PoiDetailActivity.class.getName(), poi.getComponent().getClassName());
        assertEquals("t1-stop-3", poi.getStringExtra("intent_node"));
        assertEquals("t1-stop-1", poi.getStringExtra("stop_parent"));
        // Removing the extra again makes the following calls choose their screen by the tour's
        // type alone.
        detail.getIntent().removeExtra("intent_node");

        type.setText("scan");
        assertEquals(POISelectionByScanActivity.class.getName(), started(detail).getComponent().getClassName());
        type.setText("game-imagematch");
        // The type "game-imagematch" alone still gives the map tab; the game screen is only chosen
        // once the tags contain "game".
        assertEquals("map_tag", started(detail).getStringExtra("selected_tab"));

        WZData.with(detail).getPropertyByName(tour.getTourMetadata(), "tags", "tags").setText("city,game");
        assertEquals(GameActivity.class.getName(), started(detail).getComponent().getClassName());
        Property gameType = new Property();
        gameType.setName("game_type");
        gameType.setLang("en_EN");
        gameType.setText("dragdrop");
        // A "game_type" property added to the reference's first property set switches the start to
        // the drag-and-drop game and is passed on as an extra.
        WZData.with(detail).getTourMLRefById("wzobj:scenario_1").getPropertySetList().get(0).getPropertyList(false).add(gameType);
        Intent game = started(detail);
        assertEquals(GameDragDropActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("dragdrop", game.getStringExtra("game_type"));
    }

    /**
     * Each call takes one entry from the shadow's queue of started activities, so consecutive
     * calls each return their own intent.
     */
    private static Intent started(AbstractRideDetailActivity detail) {
        detail.startRide();
        return shadowOf(detail).getNextStartedActivity();
    }
}
