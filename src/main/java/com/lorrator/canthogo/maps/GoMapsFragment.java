/*
 * Shows places on a Google map inside a fragment, with one marker per place whose icon depends on
 * its category, and can draw a driving route to a destination. Once the child map fragment hands
 * the map to onMapReady, one of two things happens. If the activity's intent has a "destination"
 * extra, a route is drawn. Otherwise an initial Parse query plots places, and later camera moves
 * and category taps reload them through PlacesViewModel. displayToMaps reconciles the visible
 * markers with each new list using two inverse maps between markers and places. Tapping a marker
 * enlarges it and shows a bottom info card, whose direction button requests a route with its own
 * summary card that can animate a preview along the path.
 */
package com.lorrator.canthogo.maps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrator.canthogo.CanThoGoApp;
import com.lorrator.canthogo.R;
import com.lorrator.canthogo.activity.CreatePlaceActivity;
import com.lorrator.canthogo.crud.PlaceDetailsActivity;
import com.lorrator.canthogo.direction.GoogleDirection;
import com.lorrator.canthogo.model.Photo;
import com.lorrator.canthogo.model.Place;
import com.lorrator.canthogo.model.PlaceQuery;
import com.lorrator.canthogo.utils.UnitUtils;
import com.lorrator.canthogo.utils.Utils;
import com.lorrator.canthogo.viewmodel.PlacesViewModel;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

