/*
 * Hosts the place picker fragment and passes it the location the caller supplied. start launches
 * it for a result from a fragment, so the result returns to that fragment's onActivityResult under
 * the given request code.
 */
package com.lorrator.canthogo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.lorrator.canthogo.picker.FbPlacePickerFragment;
import com.google.android.gms.maps.model.LatLng;

public class PlacePickerActivity extends BaseActivity {
    public static final String KEY_LAT_LNG = "latLng";
    public static void start(Fragment fragment, int requestCode, LatLng currentLatLng) {
        final Intent starter = new Intent(fragment.getActivity(), PlacePickerActivity.class);
        starter.putExtra(KEY_LAT_LNG, currentLatLng);
        fragment.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the picker, so it is added only on a
        // fresh start.
        if (savedInstanceState == null) {
            LatLng currentLatLng = getIntent().getParcelableExtra(KEY_LAT_LNG);
            addFragment(FbPlacePickerFragment.newInstance(currentLatLng));
        }
    }
}
