/*
 * Audio entry marked as looping: like its parent it gets no pager page and inflates to null, but
 * isAudioLoop answers true while isAudio stays true from AudioMedia.
 */
package com.obterio.module.mediaplayer.media;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.obterio.module.mediaplayer.pager.MediaPagerAdapter;

/**
 * Represent the audio that loop and not suitable for viewpager.
 */
public class AudioLoopMedia extends AudioMedia {


    /**
     * This field hides the parent's CREATOR, so unparcelling by class name rebuilds an
     * AudioLoopMedia rather than a plain AudioMedia, although the array type stays AudioMedia.
     */
    public static final Parcelable.Creator<AudioMedia> CREATOR = new Parcelable.Creator<AudioMedia>() {
        public AudioMedia createFromParcel(Parcel in) {
            return new AudioLoopMedia(in);
        }

        public AudioMedia[] newArray(int size) {
            return new AudioMedia[size];
        }
    };

    public AudioLoopMedia(String path, String tag) {
        super(path, tag);
    }

    public AudioLoopMedia(Parcel in) {
        super(in);
    }

    @Override
    public boolean isPagerSuitable() {
        return false;
    }

    @Override
    public View inflate(Context ctx, ViewGroup collection, MediaPagerAdapter mediaPagerAdapter) {
        return null;
    }

    @Override
    public boolean isAudioLoop() {
        return true;
    }
}
