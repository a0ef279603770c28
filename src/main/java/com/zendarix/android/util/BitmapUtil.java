/*
 * Loads image files from the app's assets into bitmaps, using ARGB_4444 unless told otherwise, and
 * can wrap the result in a ZendarixImage. loadImage with a config never returns null: decode
 * failures and IO errors both fall back to a 1x1 bitmap of the requested config.
 */
package com.zendarix.android.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;

import com.zendarix.android.display.ZendarixImage;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
    
    public static ZendarixImage loadAsZendarixImage(AssetManager assetManager, String filename) {
        
        Bitmap bitmap = loadImage(assetManager, filename);
        ZendarixImage image = new ZendarixImage(bitmap);
        
        return image;
    }

    public static Bitmap loadImage(AssetManager assetManager, final String fname) {
        
        // ARGB_4444 keeps alpha at 2 bytes per pixel, half the memory of ARGB_8888.
        Config config = Bitmap.Config.ARGB_4444;
        
        return loadImage(assetManager, fname, config);
    }
    
    public static Bitmap loadImage(AssetManager assetManager, final String fname, Config config) {

        Bitmap bitmap = null;
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // inPreferredConfig is only a preference; the decoder may choose another config.
            options.inPreferredConfig = config;

            InputStream in = assetManager.open(fname);

            try {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } finally {
                // The inner finally closes the stream even when decoding throws.
                in.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // decodeStream returns null for data it cannot decode; with the placeholder, a missing or
        // broken file still yields a 1x1 bitmap, so callers need no null check.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(1, 1, config);
        }

        return bitmap;
    }
}
