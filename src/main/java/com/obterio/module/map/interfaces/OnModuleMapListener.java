/*
 * Callbacks a map sends to its host, covering setup, center clicks and the bubble lifecycle;
 * AbstractModuleMap registers its activity as this listener when the activity implements it.
 */
package com.obterio.module.map.interfaces;

import android.view.View;

public interface OnModuleMapListener {

	public void onModuleMapInitializing();

	public void onModuleMapInitialized();

	public void onModuleMapOnCenterClick(View view);

	public boolean onModuleMapOnBubbleWillOpen(String selectedPoiId);
	
	public void onModuleMapOnBubbleOpened(String selectedPoiId);

	public void onModuleMapOnBubbleClicked(String poiId);
	
	public void onModuleMapOnBubbleClosed(String selectedPoiId);
	
	public void onModuleMapOnAllBubbleClosed();

}
