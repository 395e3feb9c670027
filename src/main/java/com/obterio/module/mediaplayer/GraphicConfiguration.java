/*
 * Holds the visual settings the media player applies to its controls: icon resource ids for play,
 * pause and the seek bar thumb, a background colour, the colour of the time texts, an optional
 * progress drawable and a corner radius. Each setter returns the same object, so calls can be
 * chained in one expression. Getters return the defaults from the field initialisers until a
 * setter replaces them.
 */
package com.obterio.module.mediaplayer;

import android.graphics.Color;

/**
 * Clase que contiene las informaciones para configurar graficamente varios elementos de la UI el reproductor. Notación
 * wither
 */
public class GraphicConfiguration {
    private int pauseIconResId = R.drawable.bt_pause;
    private int playIconResId = R.drawable.bt_play;
    /**
     * The player casts this drawable to BitmapDrawable and rescales it, so the resource must be
     * bitmap-backed; a shape or vector drawable would throw ClassCastException.
     */
    private int thumbIconResId = R.drawable.progress_thumb;
    private int backgroundColor = Color.BLACK;
    private int timeTextColor = Color.WHITE;
    /**
     * Zero means no custom drawable: the player only replaces the seek bar's progress drawable
     * when this id is above zero.
     */
    private int progressDrawableResId = 0;
    /**
     * Zero keeps a plain background colour; any value above zero makes the player paint a rounded
     * shape filled with the background colour instead.
     */
    private int cornerRadius = 0;

    public int getProgressDrawableResId() {
        return progressDrawableResId;
    }

    public int getPauseIconResId() {
        return pauseIconResId;
    }

    public int getPlayIconResId() {
        return playIconResId;
    }

    public int getThumbIconResId() {
        return thumbIconResId;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTimeTextColor() {
        return timeTextColor;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public GraphicConfiguration setPauseIconResId(int pauseIconResId) {
        this.pauseIconResId = pauseIconResId;
        return this;
    }

    public GraphicConfiguration setPlayIconResId(int playIconResId) {
        this.playIconResId = playIconResId;
        return this;
    }

    public GraphicConfiguration setThumbIconResId(int thumbIconResId) {
        this.thumbIconResId = thumbIconResId;
        return this;
    }

    public GraphicConfiguration setProgressDrawableResId(int progressDrawableResId) {
        this.progressDrawableResId = progressDrawableResId;
        return this;
    }

    public GraphicConfiguration setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public GraphicConfiguration setTimeTextColor(int timeTextColor) {
        this.timeTextColor = timeTextColor;
        return this;
    }

    public GraphicConfiguration setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }
}
