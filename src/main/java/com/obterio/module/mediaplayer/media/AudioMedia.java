/*
 * Audio-only entry: it reports isAudio, gets no pager page (isPagerSuitable is false and inflate
 * returns null), and adds no fields beyond those AbstractMedia parcels.
 */
package com.obterio.module.mediaplayer.media;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.obterio.module.mediaplayer.pager.MediaPagerAdapter;

/**
 * Represent the audio not suitable for viewpager.
 */
public class AudioMedia extends AbstractMedia {


    public static final Parcelable.Creator<AudioMedia> CREATOR = new Parcelable.Creator<AudioMedia>() {
        public AudioMedia createFromParcel(Parcel in) {
            return new AudioMedia(in);
        }

        public AudioMedia[] newArray(int size) {
            return new AudioMedia[size];
        }
    };

    /**
     * The second argument becomes the media id.
     */
    public AudioMedia(String path, String tag) {
        super(path, tag);
    }

    public AudioMedia(Parcel in) {
        super(in);
    }

    @Override
    public boolean isPagerSuitable() {
        return false;
    }

    @Override
    public View inflate(Context ctx, ViewGroup collection, MediaPagerAdapter mediaPagerAdapter) {
        // Returns null because this media has no page, which isPagerSuitable reports to callers.
        return null;
    }

    @Override
    public boolean isAudio() {
        return true;
    }
}
