/*
 * Shared base for the image-match screens: it answers false to the visited-status hook, routes the
 * footer list and map buttons to POISelectionActivity, and styles the media player with the game's
 * drawables.
 */
package com.obterio.calvaza.application.template.activities.poi.imageMatch;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.obterio.module.mediaplayer.GraphicConfiguration;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.poi.AbstractPoiDetail;
import com.obterio.calvaza.application.template.activities.poiSelection.POISelectionActivity;
import com.obterio.calvaza.application.template.tools.resources.ResTools;

public abstract class AbstractPOIImageMatchActivity<T> extends AbstractPoiDetail<T> {

    @Override
    protected boolean mustSetStopStatusToVisited() {
        return false;
    }
    
    @Override
    public void onFooterIconListClick(View v) {
    	Intent intent = POISelectionActivity.getIntentFor(this, "list_tag");
        intent.putExtra("stop_parent", parentStopId);
    	// CLEAR_TOP is applied unless the use_real_back_navigation boolean resource is true
    	// (default false); setFlags replaces any flags already on the intent.
    	if(!ResTools.getBool("use_real_back_navigation",false, this))
              intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onFooterIconMapClick(View v) {
    	Intent intent = POISelectionActivity.getIntentFor(this, "map_tag");
        // Unlike the list button, the map intent also carries the current stop id as intent_node.
        intent.putExtra("intent_node", stop.getId());
        intent.putExtra("stop_parent", parentStopId);
    	if(!ResTools.getBool("use_real_back_navigation",false, this))
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    
    @Override
    protected GraphicConfiguration createMediaPlayerGraphicConfiguration(){
        // A background of 0 is fully transparent; the progress, handle, play and pause drawables
        // are the image-match game resources.
        return new GraphicConfiguration()
                .setBackgroundColor(0)
                .setTimeTextColor(Color.DKGRAY)
                .setProgressDrawableResId(R.drawable.media_player_progress_imagematch)
                .setThumbIconResId(R.drawable.game_imagematch_player_handle)
                .setPauseIconResId(R.drawable.game_imagematch_button_pause)
                .setPlayIconResId(R.drawable.game_imagematch_button_play);
    }

}
