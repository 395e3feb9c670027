package rendaTix;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Bitmap helpers for the image matching: histogram equalization of the luminance and the
 * matrix mapping one rectangle into another.
 */
public class BitmapHelpers {

    public enum ScaleToFit {
        FILL, START, CENTER, END
    }

    /**
     * Equalizes the luminance histogram of src and writes it into dst (same size) as grey pixels,
     * keeping the alpha of src.
     */
    public static void equalize(Bitmap src, Bitmap dst) {
        int width = src.getWidth();
        int height = src.getHeight();
        int count = width * height;
        int[] pixels = new int[count];
        src.getPixels(pixels, 0, width, 0, 0, width, height);

        int[] luma = new int[count];
        int[] histogram = new int[256];
        for (int i = 0; i < count; i++) {
            int p = pixels[i];
            int y = (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000;
            luma[i] = y;
            histogram[y]++;
        }

        int[] lut = new int[256];
        int cdfMin = 0;
        int cdf = 0;
        for (int v = 0; v < 256; v++) {
            cdf += histogram[v];
            if (cdfMin == 0) {
                cdfMin = cdf;
            }
            lut[v] = count == cdfMin ? v : Math.round((cdf - cdfMin) * 255f / (count - cdfMin));
        }

        for (int i = 0; i < count; i++) {
            int y = lut[luma[i]];
            pixels[i] = (pixels[i] & 0xff000000) | (y << 16) | (y << 8) | y;
        }
        dst.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Returns the matrix that maps src into dst like Matrix.setRectToRect.
     */
    public static Matrix setRectToRect(RectF src, RectF dst, ScaleToFit stf) {
        float sx = dst.width() / src.width();
        float sy = dst.height() / src.height();
        float tx;
        float ty;
        if (stf == ScaleToFit.FILL) {
            tx = dst.left - src.left * sx;
            ty = dst.top - src.top * sy;
        } else {
            sx = sy = Math.min(sx, sy);
            float dx = dst.width() - src.width() * sx;
            float dy = dst.height() - src.height() * sy;
            if (stf == ScaleToFit.CENTER) {
                dx *= 0.5f;
                dy *= 0.5f;
            } else if (stf == ScaleToFit.START) {
                dx = 0;
                dy = 0;
            }
            tx = dst.left + dx - src.left * sx;
            ty = dst.top + dy - src.top * sy;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy);
        matrix.postTranslate(tx, ty);
        return matrix;
    }
}
