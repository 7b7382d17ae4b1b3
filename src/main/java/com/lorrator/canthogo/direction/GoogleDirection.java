/*
 * Sends a directions request built from two coordinates and a travel mode, parses the XML answer
 * on an IO thread and hands status and document to the response listener on the main thread. The
 * getters read addresses, total distance and the decoded route points from such a document.
 * animateDirection expands the points into evenly spaced frames and plays them on the main looper
 * through one self-rescheduling Runnable, which updates the marker, the growing line and the
 * camera. The animator and animateMarker fields hold that animation's state, so only one animation
 * runs at a time.
 */
package com.lorrator.canthogo.direction;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorrator.canthogo.R;
import com.lorrator.canthogo.utils.ActionLog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Asks the Google Directions XML API for a route and draws or animates it on a map.
 */
public class GoogleDirection {
    private static final String TAG = GoogleDirection.class.getSimpleName();
    /**
     * Milliseconds between frames, so about 50 frames per second.
     */
    private static final long FRAME_DELAY = 20;
    /**
     * Metres the animated marker moves per frame for each unit of speed.
     */
    private static final float METRES_PER_SPEED = 5;
    /**
     * Map zoom level used when isCameraZoom is set.
     */
    private static final float ANIMATE_ZOOM = 18;
    /**
     * Camera tilt in degrees used when isCameraTilt is set.
     */
    private static final float ANIMATE_TILT = 60;

    public interface OnDirectionResponseListener {
        void onResponse(String status, Document doc, GoogleDirection gd);
    }

    public interface OnAnimateListener {
        void onStart();

        void onProgress(int progress, int total);

        void onFinish();
    }

    private Context context;
    private boolean logging = false;
    private OnDirectionResponseListener responseListener;
    private OnAnimateListener animateListener;
    /**
     * Bound to the main looper, so every frame runs on the UI thread, where the map may be
     * changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The frame Runnable now scheduled, or null when no animation runs; cancelAnimated removes it.
     */
    private Runnable animator;
    /**
     * The marker created by the last animateDirection with drawMarker, or null if none was drawn.
     */
    private Marker animateMarker;

