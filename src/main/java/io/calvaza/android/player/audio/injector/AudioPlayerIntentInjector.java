/*
 * Builds the broadcast intents a player service sends for three events: track change, play/pause
 * state change and stop. Each intent carries the sending service's class name and the current
 * track. The filter factories match on the action alone, so one receiver hears these events from
 * every player class, and it must read EXTRA_PLAYER_CLASS to tell the senders apart. The sender
 * builds each intent from the same action constant that its filter uses, so the two sides can't
 * drift apart.
 */
package io.calvaza.android.player.audio.injector;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import io.calvaza.android.player.audio.AudioPlayerService;
import io.calvaza.android.player.audio.model.TrackData;

public class AudioPlayerIntentInjector {

    public static final String ACTION_AUDIO_PLAYER_TRACK_CHANGE = "io.calvaza.android.player.ACTION_AUDIO_PLAYER_TRACK_CHANGE";

    public static final String ACTION_AUDIO_PLAYER_STATE_CHANGE = "io.calvaza.android.player.ACTION_AUDIO_PLAYER_STATE_CHANGE";
    public static final String ACTION_AUDIO_PLAYER_STOP = "io.calvaza.android.player.ACTION_AUDIO_PLAYER_STOP";

    /**
     * Holds the class name from Class.getName(), not the Class object, so a receiver compares it
     * against names such as "pkg.MyPlayerService".
     */
    public static final String EXTRA_PLAYER_CLASS = "io.calvaza.android.player.EXTRA_PLAYER_CLASS";
    public static final String EXTRA_TRACK_DATA = "io.calvaza.android.player.EXTRA_TRACK_DATA";
    /**
     * Present only on state-change intents; true after play or resume, false after pause or stop.
     */
    public static final String EXTRA_IS_PLAYING = "io.calvaza.android.player.EXTRA_IS_PLAYING";

    @NonNull
    public static Intent trackChangeIntent(Class<? extends AudioPlayerService> playerClass, TrackData trackData) {
        return new Intent(ACTION_AUDIO_PLAYER_TRACK_CHANGE)
            .putExtra(EXTRA_PLAYER_CLASS, playerClass.getName())
            .putExtra(EXTRA_TRACK_DATA, trackData);
    }

    @NonNull
    public static Intent playbackStateChangeIntent(Class<? extends AudioPlayerService> playerClass, TrackData trackData, boolean playing) {
        return new Intent(ACTION_AUDIO_PLAYER_STATE_CHANGE)
            .putExtra(EXTRA_PLAYER_CLASS, playerClass.getName())
            .putExtra(EXTRA_TRACK_DATA, trackData)
            .putExtra(EXTRA_IS_PLAYING, playing);
    }

    @NonNull
    public static Intent playerStopIntent(Class<? extends AudioPlayerService> playerClass, TrackData trackData) {
        return new Intent(ACTION_AUDIO_PLAYER_STOP)
            .putExtra(EXTRA_PLAYER_CLASS, playerClass.getName())
            .putExtra(EXTRA_TRACK_DATA, trackData);
    }

    /**
     * Matches by action only, with no data or category, so any intent carrying
     * ACTION_AUDIO_PLAYER_TRACK_CHANGE is delivered.
     */
    public static IntentFilter trackChangeIntentFilter() {
        return new IntentFilter(AudioPlayerIntentInjector.ACTION_AUDIO_PLAYER_TRACK_CHANGE);
    }

    public static IntentFilter playbackStateChangeIntentFilter() {
        return new IntentFilter(AudioPlayerIntentInjector.ACTION_AUDIO_PLAYER_STATE_CHANGE);
    }

    public static IntentFilter playerStopIntentFilter() {
        return new IntentFilter(AudioPlayerIntentInjector.ACTION_AUDIO_PLAYER_STOP);
    }
}
