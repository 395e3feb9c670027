package com.obterio.calvaza.application.template.activities.game.jsinterface;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.obterio.calvaza.application.template.views.webview.UrlLoadableView;

/**
 * Base class for the bridge between page script and native code. Subclasses handle incoming
 * messages in onReceive; outgoing messages go through send.
 */
public abstract class JsNativeInterface {
    private static final String TAG = JsNativeInterface.class.getSimpleName();
    
    /**
     * Constants are sent lowercased by send, and parsed case-insensitively by communicate.
     */
    public static enum Type {
        SEND,
        SET;
    }
    
    public static final class Event {
        public static final String READY = "event.ready";
        public static final String CANCEL = "event.cancel";
        public static final String ABORT = "event.abort";
        public static final String STARTED = "event.started";
        public static final String COMPLETE = "event.complete";
        public static final String ORIENTATION_CHANGE = "event.orientation_change";
    }
    
    public static final class Data {
        public static final String LANG = "data.lang";
        public static final String STOP_ID = "data.stop_id";
        public static final String PATH= "data.path";
    }
    
    public static final class DataKey {
        public static final String SCORE= "score";
    }
    
    public static final class DataValue {
        public static final class Orientation {
            public static final String BOTTOM_UP = "orientation.bottom_up";
            public static final String LEFT_UP = "orientation.left_up";
            public static final String RIGHT_UP = "orientation.right_up";
            public static final String TOP_UP = "orientation.top_up";
        }
    }

    /*
     * Receiving data method
     */
    
    /**
     * Receiving data from the javascript object the type, key and value.
     * 
     * @param type data type @JsNativeInterface.Type
     * @param key data key @JsNativeInterface.Event @JsNativeInterface.Data
     * @param value data value, can be a boolean, a string or an @JsNativeInterface.DataKey key
     */
    @JavascriptInterface
    public void communicate(String type, String key, String value) {
        if (type != null) {
            Log.i(TAG, "Communcation in: " + type + ", " + key + ", " + value);
            
            // Only "send" or "set", in any letter case, map to a Type. Any other name makes
            // valueOf throw IllegalArgumentException.
            JsNativeInterface.Type communcationType = JsNativeInterface.Type.valueOf(type.toUpperCase());
            if (communcationType != null) {
                onReceive(communcationType, key, value);
            }
        }
    }
    
    protected abstract void onReceive(Type type, String key, String value);
    
    /*
     * Sending data method
     */
    
    /**
     * Send to the javascript object a type, a key or @JsNativeInterface.Event type, and a value which can
     * be a boolean, a string or an @JsNativeInterface.DataValue key.
     * 
     * @param webView the abstract java script view
     * @param type data type @JsNativeInterface.Type
     * @param key data key @JsNativeInterface.Event
     * @param value data value, can be a boolean, a string or an @JsNativeInterface.DataKey key
     */
    public void send(final UrlLoadableView webView, Type type, String key, Object value) {
        final StringBuilder jsObjectCaller = new StringBuilder();
        jsObjectCaller.append("javascript:");
        jsObjectCaller.append("jsInterface");
        jsObjectCaller.append(".communicate(");
        jsObjectCaller.append("\"");
        jsObjectCaller.append(type.name().toLowerCase());
        jsObjectCaller.append("\"");
        jsObjectCaller.append(", ");
        jsObjectCaller.append("\"");
        jsObjectCaller.append(key);
        jsObjectCaller.append("\"");
        
        // A null value produces a two-argument call. Otherwise Gson writes the value as a JSON
        // literal: strings are quoted, while booleans and numbers stay bare, as in true.
        if (value != null) {
            final Gson gson = new Gson();
            jsObjectCaller.append(", ");
            jsObjectCaller.append(gson.toJson(value));
            jsObjectCaller.append("");
        }
        jsObjectCaller.append(")");
        
        Log.i(TAG, "Command: " + jsObjectCaller.toString());
        
        // The URL is loaded inside a Runnable handed to postRunnable rather than directly, so send
        // can be called from onReceive's thread.
        webView.postRunnable(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(jsObjectCaller.toString());
            }
        });
    }
    
    /**
     * @return whether the game is called from the mobile interface.
     */
    @JavascriptInterface
    public boolean isMobileLibrary() {
        return true;
    }
}
