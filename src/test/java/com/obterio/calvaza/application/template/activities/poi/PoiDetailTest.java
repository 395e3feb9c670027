/*
 * Exercises the stop detail with the default, old media system against tours unpacked into the
 * local files. openTour installs a tour and registers with Robolectric's media shadows each audio
 * or video asset's duration and whether it has a picture, keyed by the file URI that source
 * builds. openStop builds the detail the way the stop list does and lets it settle. The @Before
 * hook records every MediaPlayer created, so a test can take the one the screen uses and check,
 * through plays, which file it was given. The tests cover texts, footer layout, read state,
 * next-stop and child navigation, favourites, notes, the media bar and the old full screen.
 */
package com.obterio.calvaza.application.template.activities.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.calvaza.ridebook.managers.FavoriteManager;
import com.calvaza.ridebook.managers.ReadStateManager;
import com.obterio.calvaza.application.template.AppDriver;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.misc.fullscreen.OldFullScreenActivity;
import com.obterio.calvaza.application.template.activities.poi.rideBook.RideBookNotesActivity;
import com.obterio.calvaza.application.template.activities.ride.choice.SliderChoiceActivity;
import com.obterio.calvaza.application.template.tools.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A stop's detail as the POI list opens it, with the old media system (the default). */
@RunWith(RobolectricTestRunner.class)
public class PoiDetailTest {

    /** The media players that the app created, as the host's media framework hands them out. */
    static final List<MediaPlayer> players = new ArrayList<>();

