/*
 * Shows the current user's favourites by querying Favorite records rather than places, then reuses
 * the parent's screen, adapter and tap handling. Each favourite's place is fetched in the same
 * query and passed to the adapter in the favourites' order.
 */
package com.lorrator.canthogo.account;

import com.lorrator.canthogo.R;
import com.lorrator.canthogo.model.Favorite;
import com.lorrator.canthogo.model.Place;
import com.lorrator.canthogo.model.PlaceQuery;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The places the signed-in user marked as favourite.
 */
public class FavoritePlaceFragment extends CreatedPlaceFragment {

    @Override
    protected int getTitleId() {
        return R.string.title_favorite_places;
    }

    @Override
    protected void loadPlaces() {
        ParseQuery<Favorite> query = ParseQuery.getQuery(Favorite.class);
        query.whereEqualTo("user", ParseUser.getCurrentUser());
        // Leaves out favourites whose place was deleted or deactivated since.
        query.whereMatchesQuery("place", new PlaceQuery());
        // include makes getPlace return a fetched place, so the rows can show its fields without
        // another request.
        query.include("place");
        query.addDescendingOrder("createdAt");
        query.findInBackground(new FindCallback<Favorite>() {
            @Override
            public void done(List<Favorite> favorites, ParseException e) {
                if (e == null) {
                    List<Place> places = new ArrayList<>();
                    // The list follows the createdAt order of the favourites, newest first, not
                    // that of the places.
                    for (Favorite favorite : favorites) {
                        places.add(favorite.getPlace());
                    }
                    adapter.updateAllPlaces(places);
                } else {
                    e.printStackTrace();
                }
            }
        });
    }
}
