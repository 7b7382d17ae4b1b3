/*
 * Lists the places whose "user" field is the current Parse user, newest first, as small rows, and
 * opens the details screen for a tapped row. onCreateView builds the adapter and then calls
 * loadPlaces. The background query fills the adapter through updateAllPlaces when it finishes.
 */
package com.lorrator.canthogo.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrator.canthogo.R;
import com.lorrator.canthogo.adapter.PlaceAdapter;
import com.lorrator.canthogo.crud.PlaceDetailsActivity;
import com.lorrator.canthogo.model.Place;
import com.lorrator.canthogo.model.PlaceQuery;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.List;

/**
 * The places the signed-in user created; a tap opens the place. Subclasses list other places
 * through getTitleId and loadPlaces.
 */
public class CreatedPlaceFragment extends Fragment implements PlaceAdapter.OnItemClickListener {
    /**
     * Created in onCreateView and shared with subclasses, which fill it from loadPlaces. It is
     * null before the view exists.
     */
    protected PlaceAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_list, container, false);
        ((Toolbar) view.findViewById(R.id.toolbar)).setTitle(getTitleId());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PlaceAdapter(getActivity(), R.layout.view_place_item_small);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Must come after the adapter is assigned, because the query callback writes into it.
        loadPlaces();
        return view;
    }

    protected int getTitleId() {
        return R.string.title_created_places;
    }

    protected void loadPlaces() {
        PlaceQuery query = new PlaceQuery();
        query.whereEqualTo("user", ParseUser.getCurrentUser());
        query.addDescendingOrder("createdAt");
        query.findInBackground(new FindCallback<Place>() {
            @Override
            public void done(List<Place> places, ParseException e) {
                // On failure the adapter is left unchanged and the error is only printed.
                if (e == null) {
                    adapter.updateAllPlaces(places);
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes the adapter's current list, so the place is read from the adapter and
        // not from a query result.
        PlaceDetailsActivity.start(getActivity(), adapter.getItemAt(position));
    }
}
