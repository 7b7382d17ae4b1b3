/*
 * Checks the feed tab against places saved to the test server: setLocation fixes the device
 * position before startMain, and rows waits until the RecyclerView adapter holds enough items. The
 * first test checks row contents and the tap that opens details. The second checks paging by ten
 * and pull-to-refresh. The third checks the two settings that change the feed.
 */
package com.lorrator.canthogo.feeds;

import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorrator.canthogo.AppTestCase;
import com.lorrator.canthogo.R;
import com.lorrator.canthogo.activity.MainActivity;
import com.lorrator.canthogo.adapter.PlaceAdapter;
import com.lorrator.canthogo.model.Photo;
import com.lorrator.canthogo.model.Place;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FeedsFragmentTest extends AppTestCase {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own random base point
     * within one degree of 9 N, 104 E.
     */
    private final double lat = 9 + Math.random(), lng = 104 + Math.random();

    @Test
    public void feedListsPlacesNearTheKnownLocationAndATapOpensDetails() throws Exception {
        // The cafe sits on the base point and the shop 0.001 degrees north of it, so the cafe is
        // nearer and is expected as row 0.
        Place cafe = placeWithPhoto("Feed Cafe", Place.CATEGORY_BEER, 0);
        savePlace("Feed Shop", Place.CATEGORY_ONLINE_SHOPPING, lat + 0.001, lng);
        setLocation(lat, lng); // known before the app opens
        MainActivity activity = startMain();
        RecyclerView list = rows(activity, 2);

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Feed Cafe", text(row, R.id.placeName));
        assertEquals(cafe.getAddress().getShortAddress(), text(row, R.id.address));
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.userRating)).getRating(), 0);
        assertEquals(R.drawable.ic_marker_beer, shadowOf(((ImageView) row.findViewById(R.id.category)).getDrawable()).getCreatedFromResId());
        // Without the high-quality setting, the preview loads the LARGE thumbnail (the third test
        // checks the HUDGE one).
        assertEquals(cafe.getPreviewPhoto().getThumbnailUrl(Photo.LARGE), imageUri(row.findViewById(R.id.placePreview)));
        // An online-shopping row shows this fixed string in the address field.
        assertEquals(activity.getString(R.string.online_shoping), text(list.findViewHolderForAdapterPosition(1).itemView, R.id.address));

        row.performClick();
        // The details screen gets the whole Place as a parcelable extra under "place".
        Place opened = shadowOf(activity).getNextStartedActivity().getParcelableExtra("place");
        assertEquals(cafe.getObjectId(), opened.getObjectId());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextTenAndPullToRefreshStartsAgain() throws Exception {
        // Page 0 is on the base point and each later page is 0.0001 degrees further north, so by
        // distance "Page 10" comes last, as the eleventh item.
        for (int i = 0; i < 11; i++) savePlace("Page " + i, Place.CATEGORY_FOOD, lat + i * 0.0001, lng);
        setLocation(lat, lng);
        // Waits for a first page of ten, one short of the eleven saved places.
        final RecyclerView list = rows(startMain(), 10);
        assertEquals(10, list.getAdapter().getItemCount());

        // Reaching the last row of the first page triggers loading of the next page, which here
        // holds the one remaining place.
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() > 10);
        assertEquals("Page 10", ((PlaceAdapter) list.getAdapter()).getItemAt(10).getName());

        // a pull on the layout ends in its refresh listener once the spinner has settled
        ((SwipeRefreshLayout.OnRefreshListener) field(list.getParent(), "mListener")).onRefresh();
        // The refresh reloads from the first page, so the count falls back from 11 to 10.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void settingsHideOnlineShopsAndPickTheHugeThumbnail() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("not_show_online_shop", true).putBoolean("photo_high_quality", true).apply();
        // Without the setting, this shop would be nearest, since it sits on the base point and the
        // cafe is 0.0005 degrees north.
        savePlace("Hidden Shop", Place.CATEGORY_ONLINE_SHOPPING, lat, lng);
        Place cafe = placeWithPhoto("Shown Cafe", Place.CATEGORY_COFFEE, 0.0005);
        setLocation(lat, lng);

        // The first row being the cafe shows that the closer online shop was left out.
        View row = rows(startMain(), 1).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Shown Cafe", text(row, R.id.placeName));
        assertEquals(cafe.getPreviewPhoto().getThumbnailUrl(Photo.HUDGE), imageUri(row.findViewById(R.id.placePreview)));
    }

    /**
     * Gives the place a preview photo whose link points at the local test server, then saves the
     * place again so the photo is stored with it.
     */
    private Place placeWithPhoto(String name, int category, double offset) throws Exception {
        Place place = savePlace(name, category, lat + offset, lng);
        Photo photo = new Photo();
        photo.setLink("http://127.0.0.1:1338/" + place.getObjectId() + ".jpg");
        place.setPreviewPhoto(photo);
        place.save();
        return place;
    }

    /**
     * Waits for at least count items, not exactly count, and then returns the list.
     */
    private static RecyclerView rows(MainActivity activity, int count) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() >= count);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
