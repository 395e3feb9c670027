/*
 * Static helpers that control an AudioPlayerService subclass by sending it startService intents
 * carrying the ACTION_ and EXTRA_ constants that its onStartCommand reads. Each call starts the
 * service if it is not running, so onCreate runs before the action. startService returns before
 * the service handles the intent, so callers cannot rely on the action having happened when these
 * methods return.
 */
package io.calvaza.android.player.audio;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import io.calvaza.android.player.audio.model.TrackData;

public class PlayerServiceBridge {

    /**
     * The track travels as a parcelable extra, which the service reads back with
     * getParcelableExtra before calling play.
     */
    public static void play(Context context, Class<? extends AudioPlayerService> audioPlayerServiceClass, @NonNull TrackData data) {
        context.startService(new Intent(context, audioPlayerServiceClass)
                .setAction(AudioPlayerService.ACTION_PLAY)
                .putExtra(AudioPlayerService.EXTRA_TRACK_DATA, data));
    }

    public static void pause(Context context, Class<? extends AudioPlayerService> audioPlayerServiceClass) {
        context.startService(new Intent(context, audioPlayerServiceClass)
                .setAction(AudioPlayerService.ACTION_PAUSE));
    }

    public static void resume(Context context, Class<? extends AudioPlayerService> audioPlayerServiceClass) {
        context.startService(new Intent(context, audioPlayerServiceClass)
                .setAction(AudioPlayerService.ACTION_RESUME));
    }

    /**
     * Sends no track extra, so the service stops whatever is current. If the service was not
     * running, it is created only to stop again at once.
     */
    public static void stop(Context context, Class<? extends AudioPlayerService> audioPlayerServiceClass) {
        context.startService(new Intent(context, audioPlayerServiceClass)
                .setAction(AudioPlayerService.ACTION_STOP));
    }

    /**
     * Carries the track, so the service stops only when this track is the one it holds.
     */
    public static void stopIfPlaying(Context context, Class<? extends AudioPlayerService> audioPlayerServiceClass, @NonNull TrackData trackData) {
        context.startService(new Intent(context, audioPlayerServiceClass)
                .setAction(AudioPlayerService.ACTION_STOP)
                .putExtra(AudioPlayerService.EXTRA_TRACK_DATA, trackData));

    }

    /**
     * Both ratios are always sent, so the service's fallback to its previous volumes never applies
     * to these intents.
     */
    public static void setVolume(Context context, Class<? extends AudioPlayerService> audioPlayerServiceClass, float leftVolumeRatio, float rightVolumeRatio) {
        context.startService(new Intent(context, audioPlayerServiceClass)
                .setAction(AudioPlayerService.ACTION_SET_VOLUME)
                .putExtra(AudioPlayerService.EXTRA_VOLUME_LEFT, leftVolumeRatio)
                .putExtra(AudioPlayerService.EXTRA_VOLUME_RIGHT, rightVolumeRatio));
    }

}
