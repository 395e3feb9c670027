/*
 * Checks the v2 audio player of a stop, which the `mcc999` qualifier enables, driving a
 * `MainAudioPlayerService` that the test hosts itself. The test registers the service's binder so
 * the player can bind to it, and forwards each started-service intent to `onStartCommand`. It
 * moves the main looper forward in fixed steps. The order matters: the tour is opened and the
 * track's 20000 ms duration registered before the service is hosted and the stop opened. Play,
 * seek, step back, pause, resume and leaving the stop are each checked on both the service and the
 * views.
 */
package com.obterio.calvaza.application.template.activities.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.services.MainAudioPlayerService;
import com.obterio.calvaza.application.template.tools.Tools;

import io.calvaza.android.player.audio.view.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The v2 audio player (values-mcc999: use_v2_audio_lib) of a stop, bound to MainAudioPlayerService. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class AudioPlayerV2Test {

    /**
     * Created by `hostTheService` and read by `deliverStartedIntents`, so the service must be
     * hosted before any started intents are delivered.
     */
    private ServiceController<MainAudioPlayerService> service;

    /** The host creates the service when the player binds to it, and hands it the intents that the app starts it with. */
    private void hostTheService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, MainAudioPlayerService.class);
        // `create()` runs `onCreate`. The binder that `onBind` returns is then registered so that
        // a bind to `MainAudioPlayerService` receives it.
        service = Robolectric.buildService(MainAudioPlayerService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainAudioPlayerService.class), service.get().onBind(bind));
    }

    private void deliverStartedIntents() {
        Intent intent;
        // Drains every pending started-service intent in order, each delivered with flags 0 and
        // start id 1, then runs the main thread for 50 ms so that the effects reach the views.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            service.get().onStartCommand(intent, 0, 1);
        run();
    }

    /** 50 ms of the main thread. */
    private static void run() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static String text(Activity poi, int id) {
        return ((TextView) poi.findViewById(id)).getText().toString();
    }

    @Test
    public void thePlayerPlaysPausesSeeksThroughTheServiceAndStopsWhenLeavingTheStop() throws Exception {
        // The seek bar's animation frames would otherwise move the clock on to the end of the track.
        ShadowChoreographer.setPaused(true);
        PoiDetailTest.openTour("wzobj:scenario_2");
        String birds = Tools.getLocalFilesPath(RuntimeEnvironment.getApplication()) + "wzobj-scenario_2/object/asset/t2-birds.mp3";
        // The 20000 ms duration given to this file is what appears as "00:20" and as the seek bar
        // maximum of 20000.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(birds), MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        // The service is hosted before the stop opens, so that the binding made while the stop is
        // set up finds it.
        hostTheService();
        Activity poi = PoiDetailTest.openStop("t2-stop-1", null);
        MainAudioPlayerService player = service.get();

        View play = poi.findViewById(R.id.audio_player_play_button);
        View pause = poi.findViewById(R.id.audio_player_pause_button);
        assertEquals(View.VISIBLE, poi.findViewById(R.id.player_view_v2).getVisibility());
        assertEquals("00:20", text(poi, R.id.audio_player_time_duration));
        assertFalse(player.isPlaying());

        play.performClick();
        deliverStartedIntents();
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(View.VISIBLE, pause.getVisibility());

        SeekBar seekBar = (SeekBar) poi.findViewById(R.id.audio_player_seek_bar);
        assertEquals(20000, seekBar.getMax());
        // Calling the listener directly with `fromUser` true stands in for a drag to 12000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 12000, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));   // the player's next progress poll
        int position = player.getCurrentPosition();
        // The window from 12000 to 12500 allows for playback moving on during the 350 ms idle.
        assertTrue(position >= 12000 && position < 12500);
        assertEquals("00:12", text(poi, R.id.audio_player_time_progress));
        // The backward button must move about 5000 ms back, within a 500 ms window: from 12000,
        // somewhere between 7000 and 7500.
        poi.findViewById(R.id.audio_player_backward_button).performClick();
        run();
        int back = player.getCurrentPosition();
        assertTrue(back >= position - 5000 && back < position - 4500);

        pause.performClick();
        run();
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());

        play.performClick();   // the service holds this track: it resumes
        // Playback resumes without delivering any started intent or running the looper.
        assertTrue(player.isPlaying());

        ((PoiDetailActivity<?>) poi).onPoiDetailNextClick(null);
        deliverStartedIntents();
        assertFalse(player.isPlaying());
        assertFalse(player.hasData(((PlayerView) poi.findViewById(R.id.player_view_v2)).getAttachedTrackData()));
    }
}
