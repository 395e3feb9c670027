/*
 * Stand-in for android.support.v8.renderscript.ScriptIntrinsicYuvToRGB (support renderscript
 * 25.3.1), which is not served. forEach converts the NV21 bytes of the input allocation
 * (Y plane, then interleaved V/U at half resolution) into opaque ARGB pixels of the output
 * allocation, in Java.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicYuvToRGB {

    private Allocation mInput;

    private ScriptIntrinsicYuvToRGB() {
    }

    public static ScriptIntrinsicYuvToRGB create(RenderScript rs, Element e) {
        return new ScriptIntrinsicYuvToRGB();
    }

    public void setInput(Allocation ain) {
        mInput = ain;
    }

    public void forEach(Allocation aout) {
        byte[] yuv = mInput.bytes;
        int w = aout.width;
        int h = aout.height;
        int frameSize = w * h;
        for (int j = 0; j < h; j++) {
            int uvp = frameSize + (j >> 1) * w;
            int u = 0;
            int v = 0;
            for (int i = 0; i < w; i++) {
                int y = (0xff & yuv[j * w + i]) - 16;
                if (y < 0) {
                    y = 0;
                }
                if ((i & 1) == 0) {
                    v = (0xff & yuv[uvp++]) - 128;
                    u = (0xff & yuv[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                int r = y1192 + 1634 * v;
                int g = y1192 - 833 * v - 400 * u;
                int b = y1192 + 2066 * u;
                r = Math.max(0, Math.min(262143, r));
                g = Math.max(0, Math.min(262143, g));
                b = Math.max(0, Math.min(262143, b));
                aout.pixels[j * w + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
    }
}
