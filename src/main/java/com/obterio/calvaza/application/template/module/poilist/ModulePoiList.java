/*
 * Binds a list of Stop objects to a ListView in the given activity and passes taps on stop rows to
 * the activity. The constructor stores the data and row layout, and casts the activity to
 * OnPoiListListener. Later, start() finds the ListView, builds a PoiListAdapter with the stored
 * header titles and registers this object for click and long-click callbacks. Optional setters
 * such as setListViewId and setHeaderTitles only take effect if called before start().
 */
package com.obterio.calvaza.application.template.module.poilist;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obterio.module.databinding.results.Stop;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.module.poilist.adapter.PoiListAdapter;
import com.obterio.calvaza.application.template.module.poilist.interfaces.OnPoiListListener;

import java.util.ArrayList;

public class ModulePoiList
    implements
        ListView.OnItemClickListener,
        ListView.OnItemLongClickListener {

    private static final String TAG = ModulePoiList.class.getCanonicalName();

    private OnPoiListListener onPoiListListener = null;
    private Activity          activity          = null;
    private int               itemId            = 0;
    private int               listViewId        = 0;

    private ArrayList<Stop> list            = null;
    private String          mTitle;
    private String          mSubtitle;
    private PoiListAdapter  poiListAdapter  = null;
    private ListView        listView        = null;

    public ModulePoiList( Activity activity, ArrayList<Stop> list, int itemId ) {
        setActivity( activity );
        setList( list );
        // An itemId of 0 means no layout was given, so the default row layout is used. The
        // two-argument constructor relies on this by passing 0.
        setItemId( itemId == 0 ? R.layout.module_poilist_item : itemId );
        try {
            // The host activity must implement OnPoiListListener. If it does not, the cast fails,
            // the error is only logged and the listener stays null.
            this.setOnPoiListListener( (OnPoiListListener) getActivity() );
        }
        catch ( ClassCastException e ) {
            Log.e( TAG, e.getLocalizedMessage() );
        }
    }

    public ModulePoiList( Activity activity, ArrayList<Stop> list ) {
        this( activity, list, 0 );
    }

    public void start() {
        // For a null or empty list nothing happens: the ListView is left untouched and no adapter
        // is created. This test sees the list before the adapter drops hidden stops.
        if ( getList() != null && !getList().isEmpty() ) {
            // A listViewId of 0 selects the default list id from the activity layout.
            setListView( (ListView) getActivity().findViewById( getListViewId() != 0
                    ? getListViewId()
                    : R.id.poi_list_listview ) );
            if ( getListView() != null ) {
                if ( !getList().isEmpty() ) {
                    setPoiListAdapter( new PoiListAdapter( getActivity(), getList(), getItemId() ) );
                    // Titles are copied into the adapter once here, so calling setHeaderTitles on
                    // this object after start() does not change the header.
                    getPoiListAdapter().setHeaderTitles( mTitle,mSubtitle );
                    getListView().setVisibility( View.VISIBLE );
                    getListView().setAdapter( getPoiListAdapter() );
                    getListView().setOnItemClickListener( this );
                    getListView().setOnItemLongClickListener( this );
                }
                else {
                    getListView().setVisibility( View.GONE );
                }
            }
        }
    }

    public void refreshList() {
        if ( getListView() != null ) {
            // The adapter keeps its own filtered copy of the stops, so adding or removing stops in
            // this object's list does not change the rows. This call only re-renders the existing
            // rows, which re-reads read, favorite and note state.
            getPoiListAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick( AdapterView<?> parent, View view, int pos, long id ) {
        // With a header, position 0 is the header row and is ignored. Other positions map through
        // the adapter's getItem, which shifts by one: pos 3 gives index 2 of the adapter's
        // filtered list.
        int itemViewType = getPoiListAdapter().getItemViewType( pos );
        if ( itemViewType == getPoiListAdapter().ITEM_VIEW_TYPE_DEFAULT ) {
            getOnPoiListListener().onPoiListItemClick( getPoiListAdapter().getItem( pos ) );
        }
    }

    @Override
    public boolean onItemLongClick( AdapterView<?> parent, View view, int pos, long id ) {
        int itemViewType = getPoiListAdapter().getItemViewType( pos );
        if ( itemViewType == getPoiListAdapter().ITEM_VIEW_TYPE_DEFAULT ) {
            // The listener's answer becomes the consumed flag. For the header row false is
            // returned, so the event is not consumed.
            return getOnPoiListListener().onPoiListItemLongClick( getPoiListAdapter().getItem( pos ) );
        }
        return false;
    }

    /***********************************
     * ACCESSOR
     ***********************************/

    public OnPoiListListener getOnPoiListListener() {
        return onPoiListListener;
    }

    public void setOnPoiListListener( OnPoiListListener onPoiListListener ) {
        this.onPoiListListener = onPoiListListener;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity( Activity activity ) {
        this.activity = activity;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId( int itemId ) {
        this.itemId = itemId;
    }

    public int getListViewId() {
        return listViewId;
    }

    public void setListViewId( int listViewId ) {
        this.listViewId = listViewId;
    }

    public ArrayList<Stop> getList() {
        return list;
    }

    public void setList( ArrayList<Stop> list ) {
        this.list = list;
    }

    public PoiListAdapter getPoiListAdapter() {
        return poiListAdapter;
    }

    public void setPoiListAdapter( PoiListAdapter poiListAdapter ) {
        this.poiListAdapter = poiListAdapter;
    }

    public ListView getListView() {
        return listView;
    }

    public void setListView( ListView listView ) {
        this.listView = listView;
    }

    /**
     * Must be called before start() to take effect. A non-null title or subtitle makes the adapter
     * add a header row at position 0.
     */
    public void setHeaderTitles( String title, String subtitle ) {
        this.mTitle = title;
        this.mSubtitle = subtitle;
    }
}
