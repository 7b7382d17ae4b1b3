package com.lorrator.canthogo.viewmodel;

import com.lorrator.canthogo.model.Place;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import rx.Observable;

/**
 * Supplies places around a position for one category, delivered as an Observable.
 */
public interface IPlacesViewModel {
    /**
     * Load places near latLng in the given category
     */
    Observable<List<Place>> loadPlaces(final LatLng latLng, final int category);
}
