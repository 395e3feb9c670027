package com.obterio.module.mediaplayer.interfaces;

import android.app.FragmentManager;
import android.view.ViewGroup;

import com.obterio.module.mediaplayer.ModuleMediaPlayer;

/**
 * This represents the interface that audio and video provider should extend.
 * For each provider, a standard method to instantiate it is set with the initialize.
 * Do not forget to implement the interface to control all instances for the provider.
 *
 * @see com.obterio.module.mediaplayer.interfaces.OnModuleMediaPlayerListener
 */
public interface MediaProvider {

    /**
     * Initialize all call to the current provider.
     *
     * @param manager The media player manager
     */
    void initialize(ModuleMediaPlayer manager);

    /**
     * Initialize the provider layout if needed.
     *
     * @param view            The view to add the layout.
     * @param fragmentManager The fragment manager for the current fragment Youtube video.
     */
    void initializeLayout(ViewGroup view, FragmentManager fragmentManager);

    /**
     * Play the indicated audio if exist in current provider.
     *
     * @param position The track position to play in current provider.
     */
    void play(int position);

    /**
     * Pause current provider.
     */
    void pause();

    /**
     * Stop and release all instances for the current provider.
     */
    void stop();

    /**
     * Return current played position.
     *
     * @return The current position time.
     */
    int getCurrentPosition();

    /**
     * Return the duration time.
     *
     * @return the Duration of the current track
     */
    int getDuration();

    /**
     * Play the provider at this position.
     * Use for video.
     *
     * @param position The position to play.
     */
    void seekTo(int position);

    /**
     * Check if current provider is playing.
     *
     * @return True if provider is playing.
     */
    boolean isPlaying();

    /**
     * Check if current provider is initialized.
     *
     * @return True if provider is initialized.
     */
    boolean isInitialized();

    /**
     * If MediaProvider manage video, this provider can set this view in fullScreen mode.
     */
    void setFullScreen();
}
