/*
 * Collects app-wide helpers: marker icons by place category, dialogs and intents that send the
 * user to the location settings or the dialer, background reverse geocoding, number and time text,
 * screen size, an admin check and a software blur. The methods share no state beyond the constant
 * icon table. loadAddressFromLatLng is the only one that works off the calling thread, and it
 * hands its result back on the main thread.
 */
package com.lorrator.canthogo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.LatLng;
import com.lorrator.canthogo.R;
import com.lorrator.canthogo.model.Place;
import com.parse.ParseUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class Utils {
    // in Place.CATEGORY_* order
    private static final int[] CATEGORY_ICONS = {
            R.drawable.ic_marker_coffee, R.drawable.ic_marker_snack,
            R.drawable.ic_marker_food, R.drawable.ic_marker_beer,
            R.drawable.ic_marker_biliard, R.drawable.ic_marker_karaoke,
            R.drawable.ic_marker_steet_food, R.drawable.ic_marker_online
    };

    /**
     * Called on the main thread with either an address and a null exception, or a null address and
     * an IOException.
     */
    public interface LoadAddressCallback {
        void onLoadComplete(String address, IOException e);
    }

    /**
     * The table has eight entries, so a category index outside 0 to 7 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int getImageId(Place place) {
        return CATEGORY_ICONS[place.getCategoryIndex()];
    }

    /**
     * Yes opens the system location settings screen; no only dismisses the dialog.
     */
    public static void showEnableGPSDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.enable_gps_title)
                .setMessage(R.string.enable_gps_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Reverse geocodes off the main thread. No address found is reported as an IOException.
     */
    public static void loadAddressFromLatLng(Context context, final LatLng latLng, final LoadAddressCallback callback) {
        // The Geocoder is built on the calling thread, but it is only queried inside the callable
        // on the io scheduler, because getFromLocation is a blocking lookup.
        final Geocoder geocoder = new Geocoder(context);
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (addresses == null || addresses.isEmpty()) {
                    throw new IOException("No address found");
                }
                Address address = addresses.get(0);
                List<String> lines = new ArrayList<>();
                // getMaxAddressLineIndex is inclusive, hence <=; when it is -1, no lines are
                // added.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    lines.add(address.getAddressLine(i));
                }
                return TextUtils.join(", ", lines);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String address) {
                        callback.onLoadComplete(address, null);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures that are not already IOExceptions are wrapped, so the callback
                        // always receives the one exception type.
                        callback.onLoadComplete(null, throwable instanceof IOException
                                ? (IOException) throwable : new IOException(throwable));
                    }
                });
    }

    /**
     * Reads the digits before any ':' ignoring separators: "25,000" gives 25000, "6:00" gives 6.
     */
    public static int superParseInt(String text) {
        int value = 0;
        // Signs and decimal points are skipped like separators, so "-1.5" gives 15; text with no
        // digits gives 0.
        for (int i = 0; i < text.length() && text.charAt(i) != ':'; i++) {
            if (Character.isDigit(text.charAt(i))) {
                value = value * 10 + Character.digit(text.charAt(i), 10);
            }
        }
        return value;
    }

    public static boolean isAdmin() {
        ParseUser user = ParseUser.getCurrentUser();
        // A signed-out user is never an admin, and a missing admin field reads as false.
        return user != null && user.getBoolean("admin");
    }

    public static int getScreenHeight(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    public static int getScreenWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    /**
     * Each call builds a new DisplayMetrics, so height and width come from separate reads.
     */
    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static Uri getProfilePictureUri(String id, int width, int height) {
        return Uri.parse("https://graph.facebook.com/" + id + "/picture?width=" + width + "&height=" + height);
    }

    public static void dialPhoneNumber(Activity activity, String phoneNumber) {
        // An unencoded '#' would start the Uri fragment and cut it from the number, so codes like
        // *101# are escaped first.
        Uri uri = Uri.parse("tel:" + phoneNumber.replace("#", Uri.encode("#")));
        activity.startActivity(new Intent(Intent.ACTION_DIAL, uri));
    }

    /**
     * Relative time such as "5 minutes ago"; an unsaved object (no date yet) counts as now.
     */
    public static String computeTime(Context context, Date date) {
        long now = System.currentTimeMillis();
        // A null date gives zero elapsed time. Because minutes are the smallest unit, spans
        // shorter than a minute are reported in minutes rather than seconds.
        long time = date == null ? now : date.getTime();
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Two-pass box blur; returns a new bitmap of the same size.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        // Radius 8 averages up to 17 pixels along each line, fewer near the edges, where the
        // window is clipped rather than padded.
        int radius = 8;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        // The first pass runs along rows (neighbours 1 apart, rows w apart) into temp. The second
        // runs along columns (neighbours w apart, columns 1 apart) back into pixels, which
        // together average a box of up to 17x17.
        boxBlur(pixels, temp, w, h, radius, 1, w);
        boxBlur(temp, pixels, h, w, radius, w, 1);
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    /**
     * Blurs along lines: step separates neighbours on a line, lineStep the line starts.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // count tracks the clipped window's real size: at i = 0 with radius 8, the window
                // covers 0..8, nine pixels.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[start + k * step];
                    // Using >>> reads an alpha of 255 as 255 instead of a sign-extended negative
                    // value.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    count++;
                }
                // in and out must be different arrays, because later windows still read the
                // unblurred values. Each channel average is truncated by integer division.
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
