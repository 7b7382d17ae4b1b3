/*
 * Measures the distance in metres between two coordinates with the Android location API, truncated
 * to whole metres.
 */
package com.lorrator.canthogo.utils;

import android.location.Location;

public class LocationUtils {
    public static int distanceTo(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return (int) results[0];
    }
}
