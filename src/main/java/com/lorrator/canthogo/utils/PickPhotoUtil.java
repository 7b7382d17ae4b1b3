/*
 * Loads a picked image from a content Uri as a bitmap scaled down by a power of two.
 * decodeUriToBitmap calls decode twice on the same Uri: first with inJustDecodeBounds, which reads
 * only the size, then with the chosen inSampleSize, which decodes the pixels. decode opens and
 * closes a fresh stream each time, so the Uri must be readable twice.
 */
package com.lorrator.canthogo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PickPhotoUtil {
    private static final String TAG = "PickPhotoUtil";

    /**
     * Decodes the image halving it until its shorter side fits minDimension and its longer side
     * fits maxDimension, whatever the orientation. Returns null when the uri can't be read.
     */
    public static Bitmap decodeUriToBitmap(Context context, Uri uri, int minDimension, int maxDimension) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(context, uri, options);

            int shorter = Math.min(options.outWidth, options.outHeight);
            int longer = Math.max(options.outWidth, options.outHeight);
            int sampleSize = 1;
            // Example: a 4000x3000 photo with minDimension 1000 and maxDimension 2000 tries 1,
            // then 2, then stops at 4, because 3000/4 = 750 and 4000/4 = 1000 both fit.
            while (shorter / sampleSize > minDimension || longer / sampleSize > maxDimension) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return decode(context, uri, options);
        } catch (IOException e) {
            Log.e(TAG, "Can't decode " + uri, e);
            return null;
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream stream = context.getContentResolver().openInputStream(uri);
        // openInputStream can return null; turning that into FileNotFoundException lets the
        // caller's IOException catch return null.
        if (stream == null) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            stream.close();
        }
    }
}
