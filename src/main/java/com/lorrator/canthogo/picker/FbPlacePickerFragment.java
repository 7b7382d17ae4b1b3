/*
 * Lists Facebook Graph places within 5000 metres of the LatLng given to newInstance and returns
 * the tapped one to the host activity. onViewCreated wires the toolbar, search box, progress bar
 * and adapter, which performSearch needs, so onStart can then run the first, unfiltered search
 * from the stored argument. Each submitted or typed query repeats the search around the same
 * lastLatLng with a q parameter. The OkHttp callback parses the response's data array on a worker
 * thread and hands it to the adapter on the UI thread. onItemClick turns the chosen JSON entry
 * into a Place and a Graph id, which become result extras.
 */
package com.lorrator.canthogo.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lorrator.canthogo.R;
import com.lorrator.canthogo.adapter.FacebookPlaceAdapter;
import com.lorrator.canthogo.model.Place;
import com.lorrator.canthogo.model.SimpleAddress;
import com.facebook.AccessToken;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FbPlacePickerFragment extends Fragment implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
    /**
     * Result extra holding the chosen place's Graph id string; PLACE_KEY_BUNDLE holds the Place
     * itself.
     */
    public static final String FACEBOOK_ID_KEY_BUNDLE = "facebookId";
    public static final String PLACE_KEY_BUNDLE = "place";
    private static final String TAG = FbPlacePickerFragment.class.getSimpleName();
    /**
     * Last data array parsed; written on the OkHttp worker thread and read by the runnable posted
     * to the UI thread.
     */
    private JSONArray data;
    private FacebookPlaceAdapter adapter;
    private ListView listView;
    private ProgressBar progressBar;
    /**
     * Centre of every search, including text searches, so typing never moves the search area.
     */
    private LatLng lastLatLng;

    public static FbPlacePickerFragment newInstance(LatLng latLng) {
        Bundle bundle = new Bundle();
        // onStart reads this under the same "latLng" key, so the fragment has to be created
        // through this method.
        bundle.putParcelable("latLng", latLng);
        FbPlacePickerFragment fragment = new FbPlacePickerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fb_place_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_fb_pick_place_fragment);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation button closes the picker without a result.
                getActivity().finish();
            }
        });

        SearchView searchView = (SearchView) toolbar.findViewById(R.id.searchView);
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setOnQueryTextListener(this);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        adapter = new FacebookPlaceAdapter(getActivity());
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read on every start, so coming back to the fragment repeats the unfiltered search and
        // replaces any text results.
        lastLatLng = getArguments().getParcelable("latLng");
        performSearch(lastLatLng, null);
    }

    private void performSearch(LatLng currentLatLng, String query) {
        progressBar.setVisibility(View.VISIBLE);

        // For a centre of 1.5, 2.5 the query part reads
        // "search?&limit=50&type=place&center=1.5,2.5&distance=5000&access_token=…"; a current
        // Facebook access token is a precondition, as its token is read directly.
        String url = getString(R.string.graph_url) + "search?"
                + "&limit=50&type=place" +
                "&center=" + currentLatLng.latitude + "," + currentLatLng.longitude
                + "&distance=5000"
                + "&access_token=" + AccessToken.getCurrentAccessToken().getToken();

        if (query != null) {
            try {
                // URL-encodes the text, so "pho bo" is sent as "q=pho+bo".
                url += "&q=" + URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Falls back to the raw text if UTF-8 is reported unsupported.
                url += "&q=" + query;
            }
        }

        Request.Builder builder = new Request.Builder();
        Request request = builder.url(url).build();
        OkHttpClient client = new OkHttpClient();
        // Each call is independent and none is cancelled, so when searches overlap the list shows
        // whichever response is handled last.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Callbacks run on a worker thread, so the toast must be posted to the UI thread
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), R.string.an_error_occur, Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Skipped once the fragment is detached, because getActivity would then have no
                // activity to post to.
                if (isAdded()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        data = jsonObject.getJSONArray("data");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.updatePlaces(data);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });
                    } catch (JSONException e) {
                        // An answer without a data array, such as an error object, fails the search.
                        e.printStackTrace();
                        // Routes a parse failure through the same toast-and-hide path as a network
                        // failure.
                        onFailure(response.request(), new IOException(e));
                    }
                } else {
                    // Read by nobody once detached, so it is only closed.
                    response.body().close();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Extras are added only after every field has parsed. A missing street, city or country
        // is left empty; if latitude, longitude or id is missing, earlier extras stay and the
        // activity still finishes with RESULT_OK.
        Intent data = new Intent();
        try {
            // Items are expected to be the JSONObject entries of the Graph data array.
            JSONObject facebookPlace = (JSONObject) adapter.getItem(position);
            Place place = new Place();
            place.setName(facebookPlace.getString("name"));

            JSONObject location = facebookPlace.getJSONObject("location");
            SimpleAddress simpleAddress = new SimpleAddress();
            simpleAddress.setStreet(location.optString("street"));
            simpleAddress.setCity(location.optString("city"));
            simpleAddress.setCountry(location.optString("country"));

            // Latitude and longitude are required here, unlike the optional street, city and
            // country.
            place.setLatLng(new LatLng(location.getDouble("latitude"), location.getDouble("longitude")));
            place.setAddress(simpleAddress);

            data.putExtra(PLACE_KEY_BUNDLE, place);
            data.putExtra(FACEBOOK_ID_KEY_BUNDLE, facebookPlace.getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Searches again around lastLatLng with the submitted text; returning true marks the event
        // handled.
        performSearch(lastLatLng, s);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Runs on every keystroke, so each change sends its own request; an emptied box still
        // sends an empty q parameter, since only null omits it.
        performSearch(lastLatLng, s);
        return true;
    }
}
