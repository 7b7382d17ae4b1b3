/*
 * Filters a fixed in-memory list of places down to those near a point, optionally limited to one
 * category, and emits the matches as one list.
 */
package com.lorrator.canthogo.viewmodel;

import com.lorrator.canthogo.model.Place;
import com.lorrator.canthogo.utils.LocationUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class PlacesViewModel implements IPlacesViewModel {
    private static final String TAG = PlacesViewModel.class.getSimpleName();
    private final List<Place> places;

    public PlacesViewModel(List<Place> places) {
        this.places = places;
    }

    @Override
    public Observable<List<Place>> loadPlaces(final LatLng latLng, final int category) {
        return Observable
                .from(places)
                .filter(new Func1<Place, Boolean>() {
                    @Override
                    public Boolean call(Place place) {
                        int distance = LocationUtils.distanceTo(latLng.latitude, latLng.longitude,
                                place.getLatLng().latitude, place.getLatLng().longitude);
                        // Category 7 skips the category test, so only distance counts; any other
                        // value also requires a matching category index, e.g. category 2 keeps a
                        // place 500 away only if its index is 2.
                        if (category != 7) {
                            // Nearness means a LocationUtils.distanceTo result strictly below
                            // 1000, so a place at exactly 1000 is dropped.
                            return distance < 1000 && place.getCategoryIndex() == category;
                        }

                        return distance < 1000;
                    }
                }).toList();
    }
}
