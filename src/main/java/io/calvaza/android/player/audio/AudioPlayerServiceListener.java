package io.calvaza.android.player.audio;

import io.calvaza.android.player.audio.model.TrackData;

/**
 * Told by AudioPlayerService of its creation and of each play, pause, stop and resume, with the
 * track concerned.
 */
public interface AudioPlayerServiceListener {

    void onCreate(AudioPlayerService sender);

    void onPlay(AudioPlayerService sender, TrackData trackData);

    void onPause(AudioPlayerService sender, TrackData trackData);

    void onStop(AudioPlayerService sender, TrackData trackData);

    void onResume(AudioPlayerService sender, TrackData trackData);
}
