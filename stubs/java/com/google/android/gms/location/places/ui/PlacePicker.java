// Stand-in for Google Play services' PlacePicker: builds the PICK_PLACE intent and reads the picked
// place back from the result's plain extras "name", "address", "phoneNumber" and "latLng" (a LatLng).
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * Unlike Play services, which checks that Play services is present and throws the declared
 * exceptions when it is not, this stub never checks and never throws; the intent carries only the
 * action.
 */
public class PlacePicker {
    private static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";

    public static class IntentBuilder {
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION_PICK_PLACE);
        }
    }

    public static Place getPlace(final Intent intent, Context context) {
        return new Place() {
            @Override
            public CharSequence getName() {
                return intent.getCharSequenceExtra("name");
            }

            @Override
            public CharSequence getAddress() {
                return intent.getCharSequenceExtra("address");
            }

            @Override
            public CharSequence getPhoneNumber() {
                return intent.getCharSequenceExtra("phoneNumber");
            }

            @Override
            public LatLng getLatLng() {
                return intent.getParcelableExtra("latLng");
            }
        };
    }
}
