/*
 * Supplies the rows of the POI list: an optional header row, then one row per stop that is not
 * tagged as hidden from the list. The constructor filters the stops, resolves optional resource
 * ids by name and records the current tour id. getView then either fills the header from the
 * titles or, for a stop row, caches child views in a ViewHolder when it inflates them and rebinds
 * them on every call. Each stop row shows a picture and an icon loaded through Picasso, the
 * localized title, a subtitle from the stop's metadata, and optional favorite and notes markers,
 * with the icon chosen by read state.
 */
package com.obterio.calvaza.application.template.module.poilist.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.Property;
import com.obterio.module.databinding.results.Stop;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.i18n.I18N;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.squareup.picasso.Picasso;
import com.calvaza.ridebook.managers.FavoriteManager;
import com.calvaza.ridebook.managers.NoteManager;
import com.calvaza.ridebook.managers.ReadStateManager;

import java.util.ArrayList;

public class PoiListAdapter extends BaseAdapter {

    /***********************************
     * ATTRIBUTES
     ***********************************/

    private static final String TAG          = PoiListAdapter.class.getCanonicalName();

    /**
     * Values returned by getItemViewType. They must stay within 0..getViewTypeCount()-1, which is
     * why HEADER is 1 and only appears when a header exists.
     */
    public static final int ITEM_VIEW_TYPE_DEFAULT = 0;
    public static final int ITEM_VIEW_TYPE_HEADER = 1;

    private Activity            activity        = null;

    // Liste des stops à afficher
    private ArrayList<Stop>     stopList        = null;

    /**
     * Layout inflated for stop rows. It must contain the module_poilist_* views looked up in
     * initializePoiListView.
     */
    private int                 layoutId        = 0;

    private String mTitle;
    private String mSubtitle;

    // Gestion de l'affichage des images de la liste
    private LayoutInflater layoutInflater = null;
    private Picasso        picasso        = null;

    /**
     * Fallback icon drawables for unread and read rows. A value of 0 means the named drawable was
     * not found, so no fallback is loaded.
     */
    private int            btpoiDefault  = 0;
    private int            btpoiRead     = 0;


    /**
     * Color resources for the title text and the row background, where 0 skips the color. The
     * value is read as a string and parsed by Color.parseColor, so it must be in a form that
     * method accepts, such as #RRGGBB.
     */
    private int colorId        = 0;
    private int backgroundColorId = 0;

    private final int mFavoriteIndicatorId;
    private final int mNotesIndicatorId;

    /**
     * Tour whose favorites and notes are queried for each row. It is captured once, at
     * construction.
     */
    private final String mTourId;

    /***********************************
     * CONSTRUCTORS
     ***********************************/

    public PoiListAdapter( Activity activity, ArrayList<Stop> stopList, int layoutId ) {
        this.activity = activity;
        // This runs after activity is assigned because the filter uses it. Positions in this
        // adapter index the filtered copy, not the caller's list.
        this.stopList = takeOffListHiddenStops( stopList );
        this.layoutId = layoutId;

        this.layoutInflater = (LayoutInflater) this.activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        this.picasso = Picasso.with( activity );
        this.picasso.setIndicatorsEnabled( false );
        this.picasso.setLoggingEnabled( false );

        this.mFavoriteIndicatorId = ResTools.getId( "module_poilist_item_favorite_indicator", activity );
        this.mNotesIndicatorId = ResTools.getId( "module_poilist_item_notes_indicator", activity );

        this.mTourId = WZData.with( activity ).getCurrentTour().getId();

        // getIdentifier returns 0 when no resource of that name and type exists, and later code
        // treats 0 as absent.
        this.btpoiDefault = this.activity.getResources().getIdentifier( "ihmdata_common_list_btpoi_default_src", "drawable", this.activity.getPackageName() );
        this.btpoiRead = this.activity.getResources().getIdentifier( "ihmdata_common_list_btpoi_read_src", "drawable", this.activity.getPackageName() );

        this.colorId = this.activity.getResources().getIdentifier( "ihmdata_listepoi_poi_liste_item_0_listepoi_poi_paragraphe_color", "color", this.activity.getPackageName() );
        this.backgroundColorId = this.activity.getResources().getIdentifier( "ihmdata_listepoi_poi_liste_item_0_backgroundcolor", "color", this.activity.getPackageName() );
    }

    public void setHeaderTitles( String title, String subtitle ) {
        this.mTitle = title;
        this.mSubtitle = subtitle;
    }

    /***********************************
     * OVERRIDES
     ***********************************/

    @Override
    public int getCount() {
        // With 3 visible stops and a title set, there are 4 rows; without titles there are 3.
        return hasHeader() ? stopList.size() + 1 : stopList.size();
    }

    @Override
    public int getItemViewType( int position ) {
        return position == 0 && hasHeader() ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_DEFAULT;
    }

    @Override
    public int getViewTypeCount() {
        // ListView recycles views per type, so returning 2 only when a header exists keeps
        // ITEM_VIEW_TYPE_HEADER inside the allowed range.
        return hasHeader() ? 2 : 1;
    }

