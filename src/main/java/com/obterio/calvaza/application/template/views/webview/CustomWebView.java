/*
 * A WebView that configures itself for local and JavaScript content on construction. It implements
 * UrlLoadableView, so callers can load pages, bind a JsNativeInterface and post work without
 * depending on WebView directly. Only one script object is bound at a time, under the fixed name
 * JS_INTERFACE_NAME. createJavascriptInterface builds a bridge that reports each message, with
 * itself, to a JsInterfaceReceiveListener. release tears the view down for good.
 */
package com.obterio.calvaza.application.template.views.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.obterio.calvaza.application.template.activities.game.jsinterface.JsNativeInterface;

public class CustomWebView extends WebView implements UrlLoadableView {

    /**
     * The name page scripts use to reach the bound object is the simple class name of
     * JsNativeInterface.
     */
    public static final String JS_INTERFACE_NAME = JsNativeInterface.class.getSimpleName();

    public CustomWebView(Context context) {
        super(context);
        sharedInit();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedInit();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sharedInit();
    }

    @Override
    public void addJavascriptInterface(Object JsInterface) {
        super.removeJavascriptInterface(JS_INTERFACE_NAME);
        super.addJavascriptInterface(JsInterface, JS_INTERFACE_NAME);
    }

    @TargetApi(21)
    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        sharedInit();
    }

    private void sharedInit() {
        // These per-file-URL switches exist only from Jelly Bean on, hence the version guard.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.getSettings().setAllowUniversalAccessFromFileURLs(false);
            this.getSettings().setAllowFileAccessFromFileURLs(true);
        }
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.getSettings().setUseWideViewPort(true);
        this.getSettings().setLoadWithOverviewMode(true);
        this.getSettings().setLoadsImagesAutomatically(true);
        this.getSettings().setJavaScriptEnabled(true);

        this.getSettings().setAllowFileAccess(true);
        this.getSettings().setAllowContentAccess(true);
        this.getSettings().setBuiltInZoomControls(false);

        this.setDrawingCacheEnabled(true);

        // Remote inspection of page content is turned on only for debuggable builds, on KitKat or
        // later where the API exists.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            CustomWebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Clears cached resources, including disk files via clearCache(true), plus form data, history
     * and find-in-page matches, then destroys the view. The view must not be used after this call.
     */
    public void release() {
        this.clearCache(false);
        this.clearCache(true);
        this.clearFormData();
        this.clearHistory();
        this.clearMatches();
        this.destroy();
    }

    @Override
    public View getMainView() {
        return this;
    }

    @Override
    public void postRunnable(Runnable runnable) {
        post(runnable);
    }

    @Override
    public JsNativeInterface createJavascriptInterface(final JsInterfaceReceiveListener listener) {
        // Each bridge passes itself as the first argument, so the listener can tell which bound
        // instance sent the message.
        return new JsNativeInterface() {
            @Override
            protected void onReceive(Type type, String href, String finalUrl) {
                listener.onReceive(this, type, href, finalUrl);
            }
        };
    }

    @Override
    public void makeViewVisible() {
        setVisibility(View.VISIBLE);
    }
}
