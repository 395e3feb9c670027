/*
 * Stand-in for android.support.v8.renderscript.Allocation (support renderscript 25.3.1),
 * which is not served. A Java buffer: a sized byte buffer (createSized/copyFrom) or the
 * ARGB pixels of a bitmap (createFromBitmap/copyTo).
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    byte[] bytes;
    int[] pixels;
    int width;
    int height;

    private Allocation() {
    }

    public static Allocation createSized(RenderScript rs, Element e, int count) {
        Allocation a = new Allocation();
        a.bytes = new byte[count * e.bytesSize];
        return a;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        Allocation a = new Allocation();
        a.width = b.getWidth();
        a.height = b.getHeight();
        a.pixels = new int[a.width * a.height];
        return a;
    }

    public void copyFrom(byte[] d) {
        System.arraycopy(d, 0, bytes, 0, Math.min(d.length, bytes.length));
    }

    public void copyTo(Bitmap b) {
        b.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    public void destroy() {
        bytes = null;
        pixels = null;
    }
}
