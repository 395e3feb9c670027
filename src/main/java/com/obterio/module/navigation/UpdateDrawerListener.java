/*
 * Callbacks for when a drawer becomes hidden or shown.
 */
package com.obterio.module.navigation;

public interface UpdateDrawerListener {
	public void onDrawerHidden();
	public void onDrawerShown();
}
