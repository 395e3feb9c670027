/*
 * Builds a video player UI inside a view of an Activity and routes control between the on-screen
 * widgets, a MediaProvider that does the playback, and an optional listener. initializeMediaPlayer
 * must run first: it inflates the player layout into the target RelativeLayout, wires the state
 * and fullscreen buttons, the time texts and the seek bar, then initializes the provider and fills
 * in the duration. Button clicks and seek bar drags are forwarded to the provider, while
 * mediaProgress and onCompletion are public entry points that move the seek bar or reset it to the
 * start. The Activity and view id are static, so every instance shares them, and mCurrentPosition
 * holds the millisecond position that playback resumes from.
 */
package com.obterio.module.mediaplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obterio.module.mediaplayer.interfaces.MediaProvider;
import com.obterio.module.mediaplayer.interfaces.OnModuleMediaPlayerListener;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Módulo para reproducir un video
 */
public class ModuleMediaPlayer implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Tag used by every Log call in this class.
     */
    private static final String TAG = ModuleMediaPlayer.class.getCanonicalName();

    private static final SimpleDateFormat DURATION_FORMAT = new SimpleDateFormat("mm:ss");
    /**
     * One hour in milliseconds; initializeMedia compares the duration with it to start the elapsed
     * text as "00:00:00" rather than "00:00", matching the hours field getTimeString adds for long
     * media.
     */
    private static final int DURATION = 60 * 60 * 1000;
    /**
     * Stays null when the Activity does not implement the interface, so every callback site checks
     * for null first.
     */
    private OnModuleMediaPlayerListener onModuleMediaPlayerListener = null;

    /**
     * May stay null; getGraphicConfiguration then creates and keeps a default configuration.
     */
    private GraphicConfiguration graphicConfiguration;

    /** variable que contiene que es el objeto Activity sobre el que aparecerá el player */
    private static Activity activity = null;

    /** variable que contendrá el ID del elemento sobre el que se coloca el player */
    private static int viewToReplaceId = 0;

    /** MediaPlayer */
    private MediaPlayer mediaPlayer = null;

    /** Hilo que se asigna al MediaPlayer */
    private Thread mediaPlayerThread = null;

    /** Proveedor de medios */
    private MediaProvider mProvider;

    /** Ruta del archivo de video */
    private String mediaPath = null;

    /** Layout que contendrá al elemento */
    private RelativeLayout layout = null;

    /** Boton de reproducir o pausar */
    private ImageView stateButton = null;

    /** SeekBar para verificar el progreso */
    private SeekBar seekBar = null;

    /** TextView para ver cuanto tiempo transcurre */
    private TextView timeElapsed = null;

    /** TextView que indicará la cantidad toal de tiempo */
    private TextView timeTotal = null;

    /**
     * Shared instance handed out by getInstance.
     */
    private static ModuleMediaPlayer instance = null;

    /**
     * Stores the Activity and view id in the static fields, then uses the Activity as listener; if
     * it does not implement the interface the cast fails, the message is logged and the listener
     * stays null.
     */
    public ModuleMediaPlayer(Activity a, int viewId) {
        setActivity(a);
        setViewToReplaceId(viewId);
        try {
            OnModuleMediaPlayerListener l = (OnModuleMediaPlayerListener) getActivity();
            setOnModuleMediaPlayerListener(l);
        } catch (ClassCastException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Devuelve la instancia única del reproductor
     * 
     * @param a
     *            Activity sobre el cual aparecerá el video
     * @param viewId
     *            ID del widget que se va a utilizar para colocar el elemento.
     */
    public static ModuleMediaPlayer getInstance(Activity a, int viewId) {
        // The Activity and view id are static and are overwritten on every call, even when the
        // existing instance is returned. The constructor runs only on the first call; later calls
        // take the listener from the new Activity.
        activity = a;
        viewToReplaceId = viewId;
        if (instance == null) {
            instance = new ModuleMediaPlayer(a, viewId);
        } else {
            // Uses instanceof rather than a cast, so a new Activity that is not a listener clears
            // the previous Activity's listener instead of keeping it.
            instance.setOnModuleMediaPlayerListener(a instanceof OnModuleMediaPlayerListener
                    ? (OnModuleMediaPlayerListener) a : null);
        }
        return instance;
    }

    /**
     * Metodo para inicializar los componentes del reproductor de video
     * 
     * @param provider
     *            Proveedor de medios que se reproducira
     * @param gConfiguration
     *            configuración gráfica del reproductor
     */
    public void initializeMediaPlayer(MediaProvider provider, GraphicConfiguration gConfiguration) {
        // Order matters: initializeLayout reads the corner radius and background colour and calls
        // mProvider.initializeLayout, so both must be set first, and the image, text and seek bar
        // steps do nothing unless initializeLayout found a layout.
        setGraphicConfiguration(gConfiguration);
        mProvider = provider;
        initializeLayout();
        initializeImageView();
        initializeTextView();
        initializeSeekBar();
        // Resets the resume position so new media starts at zero.
        mCurrentPosition = 0;
        // The provider is initialized only after it has its container view; initializeMedia then
        // fills the duration only if the provider already reports itself initialized.
        mProvider.initialize(this);
        initializeMedia();
    }

    /**
     * Metodo para hacer play al video
     */
    public void playMedia() {
        // Does nothing until a provider exists and reports itself initialized; the listener is
        // told before playback starts.
        if (mProvider != null && mProvider.isInitialized()) {
            if (getOnModuleMediaPlayerListener() != null) {
                getOnModuleMediaPlayerListener().onModuleMediaPlayerPlay();
            }

            if (getStateButton() != null) {
                getStateButton().setImageResource(getGraphicConfiguration().getPauseIconResId());
            }
            // Takes the start position from the seek bar, so a drag while paused sets where
            // playback resumes; for example progress 42000 leads to play(42000).
            updateCurrentPosition();
            mProvider.play(mCurrentPosition);
        }

    }

    /**
     * Metodo para hacer pause al video
     */
    public void pauseMedia() {
        if (mProvider != null && mProvider.isInitialized()) {
            if (getOnModuleMediaPlayerListener() != null) {
                getOnModuleMediaPlayerListener().onModuleMediaPlayerPause();
            }

            if (getStateButton() != null) {
                getStateButton().setImageResource(getGraphicConfiguration().getPlayIconResId());
            }
            if (mProvider != null) {
                mProvider.pause();
            }
        }
    }

    /**
     * Metodo para detener la reproduccion
     */
    public void stopMedia() {
        // Unlike play and pause this runs without the isInitialized check, and it leaves the
        // button icon and mCurrentPosition as they are.
        if (getOnModuleMediaPlayerListener() != null) {
            getOnModuleMediaPlayerListener().onModuleMediaPlayerStop();
        }
        if (mProvider != null) {
            mProvider.stop();
        }
    }

    public void showMediaPlayer() {
        if (getLayout() != null) {
            getLayout().setVisibility(View.VISIBLE);
        }
    }

    public void hideMediaPlayer() {
        if (getLayout() != null) {
            // GONE also frees the layout space; showMediaPlayer makes it visible again.
            getLayout().setVisibility(View.GONE);
        }
    }

    /**
     * Metodo para buscar el layout que contendrá el reproductor
     */
    private void initializeLayout() {
        // A view id of 0 skips all setup and leaves the layout null, which turns the later
        // initialize steps into no-ops.
        if (getViewToReplaceId() != 0) {
            // The view with this id must be a RelativeLayout, since the cast runs before the null
            // check.
            setLayout((RelativeLayout) getActivity().findViewById(getViewToReplaceId()));

            if (getLayout() != null) {
                getLayout().setVisibility(View.VISIBLE);
                // Clears earlier children so a second initialization does not stack two player
                // layouts, then inflates the player layout directly into the target.
                getLayout().removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                inflater.inflate(R.layout.module_media_player_layout, getLayout(), true);
                // The provider receives the inflated media_container to place its output in, plus
                // the Activity's fragment manager.
                mProvider.initializeLayout((ViewGroup) getLayout().findViewById(R.id.media_container), getActivity()
                        .getFragmentManager());
                if (getGraphicConfiguration().getCornerRadius() > 0) {
                    GradientDrawable shape = new GradientDrawable();
                    shape.setColor(getGraphicConfiguration().getBackgroundColor());
                    shape.setCornerRadius(getGraphicConfiguration().getCornerRadius());
                    // setBackground exists only from API 16, so older versions use
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        getActivity().findViewById(R.id.media_player_main_container).setBackgroundDrawable(shape);
                    } else {
                        getActivity().findViewById(R.id.media_player_main_container).setBackground(shape);
                    }
                } else {
                    getActivity().findViewById(R.id.media_player_main_container).setBackgroundColor(
                            getGraphicConfiguration().getBackgroundColor());
                }
            } else {
                Log.w(TAG, "Layout is null");
            }
        }
    }

    /**
     * Metodo para inicializar las vistas ImageView
     */
    private void initializeImageView() {
        if (getLayout() != null) {
            // The fullscreen button is looked up only when the resource flag is true; otherwise
            // the field keeps its value (null on a fresh instance) and onClick never matches it.
            if (getActivity().getResources().getBoolean(R.bool.media_player_fullscreen_enable)) {
                setFullScreenButon((ImageView) getActivity().findViewById(R.id.media_player_fullscreen_buton));
            }
            if (getFullScreenButon() != null) {
                getFullScreenButon().setVisibility(View.VISIBLE);
                getFullScreenButon().setOnClickListener(this);
            }

            // These lookups search the whole Activity rather than the inflated layout. Both
            // buttons share this object as click listener, and onClick tells them apart by
            // reference.
            setStateButton((ImageView) getActivity().findViewById(R.id.media_player_control_state_buton));
            if (getStateButton() != null) {
                getStateButton().setVisibility(View.VISIBLE);
                getStateButton().setOnClickListener(this);
            }

        }
    }

    /**
     * Metodo para inicializar las vistas TextViews
     */
    private void initializeTextView() {

        if (getLayout() != null) {
            // The separator is only recoloured, not kept in a field.
            TextView sep = (TextView) getActivity().findViewById(R.id.media_player_control_time_separation);
            if (sep != null) {
                sep.setTextColor(getGraphicConfiguration().getTimeTextColor());
            }

            setTimeElapsed((TextView) getActivity().findViewById(R.id.media_player_control_current_time));
            if (getTimeElapsed() != null) {
                getTimeElapsed().setVisibility(View.VISIBLE);
                getTimeElapsed().setTextColor(getGraphicConfiguration().getTimeTextColor());
            }

            setTimeTotal((TextView) getActivity().findViewById(R.id.media_player_control_total_time));
            if (getTimeTotal() != null) {
                getTimeTotal().setVisibility(View.VISIBLE);
                getTimeTotal().setTextColor(getGraphicConfiguration().getTimeTextColor());
            }
        }

    }

    /**
     * Metodo para inicializar los seekbar
     */
    private void initializeSeekBar() {

        if (getLayout() != null) {

            setSeekBar((SeekBar) getActivity().findViewById(R.id.media_player_control_seekbar));
            if (getSeekBar() != null) {
                // Only a positive id replaces the layout's progress drawable.
                if (getGraphicConfiguration().getProgressDrawableResId() > 0) {
                    getSeekBar().setProgressDrawable(
                            getActivity().getResources().getDrawable(
                                    getGraphicConfiguration().getProgressDrawableResId()));
                }
                // applyDimension multiplies dp by the screen density, so at density 2.0 the thumb
                // becomes a 40 by 40 pixel bitmap.
                int desiredSizeInDp = 20;
                int desiredSizeInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, desiredSizeInDp,
                        getActivity().getResources().getDisplayMetrics());
                Drawable drawableThumb = getActivity().getResources().getDrawable(
                        getGraphicConfiguration().getThumbIconResId());
                Bitmap bitmap = ((BitmapDrawable) drawableThumb).getBitmap();
                Drawable newDrawable = new BitmapDrawable(getActivity().getResources(), Bitmap.createScaledBitmap(
                        bitmap, desiredSizeInPx, desiredSizeInPx, true));
                getSeekBar().setThumb(newDrawable);
                getSeekBar().setVisibility(View.VISIBLE);
                getSeekBar().setOnSeekBarChangeListener(this);
            }

        }

    }

    public void initializeMedia() {

        if (getStateButton() != null) {
            getStateButton().setImageResource(getGraphicConfiguration().getPlayIconResId());
        }

        if (getSeekBar() != null && mProvider.isInitialized()) {
            getSeekBar().setProgress(mCurrentPosition);
            // The range is 0 to the duration in milliseconds, so seek bar progress values are
            // milliseconds and go straight to seekTo.
            getSeekBar().setMax(mProvider.getDuration());
        }

        if (getTimeElapsed() != null && mProvider.isInitialized()) {
            // A 90-minute video is 5,400,000 ms, above DURATION, so the elapsed text starts as
            // "00:00:00" to match a total of "01:30:00".
            getTimeElapsed().setText(mProvider.getDuration() > DURATION ? "00:00:00" : "00:00");
        }

        if (getTimeTotal() != null && mProvider.isInitialized()) {
            getTimeTotal().setText(getTimeString(mProvider.getDuration()));
        }
    }

    /**
     * Integer division drops fractions of a second: 3,725,000 ms gives 3725 s, so 1 h, 2 min, 5 s
     * and "01:02:05"; 65,000 ms gives "01:05" because the hours field appears only when hours is
     * above zero.
     */
    private String getTimeString(int milliseconds) {
        int totalSeconds = milliseconds / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds / 60) % 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only user drags seek the provider; programmatic setProgress calls arrive with fromUser
        // false. An IllegalStateException from the provider is printed instead of crashing the UI.
        if (fromUser) {
            try {
                mProvider.seekTo(progress);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        if (seekBar != null) {
            if (getOnModuleMediaPlayerListener() != null) {
                getOnModuleMediaPlayerListener().onModuleMediaPlayerProgress(progress);
            }
            // Sets the module's own seek bar, not the parameter, to the reported progress and
            // redraws it.
            getSeekBar().setProgress(progress);
            getSeekBar().invalidate();
        }

        try {
            if (mProvider.isInitialized() && getTimeElapsed() != null) {
                // The elapsed text comes from the provider's actual position, not from the seek
                // bar progress.
                getTimeElapsed().setText(getTimeString(mProvider.getCurrentPosition()));
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // No usado
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // No usado
    }

    @Override
    public void onClick(View v) {

        // The listener hears about the click before the toggle; the provider's isPlaying state
        // chooses pause or play, and any exception is logged rather than thrown.
        if (getStateButton() != null && v == getStateButton()) {
            if (getOnModuleMediaPlayerListener() != null) {
                getOnModuleMediaPlayerListener().onModuleMediaPlayerStateButtonClicked(v);
            }

            try {
                if (mProvider.isPlaying()) {
                    pauseMedia();
                } else {
                    playMedia();
                }

            } catch (Exception e) {
                Log.e(TAG, "Error change media state", e);
            }
        } else if (getFullScreenButon() != null && v == getFullScreenButon()) {
            mProvider.setFullScreen();
        }
    }

    public void onCompletion() {
        if (getOnModuleMediaPlayerListener() != null) {
            getOnModuleMediaPlayerListener().onModuleMediaPlayerComplete();
        }
        // Rewinds to zero and reruns initializeMedia, so the seek bar and elapsed text return to
        // the start and the button shows the play icon.
        mCurrentPosition = 0;
        initializeMedia();
    }

    public OnModuleMediaPlayerListener getOnModuleMediaPlayerListener() {
        return onModuleMediaPlayerListener;
    }

    public void setOnModuleMediaPlayerListener(OnModuleMediaPlayerListener onModuleMediaPlayerListener) {
        this.onModuleMediaPlayerListener = onModuleMediaPlayerListener;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        // Writes the static field, so the change applies to every instance.
        ModuleMediaPlayer.activity = activity;
    }

    public int getViewToReplaceId() {
        return viewToReplaceId;
    }

    public void setViewToReplaceId(int viewToReplaceId) {
        ModuleMediaPlayer.viewToReplaceId = viewToReplaceId;
    }

    public RelativeLayout getLayout() {
        return layout;
    }

    public void setLayout(RelativeLayout layout) {
        this.layout = layout;
    }

    public ImageView getFullScreenButon() {
        return fullScreenButon;
    }

    public void setFullScreenButon(ImageView fullScreenButon) {
        this.fullScreenButon = fullScreenButon;
    }

    public ImageView getStateButton() {
        return stateButton;
    }

    public void setStateButton(ImageView stateButton) {
        this.stateButton = stateButton;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public TextView getTimeElapsed() {
        return timeElapsed;
    }

    public void setTimeElapsed(TextView timeElapsed) {
        this.timeElapsed = timeElapsed;
    }

    public TextView getTimeTotal() {
        return timeTotal;
    }

    public void setTimeTotal(TextView timeTotal) {
        this.timeTotal = timeTotal;
    }

    /**
     * Set only by initializeImageView, and only when the fullscreen resource flag is true.
     */
    private ImageView fullScreenButon;

    public void setGraphicConfiguration(GraphicConfiguration gConfiguration) {
        this.graphicConfiguration = gConfiguration;
    }

    public GraphicConfiguration getGraphicConfiguration() {
        // Creates defaults on first use, so callers never receive null even if
        // initializeMediaPlayer was given null.
        if (graphicConfiguration == null) {
            graphicConfiguration = new GraphicConfiguration();
        }
        return graphicConfiguration;
    }

    /** currentPosition variable that contains the position at which the media should start */
    private int mCurrentPosition;

    private int videoWidth;
    private int videoHeight;
    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;
    private MediaMetadataRetriever mediaMetadataRetriever = null;

    /**
     * Method to update progress media
     * 
     * @param progress
     *            Position in progress
     */
    public void mediaProgress(int progress) {
        // Needs the seek bar found by initializeSeekBar. SeekBar.setProgress calls
        // onProgressChanged with fromUser false, which updates the listener and the elapsed text
        // without seeking the provider.
        getSeekBar().setProgress(progress);
        mCurrentPosition = progress;
    }

    /**
     * @return position at which the media should start
     */
    public int getCurrentPosition() {
        // Returns the stored resume position, not the provider's live position; only
        // mediaProgress, updateCurrentPosition and the resets in initializeMediaPlayer and
        // onCompletion change it.
        return mCurrentPosition;
    }

    public boolean isFullScreenEnabled() {
        // Reads the same resource flag that decides whether initializeImageView wires the
        // fullscreen button.
        return getActivity().getResources().getBoolean(R.bool.media_player_fullscreen_enable);
    }

    public void updateCurrentPosition() {
        // Uses the seek bar found by initializeSeekBar when present; this value is what playMedia
        // passes to the provider.
        if (getSeekBar() != null) {
            mCurrentPosition = getSeekBar().getProgress();
        }
    }

}
