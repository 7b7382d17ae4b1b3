// Stand-in for Google Play services' BitmapDescriptor: a marker icon, either a bitmap or the
// default marker tinted with a hue.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** Not in the real API (test hook); null for a default marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
