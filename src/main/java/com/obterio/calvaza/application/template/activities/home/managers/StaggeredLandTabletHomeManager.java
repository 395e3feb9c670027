/*
 * Lays out home items as two columns in a scroll view. Items with a column span of 1 go to the
 * right column with the small tile layout; all others go to the left column with the large layout.
 * Each tile is tagged with its HomeItem, so one shared click listener can start its action. When
 * the action carries a tour id, a block of tour details read through WZData is appended inside the
 * tile. recycle holds nothing to release.
 */
package com.obterio.calvaza.application.template.activities.home.managers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.Property;
import com.obterio.module.databinding.results.TourMLRef;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.home.HomeActivity;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.squareup.picasso.Picasso;

import java.util.List;

public class StaggeredLandTabletHomeManager
    implements HomeManager
{
    private final HomeActivity mActivity;
    private LinearLayout mLeftLayout;
    private LinearLayout mRightLayout;
    /**
     * Reads the HomeItem back from the tag set in init; views without one, or items with a null
     * action, do nothing.
     */
    private View.OnClickListener mOnBlockClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.getTag() != null && v.getTag() instanceof HomeItem)
            {
                final HomeItem item = (HomeItem)v.getTag();
                if (item.getAction() != null)
                {
                    mActivity.startAction(item.getAction());
                }
            }
        }
    };
    
    public StaggeredLandTabletHomeManager(HomeActivity activity)
    {
        mActivity = activity;
        final View view = activity.findViewById(R.id.home_staggered_scrollView);
        // The containers are resolved only when the scroll view exists, so init adds nothing on
        // layouts without it.
        if (view != null)
        {
            view.setVisibility(View.VISIBLE);
            mLeftLayout = (LinearLayout)activity.findViewById(R.id.home_staggered_left_container);
            mRightLayout = (LinearLayout)activity.findViewById(R.id.home_staggered_right_container);
        }
    }

    @Override
    public void init(List<HomeItem> items)
    {
        if (mLeftLayout != null && mRightLayout != null)
        {
            for (HomeItem item : items)
            {
                // A span of 2 puts the tile in the left column with home_grid_item_large; only a
                // span of exactly 1 selects the right column.
                final ViewGroup parent = (item.getColumnSpan() == 1 ? mRightLayout : mLeftLayout);
                final View view;
                if (item.getColumnSpan() == 1)
                {
                    view = LayoutInflater.from(mActivity).inflate(R.layout.home_grid_item, parent, false);
                }
                else
                {
                    view = LayoutInflater.from(mActivity).inflate(R.layout.home_grid_item_large, parent, false);
                }

                
                // add tour details when the action references a tour
                String tourId = item.getActionTourId();
                // The details are attached with addView, so the inflated tile root must be a
                // ViewGroup.
                if (tourId != null && view instanceof ViewGroup)
                {
                    addTourDataTo(WZData.with(mActivity).getTourMLRefById(tourId), (ViewGroup)view);
                }
                
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Weight 1 gives every tile an equal share of any spare space in its column.
                lp.weight = 1;
                view.setLayoutParams(lp);
                // Both tile layouts need all four of these ids, because the views are used without
                // null checks.
                final ImageView imageView = (ImageView)view.findViewById(R.id.imageview);
                final View titleContainer = view.findViewById(R.id.title_container);
                final TextView title = (TextView)view.findViewById(R.id.title);
                final TextView subTitle = (TextView)view.findViewById(R.id.subtitle);
                imageView.setImageResource(item.getDrawableId());
                // This is 0 when setTitleBackgroundColor was never called.
                titleContainer.setBackgroundColor(item.getContainerBGColor());
                title.setText(item.getTitle());
                subTitle.setText(item.getSubtitle());
                if (item.getTitleColor() != null)
                {
                    title.setTextColor(item.getTitleColor());
                    subTitle.setTextColor(item.getTitleColor());
                }
                // Visibility is set both ways, so the subtitle shows only when this item has
                // non-empty text.
                if (item.getSubtitle() == null ||item.getSubtitle().isEmpty())
                {
                    subTitle.setVisibility(View.GONE);
                }
                else
                {
                    subTitle.setVisibility(View.VISIBLE);
                }
                // mOnBlockClickListener reads this tag to find the action.
                view.setTag(item);
                view.setOnClickListener(mOnBlockClickListener);
                parent.addView(view);
            }
        }
    }

    @Override
    public void recycle()
    {

    }
    
    
    
    private void addTourDataTo(TourMLRef tourMLRef, ViewGroup parent)
    {
        WZData wz = WZData.with(mActivity);

        // Inflated against parent to get its layout params, but attached only at the end with
        // addView.
        final View view = LayoutInflater.from(mActivity).inflate(R.layout.home_grid_item_ride_details, parent, false);
        
        final ImageView imageRef = (ImageView)view.findViewById(R.id.imageview);
        final TextView creator = (TextView)view.findViewById(R.id.creator);
        final TextView title = (TextView)view.findViewById(R.id.title);
        final TextView description = (TextView)view.findViewById(R.id.description);
        final TextView source = (TextView)view.findViewById(R.id.source);
        
        

        // Each detail section is optional: it is filled only when its view exists in the layout
        // and the tour has the property with text; otherwise the layout's defaults stay.
        Property imageIconProperty = wz.getPropertyByName(tourMLRef, "relations", "imageref/");
        if (imageRef != null && imageIconProperty != null)
        {
            // Returns the local asset only when it is complete; otherwise no image is loaded, but
            // the background color is still applied.
            final Asset asset = wz.isTourSetAssetComplete(mActivity, imageIconProperty.getText());
            if (asset != null)
            {
                // The files path and the asset URI are joined with nothing in between, so the
                // separator has to come from one of them; Picasso then loads the file into the
                // view asynchronously.
                final String imageIconString = "file://" + Tools.getLocalFilesPath(mActivity) + asset.getSource().getUri();
                Picasso.with(mActivity).load(imageIconString).into(imageRef);
            }
            // 0x00000000 is the fallback and also means no color, so a tour color set to fully
            // transparent black is never applied. The same color key is read again for each field.
            final int color = ResTools.getTourColor(tourMLRef.getId(), "ihmdata_store1_titre_color", 0x00000000, mActivity);
            if (color != 0x00000000)
            {
                imageRef.setBackgroundColor(color);
            }
        }
    
        Property creatorProp = wz.getPropertyByName(tourMLRef, "metadata", "creator");
        if (creator != null && creatorProp != null && creatorProp.getText() != null)
        {
            creator.setText(creatorProp.getText());
            creator.setVisibility(View.VISIBLE);
            final int color = ResTools.getTourColor(tourMLRef.getId(), "ihmdata_store1_titre_color", 0x00000000, mActivity);
            if (color != 0x00000000)
            {
                creator.setTextColor(color);
            }
        }
    
        Property sourceProp = WZData.with(mActivity).getPropertyByName(tourMLRef, "metadata", "source");
        if (source != null && sourceProp != null && sourceProp.getText() != null)
        {
            source.setText(sourceProp.getText());
            source.setVisibility(View.VISIBLE);
            final int color = ResTools.getTourColor(tourMLRef.getId(), "ihmdata_store1_titre_color", 0x00000000, mActivity);
            if (color != 0x00000000)
            {
                source.setTextColor(color);
            }
        }
        
        Property titleProp = WZData.with(mActivity).getPropertyByName(tourMLRef, "metadata", "title");
        if (title != null && titleProp != null && titleProp.getText() != null)
        {
            title.setText(titleProp.getText());
            title.setVisibility(View.VISIBLE);
            final int color = ResTools.getTourColor(tourMLRef.getId(), "ihmdata_store1_titre_color", 0x00000000, mActivity);
            if (color != 0x00000000)
            {
                title.setTextColor(color);
            }
        }
    
        Property descProp = WZData.with(mActivity).getPropertyByName(tourMLRef, "metadata", "description");
        if (description != null && descProp != null && descProp.getText() != null)
        {
            description.setText(descProp.getText());
            // The description keeps the layout's text color; it is the only field that is not
            // tinted.
            description.setVisibility(View.VISIBLE);
        }

        parent.addView(view);
    }
}
