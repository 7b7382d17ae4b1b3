/*
 * Searches Parse places around the device's last known location and shows them page by page. A
 * text search, a category button or a tapped hint each sets query and countQuery, clears the
 * adapter and calls loadMorePlaces, which fetches ten places at a time and, for the first page
 * only, counts all matches; scrolling to the end fetches the next page. loadFrom, isLoading and
 * hasMore are the paging state shared by these paths, while distanceInKilometers and
 * selectedCategory shape each new search. The hint list is filled only once the Google API client
 * connects, and the screen switches between hints with top places and the result list.
 */
package com.lorrator.canthogo.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;

import com.lorrator.canthogo.CanThoGoApp;
import com.lorrator.canthogo.R;
import com.lorrator.canthogo.adapter.PlaceAdapter;
import com.lorrator.canthogo.adapter.SearchHintAdapter;
import com.lorrator.canthogo.crud.PlaceDetailsActivity;
import com.lorrator.canthogo.fragment.BaseFragment;
import com.lorrator.canthogo.fragment.TopPlaceFragment;
import com.lorrator.canthogo.model.Place;
import com.lorrator.canthogo.model.PlaceQuery;
import com.lorrator.canthogo.model.SearchHint;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

public class SearchFragment extends BaseFragment implements
        AdapterView.OnItemClickListener,
        SeekBar.OnSeekBarChangeListener,
        SearchBox.SearchListener,
        SearchBox.MenuListener,
        GoogleApiClient.ConnectionCallbacks {
    private final String TAG = "SearchFragment";
    /**
     * Index of imageAll in the category button array, so tapping that button turns the category
     * filter off.
     */
    private static final int CATEGORY_ALL = 8;
    @Bind(R.id.searchView)
    SearchBox searchView;
    @Bind(R.id.topPlaceFragment)
    View topPlaceViewHolder;
    private ListView listView;
    private RecyclerView recyclerView;
    private PlaceAdapter placeAdapter;
    /**
     * countQuery is always assigned together with query, which onPause relies on when it cancels
     * both.
     */
    private ParseQuery<Place> query, countQuery;
    private ProgressBar progressBar;
    private double distanceInKilometers;
    private List<SearchHint> searchHints;
    private TextView nearbyView;
    private TextView searchCountView;
    private LinearLayoutManager layoutManager;
    private View oldImage;
    private int selectedCategory;
    /**
     * Skip value of the next page; already advanced by 10 while a page is loading.
     */
    private int loadFrom = 0;
    /**
     * isLoading blocks overlapping page loads; hasMore turns false after an empty page.
     */
    private boolean isLoading = false, hasMore = true;
    private ParseQuery<Place> searchHintQuery;

    public SearchFragment() {
    }

    public static SearchFragment newInstance() {
        Bundle args = new Bundle();
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchHintQuery = ParseQuery.getQuery(Place.class);
        searchHintQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_ONLY);
        // Starting radius, used by the nearby hint and by searches until a seek bar change takes
        // effect.
        distanceInKilometers = 1000;
        selectedCategory = CATEGORY_ALL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchView.enableVoiceRecognition(this);
        searchView.setSearchListener(this);
        searchView.setMenuListener(this);
        searchView.setLogoText(getString(R.string.search_hint));
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new SlideInUpAnimator());
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItem = layoutManager.getChildCount();
                int totalItem = layoutManager.getItemCount();
                int pastVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // True once the last item is on screen: with 5 children shown from position 15 of
                // 20 items, 5 + 15 >= 20 triggers the next page.
                if (visibleItem + pastVisibleItem >= totalItem) {
                    // Keeps one page request in flight at a time and stops after an empty page.
                    if (!isLoading && hasMore)
                        loadMorePlaces();
                }
            }
        });
        placeAdapter = new PlaceAdapter(getActivity(), R.layout.view_place_item_with_distance);
        placeAdapter.setOnItemClickListener(new PlaceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Place place = placeAdapter.getItemAt(position);
                // Handle event here to show place detail
                PlaceDetailsActivity.start(getActivity(), place);
            }
        });

        recyclerView.setAdapter(placeAdapter);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        nearbyView = (TextView) view.findViewById(R.id.nearbyView);
        searchCountView = (TextView) view.findViewById(R.id.searchCountView);

        // A button's index here is the category value compared with each place's "category" field,
        // so the order must match that numbering; imageAll is last at index 8.
        int[] imageIds = new int[]{
                R.id.coffeeButton, R.id.snackButton, R.id.foodButton, R.id.beerButton, R.id.billiardButton,
                R.id.karaokeButton, R.id.streetFoodButton, R.id.onlineShopButton, R.id.imageAll
        };

        for (int i = 0, j = imageIds.length; i < j; i++) {
            ImageView imageView = (ImageView) view.findViewById(imageIds[i]);
            final int category = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks only the tapped button teal, clears the previous one, then searches
                    // with no text filter.
                    selectedCategory = category;
                    if (oldImage != null) {
                        // Need to use this method to make it compatible below 16 api
                        //noinspection deprecation
                        oldImage.setBackgroundDrawable(null);
                    }
                    //noinspection deprecation
                    v.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.teal)));
                    oldImage = v;
                    selectedCategory = category;
                    performQuery();
                }
            });
        }

        // Paired with the unregister in onDestroy; the hints appear when onConnected runs.
        CanThoGoApp.getInstance().getGoogleApiClient().registerConnectionCallbacks(this);

        if (savedInstanceState == null) {
            // Only on first creation; after recreation the child fragment manager restores the
            // existing TopPlaceFragment, and adding again would stack a second one.
            getChildFragmentManager().beginTransaction().add(R.id.topPlaceFragment, TopPlaceFragment.newInstance()).commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CanThoGoApp.getInstance().getGoogleApiClient().unregisterConnectionCallbacks(this);
    }

    @Override
    public void onSearchOpened() {
        listView.setVisibility(View.VISIBLE);
        topPlaceViewHolder.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSearchCleared() {
        showHint();
    }

    @Override
    public void onSearchClosed() {
        listView.setVisibility(View.INVISIBLE);
        topPlaceViewHolder.setVisibility(View.VISIBLE);
        showHint();
    }

    @Override
    public void onSearchTermChanged(String s) {
        // An emptied box brings back the hints; other changes wait for onSearch.
        if (s.isEmpty()) {
            showHint();
        }
    }

    @Override
    public void onSearch(String s) {
        performQuery(s);
    }

    @Override
    public void onResultClick(SearchResult searchResult) {
    }

    @Override
    public void onMenuClick() {
        showHint();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Get last know location as current location
        SearchHintAdapter adapter = new SearchHintAdapter(getActivity(), generateSearchHints(CanThoGoApp.getInstance().getLastLocation()));
        // The hints, including the nearby radius, are built from the location and
        // distanceInKilometers at connection time, so later radius changes do not reach them.
        listView.setAdapter(adapter);

        // Set current location in place adapter for distance calculation
        placeAdapter.setCurrentLocation(CanThoGoApp.getInstance().getLastLocation());
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * The result list replaces both the hint list and the top places, and the spinner is hidden.
     */
    private void showResult() {
        topPlaceViewHolder.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showHint() {
        topPlaceViewHolder.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels only while a page is loading, off the main thread; countQuery is non-null here
        // because it is set with query.
        if (query != null) {
            if (isLoading) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        query.cancel();
                        countQuery.cancel();
                    }
                }).start();
            }
        }
    }

    /**
     * Builds the search hints: nearby places,
     * high rating places and online shops.
     */
    private List<SearchHint> generateSearchHints(LatLng latLng) {
        // Kept in a field because onItemClick looks the tapped hint up by position; the order
        // nearby, high rating, online shop gives positions 0, 1 and 2.
        searchHints = new ArrayList<>();

        PlaceQuery nearbyQuery = new PlaceQuery();
        // Uses the radius in effect when the hints are generated.
        nearbyQuery.whereWithinKilometers("latlng", new ParseGeoPoint(latLng.latitude, latLng.longitude), distanceInKilometers);
        SearchHint searchHintNearby = new SearchHint(getString(R.string.nearby), R.drawable.ic_nearby);
        searchHintNearby.setQuery(nearbyQuery);

        SearchHint searchHintPopular = new SearchHint(getString(R.string.high_rating), R.drawable.ic_high_rating);
        PlaceQuery popularQuery = new PlaceQuery();
        popularQuery.orderByDescending("rating");
        searchHintPopular.setQuery(popularQuery);

        SearchHint searchHintOnlineShop = new SearchHint(getString(R.string.online_shop), R.drawable.ic_marker_online);
        PlaceQuery onlineShopQuery = new PlaceQuery();
        onlineShopQuery.whereEqualTo("category", Place.CATEGORY_ONLINE_SHOPPING);
        searchHintOnlineShop.setQuery(onlineShopQuery);

        searchHints.add(searchHintNearby);
        searchHints.add(searchHintPopular);
        searchHints.add(searchHintOnlineShop);
        return searchHints;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Show hint and run the query
        progressBar.setVisibility(View.VISIBLE);
        // The hint's own query object is used, so each tap applies the paging settings to it
        // again.
        query = searchHints.get(position).getQuery();
        // Built before loadMorePlaces adds the includes, isActive filter, skip and limit to query.
        countQuery = new ParseQuery<>(query);
        placeAdapter.removeAllItems();
        loadFrom = 0;
        // Resets paging so the first page starts at skip 0 and the count runs again.
        hasMore = true;
        loadMorePlaces();
    }

    /**
     * Fetches the next page of 10 into the result list. The skip values go 0, 10, 20 and so on,
     * and performQuery and a tapped hint reset them to 0.
     */
    private void loadMorePlaces() {
        try {
            // Set before the request so the scroll listener cannot start a second page meanwhile.
            isLoading = true;
            progressBar.setVisibility(View.VISIBLE);
            query.include("previewPhoto");
            query.include("address");
            query.whereNotEqualTo("isActive", false);
            query.setSkip(loadFrom);
            query.setLimit(10);
            // Advanced before the result arrives, so once the first page starts loadFrom is 10,
            // which is what selects the one-time count below.
            loadFrom += 10;
            query.findInBackground(new FindCallback<Place>() {
                @Override
                public void done(List<Place> places, ParseException e) {
                    if (e != null) {
                        e.printStackTrace();
                        // A failed page ends the load, so the next scroll asks for it again.
                        isLoading = false;
                        loadFrom -= 10;
                        progressBar.setVisibility(View.INVISIBLE);
                    } else {
                        // An empty page stops further scroll-triggered loads until a new search
                        // resets hasMore.
                        if (places.isEmpty()) {
                            hasMore = false;
                        }
                        Log.d(TAG, "place " + places.size());
                        isLoading = false;
                        showResult();
                        // Appends rather than replaces; each new search empties the adapter first.
                        placeAdapter.addListItem(places);
                    }
                }
            });

            // Only the first page of a search gets here with loadFrom 10, since every new search
            // resets it to 0.
            if (loadFrom == 10) {
                // Just run the query at the first time
                try {
                    countQuery.countInBackground(new CountCallback() {
                        @Override
                        public void done(int i, ParseException e) {
                            // The count is shown directly followed by the places string; a failed
                            // count shows none.
                            if (e == null)
                                searchCountView.setText(i + getString(R.string.places));
                        }
                    });
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * A search by title or description
     * matching any word of the query
     */
    private ParseQuery<Place> searchByText(String query) {
        // Splits on single spaces: "bun bo" yields four case-insensitive sub-queries, name and
        // description for each word, joined with or; Pattern.quote makes each word match
        // literally.
        String[] keywords = query.split(" ");
        List<ParseQuery<Place>> queries = new ArrayList<>();

        for (String keyword : keywords) {
            ParseQuery<Place> subQueryName = ParseQuery.getQuery(Place.class);
            subQueryName.whereMatches("name", "(" + Pattern.quote(keyword) + ")", "i");
            queries.add(subQueryName);

            ParseQuery<Place> subQueryDescription = ParseQuery.getQuery(Place.class);
            subQueryDescription.whereMatches("description", "(" + Pattern.quote(keyword) + ")", "i");
            queries.add(subQueryDescription);
        }
        // A query of only spaces splits into no words and falls back to a plain PlaceQuery.
        return queries.isEmpty() ? new PlaceQuery() : ParseQuery.or(queries);
    }

    /**
     * Searching around current location in radius km
     */
    private void searchNearby(double radius) {
        // The new search keeps the category but has no text filter, since performQuery() passes
        // null.
        distanceInKilometers = radius;
        performQuery();
    }

    private void performQuery() {
        performQuery(null);
    }

    private void performQuery(String queryString) {
        LatLng latLng = CanThoGoApp.getInstance().getLastLocation();
        final ParseGeoPoint parseGeoPoint = new ParseGeoPoint(latLng.latitude, latLng.longitude);

        // Built twice so query and countQuery are separate objects that the following constraints
        // are added to independently.
        if (queryString != null && !queryString.isEmpty()) {
            // Search by text
            query = searchByText(queryString);
            countQuery = searchByText(queryString);
        } else {
            query = new PlaceQuery();
            countQuery = new PlaceQuery();
        }

        // Only the page query gets this cache policy; the count query keeps its default.
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.whereWithinKilometers("latlng", parseGeoPoint, distanceInKilometers);
        countQuery.whereWithinKilometers("latlng", parseGeoPoint, distanceInKilometers);

        // CATEGORY_ALL, the last button, leaves the category unfiltered.
        if (selectedCategory != CATEGORY_ALL) {
            // Search by category
            query.whereEqualTo("category", selectedCategory);
            countQuery.whereEqualTo("category", selectedCategory);
        }

        placeAdapter.removeAllItems();
        loadFrom = 0;
        hasMore = true;
        loadMorePlaces();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // Two steps per kilometre: progress 7 shows "3.5km".
        nearbyView.setText(getString(R.string.search_nearby) + (progress / 2f) + "km");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Same halving as the label; the search reruns only after some search has set query.
        double radius = seekBar.getProgress() / 2.0;
        if (query != null) {
            searchNearby(radius);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with RESULT_OK are handled, and the first recognised phrase fills the
        // search box.
        if (isAdded()) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (matches != null) {
                    searchView.populateEditText(matches.get(0));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