    public GoogleDirection(Context context) {
        this.context = context;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    public void setOnDirectionResponseListener(OnDirectionResponseListener listener) {
        responseListener = listener;
    }

    public void setOnAnimateListener(OnAnimateListener listener) {
        animateListener = listener;
    }

    /**
     * Fetches and parses off the main thread; the listener gets the document on the main thread,
     * so it may be set after this call. Network or parse failures are only logged.
     */
    public void request(LatLng start, LatLng end, String mode) {
        // Coordinates are appended as Java doubles, for example origin=10.03,105.78, and mode is
        // appended without URL encoding.
        final String url = context.getString(R.string.directions_url)
                + "?origin=" + start.latitude + "," + start.longitude
                + "&destination=" + end.latitude + "," + end.longitude
                + "&sensor=false&units=metric&mode=" + mode;
        if (logging)
            Log.i(TAG, "Request " + url);
        Observable.create(new Observable.OnSubscribe<Document>() {
            @Override
            public void call(Subscriber<? super Document> subscriber) {
                try {
                    // execute blocks, which is allowed because subscribeOn moves this onto an IO
                    // thread.
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                    // The body is parsed as XML straight from the stream; a non-XML body throws
                    // and goes to onError.
                    subscriber.onNext(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(response.body().byteStream()));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Document>() {
                    @Override
                    public void call(Document doc) {
                        String status = text(doc, "status");
                        if (logging)
                            Log.i(TAG, "Status " + status);
                        // The status is the raw text of the first status element, and the same
                        // document is passed on for the getters.
                        responseListener.onResponse(status, doc, GoogleDirection.this);
                    }
                }, ActionLog.logException());
    }

    /**
     * Reads the first element with this tag anywhere in the tree; if there is none, item(0) is
     * null and this throws NullPointerException.
     */
    private static String text(Document doc, String tag) {
        return doc.getElementsByTagName(tag).item(0).getTextContent();
    }

    /**
     * The route's own distance comes after those of its steps.
     */
    public String getTotalDistanceText(Document doc) {
        NodeList distances = doc.getElementsByTagName("distance");
        // With two steps there are three distance elements, and index 2 is the route total.
        Element total = (Element) distances.item(distances.getLength() - 1);
        // Returns the readable text child of that distance, not a value in metres.
        return total.getElementsByTagName("text").item(0).getTextContent();
    }

    public String getStartAddress(Document doc) {
        return text(doc, "start_address");
    }

    public String getEndAddress(Document doc) {
        return text(doc, "end_address");
    }

    /**
     * The points of every step's polyline, in order.
     */
    public ArrayList<LatLng> getDirection(Document doc) {
        ArrayList<LatLng> points = new ArrayList<>();
        // getElementsByTagName walks the whole tree in document order, so the step lines join in
        // route order.
        NodeList polylines = doc.getElementsByTagName("polyline");
        for (int i = 0; i < polylines.getLength(); i++) {
            Element polyline = (Element) polylines.item(i);
            points.addAll(decodePolyline(polyline.getElementsByTagName("points").item(0).getTextContent()));
        }
        return points;
    }

    public PolylineOptions getPolyline(Document doc, int width, int color) {
        return new PolylineOptions().width(width).color(color).addAll(getDirection(doc));
    }

    /**
     * Google's encoded polyline format: zig-zag varints of 5-bit chunks, latitude then longitude,
     * each a delta from the previous point in units of 1e-5 degrees.
     */
    private static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<>();
        // Running latitude and longitude sums in 1e-5 degree units; they persist across points
        // because each encoded value is a delta.
        int[] coordinate = new int[2];
        int index = 0;
        // Expects whole latitude and longitude pairs; a string cut off mid-value makes charAt
        // throw.
        while (index < encoded.length()) {
            for (int k = 0; k < 2; k++) {
                int result = 0;
                int shift = 0;
                int b;
                do {
                    // Subtracting 63 turns a printable character back into a 6-bit value, whose
                    // 0x20 bit means more chunks follow.
                    b = encoded.charAt(index++) - 63;
                    // The low five bits are placed above the chunks already read, least
                    // significant first.
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Zig-zag decoding: 'A' gives 2, which is even and means +1; '@' gives 1, which is
                // odd and means ~0 = -1.
                coordinate[k] += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            // Dividing by 1e5 turns the sums into degrees, so a sum of 3850000 becomes 38.5.
            points.add(new LatLng(coordinate[0] / 1e5, coordinate[1] / 1e5));
        }
        return points;
    }

    /**
     * Moves a marker along points, speed * METRES_PER_SPEED metres every FRAME_DELAY ms. With
     * cameraLock the camera follows it, zoomed and tilted if asked; with drawLine the path
     * covered so far is drawn with lineOptions. A running animation is cancelled first.
     */
    public void animateDirection(final GoogleMap map, ArrayList<LatLng> points, int speed,
                                 final boolean cameraLock, final boolean isCameraTilt, final boolean isCameraZoom,
                                 boolean drawMarker, MarkerOptions markerOptions, boolean flatMarker,
                                 boolean drawLine, PolylineOptions lineOptions) {
        // Cancelling first means a second call never leaves two frame runners sharing
        // animateMarker.
        cancelAnimated();
        // Frame spacing in metres: speed 4 gives 20 m per 20 ms frame.
        final List<LatLng> frames = interpolate(points, speed * METRES_PER_SPEED);
        // interpolate reads points.get(0), so points must hold at least one entry.
        animateMarker = drawMarker ? map.addMarker(markerOptions.position(frames.get(0)).flat(flatMarker)) : null;
        final Polyline line = drawLine ? map.addPolyline(lineOptions) : null;
        // The listener is called without a null check, so it must be set before animating.
        animateListener.onStart();
        animator = new Runnable() {
            // Index of the next frame; it belongs to this Runnable only.
            private int frame = 0;

            @Override
            public void run() {
                LatLng position = frames.get(frame);
                if (animateMarker != null)
                    animateMarker.setPosition(position);
                // The line shows frames 0 through the current one, so it grows behind the marker.
                if (line != null)
                    line.setPoints(frames.subList(0, frame + 1));
                if (cameraLock) {
                    CameraPosition camera = map.getCameraPosition();
                    // Bearing always comes from the current camera; zoom and tilt do too unless
                    // their flags ask for the fixed values.
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(position,
                            isCameraZoom ? ANIMATE_ZOOM : camera.zoom,
                            isCameraTilt ? ANIMATE_TILT : camera.tilt,
                            camera.bearing)));
                }
                frame++;
                // Reported after incrementing, so three frames give 1/3, 2/3 and 3/3.
                animateListener.onProgress(frame, frames.size());
                if (frame < frames.size()) {
                    handler.postDelayed(this, FRAME_DELAY);
                } else {
                    // Clearing the field after the last frame leaves nothing for a later
                    // cancelAnimated to remove.
                    animator = null;
                    animateListener.onFinish();
                }
            }
        };
        // The first frame runs with no delay; later ones are posted FRAME_DELAY apart.
        handler.post(animator);
    }

    /**
     * The first point, then evenly spaced points at most step metres apart along each segment.
     */
    private static List<LatLng> interpolate(List<LatLng> points, float step) {
        List<LatLng> frames = new ArrayList<>();
        frames.add(points.get(0));
        float[] distance = new float[1];
        for (int i = 1; i < points.size(); i++) {
            LatLng a = points.get(i - 1);
            LatLng b = points.get(i);
            Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, distance);
            // A 45 m segment with a 20 m step gives n = ceil(2.25) = 3, so frames about 15 m
            // apart; max(1, ...) still adds the endpoint for a zero-length segment.
            int n = Math.max(1, (int) Math.ceil(distance[0] / step));
            for (int j = 1; j <= n; j++) {
                double t = (double) j / n;
                // Interpolates linearly in degrees between the two endpoints, ending exactly on b
                // when t = 1.
                frames.add(new LatLng(a.latitude + (b.latitude - a.latitude) * t,
                        a.longitude + (b.longitude - a.longitude) * t));
            }
        }
        return frames;
    }

    /**
     * Stops the running animation where it is; the marker stays on the map.
     */
    public void cancelAnimated() {
        // Only the pending Runnable is removed; the marker and line stay as they are.
        handler.removeCallbacks(animator);
        animator = null;
    }

    public Marker getAnimateMarker() {
        // Stays set after an animation ends or is cancelled, until the next animateDirection
        // replaces it.
        return animateMarker;
    }
}
