/*
 * Turns on looping for the service each time playback starts, so the started track repeats until
 * something changes the setting.
 */
package io.calvaza.android.player.audio.listener;

import io.calvaza.android.player.audio.AudioPlayerService;
import io.calvaza.android.player.audio.model.TrackData;

public class LoopingPlayerServiceListener extends NoOpAudioPlayerServiceListener {

    @Override
    public void onPlay(AudioPlayerService sender, TrackData trackData) {
        sender.setLooping(true);
    }
}
