package com.obterio.module.imagematch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads the reference and layer images of the image matching from a plain file path.
 */
public class AssetBitmapLoader {

    public static Bitmap decodeFile(String absolutePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(absolutePath, options);
    }
}
