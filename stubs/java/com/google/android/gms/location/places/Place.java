// Stand-in for Google Play services' places Place: the getters the app reads from a picked place.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    CharSequence getName();

    CharSequence getAddress();

    CharSequence getPhoneNumber();

    LatLng getLatLng();
}
