/*
 * Callbacks a splash screen sends to its host, at start and after the delay.
 */
package com.obterio.module.splashscreen.interfaces;

public interface OnModuleSplashScreenListener {
	public void onModuleSplashScreenStart();

	public void onModuleSplashScreenFinish();
}
