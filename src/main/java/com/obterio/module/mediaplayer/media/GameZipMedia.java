/*
 * Pager page for a zipped game: inflate builds a card from its layout, shows the title, and hands
 * clicks on the card to the adapter's listener. The card root carries the path as its tag and the
 * icon carries this media object, so a listener can recover either one from the view it receives.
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
 * Represent media containing a zipped game.
 */
public class GameZipMedia extends AbstractMedia {


    public static final Parcelable.Creator<GameZipMedia> CREATOR = new Parcelable.Creator<GameZipMedia>() {
        public GameZipMedia createFromParcel(Parcel in) {
            return new GameZipMedia(in);
        }

        public GameZipMedia[] newArray(int size) {
            return new GameZipMedia[size];
        }
    };

    public GameZipMedia(String path, String tag) {
        super(path, tag);
    }

    public GameZipMedia(Parcel in) {
        super(in);
    }

    @Override
    public boolean isPagerSuitable() {
        return true;
    }

    @Override
    public View inflate(Context ctx, ViewGroup collection, MediaPagerAdapter mediaPagerAdapter) {
        View result = LayoutInflater.from(ctx).inflate(R.layout.item_pager_zip_game, collection, false);
        TextView titleView = (TextView) result.findViewById(R.id.title);
        // The title is set only when the layout has a title view; a null title shows as empty
        // text.
        if (titleView != null) {
            titleView.setText(mTitle);
        }

        // The layout must contain this icon view, because its tag is set without a null check.
        View icon = result.findViewById(R.id.item_pager_zip_game_icon);
        icon.setTag(this);
        result.setTag(mPath);
        result.setOnClickListener(mediaPagerAdapter.getOnClickListener());
        // The card is attached to the pager's container here, before it is returned.
        collection.addView(result);
        return result;
    }
}
