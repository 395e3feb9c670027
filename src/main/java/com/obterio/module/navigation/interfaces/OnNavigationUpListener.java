/*
 * One callback taking no arguments and returning nothing.
 */
package com.obterio.module.navigation.interfaces;

public interface OnNavigationUpListener {
    public void onNavigationUp();
}
