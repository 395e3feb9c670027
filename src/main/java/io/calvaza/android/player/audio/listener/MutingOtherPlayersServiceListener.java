/*
 * Ducks other player services while this one plays. On play and resume it sets both channels of
 * each listed player class to muteVolume, and on pause and stop it sets them back to
 * defaultVolume. The change is sent through PlayerServiceBridge, with the sending service as
 * context.
 */
package io.calvaza.android.player.audio.listener;

import android.support.annotation.NonNull;

import io.calvaza.android.player.audio.AudioPlayerService;
import io.calvaza.android.player.audio.PlayerServiceBridge;
import io.calvaza.android.player.audio.model.TrackData;

import java.util.List;

import static java.util.Arrays.asList;

public class MutingOtherPlayersServiceListener extends NoOpAudioPlayerServiceListener {

    private final float muteVolume;

    private final float defaultVolume;

    @NonNull
    private final List<Class<? extends AudioPlayerService>> otherPlayers;

    /**
     * Both volumes are applied to the left and right channels alike. The player classes are held
     * in the given order, and an empty list makes every callback a no-op.
     */
    public MutingOtherPlayersServiceListener(float muteVolume, float defaultVolume, Class<? extends AudioPlayerService>... otherPlayers) {
        this.muteVolume = muteVolume;
        this.defaultVolume = defaultVolume;
        this.otherPlayers = asList(otherPlayers);
    }

    @Override
    public void onPlay(AudioPlayerService sender, TrackData trackData) {
        for (Class<? extends AudioPlayerService> playerClass : otherPlayers) {
            PlayerServiceBridge.setVolume(sender, playerClass, muteVolume, muteVolume);
        }
    }

    @Override
    public void onResume(AudioPlayerService sender, TrackData trackData) {
        for (Class<? extends AudioPlayerService> playerClass : otherPlayers) {
            PlayerServiceBridge.setVolume(sender, playerClass, muteVolume, muteVolume);
        }
    }

    @Override
    public void onPause(AudioPlayerService sender, TrackData trackData) {
        for (Class<? extends AudioPlayerService> playerClass : otherPlayers) {
            PlayerServiceBridge.setVolume(sender, playerClass, defaultVolume, defaultVolume);
        }
    }

    @Override
    public void onStop(AudioPlayerService sender, TrackData trackData) {
        for (Class<? extends AudioPlayerService> playerClass : otherPlayers) {
            PlayerServiceBridge.setVolume(sender, playerClass, defaultVolume, defaultVolume);
        }
    }
}
