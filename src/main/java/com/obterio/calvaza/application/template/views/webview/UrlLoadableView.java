package com.obterio.calvaza.application.template.views.webview;

import android.view.View;

import com.obterio.calvaza.application.template.activities.game.jsinterface.JsNativeInterface;

/**
 * Lets callers load URLs, bind one script bridge, post work to the UI thread and reveal a
 * web-capable view without knowing its concrete type.
 */
public interface UrlLoadableView {
    void loadUrl(String url);
    void addJavascriptInterface(Object object);
    JsNativeInterface createJavascriptInterface(JsInterfaceReceiveListener listener);
    View getMainView();
    void postRunnable(Runnable runnable);
    void makeViewVisible();
}
