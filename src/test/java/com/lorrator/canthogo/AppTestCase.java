package com.lorrator.canthogo;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.gms.maps.model.LatLng;
import com.lorrator.canthogo.activity.MainActivity;
import com.lorrator.canthogo.model.Place;
import com.lorrator.canthogo.model.SimpleAddress;
import com.parse.ParseException;
import com.parse.ParseTestSupport;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the app runs in Robolectric against the servers of server/run.sh.
 * Tests share one database, so each puts its places at its own spot and looks from there.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @After
    public void resetParse() throws Exception {
        // Callbacks of the app's last requests run now, under this test's user, not in the next test.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        ParseTestSupport.reset();
    }

    /**
     * Runs the main looper until the condition holds; background work (Parse, OkHttp) goes on meanwhile.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /**
     * The phone's GPS is on and has a fix at (lat, lng); the app reads it as the fused provider delivers it.
     */
    public static void setLocation(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        CanThoGoApp.getInstance().updateCurrentLocation();
    }

    /**
     * Starts the app from its launcher activity, past the first-run intro.
     */
    public static MainActivity startMain() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("first_time_open_app", false).apply();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Signs up a new user, who is then the current user.
     */
    public static ParseUser signUp(String name) throws ParseException {
        ParseUser user = new ParseUser();
        user.setUsername(name + "-" + UUID.randomUUID());
        user.setPassword("secret");
        user.put("name", name);
        user.signUp();
        return user;
    }

    /**
     * Saves a complete, active place owned by the current user (if any).
     */
    public static Place savePlace(String name, int category, double lat, double lng) throws ParseException {
        Place place = new Place();
        place.setName(name);
        place.setDescription("About " + name);
        place.setCategoryIndex(category);
        place.setAddress(new SimpleAddress("Vietnam", "Can Tho", "Ninh Kieu", "Tan An", "1 Hai Ba Trung"));
        place.setPhone("0710 3 123 456");
        place.setWiFiPassword("secret-wifi");
        place.setFacebook("https://www.facebook.com/" + name.replace(' ', '.'));
        place.setPrice(20000, 50000);
        place.setTime(6, 22);
        place.setRating(4f);
        place.setActive(true);
        place.setLatLng(new LatLng(lat, lng));
        if (ParseUser.getCurrentUser() != null)
            place.setUser(ParseUser.getCurrentUser());
        place.save();
        return place;
    }

    /**
     * Sets the server's Parse config with the master key, as the app's owners do.
     */
    public static void setConfig(String paramsJson) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/config").openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setRequestProperty("X-Parse-Application-Id", "canthogo");
        connection.setRequestProperty("X-Parse-Master-Key", "canthogo-master");
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"params\":" + paramsJson + "}").getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
    }

    /**
     * Runs the main looper until an alert dialog with this title is the latest one shown, and returns it.
     */
    public static AlertDialog waitForDialog(final String title) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The image URI a Fresco view was given (Fresco can't decode images on the JVM).
     */
    public static String imageUri(View view) throws Exception {
        Object supplier = field(((SimpleDraweeView) view).getController(), "mDataSourceSupplier");
        return ((ImageRequest) field(supplier, "val$imageRequest")).getSourceUri().toString();
    }

    public static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
