/*
 * Keeps a media-style foreground notification in sync with playback. onPlay fills one shared
 * builder with the track's text and buttons, starts the service in the foreground and loads cover
 * art asynchronously. Pause and resume rebuild the buttons and re-post the notification under the
 * same id. Stop clears the current track and leaves the foreground. The trackData field holds the
 * current track, and late image loads are checked against it. Pause and resume re-post whatever
 * the builder holds, so they expect onPlay to have filled in the title and icon first.
 */
package io.calvaza.android.player.audio.listener;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.calvaza.android.player.audio.AudioPlayerService;
import io.calvaza.android.player.audio.model.TrackData;
import io.calvaza.lib.R;

import static android.app.PendingIntent.getService;

public class NotifyingPlayerServiceListener extends NoOpAudioPlayerServiceListener {

    @NonNull
    private final NotificationManager notificationManager;

    @NonNull
    private final NotificationCompat.Builder notification;

    private final int notificationId;

    @DrawableRes
    private final int smallIconResId;

    @Nullable
    private TrackData trackData;

    // Picasso holds targets weakly, so the current one is kept here until it is replaced.
    @Nullable
    private Target imageTarget;

    public NotifyingPlayerServiceListener(Context context, @DrawableRes int smallIconResId, int notificationId) {
        this.smallIconResId = smallIconResId;
        this.notificationId = notificationId;

        // One builder is kept for the listener's lifetime and changed in place. Values set for an
        // earlier track, such as the large icon, stay until they are overwritten.
        notification = new NotificationCompat.Builder(context);
        notification.setColor(Color.TRANSPARENT);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onPlay(final AudioPlayerService sender, final TrackData trackData) {
        // Recorded so the image callback can tell whether the bitmap it receives still belongs to
        // the current track.
        this.trackData = trackData;

        notification
            .setSmallIcon(this.smallIconResId)
            .setShowWhen(false)
            .setContentTitle(trackData.getTitle())
            .setContentText(trackData.getSubtitle())
            .setStyle(new NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1));

        updateActions(sender);

        // The notification goes foreground before the cover art arrives. The bitmap is later added
        // by re-posting under the same notificationId, which replaces it.
        sender.startForeground(notificationId, notification.build());

        loadImage(sender, trackData);
    }

    @Override
    public void onPause(AudioPlayerService sender, TrackData trackData) {
        updateActions(sender);
        updateNotification();
    }

    @Override
    public void onResume(AudioPlayerService sender, TrackData trackData) {
        updateActions(sender);
        updateNotification();
    }

    private void updateActions(AudioPlayerService sender) {
        // addAction appends, so the previous buttons are removed first. Without this, each pause
        // or resume would add another pair.
        notification.mActions.clear();

        // Slot 0 holds the one button chosen by the playing state, and slot 1 always holds stop,
        // which is why the compact view shows indices 0 and 1.
        if (sender.isPlaying()) {
            notification.addAction(
                R.drawable.ic_notification_play,
                "play",
                getService(sender, 0, new Intent(sender, sender.getClass()).setAction("io.calvaza.android.player.audio.ACTION_RESUME"), 0));
        } else {
            notification.addAction(
                R.drawable.ic_notification_pause,
                "pause",
                getService(sender, 0, new Intent(sender, sender.getClass()).setAction("io.calvaza.android.player.audio.ACTION_PAUSE"), 0));
        }
        notification.addAction(
            R.drawable.ic_notification_stop,
            "stop",
            getService(sender, 0, new Intent(sender, sender.getClass()).setAction("io.calvaza.android.player.audio.ACTION_STOP"), 0));

        notification.setStyle(new NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1));
    }


    public void loadImage(AudioPlayerService sender, final TrackData trackData) {
        // The new Target is stored in imageTarget in the same expression, replacing any earlier
        // one. The earlier target then holds no strong reference.
        Picasso.with(sender).load(trackData.getImageUri()).into(imageTarget = new Target() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // A bitmap that arrives after stop (trackData null) or after another track started
                // (different trackId) is dropped. Without this check, a slow load could put the
                // old cover on the new track.
                if (NotifyingPlayerServiceListener.this.trackData != null && trackData.getTrackId().equals(NotifyingPlayerServiceListener.this.trackData.getTrackId())) {
                    notification.setLargeIcon(bitmap);
                    updateNotification();
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }

    private void updateNotification() {
        // Posts under the id passed to startForeground, which updates the foreground notification
        // in place.
        notificationManager.notify(notificationId, notification.build());
    }

    @Override
    public void onStop(AudioPlayerService sender, TrackData trackData) {
        // Clearing the track makes any image load still in flight skip its update.
        this.trackData = null;
        // Passing true also removes the notification.
        sender.stopForeground(true);
    }
}
