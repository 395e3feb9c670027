/*
 * Callbacks for opening and closing a left and a right drawer, clearing the right one, item clicks
 * and long clicks on either side, and sharing a right-drawer item. Within the shown adapters, only
 * onRightNavigationDrawerShareItem is called, from the share area's click handler.
 */
package com.obterio.module.navigation.interfaces;

import android.view.View;
import android.widget.AdapterView;

import com.obterio.module.navigation.item.RightModuleNavigationDrawerItem;

public interface OnModuleNavigationListener <T> {
	public void onLeftNavigationDrawerOpened();
	public void onLeftNavigationDrawerClosed();
	public void onRightNavigationDrawerOpened();
	public void onRightNavigationDrawerClosed();
	public void onRightNavigationDrawerClear();
	public boolean onLeftNavigationDrawerItemLongClick(AdapterView<?> parent, View view, int position, long id);
	public boolean onRightNavigationDrawerItemLongClick(AdapterView<?> parent, View view, int position, long id);
	public void onLeftNavigationDrawerItemClick(AdapterView<?> parent, View view, int position, long id);
	public void onRightNavigationDrawerItemClick(AdapterView<?> parent, View view, int position, long id);
	public void onRightNavigationDrawerShareItem(RightModuleNavigationDrawerItem <T> item);
}