    private boolean hasHeader() {
        // Either the title or the subtitle alone is enough for a header; the other text view then
        // gets null text.
        return mSubtitle != null || mTitle != null;
    }

    @Override
    public Stop getItem( int position ) {
        // The header takes position 0, so stops are shifted by one
        return stopList.get( hasHeader() ? position - 1 : position );
    }

    @Override
    public long getItemId( int position ) {
        // The position itself is the id, so ids do not follow a stop when rows shift.
        return position;
    }

    @Override
    public View getView( final int position, View convertView, ViewGroup parent ) {
        if ( getItemViewType( position ) == ITEM_VIEW_TYPE_DEFAULT ) {
            // Gestion du ConvertView
            ViewHolder holder = null;

            // A recycled stop row already carries its holder in the tag, so the view lookups are
            // skipped and only the data is rebound.
            if ( convertView == null ) {
                holder = new ViewHolder();
                convertView = initializePoiListView( holder, position );
                // Permet d'associer le holder à un convertView
                convertView.setTag( holder );
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            createPoiListView( convertView, holder, position );
        } else {
            if (convertView == null) {
                // Because views are recycled by type, header views only return to header
                // positions, so the HeaderViewHolder cast below holds.
                convertView = layoutInflater.inflate(R.layout.module_poilist_header_item, null);
                HeaderViewHolder holder = new HeaderViewHolder();
                convertView.setTag(holder);
                holder.title = (TextView) convertView.findViewById(R.id.header_title);
                holder.subtitle = (TextView) convertView.findViewById(R.id.header_subtitle);
            }

            HeaderViewHolder holder = (HeaderViewHolder) convertView.getTag();
            holder.title.setText(mTitle);
            holder.subtitle.setText(mSubtitle);
        }

        return convertView;
    }

    private View initializePoiListView(ViewHolder holder, int position) {
        View convertView = layoutInflater.inflate(layoutId, null);
        holder.mainContainer    = (RelativeLayout) convertView.findViewById(R.id.module_poilist_main_container);
        holder.image            = (ImageView) convertView.findViewById(R.id.module_poilist_item_image);
        holder.title            = (TextView) convertView.findViewById(R.id.module_poilist_item_title);
        holder.subtitle         = (TextView) convertView.findViewById(R.id.module_poilist_item_subtitle);
        holder.icon             = (ImageView) convertView.findViewById(R.id.module_poilist_item_icon);

        // The flag chooses cropping or fitting for the read-state icon, decided once per inflated
        // row.
        if ( ResTools.getBool("crop_read_state_icon_in_poi_list",true, activity) ) {
            holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // A marker view is looked up only when its feature flag is on and its id was resolved.
        // Otherwise the holder field stays null and createPoiListView skips that marker.
        if ( ResTools.getBool("can_set_poi_in_favorites",false, activity)
                && this.mFavoriteIndicatorId > 0 ) {
            holder.favoriteIcon = convertView.findViewById(this.mFavoriteIndicatorId);
        }

        if ( ResTools.getBool("can_add_notes_to_poi",false, activity)
                && this.mNotesIndicatorId > 0 ) {
            holder.notesIcon = convertView.findViewById(this.mNotesIndicatorId);
        }

        return convertView;
    }

    private void createPoiListView(View convertView, ViewHolder holder, int position) {
        holder.stop = getItem(position);

        if (backgroundColorId!=0){
            holder.mainContainer.setBackgroundColor(Color.parseColor(activity.getString(backgroundColorId)));
        }

        // An image-ref/ asset is preferred for the row picture; an image/ asset is the fallback.
        Asset imageAsset = WZData.with( activity ).getAssetRefByUsage( holder.stop, "image-ref/" );
        if ( imageAsset == null ) {
            imageAsset = WZData.with( activity ).getAssetRefByUsage( holder.stop, "image/" );
        }
        Asset listNormalIcon = WZData.with( activity ).getAssetRefByUsage( holder.stop, "icon/list-normal" );
        Asset listReadIcon   = WZData.with( activity ).getAssetRefByUsage( holder.stop, "icon/list-read" );


        String tourDirName = mTourId.replace(":", "-");
        String localRootDir = "file://" + Tools.getLocalFilesPath( activity ) + tourDirName;

        if ( holder.favoriteIcon != null ) {
            // Both branches set visibility because a recycled row may still show the previous
            // stop's marker.
            if ( FavoriteManager.isFavorite( activity, mTourId, holder.stop.getId() ) ) {
                holder.favoriteIcon.setVisibility( View.VISIBLE );
            } else {
                holder.favoriteIcon.setVisibility( View.INVISIBLE );
            }
        }
        if ( holder.notesIcon != null ) {
            // The notes marker shows only when the stop has at least one note that is not deleted.
            if ( NoteManager.getNoteCountNotDeleted( activity, mTourId, holder.stop.getId() ) > 0 ) {
                holder.notesIcon.setVisibility( View.VISIBLE );
            } else {
                holder.notesIcon.setVisibility( View.INVISIBLE );
            }
        }

        if ( holder.stop != null ) {
            if ( imageAsset != null ) {
                String assetUri = imageAsset.getSource().getUri();
                picasso.load( localRootDir + assetUri )
                .into( holder.image );
            } else if ( holder.image != null ) {
                // Cancelling the pending load and clearing the drawable keeps a recycled row from
                // showing, or later receiving, the previous stop's picture.
                picasso.cancelRequest( holder.image );
                holder.image.setImageDrawable( null );
            }

            // The title text and color are set only when the current language yields non-null
            // text.
            if ( holder.stop.getTitle( I18N.getCurrentLanguage( activity ) )
                .getText() != null ) {
                holder.title.setText( holder.stop.getTitle(
                    I18N.getCurrentLanguage( activity ) )
                    .getText() );

                if (colorId!=0){
                    holder.title.setTextColor(Color.parseColor(activity.getString(colorId)));
                }
            }

            String metadataSubject = null;
            Property metadataSubjectProp = WZData.with( activity ).getPropertyByName( holder.stop, "metadata", "subject" );
            if ( metadataSubjectProp != null ) {
                metadataSubject = metadataSubjectProp.getText();
            }
            if ( holder.subtitle != null ) {
                // A missing metadata subject sets null text, which clears the subtitle of a
                // recycled row.
                holder.subtitle.setText( metadataSubject );
            }


            if ( holder.icon != null ) {
                // Icon lookup order: first a drawable named by the stop depth (e.g.
                // ihmdata_poilist_of_depth_2_icon_read for depth 2), then the stop's
                // icon/list-read or icon/list-normal asset, then the read or default fallback
                // drawable.
                if ( ReadStateManager.isRead(
                    activity,
                    WZData.with( activity ).getCurrentTour().getId(),
                    holder.stop.getId() ) ) {
                    Drawable d = ResTools.getDrawable("ihmdata_poilist_of_depth_" + holder.stop.getDepth() + "_icon_read", activity);
                    if (d != null ) {
                        holder.icon.setImageDrawable(d);
                    } else if ( listReadIcon != null ) {
                        picasso.load( localRootDir + listReadIcon.getSource().getUri() ).into( holder.icon );
                    } else if ( btpoiRead != 0 ) {
                        picasso.load( btpoiRead ).into( holder.icon );
                    }
                    // Read rows get a half-transparent icon and unread rows get full opacity back,
                    // since the same view can be reused for either state.
                    addAlphaToView(convertView);
                } else {
                    Drawable d = ResTools.getDrawable("ihmdata_poilist_of_depth_" + holder.stop.getDepth() + "_icon_unread", activity);
                    if (d != null ) {
                        holder.icon.setImageDrawable(d);
                    } else if ( listNormalIcon != null) {
                        picasso.load( localRootDir + listNormalIcon.getSource().getUri() ).into( holder.icon );
                    } else if ( btpoiDefault != 0 ) {
                        picasso.load( btpoiDefault ).into( holder.icon );
                    }
                    removeAlphaFromView(convertView);
                }
            }
        }
    }

    private void addAlphaToView(View convertView){
        // When the flag is off, the icon alpha is never changed here.
        if (ResTools.getBool("less_alpha_on_read_poi_list_item", true, convertView.getContext())) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.icon.setAlpha((float) 0.5);
        }
    }

    private void removeAlphaFromView(View convertView){
        if (ResTools.getBool("less_alpha_on_read_poi_list_item", true, convertView.getContext())) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.icon.setAlpha((float) 1.0);
        }
    }

