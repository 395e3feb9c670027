/*
 * Builds the local path of a stop's quiz asset, or returns null when none is referenced under
 * "quizz/".
 */
package com.obterio.calvaza.application.template.activities.poi.game.type;

import android.content.Context;

import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.Stop;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

public class QuizzGameType extends AbstractGameType {

    @Override
    public String createPath(Context c, Stop stop) {

        Asset quizzdata = WZData.with(c).getAssetRefByUsage(stop, "quizz/");

        // The path is the files path, then the tour id with colons turned to dashes, then the
        // asset's source URI; tour "a:b" with URI "/q.json" gives files path + "a-b/q.json".
        return quizzdata==null?null:new StringBuilder(Tools.getLocalFilesPath(c))
                .append(WZData.with(c).getCurrentTour().getId().replace(":", "-"))
                .append(quizzdata.getSource().getUri())
                .toString();

    }
}
