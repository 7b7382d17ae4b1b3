// Stand-in for Google Play services' CameraUpdate: a camera move that GoogleMap applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    /** NaN keeps the camera's current value. */
    private final float zoom;
    private final float tilt;
    private final float bearing;

    CameraUpdate(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    CameraPosition applyTo(CameraPosition camera) {
        return new CameraPosition(target, Float.isNaN(zoom) ? camera.zoom : zoom,
                Float.isNaN(tilt) ? camera.tilt : tilt, Float.isNaN(bearing) ? camera.bearing : bearing);
    }
}
