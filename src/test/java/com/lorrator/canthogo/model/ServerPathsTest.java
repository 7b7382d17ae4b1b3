/*
 * Checks two backend paths the app relies on. A geo query within 1 km of a random point returns
 * only the place saved about 15 m away, not the one about 15 km off, and its address carries the
 * expected city. A photo upload gives an object id and a link and thumbnail that answer HTTP 200;
 * after remove the link answers 404.
 */
package com.lorrator.canthogo.model;

import com.lorrator.canthogo.AppTestCase;
import com.parse.ParseGeoPoint;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The server paths the jobs rest on: geo queries on PostGIS and the image host.
 */
public class ServerPathsTest extends AppTestCase {

    @Test
    public void placeComesBackFromAQueryNearItsLocation() throws Exception {
        // A random point (latitude 9 to 10, longitude 100 to 105) makes it unlikely that places
        // saved by earlier runs fall inside the 1 km circle and break the count of one.
        double lat = 9 + Math.random(), lng = 100 + 5 * Math.random();
        Place near = savePlace("Near Cafe", 0, lat + 0.0001, lng + 0.0001);
        savePlace("Far Cafe", 0, lat + 0.1, lng + 0.1);

        PlaceQuery query = new PlaceQuery();
        query.whereWithinKilometers("latlng", new ParseGeoPoint(lat, lng), 1);
        List<Place> found = query.find();

        assertEquals(1, found.size());
        assertEquals(near.getObjectId(), found.get(0).getObjectId());
        assertEquals("Can Tho", found.get(0).getAddress().getCity());
    }

    @Test
    public void uploadedPhotoIsServedAndRemoveDeletesIt() throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        Photo photo = new Photo(bos);

        // toBlocking().single() blocks until the upload Observable emits its one item, so the
        // object id and links exist before they are asserted; single() throws if it emits none or
        // more than one.
        photo.upload().toBlocking().single();
        assertTrue(photo.getObjectId() != null);
        assertEquals(200, status(photo.getLink()));
        assertEquals(200, status(photo.getThumbnailUrl(Photo.LARGE)));

        photo.remove().toBlocking().single();
        assertEquals(404, status(photo.getLink()));
    }

    /**
     * getResponseCode returns 4xx codes without throwing, unlike reading the input stream, which
     * is what lets the 404 check after removal work.
     */
    private static int status(String url) throws Exception {
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }
}
