/*
 * A track is built with the Builder and sent between components as a Parcelable, through
 * writeToParcel and CREATOR.
 */
package io.calvaza.android.player.audio.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track for the audio player: its uri (file:// or http), an id that tells tracks apart, and
 * the title, subtitle and image shown for it. Parcelable, so it travels in intents.
 */
public class TrackData implements Parcelable {

    private String uri;
    private String trackId;
    private String title;
    private String subtitle;
    private String imageUri;

    /**
     * Private, so tracks from code come only from the Builder.
     */
    private TrackData() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other mixes up the fields.
     */
    protected TrackData(Parcel in) {
        uri = in.readString();
        trackId = in.readString();
        title = in.readString();
        subtitle = in.readString();
        imageUri = in.readString();
    }

    public String getUri() {
        return uri;
    }

    public String getTrackId() {
        return trackId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageUri() {
        return imageUri;
    }

    @Override
    public int describeContents() {
        // 0, because the track holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(trackId);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(imageUri);
    }

    /**
     * Android finds this field by reflection to rebuild tracks from a Parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<TrackData> CREATOR = new Creator<TrackData>() {
        @Override
        public TrackData createFromParcel(Parcel in) {
            return new TrackData(in);
        }

        @Override
        public TrackData[] newArray(int size) {
            return new TrackData[size];
        }
    };

    public static class Builder {

        /**
         * A single instance is filled in and build returns that same object, so a with call made
         * after build still changes the built track.
         */
        private final TrackData trackData = new TrackData();

        private Builder() {
        }

        public static Builder trackData() {
            return new Builder();
        }

        public Builder withUri(String uri) {
            trackData.uri = uri;
            return this;
        }

        public Builder withTrackId(String trackId) {
            trackData.trackId = trackId;
            return this;
        }

        public Builder withTitle(String title) {
            trackData.title = title;
            return this;
        }

        public Builder withSubtitle(String subtitle) {
            trackData.subtitle = subtitle;
            return this;
        }

        public TrackData build() {
            return trackData;
        }
    }
}
