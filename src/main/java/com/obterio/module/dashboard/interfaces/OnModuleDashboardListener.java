/*
 * Callback contract that ModuleDashboard calls for opening, closing, loading, saving and clearing,
 * for each added, updated or removed item, and with a message on failure.
 */
package com.obterio.module.dashboard.interfaces;

import com.obterio.module.dashboard.item.DashboardItem;

public interface OnModuleDashboardListener {
	
	public void onModuleDashboardOpened();
	public void onModuleDashboardClosed();
	public void onModuleDashboardLoaded();
	public void onModuleDashboardSaved();
	public void onModuleDashboardCleared();
	public void onModuleDashboardItemAdded(DashboardItem item);
	public void onModuleDashboardItemRemoved(DashboardItem item);
	public void onModuleDashboardItemUpdated(DashboardItem item);
	public void onModuleDashboardErrored(String errorMessage);
	
}
