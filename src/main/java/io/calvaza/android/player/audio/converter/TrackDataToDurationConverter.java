/*
 * Reads a track's playback duration in milliseconds from its media metadata and returns 0 when the
 * source reports no duration.
 */
package io.calvaza.android.player.audio.converter;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import io.calvaza.android.common.Converter;
import io.calvaza.android.player.audio.model.TrackData;

import java.io.IOException;
import java.util.HashMap;

public class TrackDataToDurationConverter implements Converter<TrackData, Long> {

    @Override
    public Long convert(TrackData trackData) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        String durationString;

        try {
            if (trackData.getUri().startsWith("file://")) {
                mediaMetadataRetriever.setDataSource(Uri.parse(trackData.getUri()).getPath());
            } else {
                mediaMetadataRetriever.setDataSource(trackData.getUri(), new HashMap<String, String>());
            }
            durationString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                // The retriever is released either way.
            }
        }

        // extractMetadata returns null when the source carries no duration key, and that case is
        // reported as zero length.
        if (durationString == null) {
            return 0L;
        }

        // A duration string that is not a whole number makes parseLong throw
        // NumberFormatException.
        return Long.parseLong(durationString);
    }
}
