/*
 * Holds the path, id, title, description and selection flag shared by every pager media, and
 * writes them to and reads them from a Parcel in one fixed order. Subclasses build their page in
 * inflate, say through isPagerSuitable whether they get a page at all, and override the no-op
 * lifecycle hooks (select, unselect, destroy, release, invalidate, stop) and the type flags as
 * they need.
 */
package com.obterio.module.mediaplayer.media;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.obterio.module.mediaplayer.pager.MediaPagerAdapter;

/**
 * Represents an abstract media with common data.
 */
public abstract class AbstractMedia implements Parcelable {

    protected final String mPath;
    private final String mId;
    protected String mTitle;
    protected String mDescription;
    protected boolean mIsSelected = false;

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a subclass that adds
     * fields must read its own after calling this constructor.
     */
    protected AbstractMedia(Parcel in) {
        mPath = in.readString();
        mId = in.readString();
        mTitle = in.readString();
        mDescription = in.readString();
        // The selection flag travels as an int: 1 for selected, 0 otherwise.
        mIsSelected = in.readInt() == 1;
    }

    protected AbstractMedia(String path, String id) {
        mPath = path;
        mId = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeInt(mIsSelected ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public abstract View inflate(Context ctx, ViewGroup collection, MediaPagerAdapter mediaPagerAdapter);

    public abstract boolean isPagerSuitable();

    public void destroy(View view, MediaPagerAdapter mediaPagerAdapter) {
    }

    public void select(Context ctx) {
    }

    public void unselect() {
    }

    public boolean isAudio() {
        return false;
    }

    public boolean isAudioLoop() {
        return false;
    }

    public String getPath() {
        return mPath;
    }

    public String getId() {
        return mId;
    }

    public void release() {
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public boolean isVideo() {
        return false;
    }

    public boolean isPlaying() {
        return false;
    }

    public void invalidate() {
    }

    public void stop() {
    }
}
