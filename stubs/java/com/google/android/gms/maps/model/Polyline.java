// Stand-in for Google Play services' Polyline: a line kept in its GoogleMap's polyline list.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> mapPolylines;
    private List<LatLng> points;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(List<Polyline> mapPolylines, PolylineOptions options) {
        this.mapPolylines = mapPolylines;
        this.points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public void remove() {
        mapPolylines.remove(this);
    }
}
