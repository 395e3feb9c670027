/*
 * Shows the tour choice as an asymmetric grid in place of the inherited carousel. onCreate sets up
 * the layout and grid, then runs the inherited handleIntent and initializeRides, which call the
 * overridden loadRideChoice when a choice must be shown. loadRideChoice builds one item list:
 * header asset tiles configured by tag, one tile per titled tour, footer asset tiles, and a title
 * header placed first. A click opens HtmlActivity for an asset tile, or the ride detail for a tour
 * tile, whose tour is found again in mTourRefs by id.
 */
package com.obterio.calvaza.application.template.activities.ride.choice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;
import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.Property;
import com.obterio.module.databinding.results.TourMLRef;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.misc.HtmlActivity;
import com.obterio.calvaza.application.template.activities.ride.detail.AbstractRideDetailActivity;
import com.obterio.calvaza.application.template.adapter.RideChoiceGridAdapter;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

import java.util.ArrayList;
import java.util.List;

public class GridChoiceActivity<T> extends AbstractRideChoiceActivity<T> implements View.OnClickListener, ViewPager.OnPageChangeListener
{
    private final static String TAG = GridChoiceActivity.class.getCanonicalName();

    private RideChoiceGridAdapter mAdapter;
    private AsymmetricGridView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initializeLeftNavigationDrawer(true);
        // The layout must be set before findViewById below can find the grid.
        navigation.start(R.layout.activity_ride_choice_grid);

        mListView = (AsymmetricGridView)findViewById(R.id.ride_choice_listview);
        // Uses the colour from ihmdata_accueil_contentmid_backgroundcolor, or 0 when it is
        // undefined.
        mListView.setBackgroundColor(ResTools.getColor("ihmdata_accueil_contentmid_backgroundcolor", 0, this));

        // handleIntent must run before initializeRides, because it fills the mTourRefs that
        // initializeRides counts.
        super.handleIntent(getIntent());