    /**
     * Runs before each test. players is static, so it is cleared; otherwise players from an
     * earlier test would shift the indexes the tests read.
     */
    @Before
    public void watchPlayers() {
        players.clear();
        // Each player the app creates is appended in creation order. A stop with one local audio
        // or video gives one entry, and a YouTube-only stop gives none.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Unpacks the tour zip into the local files as the ride download does and makes it the current tour. */
    public static void openTour(String tourId) throws Exception {
        // The four assets below are registered under whichever tour id is passed, so every tour
        // gets all four entries. A player only picks one up when given exactly that source.
        AppDriver.installTour(tourId);
        // What the host's media framework reads from the files: their length, and whether they have a picture.
        hostMedia(tourId, "t1-intro.mp3", 10000, false);
        hostMedia(tourId, "t2-birds.mp3", 20000, false);
        hostMedia(tourId, "t2-fountain.mp3", 5000, false);
        hostMedia(tourId, "t2-pond.mp4", 8000, true);
    }

    static DataSource source(String tourId, String asset) {
        Context context = RuntimeEnvironment.getApplication();
        return DataSource.toDataSource(context, Uri.parse("file://" + Tools.getLocalFilesPath(context) + tourId.replace(":", "-") + "/object/asset/" + asset));
    }

    /**
     * The second MediaInfo argument, 0, is the shadow's preparation delay. Only a video also gets
     * a has-video metadata entry, so an audio asset reads as having no picture.
     */
    static void hostMedia(String tourId, String asset, int durationMs, boolean video) {
        DataSource source = source(tourId, asset);
        // Registering the same source again replaces its earlier entry, which is how a test can
        // change a duration after openTour.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        if (video)
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
    }

    /** The detail as DefaultStopProvider.stopSelected opens it. */
    public static Activity openStop(String stopId, String parent) {
        // stop_parent is added only when a parent is given, as for a child stop opened from its
        // parent's detail.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoiDetailActivity.class).putExtra("intent_node", stopId);
        if (parent != null)
            intent.putExtra("stop_parent", parent);
        Activity poi = Robolectric.buildActivity(PoiDetailActivity.class, intent).setup().get();
        // Gives the screen 300 ms to run its queued work before the tests read its views and
        // players.
        AppDriver.settle(300);
        return poi;
    }

    static boolean plays(MediaPlayer player, String tourId, String asset) {
        // True when the player was given this asset's URI.
        return source(tourId, asset).equals(shadowOf(player).getDataSource());
    }

    @Test
    public void aStopShowsItsTextsImagesAndFooterAndMovesToTheNextStop() throws Exception {
        openTour("wzobj:scenario_2");
        Context context = RuntimeEnvironment.getApplication();
        // The stop must start unread, so the later check shows that opening the detail marked it.
        assertFalse(ReadStateManager.isRead(context, "wzobj:scenario_2", "t2-stop-1"));
        Activity poi = openStop("t2-stop-1", null);

        List<String> texts = AppDriver.texts(poi);
        assertTrue(texts.contains("The rose garden"));
        assertTrue(texts.contains("The gardens"));
        assertTrue(texts.contains("Over a hundred kinds of roses."));
        assertTrue(texts.contains("Liste"));
        // The footer's buttons sit side by side, on the 320 dp screen too
        ViewGroup footer = (ViewGroup) poi.findViewById(R.id.module_footer);
        List<View> buttons = new ArrayList<>();
        for (int i = 0; i < footer.getChildCount(); i++)
            if (footer.getChildAt(i).getVisibility() == View.VISIBLE)
                buttons.add(footer.getChildAt(i));
        // Checks that no two visible buttons overlap horizontally. For each pair, either they are
        // the same view or one's right edge is at or left of the other's left edge. Buttons
        // spanning 0..100 and 100..200 pass, while 0..120 and 100..200 fail.
        for (View a : buttons)
            for (View b : buttons)
                assertTrue(a == b || a.getRight() <= b.getLeft() || b.getRight() <= a.getLeft());
        // Only opening the detail happened in between, so that alone marked the stop read for this
        // tour.
        assertTrue(ReadStateManager.isRead(context, "wzobj:scenario_2", "t2-stop-1"));
        ViewPager pager = (ViewPager) poi.findViewById(R.id.pager);
        // Two pages, one per image, and with more than one page the indicator is shown.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, poi.findViewById(R.id.indicator).getVisibility());
        // Reads the description after the pager is moved to page 1, the stop's second image.
        assertEquals("The rose arch at the entrance.", textOf(poi, R.id.poi_detail_pager_description, 1, pager));

        AppDriver.clickText(poi, "Suivant");
        // The next-stop button starts a new detail for t2-stop-2 and finishes the current one.
        Intent next = shadowOf(poi).getNextStartedActivity();
        assertEquals(PoiDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t2-stop-2", next.getStringExtra("intent_node"));
        assertTrue(poi.isFinishing());
    }

    /**
     * Sets the pager's page before looking the view up by id, so the text read depends on that
     * page having been selected first.
     */
    private static String textOf(Activity poi, int id, int page, ViewPager pager) {
        pager.setCurrentItem(page);
        return ((TextView) poi.findViewById(id)).getText().toString();
    }

    @Test
    public void childrenTourLinkFavouriteAndNotes() throws Exception {
        openTour("wzobj:scenario_1");
        Activity poi = openStop("t1-stop-1", null);
        // The discover button opens the child stop t1-stop-3 and passes the current stop as its
        // parent.
        AppDriver.clickText(poi, "Découvrir");
        Intent child = shadowOf(poi).getNextStartedActivity();
        assertEquals("t1-stop-3", child.getStringExtra("intent_node"));
        assertEquals("t1-stop-1", child.getStringExtra("stop_parent"));

        poi.findViewById(R.id.poi_action_favorite).performClick();
        assertTrue(FavoriteManager.isFavorite(poi, "wzobj:scenario_1", "t1-stop-1"));
        poi.findViewById(R.id.poi_action_notes).performClick();
        Intent notes = shadowOf(poi).getNextStartedActivity();
        assertEquals(RideBookNotesActivity.class.getName(), notes.getComponent().getClassName());

        // Changing the current tour makes later stop ids resolve in tour 2.
        openTour("wzobj:scenario_2");
        Activity bandstand = openStop("t2-stop-3", null);
        ((PoiDetailActivity<?>) bandstand).onPoiDetailGoToTourClick(null);
        Intent tour = shadowOf(bandstand).getNextStartedActivity();
        assertEquals(SliderChoiceActivity.class.getName(), tour.getComponent().getClassName());
        assertEquals("wzobj:scenario_1", tour.getStringExtra("intent_tour"));
    }

    @Test
    public void theMediaBarPlaysPausesAndSeeksTheStopsAudio() throws Exception {
        openTour("wzobj:scenario_1");
        Activity poi = openStop("t1-stop-1", null);
        // One stop with one audio gives exactly one player, and it plays with no tap and no loop.
        assertEquals(1, players.size());
        MediaPlayer player = players.get(0);
        assertTrue(plays(player, "wzobj:scenario_1", "t1-intro.mp3"));
        assertTrue(player.isPlaying());
        assertFalse(player.isLooping());
        // The 10000 ms registered by openTour shows as 00:10.
        assertEquals("00:10", ((TextView) poi.findViewById(com.obterio.module.mediaplayer.R.id.media_player_control_total_time)).getText().toString());

        View state = poi.findViewById(com.obterio.module.mediaplayer.R.id.media_player_control_state_buton);
        state.performClick();
        assertFalse(player.isPlaying());
        SeekBar seekBar = (SeekBar) poi.findViewById(com.obterio.module.mediaplayer.R.id.media_player_control_seekbar);
        // Called as a user drag (fromUser true) to 4000. Idling the main looper then runs any work
        // the change queued before the player's position is read.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 4000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4000, player.getCurrentPosition());
        state.performClick();
        assertTrue(player.isPlaying());
    }

    @Test
    public void theMediaBarShowsTheHoursOfAnHourLongAudio() throws Exception {
        openTour("wzobj:scenario_1");
        // Replaces the 10000 ms entry from openTour. 3725000 ms is 1 h 2 min 5 s, shown as
        // 01:02:05, so the bar gains an hours field past one hour, while 00:10 above has none.
        hostMedia("wzobj:scenario_1", "t1-intro.mp3", 3725000, false);
        Activity poi = openStop("t1-stop-1", null);
        assertEquals("01:02:05", ((TextView) poi.findViewById(com.obterio.module.mediaplayer.R.id.media_player_control_total_time)).getText().toString());
        // Tapping the state button on an hour-long audio must not throw.
        poi.findViewById(com.obterio.module.mediaplayer.R.id.media_player_control_state_buton).performClick();
    }

    @Test
    public void aStopWhoseAudioCannotBeReadOpensWithAnIdleMediaBar() throws Exception {
        openTour("wzobj:scenario_1");
        // The shadow player throws IOException when given this source, as for an unreadable file.
        ShadowMediaPlayer.addException(source("wzobj:scenario_1", "t1-intro.mp3"), new IOException());
        Activity poi = openStop("t1-stop-1", null);
        // The screen still opens with its texts. The one created player does not play, and the
        // total time stays at 00:00.
        assertTrue(AppDriver.texts(poi).contains("Découvrir"));
        assertFalse(players.get(0).isPlaying());
        assertEquals("00:00", ((TextView) poi.findViewById(com.obterio.module.mediaplayer.R.id.media_player_control_total_time)).getText().toString());
    }

    /** Local video first, then audio (looping when the stop has an audio/loop asset), then YouTube. */
    @Test
    public void theMediaBarPicksVideoThenAudioThenYoutube() throws Exception {
        openTour("wzobj:scenario_2");
        openStop("t2-stop-2", null);   // video and YouTube
        assertTrue(plays(players.get(0), "wzobj:scenario_2", "t2-pond.mp4"));

        openStop("t2-stop-1", null);   // audio and audio/loop
        // Index 1, because players accumulate across the openStop calls in this test. The stop's
        // audio/loop asset is what makes this player loop.
        MediaPlayer audio = players.get(1);
        assertTrue(plays(audio, "wzobj:scenario_2", "t2-birds.mp3"));
        assertTrue(audio.isLooping());

        Activity bandstand = openStop("t2-stop-3", null);   // YouTube only
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(bandstand);   // back from its notes
        // Still two: the YouTube-only stop creates no MediaPlayer, even after the resume.
        assertEquals(2, players.size());
        assertNotNull(bandstand.getFragmentManager().findFragmentById(com.obterio.module.mediaplayer.R.id.youtube_player_fragment));
        assertNull(bandstand.findViewById(com.obterio.module.mediaplayer.R.id.media_player_surface));
    }

    @Test
    public void theOldFullScreenShowsTheImagesOrTheVideo() throws Exception {
        openTour("wzobj:scenario_2");
        Activity poi = openStop("t2-stop-1", null);
        ((ViewPager) poi.findViewById(R.id.pager)).setCurrentItem(1);
        ((PoiDetailActivity<?>) poi).onClick(poi.findViewById(R.id.pager));
        // Passing the pager as the clicked view opens the old full screen on the pager's current
        // page, 1, as checked below.
        Activity images = AppDriver.next(poi);
        assertTrue(images instanceof OldFullScreenActivity);
        ViewPager pager = (ViewPager) images.findViewById(R.id.fullscreen_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(AppDriver.texts(images).contains("The rose arch at the entrance."));

        Activity pond = openStop("t2-stop-2", null);
        // The full-screen button shows for the stop with local video.
        assertEquals(View.VISIBLE, pond.findViewById(com.obterio.module.mediaplayer.R.id.fullscreen_button).getVisibility());
        pond.findViewById(com.obterio.module.mediaplayer.R.id.fullscreen_button).performClick();
        Activity video = AppDriver.next(pond);
        assertTrue(video instanceof OldFullScreenActivity);
        // In video mode the old full screen shows its video controls and the stop's video
        // description.
        assertEquals(View.VISIBLE, video.findViewById(R.id.old_fullscreen_video_controls).getVisibility());
        assertTrue(AppDriver.texts(video).contains("The carps of the pond."));
    }
}
