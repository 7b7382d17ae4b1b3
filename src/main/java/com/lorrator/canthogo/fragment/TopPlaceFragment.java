/*
 * Shows the ten most-viewed places in a two-column grid. The view is a RecyclerView created in
 * code. Once it exists, a Parse query fetches the ten PlaceViewTime records with the highest
 * userViewCount, each with its linked place, and hands the places together with those records to
 * the adapter. Tapping a cell opens that place's details by object id.
 */
package com.lorrator.canthogo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrator.canthogo.R;
import com.lorrator.canthogo.adapter.PlaceAdapter;
import com.lorrator.canthogo.adapter.TopPlaceAdapter;
import com.lorrator.canthogo.crud.PlaceDetailsActivity;
import com.lorrator.canthogo.model.Place;
import com.lorrator.canthogo.model.PlaceViewTime;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class TopPlaceFragment extends BaseFragment {
    public static TopPlaceFragment newInstance() {

        Bundle args = new Bundle();
        TopPlaceFragment fragment = new TopPlaceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // container is dereferenced, so this fragment must be added to a container. The list takes
        // the container's context.
        return new RecyclerView(container.getContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view;
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        final TopPlaceAdapter adapter = new TopPlaceAdapter(getContext(), R.layout.view_place_item_rank);
        adapter.setOnItemClickListener(new PlaceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Place place = adapter.getItemAt(position);
                // Details are opened by object id here, while FeedsFragment passes the place
                // itself.
                PlaceDetailsActivity.start(getActivity(), place.getObjectId());
            }
        });
        recyclerView.setAdapter(adapter);
        ParseQuery<PlaceViewTime> query = ParseQuery.getQuery(PlaceViewTime.class);
        query.setLimit(10);
        // include("place") brings each record's place back with it, so getPlace below returns
        // loaded data without another request.
        query.include("place");
        query.addDescendingOrder("userViewCount");
        query.findInBackground(new FindCallback<PlaceViewTime>() {
            @Override
            public void done(final List<PlaceViewTime> objects, ParseException e) {
                // On error nothing is shown and the grid stays empty.
                if (e == null) {
                    // Observable.from over a list already in memory runs on the calling thread
                    // with no scheduler given. The subscriber therefore gets a single list of
                    // places in query order, most viewed first, and the raw records are passed to
                    // the adapter alongside it.
                    Observable.from(objects)
                            .map(new Func1<PlaceViewTime, Place>() {
                                @Override
                                public Place call(PlaceViewTime placeViewTime) {
                                    return placeViewTime.getPlace();
                                }
                            })
                            .toList().subscribe(new Action1<List<Place>>() {
                        @Override
                        public void call(List<Place> places) {
                            adapter.setPlaceViewTimes(objects);
                            adapter.updateAllPlaces(places);
                        }
                    });
                }
            }
        });
    }
}