import rx.functions.Action1;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class GoMapsFragment extends Fragment
        implements OnMapReadyCallback, View.OnClickListener {
    private static final String TAG = "GoMapsFragment";
    public static final String TAG_FRAGMENT_CREATE_PLACE = "CreatePlaceFragment";

    private FrameLayout rootLayout;
    private GoogleMap map;
    /**
     * Starting camera target, and the initial value of lastCameraLocation.
     */
    private final LatLng CAN_THO_LAT_LNG = new LatLng(10.0301554, 105.77179915);
    /**
     * Route helper for the current request; getRoute creates a new one and onPause clears it.
     */
    private GoogleDirection googleDirection;

    /**
     * Route line and start marker from the latest direction response; each new response removes
     * the previous pair before adding its own.
     */
    private Polyline polyline = null;
    private Marker startMarker = null;

    /**
     * Kept as inverses of each other: displayToMaps adds and removes entries in pairs, so Place
     * equality and hashing decide whether a place counts as already plotted.
     */
    private Map<Marker, Place> markerPlace = new HashMap<>();
    private Map<Place, Marker> placeMarker = new HashMap<>();
    /**
     * Centre of the last camera position, reused when a category tap reloads places.
     */
    private LatLng lastCameraLocation = CAN_THO_LAT_LNG;

    private CardView placeInfoView;
    private CardView routeInfoView;

    /**
     * Marker currently shown at the large size; oldBitmap holds the small icon to put back on it
     * when another marker is tapped or the map is clicked.
     */
    private Marker bigMarker;

    private BitmapDescriptor oldBitmap;
    /**
     * Indexed by Place.getCategoryIndex(); filled in onCreate with 30dp and 40dp versions of the
     * same icons.
     */
    private Bitmap[] bitmapMarkers;
    private Bitmap[] bitmapBigMarkers;

    /**
     * Starts with no places and is replaced by one built from the initial query's result; camera
     * and category reloads go through whichever instance is current.
     */
    private PlacesViewModel viewModel = new PlacesViewModel(new ArrayList<Place>());

    public GoMapsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Runs once per fragment instance, so the icon arrays survive re-creation of the view.
        generateBitmapMarkers();
    }

    private void generateBitmapMarkers() {
        //marker bitmap
        final int[] RESOUCES = {
                R.drawable.ic_marker_coffee, R.drawable.ic_marker_snack,
                R.drawable.ic_marker_food, R.drawable.ic_marker_beer,
                R.drawable.ic_marker_biliard, R.drawable.ic_marker_karaoke,
                R.drawable.ic_marker_steet_food, R.drawable.ic_marker_online
        };

        bitmapMarkers = new Bitmap[RESOUCES.length];
        bitmapBigMarkers = new Bitmap[RESOUCES.length];
        for (int i = 0; i < bitmapMarkers.length; i++) {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), RESOUCES[i]);
            // Both sizes come from the same decoded icon; the false flag turns off bilinear
            // filtering when scaling.
            bitmapMarkers[i] = Bitmap.createScaledBitmap(icon, UnitUtils.dpOf(getContext(), 30), UnitUtils.dpOf(getContext(), 30), false);
            bitmapBigMarkers[i] = Bitmap.createScaledBitmap(icon, UnitUtils.dpOf(getContext(), 40), UnitUtils.dpOf(getContext(), 40), false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Every new view starts with the "all" category, which is the index of the last button in
        // setupCategory.
        selectedCategory = 7;
        return inflater.inflate(R.layout.fragment_go_maps, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        FloatingActionButton addButton = (FloatingActionButton) view.findViewById(R.id.addPlaceButton);
        addButton.setOnClickListener(this);

        placeInfoView = createPlaceInfoView();
        routeInfoView = createRouteInfoView();

        rootLayout = (FrameLayout) view.findViewById(R.id.rootLayout);

        setupCategory(view);

        // The map is a child fragment, which the child fragment manager keeps when the view is
        // rebuilt; getMapAsync delivers the map later to onMapReady, so map stays null until then.
        FragmentManager manager = getChildFragmentManager();
        SupportMapFragment mapFragment = (SupportMapFragment) manager.findFragmentById(R.id.container);
        // A map fragment is added only the first time; after re-creation the existing one is found
        // by container id, so no second map is created.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.container, mapFragment);
            transaction.commit();
        }
        // Called on every view creation, so onMapReady runs again for the new view and reinstalls
        // its listeners and the initial query.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDetach() {

        Log.d(TAG, "onDetach");
        super.onDetach();
    }

    private View oldImage;
    private int selectedCategory;

    private void setupCategory(View view) {
        // Position in this array is the category index passed to loadPlaces, so the button order
        // must match the icon order in generateBitmapMarkers.
        final int[] BUTTONS = {R.id.coffeeButton, R.id.snackButton, R.id.foodButton, R.id.beerButton, R.id.billiardButton, R.id.karaokeButton, R.id.streetFoodButton, R.id.imageAll};
        for (int i = 0; i < BUTTONS.length; i++) {
            ImageView categoryButton = (ImageView) view.findViewById(BUTTONS[i]);
            final int finalI = i;
            categoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only one button is highlighted at a time: the previous one loses its
                    // background before the tapped one turns teal.
                    if (oldImage != null) {
                        oldImage.setBackgroundDrawable(null);
                    }
                    v.setBackgroundColor(getResources().getColor(R.color.teal));
                    oldImage = v;
                    selectedCategory = finalI;

                    filterOutPlace();
                }
            });
        }
    }

    /**
     * Reloads places around the last camera centre for the selected category and hands the list to
     * displayToMaps; errors are only printed.
     */
    private void filterOutPlace() {
        viewModel.loadPlaces(lastCameraLocation, selectedCategory)
                .subscribe(new Action1<List<Place>>() {
                    @Override
                    public void call(List<Place> places) {
                        displayToMaps(places);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the reference does not stop listeners already registered, because they use the
        // GoogleDirection instance passed to them.
        googleDirection = null;
    }

    /**
     * Builds the place card detached; showInfoWindow adds it to rootLayout when needed, and
     * getParent() == null is how other code tells that it is hidden. Width wraps content, height
     * comes from info_window_height, and gravity pins the card to the bottom of the FrameLayout.
     */
    private CardView createPlaceInfoView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        CardView cardInfo = (CardView) inflater.inflate(R.layout.view_place_info_window, rootLayout, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(WRAP_CONTENT, (int) getResources().getDimension(R.dimen.info_window_height));
        layoutParams.gravity = Gravity.BOTTOM;
        cardInfo.setLayoutParams(layoutParams);
        return cardInfo;
    }

    /**
     * Same as createPlaceInfoView, but for the route summary card that showRouteInfo shows.
     */
    private CardView createRouteInfoView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        CardView cardInfo = (CardView) inflater.inflate(R.layout.view_route_info, rootLayout, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(WRAP_CONTENT, (int) getResources().getDimension(R.dimen.info_window_height));
        layoutParams.gravity = Gravity.BOTTOM;
        cardInfo.setLayoutParams(layoutParams);
        return cardInfo;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Bottom padding moves the map's controls and camera centre up by map_padding_bottom.
        googleMap.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.map_padding_bottom));
        map = googleMap;
        // With a destination extra, only the route is drawn: no marker or click listeners, no
        // place query and no camera listener are installed.
        if (!checkIntent()) {
            //can tho
            googleMap.setMyLocationEnabled(true);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(CAN_THO_LAT_LNG, 15.5f));

            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    boolean result = false;
                    // Any route card is hidden on every marker tap, including taps on markers not
                    // tied to a place.
                    if (null != routeInfoView.getParent()) {
                        rootLayout.removeView(routeInfoView);
                    }
                    // Only place markers are handled and consumed; returning false for others,
                    // such as the route's start marker, leaves the map's default marker handling
                    // in place.
                    if (markerPlace.containsKey(marker)) {
                        result = true;
                        Place place = markerPlace.get(marker);
                        try {
                            // The previous big marker gets its small icon back before the tapped
                            // one is enlarged; oldBitmap is then set to the tapped place's small
                            // icon so the next tap or map click can restore it.
                            if (bigMarker != null) {
                                bigMarker.setIcon(oldBitmap);
                            }
                            marker.setIcon(getBitmapDes(place, true));
                            showInfoWindow(place);

                            bigMarker = marker;
                            oldBitmap = getBitmapDes(place, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return result;
                }
            });
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // A map tap clears every overlay: both cards, the enlarged icon and the route
                    // line.
                    if (null != routeInfoView.getParent()) {
                        rootLayout.removeView(routeInfoView);
                    }
                    if (null != placeInfoView.getParent()) {
                        rootLayout.removeView(placeInfoView);
                    }
                    if (bigMarker != null) {
                        bigMarker.setIcon(oldBitmap);
                    }
                    if(null != polyline){
                        polyline.remove();
                    }
                }
            });

            // Plots the first batch of places before the camera listener is set.
            performQuery();

            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    Log.d(TAG, cameraPosition.toString());
                    // Every camera change stores its target and reloads places around it for the
                    // selected category, so panning keeps the markers current.
                    lastCameraLocation = cameraPosition.target;
                    performQuery(cameraPosition.target);
                }
            });
        }
    }

    private boolean checkIntent() {
        boolean ret = false;
        // The destination arrives as a LatLng parcelable extra on the hosting activity's intent;
        // the route starts at the app's last known location.
        LatLng latLng = getActivity().getIntent().getParcelableExtra("destination");
        if (latLng != null) {
            ret = true;
            getRoute(CanThoGoApp.getInstance().getLastLocation(), latLng);
        }
        return ret;
    }

    private void getRoute(final LatLng start, LatLng end) {
        // Uses map, so it may run only after onMapReady has stored it.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(start, 16));
        googleDirection = new GoogleDirection(getActivity());
        googleDirection.setLogging(true);
        googleDirection.request(start, end, "driving");
        googleDirection.setOnDirectionResponseListener(new GoogleDirection.OnDirectionResponseListener() {
            @Override
            public void onResponse(String status, Document doc, GoogleDirection gd) {
                // A new route takes the place of the one shown before.
                if (polyline != null) polyline.remove();
                if (startMarker != null) startMarker.remove();
                // The path is drawn with width 3 in teal, a marker goes at the start point, and
                // then the route card is filled.
                polyline = map.addPolyline(gd.getPolyline(doc, 3, getResources().getColor(R.color.teal)));
                // defaultMarker takes a hue in degrees; showRouteInfo uses the same hue for its
                // preview marker.
                startMarker = map.addMarker(new MarkerOptions().position(start)
                        .icon(BitmapDescriptorFactory.defaultMarker(300.0f)));
                showRouteInfo(gd, doc);
            }
        });

    }

    /**
     * Initial load fetches up to 300 places of every category except online shopping. With
     * CACHE_THEN_NETWORK, Parse may call done twice, first with cached results and then with
     * network results. Each call re-plots and replaces viewModel, so later reloads filter the
     * latest list.
     */
    private void performQuery() {
        PlaceQuery query = new PlaceQuery();
        query.whereNotEqualTo("category", Place.CATEGORY_ONLINE_SHOPPING);
        query.setLimit(300);
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);

        Log.v(TAG, "querying..");
        query.findInBackground(new FindCallback<Place>() {
            @Override
            public void done(List<Place> list, ParseException e) {
                if (e != null) {
                    e.printStackTrace();
                } else {
                    displayToMaps(list);
                    viewModel = new PlacesViewModel(list);
                }
            }
        });
    }

    /**
     * Same reload as filterOutPlace, but centred on the given camera target.
     */
    private void performQuery(LatLng latLng) {
        viewModel.loadPlaces(latLng, selectedCategory)
                .subscribe(new Action1<List<Place>>() {
                    @Override
                    public void call(List<Place> places) {
                        displayToMaps(places);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    private void displayToMaps(List<Place> list) {
        // Results can arrive after the fragment is detached, when resources and the map can no
        // longer be used; such lists are ignored.
        if (!isAdded()) return;
        // values() is a live view of markerPlace, so removals are collected and applied after the
        // loop, since changing the map while iterating its view would throw
        // ConcurrentModificationException.
        Collection<Place> plottedPlaces = markerPlace.values();
        List<Marker> deletedMarkers = new ArrayList<>();
        List<Place> deletedPlaces = new ArrayList<>();

        for (Place place : plottedPlaces) {
            // A marker goes when its place is missing from the new list (by Place equality) or,
            // unless "all" (7) is selected, belongs to another category.
            if (!list.contains(place) || (selectedCategory != 7 && place.getCategoryIndex() != selectedCategory)) {
                Marker marker = placeMarker.get(place);
                marker.remove();
                deletedMarkers.add(marker);
                deletedPlaces.add(place);
                Log.v(TAG, "Remove place " + place.getName());
            }
        }
        // a removed marker must no longer be treated as the enlarged one
        if (deletedMarkers.contains(bigMarker)) {
            bigMarker = null;
        }

        // Both maps lose the same entries, which keeps them inverse.
        for (Marker marker : deletedMarkers) {
            markerPlace.remove(marker);
        }
        for (Place place : deletedPlaces) {
            placeMarker.remove(place);
        }

        // Only places not already plotted get new markers. For example, with the "all" category, 5
        // plotted places and a new list holding 3 of them plus 2 new ones, 2 markers are removed,
        // 2 are added and the other 3 are left untouched.
        for (Place place : list) {
            // plottedPlaces already reflects the removals above, because it is a view of
            // markerPlace.
            if (!plottedPlaces.contains(place)) {
                BitmapDescriptor des = getBitmapDes(place, false);
                MarkerOptions markerOptions = new MarkerOptions().title(place.getName())
                        .position(place.getLatLng()).icon(des);
                Marker m = map.addMarker(markerOptions);
                markerPlace.put(m, place);
                placeMarker.put(place, m);
                Log.v(TAG, "Add place " + place.getName());
            }
        }
    }

    /**
     * The category index selects the icon, and a new descriptor is made on every call.
     */
    private BitmapDescriptor getBitmapDes(Place place, boolean isBig) {
        Bitmap bitmap;
        if (isBig) {
            bitmap = bitmapBigMarkers[place.getCategoryIndex()];
        } else {
            bitmap = bitmapMarkers[place.getCategoryIndex()];
        }
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    private void showInfoWindow(final Place place) {
        // A single card is reused for every place; its views and click listeners are overwritten
        // on each call so they act on the current place.
        if (null == placeInfoView.getParent()) {
            rootLayout.addView(placeInfoView);
        }

        SimpleDraweeView placePreview = (SimpleDraweeView) placeInfoView.findViewById(R.id.placePreview);
        placePreview.setImageURI(Uri.parse(place.getPreviewPhoto().getThumbnailUrl(Photo.SMALL_SQUARE)));

        ImageView category = (ImageView) placeInfoView.findViewById(R.id.category);
        category.setImageResource(Utils.getImageId(place));

        TextView placeName = (TextView) placeInfoView.findViewById(R.id.placeName);
        placeName.setText(place.getName());

        TextView address = (TextView) placeInfoView.findViewById(R.id.address);
        address.setText(place.getAddress().getShortAddress());

        ImageButton directButton = (ImageButton) placeInfoView.findViewById(R.id.directButton);
        directButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes from the app's last known location to this place.
                getRoute(CanThoGoApp.getInstance().getLastLocation(), place.getLatLng());
            }
        });
        placeInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaceDetailsActivity.start(getActivity(), place);
            }
        });
    }

    private void showRouteInfo(final GoogleDirection googleDirection, final Document doc) {
        // The route card is reused, and its texts and listeners are set for the latest route.
        if (null == routeInfoView.getParent()) {
            rootLayout.addView(routeInfoView);
        }

        TextView totalDistance = (TextView) routeInfoView.findViewById(R.id.totalDistance);
        // Each label is a localized prefix followed by the value read from the directions
        // Document.
        totalDistance.setText(getString(R.string.total_distance) + googleDirection.getTotalDistanceText(doc));

        TextView from = (TextView) routeInfoView.findViewById(R.id.from);
        from.setText(getString(R.string.from) + googleDirection.getStartAddress(doc));

        TextView to = (TextView) routeInfoView.findViewById(R.id.to);
        to.setText(getString(R.string.to) + googleDirection.getEndAddress(doc));

        final Button routePreviewButton = (Button) routeInfoView.findViewById(R.id.routePreviewButton);
        routePreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button bu = (Button) v;
                // The button's text doubles as its state. If it shows "stop", a preview animation
                // is running, so a tap cancels it and removes the moving marker. Otherwise a tap
                // starts the animation and switches the text.
                if (bu.getText().equals(getString(R.string.stop))) {
                    bu.setText(getString(R.string.preview_route));
                    googleDirection.cancelAnimated();
                    googleDirection.getAnimateMarker().remove();
                } else {
                    bu.setText(getString(R.string.stop));
                    googleDirection.animateDirection(map,
                            googleDirection.getDirection(doc),
                            2,
                            true,
                            true,
                            true,
                            true,
                            new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(300.0f)),
                            false,
                            false,
                            null);
                }
            }
        });

        // When the animation ends on its own, the button goes back to its preview label and the
        // moving marker is removed; start and progress events are ignored.
        googleDirection.setOnAnimateListener(new GoogleDirection.OnAnimateListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress, int total) {

            }

            @Override
            public void onFinish() {
                routePreviewButton.setText(getString(R.string.preview_route));
                googleDirection.getAnimateMarker().remove();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only a signed-in, authenticated Parse user may open CreatePlaceActivity; anyone else
        // sees the toast_user_must_login message.
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().isAuthenticated()) {
            CreatePlaceActivity.start(getContext());
        } else {
            Toast.makeText(getActivity(), getString(R.string.toast_user_must_login), Toast.LENGTH_SHORT).show();
        }
    }

}
