package com.evvivio.bus.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers for sharing to WeChat (not xUtils' BitmapUtils).
 */
public class BitmapUtils {

    /**
     * Re-encodes the bitmap as JPEG, lowering the quality until it takes at most maxKb
     * kilobytes (or the quality reaches 10), and decodes the result.
     */
    public static Bitmap compressImage(Bitmap image, int maxKb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() / 1024 > maxKb && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        byte[] data = baos.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * The bitmap as JPEG bytes (small enough for a WeChat thumbnail, which must stay under
     * 32 KB); needRecycle recycles the bitmap afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