        initializeRides();
    }

    @Override
    protected void loadRideChoice()
    {
        List<RideChoiceGridAdapter.Item> scenarioItems = new ArrayList<>();

        // Header and footer tiles come from two parallel tag string arrays, one of image asset ids
        // and one of zip asset ids, which addAssetItems pairs by position.
        List<String> imagesHeader = ResTools.getTagStringArray(tags, "grid_ride_choice_header_images", this);
        List<String> zipsHeader = ResTools.getTagStringArray(tags, "grid_ride_choice_header_zips", this);
        addAssetItems(scenarioItems, imagesHeader, zipsHeader);

        for(TourMLRef tourMLRef: mTourRefs)
        {
            // A tour without a locally complete image keeps an empty path but still gets a tile,
            // and mTourRefs is not narrowed here.
            String scenarioImgRefPath = "";
            String scenarioTitle = "";
            // The subtitle stays a single space when the subject flag is on but the tour has no
            // subject, and becomes null when the flag is off.
            String scenarioSubtitle = " ";
            String scenarioId = tourMLRef.getId();

            Property imagRefProp = WZData.with(this).getPropertyByName(tourMLRef,"relations", "imageref/");
            if(imagRefProp != null)
            {
                final Asset asset;
                asset = WZData.with(this).isTourSetAssetComplete(this, imagRefProp.getText());
                //file only on local storage
                if (asset != null) {
                    String filename = Tools.getLocalFilesPath(this) + asset.getSource().getUri();
                    scenarioImgRefPath = "file://" + filename;
                }
            }
            Property property = WZData.with(this).getPropertyByName(tourMLRef, "metadata", "title");
            if(property != null) {
                scenarioTitle = property.getText();
            }
            if(ResTools.getBool("display_ride_subject_below_title_in_list", false, this))
            {
                property = WZData.with(this).getPropertyByName(tourMLRef, "metadata", "subject");
                if (property != null) {
                    scenarioSubtitle = property.getText();
                }
            }
            else {
                scenarioSubtitle = null;
            }

            // A tour with an empty or missing title gets no tile and cannot be chosen.
            if(!scenarioTitle.isEmpty())
            {
                scenarioItems.add(new RideChoiceGridAdapter.Item(1, 1, scenarioImgRefPath, scenarioTitle, scenarioSubtitle, scenarioId));
            }
        }

        List<String> imagesFooter = ResTools.getTagStringArray(tags, "grid_ride_choice_footer_images", this);
        List<String> zipsFooter = ResTools.getTagStringArray(tags, "grid_ride_choice_footer_zips", this);
        addAssetItems(scenarioItems, imagesFooter, zipsFooter);

        mAdapter = new RideChoiceGridAdapter(this, R.layout.ride_choice_grid_item, mListView);

        boolean use2x2 = false;
        // The count includes header and footer asset tiles but not the title header added below.
        // For example, one header asset and two tours give 3, so the grid switches to one column
        // of double-height tiles.
        if(ResTools.getBool("use_2x2_choice_when_less_than_3_rides", false, this))
        {
            if(scenarioItems.size() <= 3)
                use2x2 = true;
        }

        if(use2x2)
        {
            mListView.setRequestedColumnCount(1);
            mAdapter.doubleHeight(true);
        }
        else
        {
            mListView.setRequestedColumnCount(2);
            mAdapter.doubleHeight(false);
        }

        // The title header is inserted at position 0 after the size check, and its span of 1 or 2
        // matches the column count chosen above.
        scenarioItems.add(0, new RideChoiceGridAdapter.HeaderItem(getString(R.string.ihmdata_store1_title_content),
                getString(R.string.ihmdata_store1_subtitle_content), getResources().getColor(R.color.ihmdata_store1_title_color),
                (use2x2)?1:2));

        mAdapter.setItems(scenarioItems);
        // With reordering allowed, a tile's position need not match its tour's place in mTourRefs,
        // which is why clicks look tours up by id.
        mListView.setAllowReordering(true);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mAdapter);
    }

    private void addAssetItems(List<RideChoiceGridAdapter.Item> scenarioItems, List<String> images, List<String> zips)
    {
        // Only as many tiles are added as the shorter list allows: with three image ids and two
        // zip ids, two tiles are added.
        for(int i = 0; i < Math.min(images.size(), zips.size()); i++)
        {
            String imageAssetId = images.get(i);
            String zipAssetId = zips.get(i);

            Asset asset = WZData.with(this).getAssetFromTourset(WZData.with(this).getTourSet(), imageAssetId);
            // An image id whose asset is not in the tour set yields no tile, and its zip id is
            // dropped with it.
            if(asset == null)
                continue;

            String filename = Tools.getLocalFilesPath(this) + asset.getSource().getUri();
            String url = "file://" + filename;

            // The zip asset id becomes the tile's id, which the click handler sends to
            // HtmlActivity as intent_asset.
            scenarioItems.add(new RideChoiceGridAdapter.ToursetAssetItem(1, 1, url, null, null, zipAssetId));
        }
    }

    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {

            RideChoiceGridAdapter.Item item = mAdapter.getItem(position);

            // Items without an id are logged and otherwise ignored.
            if(item == null || item.getId() == null)
            {
                Log.e(TAG, "item.getId() is NULL !");
            }
            else
            {
                if(item instanceof RideChoiceGridAdapter.ToursetAssetItem)
                {
                    Intent intent = new Intent(GridChoiceActivity.this, HtmlActivity.class).putExtra("intent_asset", item.getId());
                    startActivity(intent);
                }
                else {
                    // Select the parcours
                    Intent detailIntent = new Intent(GridChoiceActivity.this, AbstractRideDetailActivity.getRideDetailClass(GridChoiceActivity.this));

                    // Linear search by id: the first matching tour is opened, and an id with no
                    // match is only logged.
                    for (TourMLRef tourMLRef : mTourRefs) {
                        if (tourMLRef.getId().equals(item.getId())) {
                            detailIntent.putExtra("intent_tour", tourMLRef);
                            startActivity(detailIntent);
                            return;
                        }
                    }
                    Log.e(TAG, "item.getId() = " + item.getId() + " has not been found in mTourRefs ...");
                }
            }
        }
    };
}
