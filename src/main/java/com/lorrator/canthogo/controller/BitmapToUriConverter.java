package com.lorrator.canthogo.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap as a JPEG file in the app's cache directory. Each call overwrites the same file.
 */
public class BitmapToUriConverter {
    private static final String FILE_NAME = "snapshot.jpg";

    public Uri convert(Context context, Bitmap bitmap) throws IOException {
        File file = new File(context.getCacheDir(), FILE_NAME);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }
}
