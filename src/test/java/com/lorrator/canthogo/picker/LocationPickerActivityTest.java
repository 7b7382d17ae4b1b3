/*
 * Drives the location picker end to end. Pressing Done before any pick must show a toast and leave
 * the activity open. A map click at a fixed point must then fill the address view with the
 * shadowed geocoder's text. Done must then finish with RESULT_OK and the same LatLng under the
 * "lastLocation" extra.
 */
package com.lorrator.canthogo.picker;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lorrator.canthogo.AppTestCase;
import com.lorrator.canthogo.R;
import com.lorrator.canthogo.crud.CreatePlaceFragmentTest.ShadowStreetGeocoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The geocoder shadow borrowed from CreatePlaceFragmentTest gives a known address for given
 * coordinates, so the test can wait for that exact text.
 */
@Config(shadows = ShadowStreetGeocoder.class)
public class LocationPickerActivityTest extends AppTestCase {

    @Test
    public void tapOnMapPicksPointShowsAddressAndDoneReturnsIt() throws Exception {
        LocationPickerActivity activity = Robolectric.buildActivity(LocationPickerActivity.class).setup().get();
        activity.findViewById(R.id.doneButton).performClick();
        assertEquals("You haven't picked any location yet", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        LatLng point = new LatLng(10.04, 105.77);
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.mapFragment)).getMapAsync(map -> map.performMapClick(point));
        TextView address = (TextView) activity.findViewById(R.id.addressView);
        waitFor(() -> address.getText().toString().equals(ShadowStreetGeocoder.addressAt(10.04, 105.77)));
        // Done is pressed only after the address text matches, that is, after the tap has been
        // handled, so the picked point is set.
        activity.findViewById(R.id.doneButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(point, shadowOf(activity).getResultIntent().getParcelableExtra("lastLocation"));
    }
}
