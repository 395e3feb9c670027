/*
 * Checks whether the app's tour set is out of date and which of its assets are missing. The static
 * check method creates a one-shot instance that asks ModuleDataBinding for the collection and
 * saves the raw response. When the TourSet arrives, its file checksum is compared with the stored
 * one. A changed file is copied aside as the updated tour set. The asset check then decides
 * whether to report nothing to fetch or a list of missing asset ids with a size estimate. Binding,
 * network and server failures map to the matching Error value.
 */
package com.obterio.calvaza.application.template.tools.download;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obterio.module.databinding.ModuleDataBinding;
import com.obterio.module.databinding.interfaces.OnModuleDataBindingListener;
import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.TourSet;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.commons.io.FileUtils;

public class ToursetUpdationChecker implements OnModuleDataBindingListener {

    private final Context mContext;
    private final ToursetUpdationCheckerListener mListener;
    private ModuleDataBinding mDataBinding;

    /**
     * Only this method creates instances. The instance stays reachable through the data binding
     * callbacks it registers for.
     */
    public static void check(@NonNull Context context, @NonNull ToursetUpdationCheckerListener listener){
        ToursetUpdationChecker instance = new ToursetUpdationChecker(context, listener);
        instance.download();
    }

    private ToursetUpdationChecker(@NonNull Context context, @NonNull ToursetUpdationCheckerListener listener){
        mContext = context;
        mListener = listener;
    }

    private void download() {
        // The collection URL takes the API base, content app, asset profile and the current app
        // version, so each app version gets its own collection.
        final String URL_WS = mContext.getString(R.string.calvaza_collection_url,
                mContext.getString(R.string.bundledata_urlapi),
                mContext.getString(R.string.bundledata_contentapp),
                mContext.getString(R.string.bundledata_assetprofile),
                Tools.getApplicationVersion(mContext));
        ModuleDataBinding.WZRequest request = new ModuleDataBinding.WZRequest(URL_WS);
        mDataBinding = new ModuleDataBinding(mContext, this);
        // Asks the binding to keep the raw response on disk. onModuleDataBindingSuccessFile relies
        // on that rawFile for the checksum and the copy.
        mDataBinding.mustSaveFile(true);
        mDataBinding.performRequest(request, TourSet.class);
    }

    @Override
    public void onModuleDataBindingStartAll() {

    }

    @Override
    public void onModuleDataBindingSuccessAll() {
        mDataBinding.stop();
    }

    @Override
    public void onModuleDataBindingSuccessFile(Object object, boolean fromCache, File rawFile) {
        if (object instanceof TourSet) {
            TourSet tourSet = (TourSet) object;
            // 1. Check if tourset has been updated
            boolean hasTourSetUpdate = false;
            try {
                String oldTourSetCheckSum = Tools.getCheckSum(WZData.constructToursetFile(mContext).getAbsolutePath());
                String newTourSetCheckSum = Tools.getCheckSum(rawFile.getAbsolutePath());
                // An update is only detected when both checksums exist and differ. If either side
                // is null, for example because no stored tour set exists, nothing is treated as
                // updated.
                if (oldTourSetCheckSum != null && newTourSetCheckSum != null && !oldTourSetCheckSum.equals(newTourSetCheckSum)) {
                    hasTourSetUpdate = true;
                    FileUtils.copyFile(rawFile, WZData.constructToursetUpdatedFile(mContext));
                }
            } catch (IOException e) {
                // After reporting the IO error, the method goes on to the asset check. The
                // listener may then also receive a success call.
                mListener.onUpdationCheckFail(ToursetUpdationCheckerListener.Error.IO);
            }

            // 2. Check if missing assets
            LinkedHashMap<String, Asset> missingList = WZData.with(mContext).isTourSetAssetsComplete(mContext, tourSet);

            // Reports nothing to download only when the tour set is unchanged and the asset map is
            // non-null and empty. All other cases report the missing ids.
            if (!hasTourSetUpdate && missingList != null && missingList.isEmpty()) {
                mListener.onUpdationCheckSuccess(tourSet, null, 0);
            } else {
                ArrayList<String> missingAssetIds = new ArrayList<>();
                missingAssetIds.addAll(missingList.keySet());
                // Uses WZData's static missing-size figure, as left by the asset check above. When
                // that figure is 0, for example when only the tour set changed, the raw response
                // size is used instead.
                long sizeBytes = WZData.sizeMissing == 0 ? rawFile.length() : WZData.sizeMissing;
                mListener.onUpdationCheckSuccess(tourSet, missingAssetIds, sizeBytes);
            }
        }
    }

    @Override
    public void onModuleDataBindingCancel() {

    }

    @Override
    public void onModuleDataBindingFail(String failMessage, boolean fromCache, ModuleDataBinding.WZRequest wzRequest) {
        mListener.onUpdationCheckFail(ToursetUpdationCheckerListener.Error.BINDING);
    }

    @Override
    public void onModuleDataBindingNetworkError(String failMessage, ModuleDataBinding.WZRequest wzRequest) {
        mListener.onUpdationCheckFail(ToursetUpdationCheckerListener.Error.NETWORK);
    }

    @Override
    public void onModuleDataBindingServerError(String failMessage, ModuleDataBinding.WZRequest wzRequest) {
        mListener.onUpdationCheckFail(ToursetUpdationCheckerListener.Error.SERVER);
    }
}
