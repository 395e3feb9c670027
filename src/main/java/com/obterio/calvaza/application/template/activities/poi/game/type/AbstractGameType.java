/*
 * Maps an asset type string to a strategy whose createPath gives the local file path for a stop's
 * game.
 */
package com.obterio.calvaza.application.template.activities.poi.game.type;

import android.content.Context;

import com.obterio.module.databinding.results.Stop;

public abstract class AbstractGameType {

    private static final String ASSET_TYPE_QUIZZ = "quizz-v2";

    public static AbstractGameType createForAssetType(String assetType) {
        // Only an exact match counts, so null or any other value gets DefaultGameType.
        if (ASSET_TYPE_QUIZZ.equals(assetType)) {
            return new QuizzGameType();
        }
        return new DefaultGameType();
    }

    public abstract String createPath(Context c, Stop stop);
}
