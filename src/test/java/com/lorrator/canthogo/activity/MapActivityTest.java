/*
 * Saves a place at a random point and opens the map screen with the intent that
 * MapActivity.newIntent builds for it. The map fragment must then hold a single marker with the
 * place's title and position, and the action bar must carry the same title.
 */
package com.lorrator.canthogo.activity;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.lorrator.canthogo.AppTestCase;
import com.lorrator.canthogo.model.Place;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class MapActivityTest extends AppTestCase {
    /**
     * Filled by the getMapAsync callback. The assertions read it right after that call, so they
     * need the callback to have run by then.
     */
    private List<Marker> markers;

    /** Opened with the intent the details screen's map button sends (PlaceDetailsFragment.getDirectionTo). */
    @Test
    public void showsThePlaceMarkerAndTitle() throws Exception {
        // Adding Math.random() to the latitude and longitude gives each run a fresh point.
        Place place = savePlace("Mapped Cafe", Place.CATEGORY_COFFEE, 9 + Math.random(), 104 + Math.random());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, MapActivity.newIntent(startMain(), place)).setup().get();
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .getMapAsync(googleMap -> markers = googleMap.getMarkers());

        assertEquals(1, markers.size());
        assertEquals("Mapped Cafe", markers.get(0).getTitle());
        assertEquals(place.getLatLng(), markers.get(0).getPosition());
        assertEquals("Mapped Cafe", map.getSupportActionBar().getTitle());
    }
}
