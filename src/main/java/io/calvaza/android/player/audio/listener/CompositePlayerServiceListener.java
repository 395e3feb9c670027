/*
 * Fans each player callback out to a fixed list of listeners, in the order they were passed to the
 * factory. Behaviours such as broadcasting, notifying and volume handling can then be written as
 * separate listeners and combined into one AudioPlayerServiceListener. The list is built once and
 * never changes, and every callback walks all of it.
 */
package io.calvaza.android.player.audio.listener;

import android.support.annotation.NonNull;

import io.calvaza.android.player.audio.AudioPlayerService;
import io.calvaza.android.player.audio.AudioPlayerServiceListener;
import io.calvaza.android.player.audio.model.TrackData;

import java.util.List;

import static java.util.Arrays.asList;

public class CompositePlayerServiceListener implements AudioPlayerServiceListener {

    @NonNull
    private final List<AudioPlayerServiceListener> listeners;

    private CompositePlayerServiceListener(AudioPlayerServiceListener... listeners) {
        // Arrays.asList wraps the varargs array without copying it, so the list is fixed-size and
        // the listener order matches the arguments. With no arguments, every callback does
        // nothing.
        this.listeners = asList(listeners);
    }

    /**
     * Returns the interface type, so callers can't depend on the composite class, whose
     * constructor is private.
     */
    public static AudioPlayerServiceListener compositePlayerServiceListener(AudioPlayerServiceListener... listeners) {
        return new CompositePlayerServiceListener(listeners);
    }

    @Override
    public void onCreate(AudioPlayerService sender) {
        for (AudioPlayerServiceListener listener : listeners) {
            listener.onCreate(sender);
        }
    }

    @Override
    public void onPlay(AudioPlayerService sender, TrackData trackData) {
        // Listeners run one after another on the caller's thread. An exception from one skips
        // every listener after it for that event.
        for (AudioPlayerServiceListener listener : listeners) {
            listener.onPlay(sender, trackData);
        }
    }

    @Override
    public void onPause(AudioPlayerService sender, TrackData trackData) {
        for (AudioPlayerServiceListener listener : listeners) {
            listener.onPause(sender, trackData);
        }
    }

    @Override
    public void onStop(AudioPlayerService sender, TrackData trackData) {
        for (AudioPlayerServiceListener listener : listeners) {
            listener.onStop(sender, trackData);
        }
    }

    @Override
    public void onResume(AudioPlayerService sender, TrackData trackData) {
        for (AudioPlayerServiceListener listener : listeners) {
            listener.onResume(sender, trackData);
        }
    }
}
