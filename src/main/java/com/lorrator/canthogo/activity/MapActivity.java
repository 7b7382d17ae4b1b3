/*
 * Full-screen map centred on one Place carried in the intent, with a marker titled with the
 * place's name. newIntent and getPlace write and read the same extra. onCreate adds a
 * SupportMapFragment and requests the map, and onMapReady adds the marker, turns on the
 * my-location layer, moves the camera and sets the action bar title.
 */
package com.lorrator.canthogo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.lorrator.canthogo.model.Place;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {
    private static final String EXTRA_PLACE = "place";

    public static Intent newIntent(Activity activity, Place place) {
        Intent intent = new Intent(activity, MapActivity.class);
        intent.putExtra(EXTRA_PLACE, place);
        return intent;
    }

    public static Place getPlace(Intent intent) {
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Place place = MapActivity.getPlace(getIntent());

        MarkerOptions markerOptions = new MarkerOptions()
                .title(place.getName())
                .icon(BitmapDescriptorFactory.defaultMarker())
                .position(place.getLatLng());

        googleMap.addMarker(markerOptions);
        googleMap.setMyLocationEnabled(true);
        // Jumps the camera straight to the place at zoom 16, without animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 16));
        getSupportActionBar().setTitle(place.getName());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adds the map fragment only on a fresh start; after recreation the fragment manager
        // restores the fragment it already holds, and adding another would stack a second map.
        if (savedInstanceState == null) {
            SupportMapFragment fragment = new SupportMapFragment();
            fragment.getMapAsync(this);
            // android.R.id.content is the activity's root content view, so the map fills the
            // screen without a layout of its own.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
