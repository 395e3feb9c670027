/*
 * Base listener whose callbacks all do nothing. Subclasses override only the events they react to,
 * and any event they leave alone is silently ignored.
 */
package io.calvaza.android.player.audio.listener;

import io.calvaza.android.player.audio.AudioPlayerService;
import io.calvaza.android.player.audio.AudioPlayerServiceListener;
import io.calvaza.android.player.audio.model.TrackData;

public class NoOpAudioPlayerServiceListener implements AudioPlayerServiceListener {

    @Override
    public void onCreate(AudioPlayerService sender) {

    }

    @Override
    public void onPlay(AudioPlayerService sender, TrackData trackData) {

    }

    @Override
    public void onPause(AudioPlayerService sender, TrackData trackData) {

    }

    @Override
    public void onStop(AudioPlayerService sender, TrackData trackData) {

    }

    @Override
    public void onResume(AudioPlayerService sender, TrackData mediaData) {

    }
}
