/*
 * Tests the map tab: category filter buttons, the marker card and its enlarged marker, the sign-in
 * check on the add button, route drawing with an animated preview, and recreation after rotation.
 * openMap launches MainActivity, switches the pager to the map page, and stores the activity, the
 * fragment view and the GoogleMap in fields that the helpers read. Every place a test saves has
 * the tag appended to its name, so marker and titles pick out this test's places among the others
 * the map loads.
 */
package com.lorrator.canthogo.maps;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.lorrator.canthogo.AppTestCase;
import com.lorrator.canthogo.R;
import com.lorrator.canthogo.activity.CreatePlaceActivity;
import com.lorrator.canthogo.activity.MainActivity;
import com.lorrator.canthogo.model.Photo;
import com.lorrator.canthogo.model.Place;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GoMapsFragmentTest extends AppTestCase {
    /**
     * A random base point within one degree of 9 N, 103 E, made anew for each test instance.
     */
    private final double lat = 9 + Math.random(), lng = 103 + Math.random();
    /**
     * A random suffix, for example " 482913", appended to every place name saved by this test
     * instance.
     */
    private final String tag = " " + (int) (Math.random() * 1e6);
    private MainActivity activity;
    private View view;
    private GoogleMap map;

    @Test
    public void markersFilterByCategoryAndATapShowsTheCardThatOpensDetails() throws Exception {
        Place cafe = place("Cafe", Place.CATEGORY_COFFEE, 0);
        place("Beer", Place.CATEGORY_BEER, 0.001);
        // The online shop is saved but is expected to get no marker, as the titles below show.
        place("Shop", Place.CATEGORY_ONLINE_SHOPPING, 0.002);
        openMap("Cafe", "Beer");
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
        assertEquals("[Beer, Cafe]", titles());
        // Choosing the coffee category hides every other category's marker.
        view.findViewById(R.id.coffeeButton).performClick();
        assertEquals("[Cafe]", titles());
        view.findViewById(R.id.imageAll).performClick();
        assertEquals("[Beer, Cafe]", titles());

        Marker marker = marker("Cafe");
        // The icon bitmap was built from another bitmap, which was decoded from the coffee marker
        // resource.
        assertEquals(R.drawable.ic_marker_coffee, shadowOf(shadowOf(marker.getIcon().getBitmap()).getCreatedFromBitmap()).getCreatedFromResId());
        int small = marker.getIcon().getBitmap().getWidth();
        map.performMarkerClick(marker);
        assertEquals("Cafe" + tag + "|" + cafe.getAddress().getShortAddress(), text(R.id.placeName) + "|" + text(R.id.address));
        // A small camera move must keep the same Marker object and its enlarged icon.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat + 0.0005, lng))); // a small drag
        assertEquals(marker, marker("Cafe"));
        // The selected marker grows to 4/3 of its width; for example, 48 px becomes 64 px.
        assertEquals(small * 4 / 3, marker.getIcon().getBitmap().getWidth());

        ((View) view.findViewById(R.id.directButton).getParent().getParent()).performClick();
        // Tapping the card itself, two levels above the direct button, opens details with the
        // place parcelled under "place".
        assertEquals(cafe, shadowOf(activity).getNextStartedActivity().getParcelableExtra("place"));
        // A tap on empty map closes the card and gives the marker back its original width.
        map.performMapClick(new LatLng(lat, lng));
        assertNull(view.findViewById(R.id.directButton));
        assertEquals(small, marker.getIcon().getBitmap().getWidth());
    }

    @Test
    public void addButtonOpensTheCreateScreenOnlyForASignedInUser() throws Exception {
        openMap();
        view.findViewById(R.id.addPlaceButton).performClick();
        assertEquals(activity.getString(R.string.toast_user_must_login), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        signUp("Map Adder");
        view.findViewById(R.id.addPlaceButton).performClick();
        assertEquals(CreatePlaceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void directButtonDrawsTheRouteAndPreviewAnimatesAlongItUntilStopped() throws Exception {
        // The destination is 0.002 degrees north of the location set below.
        place("Route", Place.CATEGORY_COFFEE, 0.002);
        setLocation(lat, lng);
        openMap("Route");
        map.performMarkerClick(marker("Route"));
        view.findViewById(R.id.directButton).performClick();
        waitFor(() -> map.getPolylines().size() == 1);
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(lat + 0.002, route.get(route.size() - 1).latitude, 1e-5);
        // 0.002 degrees of latitude is about 0.002 × 111 km, or 222 m. The endpoints are shown to
        // five decimals.
        assertEquals(String.format("%s%.5f, %.5f|%s%.5f, %.5f|%s222 m", activity.getString(R.string.from), lat, lng,
                activity.getString(R.string.to), lat + 0.002, lng, activity.getString(R.string.total_distance)),
                text(R.id.from) + "|" + text(R.id.to) + "|" + text(R.id.totalDistance));

        TextView preview = (TextView) view.findViewById(R.id.routePreviewButton);
        // The marker count is taken before the preview, so the moving marker can be found as the
        // next one added.
        int markers = map.getMarkers().size();
        preview.performClick();
        assertEquals(activity.getString(R.string.stop), preview.getText().toString());
        Marker moving = map.getMarkers().get(markers);
        // 200 ms of main-looper time is enough for the moving marker to leave the start latitude.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        LatLng where = moving.getPosition();
        assertNotEquals(lat, where.latitude, 1e-6);

        preview.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(activity.getString(R.string.preview_route), preview.getText().toString());
        // After stopping, the marker keeps the position it reached and is removed from the map's
        // marker list.
        assertEquals(where, moving.getPosition());
        assertEquals(markers, map.getMarkers().size());

        // Asked again, the new route takes the place of the old one and its start marker
        Polyline first = map.getPolylines().get(0);
        view.findViewById(R.id.directButton).performClick();
        // Waits until the first polyline has been replaced, or a second one has been added.
        waitFor(() -> !map.getPolylines().get(0).equals(first) || map.getPolylines().size() > 1);
        assertEquals(1, map.getPolylines().size());
        assertEquals(markers, map.getMarkers().size());
    }

    @Test
    public void theMapTabRebuiltOnRotationHoldsOneMap() throws Exception {
        startMain();
        // Builds a second MainActivity through Robolectric, set up through onCreate, onStart and
        // onResume, and moves its pager to the map tab.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.viewPager)).setCurrentItem(1);
        List<Fragment> maps = new ArrayList<>();
        // recreate rebuilds the activity as a configuration change does. The child fragments of
        // every map tab fragment in the rebuilt activity are then gathered.
        for (Fragment fragment : controller.recreate().get().getSupportFragmentManager().getFragments())
            if (fragment instanceof GoMapsFragment) maps.addAll(fragment.getChildFragmentManager().getFragments());
        // A single child fragment means the rebuilt tab did not add a second map on top of the
        // restored one.
        assertEquals(1, maps.size());
    }

    /**
     * Saves the place under its tagged name with a preview photo on the local test server, then
     * saves it again so the photo is stored.
     */
    private Place place(String name, int category, double offset) throws Exception {
        Place place = savePlace(name + tag, category, lat + offset, lng);
        Photo photo = new Photo();
        photo.setLink("http://127.0.0.1:1338/" + place.getObjectId() + ".jpg");
        place.setPreviewPhoto(photo);
        place.save();
        return place;
    }

    /** Switches to the map tab; given names, waits for the places to load and needs those among them. */
    private void openMap(String... names) throws Exception {
        activity = startMain();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof GoMapsFragment) {
                view = fragment.getView();
                ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.container)).getMapAsync(m -> map = m);
            }
        // With no names the method returns without waiting for the map or its markers.
        if (names.length == 0) return;
        waitFor(() -> map.getMarkers().size() > 0);
        // The map loads at most 300 places, in no order (GoMapsFragment.performQuery): the test
        // database is new on each run of server/run.sh and holds fewer.
        for (String name : names) assertNotNull(name + " not among the 300 places loaded", marker(name));
    }

    /**
     * Matches on the tagged title and returns null if no loaded marker has it.
     */
    private Marker marker(String name) {
        for (Marker marker : map.getMarkers()) if ((name + tag).equals(marker.getTitle())) return marker;
        return null;
    }

    /**
     * Keeps only this run's tagged markers, strips the tag, and sorts the names through the
     * TreeSet. String.valueOf avoids calling endsWith on a null title.
     */
    private String titles() {
        Set<String> titles = new TreeSet<>();
        for (Marker marker : map.getMarkers())
            if (String.valueOf(marker.getTitle()).endsWith(tag)) titles.add(marker.getTitle().replace(tag, ""));
        return titles.toString();
    }

    /**
     * Reads a TextView found under the map fragment's root view.
     */
    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
