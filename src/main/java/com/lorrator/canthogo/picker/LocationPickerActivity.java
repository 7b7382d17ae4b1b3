/*
 * Lets the user tap a Google map to pick a point and returns it to the caller. onMapReady centres
 * the map on canTho at zoom 13 and installs a click listener that records the tapped LatLng,
 * replaces the marker and shows the address Utils loads for it. pickCompleted returns that point
 * under ARGS_KEY_LAST_LOCATION with RESULT_OK, or shows a toast while nothing has been picked.
 */
package com.lorrator.canthogo.picker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrator.canthogo.R;
import com.lorrator.canthogo.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;

/**
 * This class handle location pick for google map
 * and returns the picked location as result.
 *
 * @deprecated
 */
@Deprecated
public class LocationPickerActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Key of the picked LatLng in the result intent.
     */
    public static final String ARGS_KEY_LAST_LOCATION = "lastLocation";
    private LatLng canTho = new LatLng(10.0622567, 105.7381017);
    private LatLng lastLocation;
    private TextView addressView;

    public LocationPickerActivity() {
        // (-1, -1) stands for no pick yet; pickCompleted refuses to finish while either coordinate
        // still equals -1.
        this.lastLocation = new LatLng(-1, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_picker);

        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.mapFragment);
        mapFragment.getMapAsync(this);

        addressView = (TextView) findViewById(R.id.addressView);
    }

    public void pickCompleted(View view) {
        if (this.lastLocation.latitude != -1 && this.lastLocation.longitude != -1) {
            Intent data = new Intent();
            data.putExtra(ARGS_KEY_LAST_LOCATION, this.lastLocation);
            setResult(RESULT_OK, data);
            finish();
        } else {
            Toast.makeText(this,
                    getString(R.string.you_hasnt_pick_any_location),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(canTho, 13));
        googleMap.setMyLocationEnabled(true);
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Recorded before the address arrives, so finishing right after a tap returns the
                // point even while the address is still loading.
                lastLocation = latLng;

                Utils.loadAddressFromLatLng(LocationPickerActivity.this, latLng, new Utils.LoadAddressCallback() {
                    @Override
                    public void onLoadComplete(String address, IOException exception) {
                        addressView.setText(address);
                    }
                });

                // Clears earlier markers so only the latest pick is shown.
                googleMap.clear();
                googleMap.addMarker(new MarkerOptions()
                        .position(latLng));
            }
        });
    }
}
