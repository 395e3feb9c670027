/*
 * Maps a tour's configured type string to a constant and answers, per constant, which screens and
 * buttons a tour shows. forPropertyValue builds the constant, and the instance methods decide from
 * it. getPOIStartActivity and isStopSelectable also read the stop's tags through WZData and
 * boolean or integer flags through ResTools. The resulting activity classes and flags are left to
 * callers to launch or apply.
 */
package com.obterio.calvaza.application.template.tools.calvaza;

import android.app.Activity;
import android.content.Context;

import com.obterio.module.databinding.results.AssetRef;
import com.obterio.module.databinding.results.Stop;
import com.obterio.calvaza.application.template.activities.SuperActivity;
import com.obterio.calvaza.application.template.activities.poi.AbstractPoiDetail;
import com.obterio.calvaza.application.template.activities.poi.PoiDetailActivity;
import com.obterio.calvaza.application.template.activities.poi.game.PoiGameActivity;
import com.obterio.calvaza.application.template.activities.poi.imageMatch.ImageMatchPOIIntroActivity;
import com.obterio.calvaza.application.template.activities.poi.panoramic.PoiPanoramicActivity;
import com.obterio.calvaza.application.template.activities.poiSelection.POISelectionByScanActivity;
import com.obterio.calvaza.application.template.tools.i18n.I18N;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.calvaza.ridebook.managers.ScoreManager;

public enum TourType {
    UNDEFINED,
    IMAGE_MATCH,
    SCAN,
    SDI,
    GEOLOCALIZED_GAME,
    DEFAULT;

    /**
     * Unknown strings map to DEFAULT, so this never returns UNDEFINED; tourValue must not be null,
     * because a switch on a null String throws NullPointerException.
     */
    public static TourType forPropertyValue(String tourValue) {
        switch (tourValue) {
            case "scan":
                return TourType.SCAN;
            case "game-imagematch":
                return TourType.IMAGE_MATCH;
            case "sdi":
                return TourType.SDI;
            case "geolocalized-game":
                return TourType.GEOLOCALIZED_GAME;
            default:
                return TourType.DEFAULT;
        }
    }

    /**
     * Checks run in priority order: image-match tours always get their intro screen. For the rest,
     * a "panoramique" tag wins before any game check, and PoiDetailActivity is the fallback.
     */
    public Class<? extends AbstractPoiDetail> getPOIStartActivity(Context context, Stop stop) {
        switch (this) {
            case IMAGE_MATCH:
                return ImageMatchPOIIntroActivity.class;
            default:
                WZData wzData = WZData.with(context);

                if(wzData.stopHasTagValue(stop, "panoramique")) {
                    return PoiPanoramicActivity.class;
                }
                // The game screen needs both the "use_new_poi_game" flag (default false) and a
                // "game" tag on the stop.
                if (ResTools.getBool("use_new_poi_game", false, context) && wzData.stopHasTagValue(stop, "game")){
                    //check if the new media system include medias
                    if(!ResTools.getBool("use_old_media_system", true, context)) {
                        for (AssetRef assetRef : stop.getAssetRefList(I18N.getCurrentLanguage(context))) {
                            // Any image, video or audio asset, or a zip asset other than "zip/0",
                            // counts as media. For example, a stop whose only asset usage is
                            // "zip/0" still opens PoiGameActivity.
                            if (assetRef.getUsage().startsWith("image/") || assetRef.getUsage().startsWith("video/") || assetRef.getUsage().startsWith("audio/") || (assetRef.getUsage().startsWith("zip/") && !assetRef.getUsage().equals("zip/0"))) {
                                //medias detected, start old media system
                                return PoiDetailActivity.class;
                            }
                        }
                    }
                    //no media found
                    return PoiGameActivity.class;
                }

                return PoiDetailActivity.class;
        }
    }

    /**
     * A null return means a map marker click has no shortcut screen for this tour type.
     */
    public Class<? extends AbstractPoiDetail> hasDirectActivityForMapMarkerClick() {
        switch (this) {
            case IMAGE_MATCH:
                return ImageMatchPOIIntroActivity.class;
            default:
                return null;
        }
    }

    /**
     * A null return means no dedicated selection screen; only SCAN tours get the scan-based one.
     */
    public Class<? extends SuperActivity> hasDirectActivityForPOISelection() {
        switch (this) {
            case SCAN:
                return POISelectionByScanActivity.class;
            default:
                return null;
        }
    }

    public boolean hasListButton() {
        switch (this) {
            case GEOLOCALIZED_GAME:
                return false;
            default:
                return true;
        }
    }

    public boolean hasNavigationButton() {
        switch (this) {
            case GEOLOCALIZED_GAME:
                return false;
            default:
                return true;
        }
    }

    public boolean hasFooterInPOIDetails() {
        switch (this) {
            case SCAN:
                return false;
            default:
                return true;
        }
    }

    /**
     * Only GEOLOCALIZED_GAME tours can block a stop, and only a stop tagged "bonus". Every other
     * case falls through to the default and returns true.
     */
    public boolean isStopSelectable(Activity context, Stop stop) {
        switch (this) {
            case GEOLOCALIZED_GAME:
                WZData wzData = WZData.with(context);
                // Bonus stops are selectable only once the total score reaches the configured minimum
                if(wzData.stopHasTagValue(stop, "bonus")){
                    // The score is the tour's total from ScoreManager. For example, with
                    // "minimum_score_for_stop_bonus" at 10, a score of 9 blocks the bonus stop and
                    // 10 allows it.
                    int score = ScoreManager.getTotalScore(context, null, wzData.getCurrentTour().getId());
                    if(score < ResTools.getInteger("minimum_score_for_stop_bonus", context)) {
                        return false;
                    }
                }
                default:
                return true;
        }
    }

    public boolean hasRideBookButton() {
        switch (this) {
            case GEOLOCALIZED_GAME:
                return false;
            default:
                return true;
        }
    }
}
