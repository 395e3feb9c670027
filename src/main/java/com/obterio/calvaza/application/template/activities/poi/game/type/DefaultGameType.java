/*
 * Resolves a game path to the current tour's local file and ignores the stop argument.
 */
package com.obterio.calvaza.application.template.activities.poi.game.type;

import android.content.Context;

import com.obterio.module.databinding.results.Stop;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;

import java.io.File;

public class DefaultGameType extends AbstractGameType {

    @Override
    public String createPath(Context c, Stop stop) {

        // The id comes from the current tour, so every stop in one tour yields the same absolute
        // path.
        File localTourFile=Tools.getLocalTourFile(c, WZData.with(c).getCurrentTour().getId());
        return localTourFile.getAbsolutePath();
    }
}
