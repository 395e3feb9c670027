/*
 * Stand-in for android.support.v8.renderscript.Element (support renderscript 25.3.1),
 * which is not served. Only tells U8 (one byte) from U8_4 (four bytes, one ARGB pixel).
 */
package android.support.v8.renderscript;

public class Element {

    final int bytesSize;

    private Element(int bytesSize) {
        this.bytesSize = bytesSize;
    }

    public static Element U8(RenderScript rs) {
        return new Element(1);
    }

    public static Element U8_4(RenderScript rs) {
        return new Element(4);
    }
}
