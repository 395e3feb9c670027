/*
 * Result callbacks for a tour set update check, with error categories for failures.
 */
package com.obterio.calvaza.application.template.tools.download;

import com.obterio.module.databinding.results.TourSet;

import java.util.ArrayList;

public interface ToursetUpdationCheckerListener {

    enum Error
    {
        BINDING,
        SERVER,
        IO,
        NETWORK
    }

    void onUpdationCheckFail(Error error);

    /**
     * On success, missingAssetList is null and the estimate is 0 when nothing needs downloading.
     */
    void onUpdationCheckSuccess(TourSet tourSet, ArrayList<String> missingAssetList, long downloadSizeEstimate);

}
