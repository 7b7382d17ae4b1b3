/*
 * Checks that turning on the "not_show_online_shop" preference keeps category-7 places out of the
 * main feed. It saves a category-7 shop and a category-0 cafe at one random point, opens Settings
 * through the navigation drawer, clicks the third preference row and closes Settings. It then sets
 * the location there and waits for the feed to list the cafe before asserting that the shop is
 * absent.
 */
package com.lorrator.canthogo.settings;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.lorrator.canthogo.AppTestCase;
import com.lorrator.canthogo.R;
import com.lorrator.canthogo.activity.MainActivity;
import com.lorrator.canthogo.adapter.PlaceAdapter;
import com.lorrator.canthogo.model.Place;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends AppTestCase {

    @Test
    public void hidingOnlineShopsInSettingsHidesThemFromTheFeed() throws Exception {
        double lat = 9 + Math.random(), lng = 104 + Math.random();
        Place shop = savePlace("Shop " + UUID.randomUUID(), 7, lat, lng);
        Place cafe = savePlace("Cafe " + UUID.randomUUID(), 0, lat, lng);
        MainActivity main = startMain();
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.settings, 0);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Running the pending main-looper work lets Settings build its preference list before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        // The clicked row must be the hide-online-shop preference; otherwise the click at position
        // 2 would change another setting.
        assertEquals("not_show_online_shop", ((android.preference.Preference) list.getItemAtPosition(2)).getKey());
        // A click on the row's view changes the preference as a user's tap would.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        settings.finish();

        // The location is set only after the setting has changed, so the feed's load for this
        // point comes after the change.
        setLocation(lat, lng);
        final PlaceAdapter feed = (PlaceAdapter) ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter();
        // The absence check waits for the cafe first, since an empty, not yet loaded feed would
        // pass it without proving anything.
        waitFor(() -> ids(feed).contains(cafe.getObjectId()));
        assertFalse(ids(feed).contains(shop.getObjectId()));
    }

    private static List<String> ids(PlaceAdapter adapter) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) ids.add(adapter.getItemAt(i).getObjectId());
        return ids;
    }
}