    /**
     * These setters override ids resolved in the constructor. They apply to rows bound after the
     * call, and 0 disables the title color or the fallback icon.
     */
    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    public void setBtpoiRead(int btpoiRead) {
        this.btpoiRead = btpoiRead;
    }

    public void setBtpoiDefault(int btpoiDefault) {
        this.btpoiDefault = btpoiDefault;
    }

    private static class HeaderViewHolder {
        public TextView title;
        public TextView subtitle;
    }

    /**
     * Caches the child views of one stop row and the stop it currently shows. A field stays null
     * when the layout lacks that view or its feature flag is off.
     */
    private static class ViewHolder {
        public ImageView image      ;
        public TextView  title      ;
        public TextView  subtitle   ;
        public ImageView icon       ;
        public Stop      stop       ;
        public View favoriteIcon;
        public View notesIcon;
        public RelativeLayout mainContainer;
    }

    /**
     * Builds a new list that keeps the caller's order and drops each stop tagged listhidden. The
     * input list is not modified and must be non-null.
     */
    private ArrayList<Stop> takeOffListHiddenStops(ArrayList<Stop> sList) {
        ArrayList<Stop> cleanStopList = new ArrayList<Stop>();

        for (Stop stop : sList) {
            boolean isListHidden = WZData.with( activity ).stopHasTagValue(stop, "listhidden");
            if (isListHidden == false ) {
                cleanStopList.add(stop);
            }
        }
        return cleanStopList;
    }
}
