/*
 * An abstract Android service that plays one track at a time through a single MediaPlayer. Clients
 * drive it either with start intents carrying the ACTION_ constants, as PlayerServiceBridge sends,
 * or by calling methods on the instance the binder returns. Playback is asynchronous: play resets
 * the player and calls prepareAsync, and sound starts only in onPrepared, which sets isStarted so
 * that resume can work. Play, pause, resume and stop are reported to the listener with the current
 * TrackData. Stop and track completion clear that track and call stopSelf, and the player is
 * released only in onDestroy.
 */
package io.calvaza.android.player.audio;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import io.calvaza.android.player.audio.model.TrackData;

import java.io.IOException;

public abstract class AudioPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener {

    private static final String TAG = AudioPlayerService.class.getSimpleName();

    /**
     * Supplied by the subclass constructor and fixed for the life of the service. It receives
     * onCreate and every playback event.
     */
    private @NonNull final AudioPlayerServiceListener listener;
    private @NonNull
    final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Holds the track passed to the last play call. It is null before any play, after stop, and
     * after a failed setDataSource.
     */
    private @Nullable TrackData currentTrackData;
    /**
     * Set in onPrepared and cleared in stop. resume does nothing while it is false.
     */
    private boolean isStarted;
    /**
     * Holds the last volumes applied. ACTION_SET_VOLUME falls back to these when an intent omits
     * one of the extras.
     */
    private float leftVolume;
    private float rightVolume;

    public static final String ACTION_PLAY = "io.calvaza.android.player.audio.ACTION_PLAY";
    public static final String ACTION_PAUSE = "io.calvaza.android.player.audio.ACTION_PAUSE";
    public static final String ACTION_RESUME = "io.calvaza.android.player.audio.ACTION_RESUME";
    public static final String ACTION_STOP = "io.calvaza.android.player.audio.ACTION_STOP";
    public static final String ACTION_SET_VOLUME = "io.calvaza.android.player.audio.ACTION_SET_VOLUME";
    public static final String EXTRA_TRACK_DATA = "io.calvaza.android.player.audio.EXTRA_TRACK_DATA";
    public static final String EXTRA_VOLUME_LEFT = "io.calvaza.android.player.audio.EXTRA_VOLUME_LEFT";
    public static final String EXTRA_VOLUME_RIGHT = "io.calvaza.android.player.audio.EXTRA_VOLUME_RIGHT";

    public AudioPlayerService(@NonNull AudioPlayerServiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        // Starts both channels at full volume, so the stored volumes have real values before any
        // ACTION_SET_VOLUME arrives.
        setVolume(1f, 1f);
        // Called after the player's listeners are attached, so the listener sees a ready service.
        listener.onCreate(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart can deliver a null intent; such an intent is ignored.
        if (intent != null) {

            String action = intent.getAction();

            if (ACTION_PLAY.equals(action)) {
                TrackData trackData = intent.getParcelableExtra(EXTRA_TRACK_DATA);
                play(trackData);

            } else if (ACTION_PAUSE.equals(action)) {
                pause();

            } else if (ACTION_RESUME.equals(action)) {
                resume();

            } else if (ACTION_STOP.equals(action)) {
                TrackData trackData = intent.getParcelableExtra(EXTRA_TRACK_DATA);
                // With no track extra, the stop always happens. With a track extra, the service
                // stops only if that track is the current one, so a stop for track B while A plays
                // is ignored.
                if (trackData == null || hasData(trackData)) {
                    stop();
                }
            } else if (ACTION_SET_VOLUME.equals(action)) {
                // A missing extra keeps that channel's current value. An intent carrying only
                // EXTRA_VOLUME_LEFT of 0.5 changes the left channel and leaves the right as it
                // was.
                float leftVolume = intent.getFloatExtra(EXTRA_VOLUME_LEFT, this.leftVolume);
                float rightVolume = intent.getFloatExtra(EXTRA_VOLUME_RIGHT, this.rightVolume);
                setVolume(leftVolume, rightVolume);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void play(TrackData trackData) {
        // The track is stored before preparing, so onPrepared and the failure path both report
        // this track.
        currentTrackData = trackData;
        try {
            mediaPlayer.stop();
            // reset returns the player to the idle state, which setDataSource requires no matter
            // what was loaded before.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(this, Uri.parse(trackData.getUri()));
            // Returns at once; the track begins playing later, in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "Cannot set player audio source.", e);
            currentTrackData = null;
            listener.onStop(this, trackData);
        }
    }

    public void pause() {
        // Only a player that is actually playing is paused and reported. A pause during
        // preparation or after stop does nothing.
        if (mediaPlayer.isPlaying()) {
            listener.onPause(this, currentTrackData);
            mediaPlayer.pause();
        }
    }

    public void resume() {
        if (isStarted) {
            listener.onResume(this, currentTrackData);
            mediaPlayer.start();
        }
    }

    public void stop() {
        // onStop receives the track before it is cleared, so the listener gets the track that was
        // playing, or null if none was. stopSelf then ends the started service.
        isStarted = false;
        listener.onStop(this, currentTrackData);
        currentTrackData = null;
        mediaPlayer.stop();
        stopSelf();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        listener.onPlay(this, currentTrackData);
        mediaPlayer.start();
        isStarted = true;
    }

    @Override
    public void onDestroy() {
        // Frees the player's native resources, so no player method may be called after this.
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public @Nullable IBinder onBind(Intent intent) {
        // Each bind returns a new binder whose getService hands back this instance. Bound clients
        // then call seekTo, getDuration and the rest directly.
        return new AudioPlayerServiceBinder();
    }

    public boolean hasData(@NonNull TrackData trackData) {
        // Matches tracks by track id with equals rather than by object identity. A TrackData
        // rebuilt from an intent extra therefore still matches the current track.
        return currentTrackData != null && trackData.getTrackId().equals(currentTrackData.getTrackId());
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    /**
     * The position is in milliseconds, like getCurrentPosition and getDuration.
     */
    public void seekTo(int progress) {
        mediaPlayer.seekTo(progress);
    }

    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
    }

    public class AudioPlayerServiceBinder extends Binder {
        @NonNull
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    public void backward() {
        // Jumps back 5000 ms, clamped at zero. At 3200 ms it seeks to 0; at 12000 ms it seeks to
        // 7000.
        mediaPlayer.seekTo(Math.max(0, mediaPlayer.getCurrentPosition() - 5000));
    }
}
