/*
 * Refreshes the local stop index from a tour set on a background thread, using only the first
 * TourSet passed. Tours that are absent from that set are removed through AllStopProvider first.
 * Then each tour reference for the current language is downloaded to its local file, parsed into a
 * Tour and handed to AllStopProvider.updateTour. A failure on one tour is logged and the loop
 * moves on to the rest.
 */
package com.obterio.calvaza.application.template.data.providers.allStops;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obterio.module.databinding.ModuleDataBinding;
import com.obterio.module.databinding.results.Tour;
import com.obterio.module.databinding.results.TourMLRef;
import com.obterio.module.databinding.results.TourSet;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.tools.FileUtils;
import com.obterio.calvaza.application.template.tools.i18n.I18N;

import java.io.File;

public class UpdateAllStopsAsyncTask extends AsyncTask<TourSet, Void, Void> {
  private static final String TAG = UpdateAllStopsAsyncTask.class.getSimpleName();

  private final Context mContext;

  public UpdateAllStopsAsyncTask(Context context) {
    this.mContext = context;
  }

  @Override
  protected Void doInBackground(TourSet... tourSets) {
    if (tourSets.length > 0) {
      TourSet tourSet = tourSets[0];

      // Delete the extra tours of the database (Contains in database but not in tourSet)
      AllStopProvider.deleteExtraTour(mContext, tourSets[0]);

      // This string is looked up by name at run time. If no such string exists, getIdentifier
      // returns 0 and getString throws outside the per-tour try.
      int bundleDataUrlApiId = mContext.getResources().getIdentifier("bundledata_urlapi", "string", mContext.getPackageName());
      String calvazaScenarioUrl = mContext.getString(R.string.calvaza_scenario_url);
      String bundleDataUrlApi = mContext.getString(bundleDataUrlApiId);
      for (TourMLRef tourMLRef : tourSets[0].getTourMLRefList(I18N.getCurrentLanguage(mContext))) {
        try {
          // calvaza_scenario_url is a format string, filled with the API base and then the tour's
          // URI, in that order.
          String tourmlUrl = String.format(calvazaScenarioUrl, bundleDataUrlApi, tourMLRef.getUri());
          File newTour = AllStopProvider.getLocalTourmlFileFor(mContext, tourMLRef.getId());
          FileUtils.downloadFile(tourmlUrl, newTour);
          Tour tour = (Tour) ModuleDataBinding.deserializeFile(newTour, Tour.class);
          AllStopProvider.updateTour(mContext, tour);
        } catch (Exception e) {
          Log.e(TAG, "Error retrieving new tour", e);
        }
      }
      Log.w(TAG, "Update all tour finished!");
    }
    return null;
  }
}
