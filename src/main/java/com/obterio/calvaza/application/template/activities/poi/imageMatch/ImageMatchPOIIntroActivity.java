/*
 * Shows the image-match intro for a parent stop: a list header with its image, title, read state
 * and list title, followed by its child stops from WZData. Tapping a child opens
 * ImageMatchPOIRoomActivity with that child as the stop to discover. initializeView builds the
 * header and adapter once, and when the list already has an adapter it only refreshes the
 * read-state icon and text. Media is read from the local files path plus a folder made from the
 * tour id with colons replaced by dashes.
 */
package com.obterio.calvaza.application.template.activities.poi.imageMatch;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.Stop;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.module.poilist.adapter.PoiListAdapter;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.i18n.I18N;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.squareup.picasso.Picasso;
import com.calvaza.ridebook.managers.ReadStateManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class ImageMatchPOIIntroActivity<T> extends AbstractPOIImageMatchActivity<T> implements AdapterView.OnItemClickListener{

	private static final String TAG = ImageMatchPOIIntroActivity.class.getCanonicalName();
    private PoiListAdapter mAdapter;
    /**
     * Child stops of the current stop, loaded in onCreate; they back both the adapter and the
     * position lookup in onItemClick.
     */
    private ArrayList<Stop> mPoiList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mPoiList = WZData.with(this).getStops(stop.getId());
    }

    @Override
    protected int getContentViewLayoutId() {

        return R.layout.activity_image_match_poi_intro;
    }

    @Override
    protected void initializeView() {
        ListView mainListView = (ListView) findViewById(R.id.image_match_main_view);

        // A null adapter marks the first call: the header and adapter are added once, because
        // adding the header again would duplicate it, and later calls only refresh the read state.
        if (mainListView.getAdapter() == null) {
            View mainView = createMainView();
            mainListView.setOnItemClickListener(this);
            // isSelectable false stops the header from being clicked as an item, but it still
            // counts in list positions, which onItemClick subtracts.
            mainListView.addHeaderView(mainView, null, false);

            mAdapter = new PoiListAdapter(this, mPoiList, R.layout.module_poilist_image_match_item);
            // The color id may be 0 when the resource is absent; the adapter receives it as is.
            mAdapter.setColorId(getResources().getIdentifier("ihmdata_imagematch_text_color", "color", getPackageName()));
            
            mainListView.setAdapter(mAdapter);
        } else {
            updateReadState(mainListView);
        }
    }

    private View createMainView() {

        Picasso picasso = Picasso.with(this);

        picasso.setIndicatorsEnabled(false);
        picasso.setLoggingEnabled(false);

        LayoutInflater li = LayoutInflater.from(this);
        View mainView = li.inflate(
                R.layout.inc_image_match_poi_intro, null, false);

        String folder = WZData.with(this).getCurrentTour().getId()
                .replace(":", "-");
        String mediaPath = new StringBuilder("file://").append(
                Tools.getLocalFilesPath(this)).append(folder).toString();

        Drawable headerDrawable = ResTools.getDrawable("game_imagematch_poi_header", R.drawable.game_imagematch_poi_header, this);

        ImageView headerView = (ImageView) mainView
                .findViewById(R.id.image_match_header_imageview);
        headerView.setImageDrawable(headerDrawable);

        ImageView imageView = (ImageView) mainView
                .findViewById(R.id.image_match_poi_details_imageview);
        // The reference lookup is only a presence check; the image shown is the first entry of the
        // full "image/" asset list, and nothing loads when that list is empty.
        if (imageView != null
                && WZData.with(this).getAssetRefByUsage(stop, "image/") != null) {
            ArrayList<Asset> imageList = WZData.with(this)
                    .getAssetListByUsage(stop, "image/");
            if (!imageList.isEmpty()) {
                Asset asset = imageList.get(0);

                String imageUri = new StringBuilder(mediaPath).append(
                        asset.getSource().getUri()).toString();
                picasso.load(imageUri).into(imageView);
            }
        }

        TextView titleView = (TextView) mainView
                .findViewById(R.id.image_match_poi_details_title);
        // The title in the current language is shown only if the localized title and its text both
        // exist; otherwise the layout's own text stays.
        if (titleView != null && stop.getTitle(I18N.getCurrentLanguage(this)) != null
                && stop.getTitle(I18N.getCurrentLanguage(this)).getText() != null) {
            titleView.setText(stop.getTitle(I18N.getCurrentLanguage(this))
                    .getText());
            
            int colorId = getResources().getIdentifier("ihmdata_imagematch_text_color", "color", getPackageName());
            if(colorId != 0)
            	titleView.setTextColor(Color.parseColor(getString(colorId)));
        }

        // Sets the read-state icon and text on the freshly inflated header before it is returned.
        updateReadState(mainView);

        TextView motifTitleTextView = (TextView) mainView.findViewById(R.id.image_match_list_title_textview);

        if(motifTitleTextView != null) {
            motifTitleTextView.setText(R.string.image_match_list_title);

            int colorId = getResources().getIdentifier("ihmdata_imagematch_text_color", "color", getPackageName());
            // Only the list title gets the configured font, loaded when its exact name is listed
            // under assets/fonts; listing errors are logged.
            if(colorId != 0)
                motifTitleTextView.setTextColor(Color.parseColor(getString(colorId)));

            // Change font
            String fontname = ResTools.getString("ihmdata_imagematch_fontname", this);
            if(fontname != null) {

                try {
                    if(Arrays.asList(this.getAssets().list("fonts")).contains(fontname)) {
                        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/" + fontname);
                        motifTitleTextView.setTypeface(tf);
                    }
                } catch (IOException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                }
            }
        }

        return mainView;
    }

    /**
     * Sets the read-state text and icon under containerView from ReadStateManager for the current
     * tour and stop: a read stop shows its "icon/map-read" asset and an unread one its
     * "icon/map-normal" asset; without that asset a named drawable resource is used, and if that
     * is also null the icon is left unchanged.
     */
    private void updateReadState(View containerView) {

        Picasso picasso = Picasso.with(this);

        picasso.setIndicatorsEnabled(false);
        picasso.setLoggingEnabled(false);

        String folder = WZData.with(this).getCurrentTour().getId()
                .replace(":", "-");
        // Same media folder as in createMainView, built by string concatenation.
        String mediaPath = "file://" + Tools.getLocalFilesPath(this) + folder;

        ImageView readStateImageView = (ImageView) containerView
                .findViewById(R.id.image_match_poi_details_read_state_imageview);
        TextView readStateTextView = (TextView) containerView
                .findViewById(R.id.image_match_poi_details_read_state_textview);

        if (ReadStateManager.isRead(this, WZData.with(this).getCurrentTour()
                .getId(), stop.getId())) {
            readStateTextView.setText(R.string.image_match_discovered);

            Asset assetRefListRead = WZData.with(this).getAssetRefByUsage(
                    stop, "icon/map-read");
            if (assetRefListRead != null) {
                picasso.load(
                        new StringBuilder(mediaPath).append(
                                assetRefListRead.getSource().getUri())
                                .toString()).into(readStateImageView);
            } else {
                Drawable defaultPoiReadDrawable = ResTools.getDrawable("ihmdata_common_list_btpoi_read_src", this);
                if (defaultPoiReadDrawable != null) {
                    readStateImageView
                            .setImageDrawable(defaultPoiReadDrawable);
                }
            }
        } else {
            readStateTextView.setText(R.string.image_match_undiscovered);
            Asset assetRefListNormal = WZData.with(this).getAssetRefByUsage(
                    stop, "icon/map-normal");
            if (assetRefListNormal != null) {
                picasso.load(
                        new StringBuilder(mediaPath).append(
                                assetRefListNormal.getSource().getUri())
                                .toString()).into(readStateImageView);
            } else {
                Drawable defaultPoiReadDrawable = ResTools.getDrawable("ihmdata_common_list_btpoi_default_src", this);
                if (defaultPoiReadDrawable != null) {
                    readStateImageView
                            .setImageDrawable(defaultPoiReadDrawable);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        ListView list = (ListView) parent;

        // Remove header from count
        final int headerViewsCount = list.getHeaderViewsCount();
        // Positions include the header row, so with one header a tap at position 3 maps to
        // mPoiList index 2; a tap on the header gives -1 and is ignored.
        position -= headerViewsCount;

        if (position >= 0 && position < mPoiList.size()) {
            // This local stop shadows the inherited field, which is why the intro's own id below
            // is read through this.stop.
            Stop stop = mPoiList.get(position);

            Intent intent = new Intent(this, ImageMatchPOIRoomActivity.class);
            // The child becomes the stop to discover, while this intro's stop is passed as
            // intent_node along with the same parent id.
            intent.putExtra("intent_poi_discovered", stop.getId());
            intent.putExtra("intent_node", this.stop.getId());
            intent.putExtra("stop_parent", parentStopId);
            startActivity(intent);
        }
    }

}
