/*
 * Shows a list of stops from the current tour, either all of them or the children of one parent
 * stop, and passes item taps on to the hosting activity. The parent stop id is read from the
 * fragment arguments in onCreate. refreshMarkers then replaces it with the activity intent's
 * stop_parent extra, unless show_discover_below_detail is on, in which case the id stays null and
 * the list stays at top level. refreshMarkers rebuilds the ModulePoiList from scratch, while
 * onResume only refreshes the existing one.
 */
package com.obterio.calvaza.application.template.fragments.poiSelection;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterio.module.databinding.results.Property;
import com.obterio.module.databinding.results.Stop;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.poiSelection.POISelectionActivity;
import com.obterio.calvaza.application.template.listeners.StopSelectableListener;
import com.obterio.calvaza.application.template.module.poilist.ModulePoiList;
import com.obterio.calvaza.application.template.module.poilist.interfaces.OnPoiListListener;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

import java.util.ArrayList;

/**
 * Fragment affichant la liste des stops de la tournée Calvaza ou du stop parent.
 */
public class ListFragment extends Fragment implements OnPoiListListener {

  private ModulePoiList mPoiList;
  private View mRootView;
  private String mParentStopId;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getActivity() != null) {
      // With no arguments, or with show_discover_below_detail set, the list starts at the tour's
      // top level.
      if(getArguments() == null || ResTools.getBool("show_discover_below_detail", false, getActivity())){
        mParentStopId = null;
      }else{
        mParentStopId = getArguments().getString("stop_parent");
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    mRootView = inflater.inflate(R.layout.fragment_list, container, false);
    return mRootView;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs once the activity exists; refreshMarkers returns early if there is no activity or no
    // current tour.
    refreshMarkers();
  }

  @Override
  public void onResume() {
    super.onResume();
    // mPoiList stays null when refreshMarkers returned early, for example because there was no
    // current tour.
    if (mPoiList != null) {
      mPoiList.refreshList();
    }
  }

  @Override
  public void onPoiListItemClick(Stop stop) {
    // Taps are dropped when the host activity does not implement StopSelectableListener.
    if (getActivity() != null && (getActivity() instanceof StopSelectableListener)) {
      StopSelectableListener stopListener = (StopSelectableListener) getActivity();
      stopListener.stopSelected(stop);
    }
  }

  @Override
  public boolean onPoiListItemLongClick(Stop stop) {
    // no use
    return false;
  }

  public void refreshMarkers() {
    if (getActivity() == null || WZData.with(getActivity()).getCurrentTour() == null) {
      return;
    }

    final WZData wzData = WZData.with(getActivity());
    // The intent extra overrides the argument read in onCreate. If the intent lacks the extra,
    // getStringExtra gives null and the list falls back to top level.
    if (getActivity() != null && getActivity().getIntent() != null && !ResTools.getBool("show_discover_below_detail", false, getActivity())) {
      mParentStopId = getActivity().getIntent().getStringExtra("stop_parent");
    }

    ArrayList<Stop> stops = wzData.getStops(mParentStopId);
    // Inside POISelectionActivity, the stops shown on the map replace the tour's list when they
    // are present, and any stop the activity rejects is removed. Removal goes through a second
    // list because removing inside the for-each loop would throw ConcurrentModificationException.
    // When the map's list is used, removeAll edits that same list object.
    if (getActivity() instanceof POISelectionActivity) {
      ArrayList<Stop> stopsDisplayedOnMap = ((POISelectionActivity) getActivity()).getStopsDisplayedOnMap();
      if (stopsDisplayedOnMap != null) {
        stops = stopsDisplayedOnMap;
      }
      ArrayList<Stop> stopsToRemove = new ArrayList<>();
      for (Stop stop : stops) {
        if (!((POISelectionActivity) getActivity()).stopMustBeDisplayed(stop)) {
          stopsToRemove.add(stop);
        }
      }
      stops.removeAll(stopsToRemove);
    }

    mPoiList = new ModulePoiList(getActivity(), stops);

    Property titleProp;
    Property subtitleProp;
    // At top level the header comes from the current tour's metadata title and subtitle; otherwise
    // it comes from the parent stop's metadata.
    if (mParentStopId == null) {
      titleProp = wzData.getPropertyByName(wzData.getTourMLRefById(wzData.getCurrentTour().getId()), "metadata", "title");
      subtitleProp = wzData.getPropertyByName(wzData.getTourMLRefById(wzData.getCurrentTour().getId()), "metadata", "subtitle");
    }else{
      Stop stopParent = wzData.getStop(mParentStopId);

      titleProp = wzData.getPropertyByName(stopParent, "metadata", "title");
      subtitleProp = wzData.getPropertyByName(stopParent, "metadata", "subtitle");
    }
    // The header is set only when display_up_level_title_in_poi_list is on. A missing title or
    // subtitle property is passed as null.
    if(ResTools.getBool("display_up_level_title_in_poi_list", false, getActivity())){
      String title =null;
      if(titleProp!=null){
        title = titleProp.getText();
      }
      String subtitle =null;
      if(subtitleProp!=null){
        subtitle = subtitleProp.getText();
      }
      mPoiList.setHeaderTitles(title, subtitle);
    }
    // This fragment receives item clicks and long clicks through OnPoiListListener.
    mPoiList.setOnPoiListListener(this);
    mPoiList.start();
  }

}
