package com.obterio.calvaza.application.template.views.webview;

import com.obterio.calvaza.application.template.activities.game.jsinterface.JsNativeInterface;

/**
 * Receives messages from a JsNativeInterface bridge: which instance sent it, the message type, the
 * link and the final URL.
 */
public interface JsInterfaceReceiveListener {
    void onReceive(JsNativeInterface jsNativeInterface, JsNativeInterface.Type type, String href, String finalUrl);
}
