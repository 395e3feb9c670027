package com.obterio.module.mediaplayer.interfaces;

import android.view.View;

/**
 * This represents the interface to be implemented for a correct of module logic.
 */
public interface OnModuleMediaPlayerListener {

    /**
     * Called when audio status change to "play" state.
     */
    void onModuleMediaPlayerPlay();

    /**
     * Called when audio status change to "pause" state.
     */
    void onModuleMediaPlayerPause();

    /**
     * Called when current track is finished.
     */
    void onModuleMediaPlayerComplete();

    /**
     * Called when audio status change to "stop" state.
     */
    void onModuleMediaPlayerStop();

    /**
     * Called when control buttons are clicked.
     *
     * @param v The view event clicked.
     */
    void onModuleMediaPlayerStateButtonClicked(View v);

    /**
     * Called video has already progress and need to update the seekBar.
     *
     * @param position The video position for be progress.
     */
    void onModuleMediaPlayerProgress(int position);

    /**
     * Called track selected is not playable.
     *
     * @param message The message to log.
     */
    void onModuleMediaPlayerError(String message);
}
