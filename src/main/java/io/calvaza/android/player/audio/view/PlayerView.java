/*
 * Renders play, pause and rewind controls for an AudioPlayerService subclass named in XML, and
 * keeps them in step with that service. Attaching to the window binds the service, registers for
 * its broadcasts and starts a main-thread poll every 300 ms. Detaching undoes all of this. Service
 * connection, broadcasts, polling, attachTrackData and seeking all call updatePlayerState. That
 * method sets the buttons, seek bar and position text from whether the service holds the attached
 * TrackData and is playing. The track duration is computed on a single background thread each time
 * a track is attached, then posted back to the UI thread.
 */
package io.calvaza.android.player.audio.view;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import io.calvaza.android.common.Converter;
import io.calvaza.android.player.audio.AudioPlayerService;
import io.calvaza.android.player.audio.PlayerServiceBridge;
import io.calvaza.android.player.audio.converter.TrackDataToDurationConverter;
import io.calvaza.android.player.audio.injector.AudioPlayerIntentInjector;
import io.calvaza.android.player.audio.model.TrackData;
import io.calvaza.lib.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PlayerView extends FrameLayout implements ServiceConnection, View.OnClickListener {

    /**
     * Used both as the poll interval and as the seek-bar animation length, so each animation ends
     * about when the next poll arrives.
     */
    private static final long SEEK_BAR_PROGRESSION_TICK = 300;

    /**
     * Elapsed milliseconds are formatted as a Date since the epoch in UTC, so no local offset is
     * added: 95000 ms becomes "01:35".
     */
    private static final SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("mm:ss", Locale.getDefault());

    static {
        TIME_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Shared by every instance and called from the background executor.
     */
    private static final Converter<TrackData, Long> trackDataToDurationConverter = new TrackDataToDurationConverter();

    /**
     * Runs duration loads one at a time and off the main thread.
     */
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    /**
     * Lets background work, such as the duration runnable, post view updates back to the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @LayoutRes
    private int layoutResId;

    @Nullable
    private Future<?> loadingDurationTask;

    @Nullable
    private ObjectAnimator progressAnimator;

    @NonNull
    private Class<? extends AudioPlayerService> serviceClass = AudioPlayerService.class;

    @Nullable
    private AudioPlayerService service;

    @Nullable
    private TrackData trackData;

    @Nullable
    private View playButton;

    @Nullable
    private View pauseButton;

    @Nullable
    private View backwardButton;

    @Nullable
    private SeekBar seekBar;

    @Nullable
    private TextView durationTextView;

    @Nullable
    private TextView currentPositionTextView;

    /**
     * True while the user drags the seek bar, so setProgressSafely does not animate the thumb away
     * from the finger.
     */
    private boolean seekbarTouched;

    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts from player services of other classes, comparing the extra with
            // this view's configured class name.
            if (serviceClass.getName().equals(intent.getStringExtra("io.calvaza.android.player.EXTRA_PLAYER_CLASS"))) {
                updatePlayerState();
            }
        }
    };

    /**
     * Reposts itself every tick whether or not audio is playing. It only refreshes while playing,
     * and it stops only through removeCallbacks in onDetachedFromWindow.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (service != null && service.isPlaying()) {
                updatePlayerState();
            }

            PlayerView.this.postDelayed(this, SEEK_BAR_PROGRESSION_TICK);
        }
    };

    private Runnable durationRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the executor and reads trackData when it runs, not when it was submitted.
            String result = timeFormat(trackDataToDurationConverter.convert(trackData));
            setTextSafely(result, durationTextView);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only a finished task is cleared, so a newer load submitted meanwhile by
                    // attachTrackData keeps its handle for cancellation.
                    if (loadingDurationTask != null && loadingDurationTask.isDone()) {
                        loadingDurationTask = null;
                    }
                }
            });
        }
    };

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read first because init inflates layoutResId, which pullAttributes sets.
        pullAttributes(context, attrs, defStyle);
        init(context);
    }

    /**
     * Reads the required playerService attribute and the optional playerLayout attribute. It
     * throws IllegalArgumentException when the service name is absent or names no loadable class.
     * The layout falls back to view_player_default.
     */
    private void pullAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PlayerView, defStyle, 0);

        String serviceClassName = typedArray.getString(R.styleable.PlayerView_playerService);
        if (serviceClassName == null) {
            throw new IllegalArgumentException("missing player service class name (please use 'playerService' attribute).");
        }

        try {
            this.serviceClass = (Class<? extends AudioPlayerService>) Class.forName(serviceClassName);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("player service class not found for \"" + serviceClassName + "\"");
        }

        this.layoutResId = typedArray.getResourceId(R.styleable.PlayerView_playerLayout, R.layout.view_player_default);

        typedArray.recycle();
    }

    /**
     * A custom layout may omit any of these views, so every later access goes through the
     * null-tolerant helpers. The view starts with play visible, pause hidden and all controls
     * disabled until a service and a track are both present.
     */
    private void init(Context context) {
        inflate(context, layoutResId, this);

        playButton = findViewById(R.id.audio_player_play_button);
        pauseButton = findViewById(R.id.audio_player_pause_button);
        backwardButton = findViewById(R.id.audio_player_backward_button);
        seekBar = (SeekBar) findViewById(R.id.audio_player_seek_bar);
        durationTextView = (TextView) findViewById(R.id.audio_player_time_duration);
        currentPositionTextView = (TextView) findViewById(R.id.audio_player_time_progress);

        setClickListenerSafely(this, playButton, pauseButton, backwardButton);
        setVisibilitySafely(VISIBLE, playButton, seekBar);
        setVisibilitySafely(GONE, pauseButton);
        setEnabledSafely(false, playButton, pauseButton, seekBar, backwardButton);
        setProgressSafely(0, seekBar);
        setSeekBarChangeListenerSafely(new OnPlayerSeekBarChangeListener(), seekBar);
    }

    @Nullable
    public TrackData getAttachedTrackData() {
        return trackData;
    }

    /**
     * Always posts, even from the main thread, so the text appears on a later pass of the main
     * looper rather than immediately.
     */
    private void setTextSafely(final String text, final TextView... textViews) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (TextView textView : textViews) {
                    if (textView != null) {
                        textView.setText(text);
                    }
                }
            }
        });
    }

    private void setVisibilitySafely(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    private void setClickListenerSafely(OnClickListener clickListener, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(clickListener);
            }
        }
    }

    private void setEnabledSafely(boolean enabled, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setEnabled(enabled);
            }
        }
    }

    /**
     * Cancels any running animation, then animates progress from its current value to the target
     * over one tick. While the user drags, the old animation is still cancelled but no new one
     * starts.
     */
    private void setProgressSafely(int progress, SeekBar seekBar) {
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        if (seekBar != null && !seekbarTouched) {
            seekBar.clearAnimation();
            progressAnimator = ObjectAnimator.ofInt(seekBar, "progress", progress).setDuration(SEEK_BAR_PROGRESSION_TICK);
            progressAnimator.start();
        }
    }

    private void setSeekBarChangeListenerSafely(SeekBar.OnSeekBarChangeListener listener, SeekBar seekBar) {
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(listener);
        }
    }

    /**
     * Replaces the track, cancels any pending duration load, starts a new one and refreshes the
     * controls at once.
     */
    public void attachTrackData(TrackData trackData) {
        this.trackData = trackData;

        loadDuration();
        updatePlayerState();
    }

    private void loadDuration() {
        cancelLoadDuration();
        loadingDurationTask = backgroundExecutor.submit(durationRunnable);
    }

    private void cancelLoadDuration() {
        if (loadingDurationTask != null) {
            // cancel(true) also interrupts the executor thread if the load is already running.
            loadingDurationTask.cancel(true);
            loadingDurationTask = null;
        }
    }

    /**
     * Does nothing until both a track and a service exist. Play and pause are enabled either way,
     * and the backward button only while this track is playing. When the service holds another
     * track, progress resets to 0, the position shows "--:--" and seeking is disabled.
     */
    private void updatePlayerState() {
        if (trackData != null && service != null) {
            setEnabledSafely(true, playButton, pauseButton);
            setEnabledSafely(false, backwardButton);

            if (service.hasData(trackData)) {
                setEnabledSafely(true, seekBar);

                if (service.isPlaying()) {
                    setEnabledSafely(true, backwardButton);
                    setVisibilitySafely(GONE, playButton);
                    setVisibilitySafely(VISIBLE, pauseButton);
                } else {
                    setVisibilitySafely(VISIBLE, playButton);
                    setVisibilitySafely(GONE, pauseButton);
                }

                if (seekBar != null) {
                    // The maximum comes from the service's duration so that progress values map
                    // directly to seekTo positions.
                    seekBar.setMax(service.getDuration());
                }
                setProgressSafely(service.getCurrentPosition(), seekBar);
                setTextSafely(timeFormat(service.getCurrentPosition()), currentPositionTextView);
            } else {
                setVisibilitySafely(VISIBLE, playButton);
                setVisibilitySafely(GONE, pauseButton);
                setProgressSafely(0, seekBar);
                setTextSafely("--:--", currentPositionTextView);
                setEnabledSafely(false, seekBar, backwardButton);
            }
        }
    }

    private String timeFormat(long time) {
        synchronized (TIME_FORMATTER) {
            return TIME_FORMATTER.format(new Date(time));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // getHandler() is available here because the view is now attached; polling starts at once.
        getHandler().post(progressRunnable);
        // One receiver is registered for three filters; the single unregisterReceiver call on
        // detach removes all three registrations.
        getContext().registerReceiver(stateChangeReceiver, AudioPlayerIntentInjector.trackChangeIntentFilter());
        getContext().registerReceiver(stateChangeReceiver, AudioPlayerIntentInjector.playbackStateChangeIntentFilter());
        getContext().registerReceiver(stateChangeReceiver, AudioPlayerIntentInjector.playerStopIntentFilter());
        // Binding is asynchronous; service stays null and updatePlayerState does nothing until
        // onServiceConnected.
        getContext().bindService(new Intent(getContext(), serviceClass), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        cancelLoadDuration();
        getHandler().removeCallbacks(progressRunnable);
        getContext().unbindService(this);
        getContext().unregisterReceiver(stateChangeReceiver);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Expects the binder to be an AudioPlayerServiceBinder. Any other binder throws
        // ClassCastException here.
        service = ((AudioPlayerService.AudioPlayerServiceBinder) binder).getService();
        updatePlayerState();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Controls keep their last state, because updatePlayerState returns early while service is
        // null.
        service = null;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a service and a track are both present.
        if (service != null && trackData != null) {
            if (v == playButton) {
                // If the service already holds this track it only resumes. Otherwise playback of
                // the attached track is requested through PlayerServiceBridge.
                if (service.hasData(trackData)) {
                    service.resume();
                } else {
                    PlayerServiceBridge.play(getContext(), serviceClass, trackData);
                }
            } else if (v == pauseButton) {
                service.pause();
            } else if (v == backwardButton) {
                service.backward();
            }
        }
    }

    private class OnPlayerSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        private boolean shouldResume;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Animator-driven progress changes report fromUser as false, so only drags seek, which
            // avoids a seek loop from updatePlayerState.
            if (fromUser && service != null && trackData != null) {
                service.seekTo(progress);
                updatePlayerState();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Playback is paused during the drag and resumed on release only if it was playing
            // when the drag began.
            seekbarTouched = true;
            if (service != null && service.isPlaying()) {
                shouldResume = true;
                service.pause();
            } else {
                shouldResume = false;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekbarTouched = false;
            if (shouldResume && service != null) {
                service.resume();
            }
        }
    }

}
