/*
 * Application singleton that starts dependency injection, image loading, Facebook and Parse, then
 * connects to Google Play location services to track a last known position. The position starts at
 * the Can Tho centre. It changes only when updateCurrentLocation finds a fix, which happens on
 * every connect and whenever a caller asks. The position is kept both as a plain field and in an
 * ObservableField, so data-bound views see each change. The static getters return null until
 * onCreate has run.
 */
package com.lorrator.canthogo;

import android.app.Application;
import android.databinding.ObservableField;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.lorrator.canthogo.dagger2.component.AppComponent;
import com.lorrator.canthogo.dagger2.component.DaggerAppComponent;
import com.lorrator.canthogo.dagger2.module.AppModule;
import com.lorrator.canthogo.model.Comment;
import com.lorrator.canthogo.model.Favorite;
import com.lorrator.canthogo.model.NoelGift;
import com.lorrator.canthogo.model.Photo;
import com.lorrator.canthogo.model.Place;
import com.lorrator.canthogo.model.PlaceViewTime;
import com.lorrator.canthogo.model.RankItem;
import com.lorrator.canthogo.model.Rating;
import com.lorrator.canthogo.model.Report;
import com.lorrator.canthogo.model.SimpleAddress;
import com.lorrator.canthogo.model.UserView;
import com.parse.Parse;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;

public class CanThoGoApp extends Application implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Centre of Can Tho, used until a location fix is known.
     */
    private static final LatLng CAN_THO = new LatLng(10.0291054, 105.76179915);

    private static CanThoGoApp instance;
    private static AppComponent appComponent;

    private GoogleApiClient googleApiClient;
    /**
     * Both copies start at CAN_THO, so getLastLocation never returns null, and
     * updateCurrentLocation always changes the two together.
     */
    private LatLng lastLocation = CAN_THO;
    private final ObservableField<LatLng> lastLocationObservable = new ObservableField<>(CAN_THO);

    public static CanThoGoApp getInstance() {
        return instance;
    }

    public static AppComponent getAppComponent() {
        return appComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance already returns this object during the setup calls that
        // follow.
        instance = this;
        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
        appComponent.inject(this);

        Fresco.initialize(this);
        FacebookSdk.sdkInitialize(getApplicationContext());

        // The Parse subclasses are registered before Parse.initialize, as the Parse SDK requires.
        // A model class left out here comes back from queries as a plain ParseObject.
        ParseObject.registerSubclass(Place.class);
        ParseObject.registerSubclass(Photo.class);
        ParseObject.registerSubclass(SimpleAddress.class);
        ParseObject.registerSubclass(Rating.class);
        ParseObject.registerSubclass(PlaceViewTime.class);
        ParseObject.registerSubclass(NoelGift.class);
        ParseObject.registerSubclass(Comment.class);
        ParseObject.registerSubclass(Favorite.class);
        ParseObject.registerSubclass(RankItem.class);
        ParseObject.registerSubclass(Report.class);
        ParseObject.registerSubclass(UserView.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
        // Depends on the Parse client set up just above, so this call must stay after
        // Parse.initialize.
        ParseFacebookUtils.initialize(this);

        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // connect is asynchronous, and the first read happens in onConnected, so until then
        // callers get CAN_THO.
        googleApiClient.connect();
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    public LatLng getLastLocation() {
        return lastLocation;
    }

    public ObservableField<LatLng> getLastLocationObservable() {
        return lastLocationObservable;
    }

    /**
     * Reads the fused last location; without a fix the previous location is kept and listeners
     * are not notified.
     */
    public void updateCurrentLocation() {
        // The fused API returns null when it has no cached fix.
        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (location != null) {
            lastLocation = new LatLng(location.getLatitude(), location.getLongitude());
            lastLocationObservable.set(lastLocation);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        updateCurrentLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right away, and the next onConnected reads the location again.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Nothing retries here, so the location keeps its last value, which is CAN_THO if it was
        // never updated.
        Log.w("CanThoGoApp", "Location services unavailable: " + connectionResult);
    }
}
