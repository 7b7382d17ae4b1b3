/*
 * Saves a place with large view counts, opens the search screen through
 * SearchFragmentTest.openSearch, and checks the top-places grid. It checks that the place is
 * first, that its view-count label is right, and that a tap opens PlaceDetailsActivity for it.
 */
package com.lorrator.canthogo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrator.canthogo.AppTestCase;
import com.lorrator.canthogo.R;
import com.lorrator.canthogo.adapter.PlaceAdapter;
import com.lorrator.canthogo.crud.PlaceDetailsActivity;
import com.lorrator.canthogo.model.Place;
import com.lorrator.canthogo.model.PlaceViewTime;
import com.lorrator.canthogo.search.SearchFragmentTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TopPlaceFragmentTest extends AppTestCase {

    @Test
    public void gridShowsTheMostViewedPlacesAndATapOpensDetails() throws Exception {
        Place place = savePlace("Most viewed", 0, 9 + Math.random(), 105);
        PlaceViewTime views = new PlaceViewTime();
        views.setPlace(place);
        int people = (int) (System.currentTimeMillis() / 1000); // grows, so this run's place leads
        views.put("userViewCount", people);
        // The total view count is set five above the user count so the label shows whether the two
        // numbers are swapped.
        views.put("viewCount", people + 5);
        views.save();

        Activity a = SearchFragmentTest.openSearch();
        // The grid is the first child view of the topPlaceFragment container.
        RecyclerView grid = (RecyclerView) ((ViewGroup) a.findViewById(R.id.topPlaceFragment)).getChildAt(0);
        waitFor(() -> grid.getChildCount() > 0);
        assertEquals(place.getObjectId(), ((PlaceAdapter) grid.getAdapter()).getItemAt(0).getObjectId());
        View row = grid.getChildAt(0);
        // For example, with people = 100 the label reads "105 views - 100 people views".
        assertEquals((people + 5) + " views - " + people + " people views",
                ((TextView) row.findViewById(R.id.viewCoutView)).getText().toString());

        row.performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(PlaceDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Unlike the feed, this screen passes only the place's object id, as a String extra under
        // "placeId".
        assertEquals(place.getObjectId(), details.getStringExtra("placeId"));
    }
}
