/*
 * Shows places near the last known location as a list that grows by pages as the user scrolls and
 * starts over on pull-to-refresh. onCreate registers a callback on the app's last-location
 * observable, and each location change builds a new PlaceQuery around that point and loads a page.
 * onViewCreated sets up the list and asks the app to update its location. loadMorePlaces fetches
 * ten places at a time in the background. loadStatus, loadFrom and hasMore are shared between it
 * and the scroll listener and decide when another page may be asked for.
 */
package com.lorrator.canthogo.feeds;

import android.content.SharedPreferences;
import android.databinding.Observable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import butterknife.Bind;

import com.lorrator.canthogo.CanThoGoApp;
import com.lorrator.canthogo.R;
import com.lorrator.canthogo.adapter.PlaceAdapter;
import com.lorrator.canthogo.crud.PlaceDetailsActivity;
import com.lorrator.canthogo.fragment.BaseFragment;
import com.lorrator.canthogo.model.Place;
import com.lorrator.canthogo.model.PlaceQuery;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;

import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

public class FeedsFragment extends BaseFragment implements PlaceAdapter.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "FeedsFragment";
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    private PlaceAdapter adapter;
    private Observable.OnPropertyChangedCallback callback;
    private PlaceQuery query;
    private LinearLayoutManager layoutManager;
    /**
     * loadMorePlaces sets loadStatus to 0 and each non-empty result increments it. With cache
     * first, the cached page moves it to 1 and the network page to 2. Otherwise the single network
     * result moves it to 1.
     */
    private final int LOAD_STATUS_LOADING_FROM_CACHE = 0;
    private final int LOAD_STATUS_LOADING_FROM_NETWORK = 1;
    private final int LOAD_STATUS_LOADING_COMPLETED = 2;
    private Boolean loadFromCacheFirst;
    private int loadStatus;
    private RecyclerView.OnScrollListener onScrollListener;
    /**
     * Offset of the next page to request: advanced by 10 before each request, and taken back by 10
     * when the request fails before anything of that page was shown.
     */
    private int loadFrom = 0;
    /**
     * Cleared once a page comes back empty, which stops the scroll listener from paging until
     * onRefresh sets it again.
     */
    private boolean hasMore = true;

    @Override
    public void onRefresh() {
        // The offset and end flag are reset and the list emptied before loading, so the first page
        // is not appended after the old items.
        loadFrom = 0;
        hasMore = true;
        adapter.removeAllItems();
        loadMorePlaces();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new PlaceAdapter(getActivity(), R.layout.view_place_item_big);
        adapter.setOnItemClickListener(this);

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read once here, so a change to this setting only applies to a newly created fragment.
        loadFromCacheFirst = sharedPreferences.getBoolean("cache_feeds", false);

        final CanThoGoApp app = CanThoGoApp.getInstance();
        callback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int i) {
                ParseGeoPoint point = new ParseGeoPoint(
                        app.getLastLocationObservable().get().latitude,
                        app.getLastLocationObservable().get().longitude
                );
                Log.d(TAG, "POINT = " + point.getLatitude() + ", " + point.getLongitude());
                query = new PlaceQuery();
                query.whereWithinKilometers("latlng", point, 1000000);
                // Unlike the cache setting, this one is read on every location change, so a new
                // value applies to the next query built.
                Boolean notShowOnlineShop = sharedPreferences.getBoolean("not_show_online_shop", false);
                if (notShowOnlineShop) {
                    query.whereNotEqualTo("category", Place.CATEGORY_ONLINE_SHOPPING);
                }

                // With CACHE_THEN_NETWORK, Parse can call the find callback twice, first with the
                // cached result and then with the network one. loadStatus is what tells the two
                // calls apart.
                if (loadFromCacheFirst) {
                    query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
                } else {
                    query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
                }

                // The refresh listener is attached only here, after query exists, so onRefresh
                // never runs loadMorePlaces without a query.
                swipeRefreshLayout.setOnRefreshListener(FeedsFragment.this);

                Log.v(TAG, "loadFromCacheFirst " + String.valueOf(loadFromCacheFirst));
                loadMorePlaces();
            }
        };

        // Removed again in onDestroy.
        app.getLastLocationObservable().addOnPropertyChangedCallback(callback);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feeds, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new SlideInUpAnimator(new AccelerateDecelerateInterpolator()));
        onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // End of list check, for example: 5 children on screen with the first at position
                // 15 gives 20, so with 20 items loaded the next page is requested.
                int visibleItems = layoutManager.getChildCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                int totalItems = layoutManager.getItemCount();
                if ((visibleItems + pastVisibleItems) >= totalItems) {
                    if (hasMore) {
                        // Asks for a page only once the previous one has settled: status 2 with
                        // cache first, when both cached and network results are in, and status 1
                        // otherwise. Repeated scroll events therefore do not start overlapping
                        // requests.
                        if (loadFromCacheFirst && loadStatus == LOAD_STATUS_LOADING_COMPLETED) {
                            loadMorePlaces();
                        } else if (!loadFromCacheFirst && loadStatus == LOAD_STATUS_LOADING_FROM_NETWORK) {
                            loadMorePlaces();
                        }
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(onScrollListener);
        CanThoGoApp.getInstance().updateCurrentLocation();
    }

    @Override
    public void onItemClick(View v, int position) {
        PlaceDetailsActivity.start(getActivity(), adapter.getItemAt(position));
    }

    private void loadMorePlaces() {
        // loadFrom is moved past this page before the result arrives. For example, with loadFrom
        // 20 the request covers items 20 to 29 and loadFrom becomes 30 at once.
        loadStatus = LOAD_STATUS_LOADING_FROM_CACHE;
        swipeRefreshLayout.setRefreshing(true);
        try {
            query.setSkip(loadFrom);
            query.setLimit(10);
            loadFrom = loadFrom + 10;
            query.findInBackground(new FindCallback<Place>() {
                @Override
                public void done(List<Place> list, ParseException e) {
                    if (e != null) {
                        e.printStackTrace();
                        // With cache first, a cache miss is followed by the network result. Any
                        // other failure ends the load: the spinner stops and, when nothing of
                        // this page was shown, the next scroll asks for it again.
                        if (!loadFromCacheFirst || e.getCode() != ParseException.CACHE_MISS) {
                            swipeRefreshLayout.setRefreshing(false);
                            if (loadStatus == LOAD_STATUS_LOADING_FROM_CACHE) loadFrom -= 10;
                            loadStatus = loadFromCacheFirst ? LOAD_STATUS_LOADING_COMPLETED : LOAD_STATUS_LOADING_FROM_NETWORK;
                        }
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        // An empty page marks the end. loadStatus is left unchanged and hasMore is
                        // false, so scrolling stops asking for pages.
                        if (list.isEmpty()) {
                            hasMore = false;
                        } else {
                            // The first result of a page is appended. Under cache first, a second,
                            // network result for the same page goes to updateListItem instead.
                            if (loadStatus == LOAD_STATUS_LOADING_FROM_CACHE) {
                                adapter.addListItem(list);
                            }

                            if (loadStatus == LOAD_STATUS_LOADING_FROM_NETWORK) {
                                adapter.updateListItem(list);
                            }

                            loadStatus++;
                        }
                    }
                }
            });
        } catch (RuntimeException e) {
            // A runtime failure while preparing or starting the request is logged and not
            // rethrown.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbound along with the view by then.
        if (recyclerView != null)
            recyclerView.removeOnScrollListener(onScrollListener);
        // Without this, later location changes would keep calling into the destroyed fragment and
        // start new loads.
        CanThoGoApp.getInstance().getLastLocationObservable().removeOnPropertyChangedCallback(callback);
    }
}
