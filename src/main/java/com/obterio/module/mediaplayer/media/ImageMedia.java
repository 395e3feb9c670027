/*
 * Pager page that shows one image loaded by Picasso from the media path. The adapter decides the
 * layout (fullscreen or inline), whether the image is cropped, who receives taps, and whether a
 * fullscreen icon appears once loading succeeds.
 */
package com.obterio.module.mediaplayer.media;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obterio.module.mediaplayer.R;
import com.obterio.module.mediaplayer.pager.MediaPagerAdapter;
import com.obterio.module.mediaplayer.views.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Represent media for show image.
 */
public class ImageMedia extends AbstractMedia {

    public static final Parcelable.Creator<ImageMedia> CREATOR = new Parcelable.Creator<ImageMedia>() {
        public ImageMedia createFromParcel(Parcel in) {
            return new ImageMedia(in);
        }

        public ImageMedia[] newArray(int size) {
            return new ImageMedia[size];
        }
    };

    public ImageMedia(String path, String tag) {
        super(path, tag);
    }

    public ImageMedia(Parcel in) {
        super(in);
    }

    @Override
    public boolean isPagerSuitable() {
        return true;
    }

    @Override
    public View inflate(final Context ctx, ViewGroup collection, final MediaPagerAdapter mediaPagerAdapter) {
        final View result = LayoutInflater.from(ctx).inflate(mediaPagerAdapter.isForFullscreen() ? R.layout.item_pager_image_fullscreen : R.layout.item_pager_image, collection, false);

        final Callback callback  = new Callback() {
            @Override
            public void onSuccess() {
                // The fullscreen icon is revealed only after a successful load and only if the
                // adapter enables fullscreen; on error its visibility stays as the layout defines
                // it.
                int visibility = mediaPagerAdapter.isFullScreenEnabled() ? View.VISIBLE : View.GONE;
                result.findViewById(R.id.item_pager_fullscreen_icon).setVisibility(visibility);
            }

            @Override
            public void onError() {
                // Nothing
            }
        };

        ImageView view = (ImageView) result.findViewById(R.id.item_pager_image);

        // The fullscreen layout's image view is cast to TouchImageView here and limited to a zoom
        // factor of 4.
        if (mediaPagerAdapter.isForFullscreen()) {
            ((TouchImageView) view).setMaxZoom(4f);
        }
        view.setOnClickListener(mediaPagerAdapter.getOnClickListener());
        // CENTER_CROP fills the view and trims the overflow, while FIT_CENTER shows the whole
        // image scaled to fit.
        view.setScaleType(mediaPagerAdapter.mustCrop() ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);

        // Inline, Picasso resizes the image to the view's bounds; in fullscreen it is loaded at
        // its own size with no resize.
        if (!mediaPagerAdapter.isForFullscreen()) {
            Picasso.with(ctx).load(mPath)
                    .fit()
                    .centerInside()
                    .into(view, callback);
        } else {
            Picasso.with(ctx).load(mPath)
                    .into(view, callback);
        }
        // The root is tagged with the path so the page can be matched to its media.
        result.setTag(mPath);
        collection.addView(result);
        return result;
    }
}
