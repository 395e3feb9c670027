/*
 * Turns player lifecycle callbacks into system broadcasts, sent through the service itself with
 * intents built by AudioPlayerIntentInjector. Only play, pause, stop and resume are overridden,
 * and onCreate stays a no-op.
 */
package io.calvaza.android.player.audio.listener;

import io.calvaza.android.player.audio.AudioPlayerService;
import io.calvaza.android.player.audio.model.TrackData;

import static io.calvaza.android.player.audio.injector.AudioPlayerIntentInjector.playbackStateChangeIntent;
import static io.calvaza.android.player.audio.injector.AudioPlayerIntentInjector.playerStopIntent;
import static io.calvaza.android.player.audio.injector.AudioPlayerIntentInjector.trackChangeIntent;

public class BroadcastingPlayerServiceListener extends NoOpAudioPlayerServiceListener {

    @Override
    public void onPlay(AudioPlayerService sender, TrackData trackData) {
        // The track-change broadcast goes out before the playing=true state, so a receiver that
        // handles both in order already has the new track when it marks playback as running.
        sender.sendBroadcast(trackChangeIntent(sender.getClass(), trackData));
        sender.sendBroadcast(playbackStateChangeIntent(sender.getClass(), trackData, true));
    }

    @Override
    public void onPause(AudioPlayerService sender, TrackData trackData) {
        sender.sendBroadcast(playbackStateChangeIntent(sender.getClass(), trackData, false));
    }

    @Override
    public void onStop(AudioPlayerService sender, TrackData trackData) {
        // Playing=false is sent before the stop event, so state listeners see playback end even if
        // they never register for stop.
        sender.sendBroadcast(playbackStateChangeIntent(sender.getClass(), trackData, false));
        sender.sendBroadcast(playerStopIntent(sender.getClass(), trackData));
    }

    @Override
    public void onResume(AudioPlayerService sender, TrackData trackData) {
        sender.sendBroadcast(playbackStateChangeIntent(sender.getClass(), trackData, true));
    }
}
