/*
 * Stand-in for android.support.v8.renderscript.RenderScript (support renderscript 25.3.1),
 * which is not served. A plain context holder: the scripts of this package run in Java.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
        // Nothing native to free: the scripts run in Java.
    }
}
