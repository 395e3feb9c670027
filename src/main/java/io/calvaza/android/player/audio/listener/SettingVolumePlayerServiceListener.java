/*
 * Sets a fixed left and right volume on the service once, when it is created.
 */
package io.calvaza.android.player.audio.listener;

import io.calvaza.android.player.audio.AudioPlayerService;

public class SettingVolumePlayerServiceListener extends NoOpAudioPlayerServiceListener {

    private final float leftVolume;
    private final float rightVolume;

    public SettingVolumePlayerServiceListener(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    @Override
    public void onCreate(final AudioPlayerService sender) {
        // Runs only in onCreate. Later volume changes, for example from
        // MutingOtherPlayersServiceListener, are not undone here.
        sender.setVolume(leftVolume, rightVolume);
    }
}
