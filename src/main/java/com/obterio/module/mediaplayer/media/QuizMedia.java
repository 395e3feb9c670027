/*
 * Pager page for a quiz: inflate builds a card from the quiz layout, shows the title, and routes
 * clicks on the card to the adapter's listener. As in GameZipMedia, the root is tagged with the
 * path and the icon with this media object.
 */
package com.obterio.module.mediaplayer.media;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterio.module.mediaplayer.R;
import com.obterio.module.mediaplayer.pager.MediaPagerAdapter;

/**
 * Represent media for display quiz component.
 */
public class QuizMedia extends AbstractMedia {

    public static final Parcelable.Creator<QuizMedia> CREATOR = new Parcelable.Creator<QuizMedia>() {

        public QuizMedia createFromParcel(Parcel in) {
            return new QuizMedia(in);
        }

        public QuizMedia[] newArray(int size) {
            return new QuizMedia[size];
        }
    };

    public QuizMedia(String path, String tag) {
        super(path, tag);
    }

    public QuizMedia(Parcel in) {
        super(in);
    }

    @Override
    public boolean isPagerSuitable() {
        return true;
    }

    @Override
    public View inflate(Context ctx, ViewGroup collection, MediaPagerAdapter mediaPagerAdapter) {
        View result = LayoutInflater.from(ctx).inflate(R.layout.item_pager_quiz_game, collection, false);
        TextView titleView = (TextView) result.findViewById(R.id.title);
        // The title is shown only if the layout has a title view.
        if (titleView != null) {
            titleView.setText(mTitle);
        }

        // The icon is looked up under the zip-game id, so the quiz layout must contain a view with
        // that id or setting its tag fails.
        View icon = result.findViewById(R.id.item_pager_zip_game_icon);
        icon.setTag(this);
        result.setTag(mPath);
        result.setOnClickListener(mediaPagerAdapter.getOnClickListener());
        collection.addView(result);
        return result;
    }
}
