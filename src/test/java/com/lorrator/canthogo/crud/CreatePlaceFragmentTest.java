/*
 * Exercises the place form of CreatePlaceActivity against the local Parse server. It covers
 * creating a place with photos, field validation, the online-shopping category that hides address
 * fields and a failed upload. It also covers both place pickers, editing, deleting and the admin
 * active switch. Each test signs up a fresh user and opens the form through the main or details
 * screen as a person would. Photo and picker results are fed back through Robolectric's shadow of
 * the activity, and both the views and the stored records are checked. ShadowStreetGeocoder makes
 * addresses depend only on coordinates, and runUpload pumps the main looper while watching the
 * progress notification until the place is reported created.
 */
package com.lorrator.canthogo.crud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.google.android.gms.maps.model.LatLng;
import com.lorrator.canthogo.AppTestCase;
import com.lorrator.canthogo.R;
import com.lorrator.canthogo.activity.CreatePlaceActivity;
import com.lorrator.canthogo.activity.MainActivity;
import com.lorrator.canthogo.activity.PlacePickerActivity;
import com.lorrator.canthogo.model.Photo;
import com.lorrator.canthogo.model.Place;
import com.lorrator.canthogo.view.StaticMap;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the geocoder shadow for every test here, so any address the form looks up comes from
 * addressAt.
 */
@Config(shadows = CreatePlaceFragmentTest.ShadowStreetGeocoder.class)
public class CreatePlaceFragmentTest extends AppTestCase {

    /** The phone's geocoder: names a point by its coordinates, in Ninh Kieu. */
    @Implements(Geocoder.class)
    public static class ShadowStreetGeocoder {
        /**
         * Returns one address whatever max is, with the coordinates as its first line, so the
         * tests can predict the address the form shows.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, addressAt(lat, lng));
            return Collections.singletonList(address);
        }

        /**
         * Formats with the US locale so the decimal mark is a dot whatever the default locale. For
         * example 10.0402, 105.7796 gives "10.0402 105.7796,Tan An,Ninh Kieu,Can Tho,Vietnam", and
         * the create test expects the saved district Ninh Kieu from this text.
         */
        public static String addressAt(double lat, double lng) {
            return String.format(Locale.US, "%.4f %.4f,Tan An,Ninh Kieu,Can Tho,Vietnam", lat, lng);
        }
    }

    @Test
    public void createsPlaceWithPhotosAndNotifiesUntilItIsCreated() throws Exception {
        ParseUser user = signUp("Creator");
        // A random latitude makes this run's expected address unique, so the wait passes only once
        // the form has looked up this location.
        double lat = 9 + Math.random();
        setLocation(lat, 105.5);
        CreatePlaceActivity activity = openNewForm();
        waitFor(() -> text(activity, R.id.address).equals(ShadowStreetGeocoder.addressAt(lat, 105.5)));
        String name = fill(activity);
        ((RangeBar) activity.findViewById(R.id.price)).setRangePinsByValue(25, 100);
        // Pin value 25 shows as 25,000 here and is stored as 25000, as checked below.
        assertEquals("25,000", text(activity, R.id.priceFrom));
        // The opening time is left alone, so 6:00 is the form's default, later stored as 6.
        assertEquals("6:00", text(activity, R.id.openTime));
        // Three photos are picked and the first thumbnail is removed, leaving two. That is why the
        // progress must reach 2/2 and the server must hold two photos.
        pickPhotos(activity, 3);
        ((ViewGroup) activity.findViewById(R.id.layoutPicture)).getChildAt(0).findViewById(R.id.removeButton).performClick();

        save(activity);
        // runUpload returns each distinct notification text it saw, one per line, so progress
        // steps can be checked afterwards.
        String seen = runUpload(activity);
        assertTrue(seen, seen.contains("Uploading your photos 2/2"));
        // The finished notification's content intent opens the details screen, and its placeId
        // extra is used to fetch the new place.
        Intent details = shadowOf(notification(activity).contentIntent).getSavedIntent();
        assertEquals(PlaceDetailsActivity.class.getName(), details.getComponent().getClassName());
        Place place = ParseQuery.getQuery(Place.class).include("address").get(details.getStringExtra("placeId"));
        assertEquals(name, place.getName());
        assertEquals(user.getObjectId(), place.getUser().getObjectId());
        assertEquals(25000, place.getPriceFrom());
        assertEquals(6, place.getTimeFrom());
        assertEquals("Ninh Kieu", place.getAddress().getDistrict());
        assertEquals(2, photosOf(place).size());
        // The preview photo must be one of the place's two stored photos.
        assertTrue(photosOf(place).contains(place.getPreviewPhoto()));
    }

    @Test
    public void emptyFieldsAndMissingPhotoStopTheSaveAndOnlineHidesTheAddress() throws Exception {
        signUp("Validator");
        CreatePlaceActivity activity = openNewForm();
        // Saving with nothing filled in stops at the required-fields toast, before any photo
        // check.
        menu(activity, R.id.saveButton);
        assertEquals("Please fill in all required fields", ShadowToast.getTextOfLatestToast());
        fill(activity);
        // Waits for the geocoder to fill the address, so that only the missing photo is left to
        // stop the second save.
        waitFor(() -> !text(activity, R.id.address).isEmpty());
        menu(activity, R.id.saveButton);
        assertEquals("Please add at least one photo", ShadowToast.getTextOfLatestToast());
        TextView name = (TextView) activity.findViewById(R.id.name);
        name.setText("");
        // The error is checked after focus moves from the emptied name field to the description.
        name.requestFocus();
        activity.findViewById(R.id.description).requestFocus();
        assertEquals("This field must not be empty", String.valueOf(name.getError()));

        // Fields that only apply to a place with a physical address.
        int[] hidden = {R.id.address, R.id.staticMapButton, R.id.facebookPlacePickerButton, R.id.wifiPassword};
        selectCategory(activity, Place.CATEGORY_ONLINE_SHOPPING);
        for (int id : hidden) assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        // Category index 0 brings them all back.
        selectCategory(activity, 0);
        for (int id : hidden) assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
    }

    @Test
    public void uploadFailureShowsToastAndDropsTheNotification() throws Exception {
        signUp("Unlucky");
        CreatePlaceActivity activity = openNewForm();
        fill(activity);
        // The online category hides the address, and clearing it keeps the save from depending on
        // the geocoder.
        selectCategory(activity, Place.CATEGORY_ONLINE_SHOPPING);
        ((TextView) activity.findViewById(R.id.address)).setText("");
        pickPhotos(activity, 1);
        // the session ends on the server (signed out elsewhere) while the app still holds it
        HttpURLConnection logout = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/logout").openConnection();
        logout.setRequestMethod("POST");
        logout.setRequestProperty("X-Parse-Application-Id", "canthogo");
        logout.setRequestProperty("X-Parse-Session-Token", ParseUser.getCurrentUser().getSessionToken());
        // A 200 means the server ended the session, so the token the app still holds is stale when
        // the save runs.
        assertEquals(200, logout.getResponseCode());
        save(activity);
        waitFor(() -> "Could not create the place, please try again".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure no notification with id 1 remains.
        assertNull(notification(activity));
    }

    @Test
    public void googlePlacePickerFillsNamePhoneAddressAndMap() throws Exception {
        signUp("Googler");
        CreatePlaceActivity activity = openNewForm();
        // The static map starts a picker for a result. The test answers it directly with the
        // extras the form reads: name, address, phoneNumber and latLng.
        activity.findViewById(R.id.staticMapButton).performClick();
        LatLng at = new LatLng(10.05, 105.75);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("name", "Hau Cafe").putExtra("address", "1 Ngo Quyen").putExtra("phoneNumber", "0292").putExtra("latLng", at));
        assertEquals("Hau Cafe 1 Ngo Quyen 0292", text(activity, R.id.name) + " " + text(activity, R.id.address) + " " + text(activity, R.id.phone));
        assertEquals(at, ((StaticMap) activity.findViewById(R.id.staticMapButton)).getPosition());
    }

    @Test
    public void facebookPickerListsNearbyPlacesFiltersAndFillsTheForm() throws Exception {
        signUp("Facebooker");
        setLocation(10.035, 105.78);
        AccessToken.setCurrentAccessToken(new AccessToken("token", FacebookSdk.getApplicationId(), "42",
                null, null, AccessTokenSource.WEB_VIEW, null, null));
        CreatePlaceActivity activity = openNewForm();
        // The query must narrow the nearby list to exactly one place. Its row shows street and
        // city, and picking it fills the name, page link and map position, after which the
        // geocoder fills the address from that position.
        View row = pickOnFacebook(activity, "beer");
        assertEquals("45 Tran Van Kheo, Can Tho", ((TextView) row.findViewById(R.id.address)).getText().toString());
        assertEquals("Mekong Beer Garden", text(activity, R.id.name));
        assertEquals("http://www.facebook.com/900000000000003", text(activity, R.id.facebookAddress));
        assertEquals(new LatLng(10.0402, 105.7796), ((StaticMap) activity.findViewById(R.id.staticMapButton)).getPosition());
        waitFor(() -> text(activity, R.id.address).equals(ShadowStreetGeocoder.addressAt(10.0402, 105.7796)));

        // A place without a street is picked all the same
        pickOnFacebook(activity, "orchard");
        assertEquals("Phong Dien Orchard", text(activity, R.id.name));

        // Up leaves the picker without a result
        activity.findViewById(R.id.facebookPlacePickerButton).performClick();
        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        ((Toolbar) picker.findViewById(R.id.toolbar)).getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void editShowsSavedPlaceAndReplacesRemovedPhoto() throws Exception {
        signUp("Editor");
        Place place = savePlaceWithPhoto();
        Photo old = place.getPreviewPhoto();
        CreatePlaceActivity activity = openEditForm(place);
        ViewGroup thumbnails = (ViewGroup) activity.findViewById(R.id.layoutPicture);
        waitFor(() -> thumbnails.getChildCount() == 2);
        // The edit form shows the stored price as the plain number 20000, not in the 25,000 form
        // the range bar produces.
        assertEquals("20000", text(activity, R.id.priceFrom));
        // The active switch appears as the toolbar's third child only for admins, and this user is
        // not one.
        assertFalse(((Toolbar) activity.findViewById(R.id.toolbar)).getChildAt(2) instanceof Switch);

        // Removing the saved photo and picking a new one replaces it. The old file must then
        // answer 404 and the new one 200.
        thumbnails.getChildAt(0).findViewById(R.id.removeButton).performClick();
        pickPhotos(activity, 1);
        ((TextView) activity.findViewById(R.id.address)).setText("5 Le Loi,Tan An,Ninh Kieu,Can Tho,Vietnam");
        save(activity);
        runUpload(activity);

        assertEquals(404, status(old.getLink()));
        Place saved = ParseQuery.getQuery(Place.class).include("address").get(place.getObjectId());
        assertEquals(place.getAddress().getObjectId(), saved.getAddress().getObjectId());
        assertEquals("5 Le Loi", saved.getAddress().getStreet());
        List<Photo> photos = photosOf(place);
        assertEquals(Collections.singletonList(saved.getPreviewPhoto()), photos);
        assertEquals(200, status(photos.get(0).getLink()));
    }

    @Test
    public void deleteAsksThenRemovesPlaceAndPhotos() throws Exception {
        signUp("Deleter");
        Place place = savePlaceWithPhoto();
        CreatePlaceActivity activity = openEditForm(place);
        menu(activity, R.id.deleteButton);
        // Confirms the deletion dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Place deleted".equals(ShadowToast.getTextOfLatestToast()));
        // The photo link is polled until it answers 404.
        waitFor(() -> status(place.getPreviewPhoto().getLink()) == 404);
        assertEquals(0, ParseQuery.getQuery(Place.class).whereEqualTo("objectId", place.getObjectId()).count());
    }

    @Test
    public void adminSwitchSavesActiveAtOnceEvenForOnlinePlace() throws Exception {
        ParseUser admin = signUp("Admin");
        // The admin flag is saved before the form opens, and the test then waits for the active
        // switch in the toolbar.
        admin.put("admin", true);
        admin.save();
        Place place = savePlace("Online " + UUID.randomUUID(), 7, 9 + Math.random(), 105.5);
        // The place is saved without an address before the form opens, which is the case the test
        // name covers.
        place.remove("address");
        place.save();
        CreatePlaceActivity activity = openEditForm(place);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getChildAt(2) instanceof Switch);
        Switch active = (Switch) toolbar.getChildAt(2);
        assertTrue(active.isChecked());
        // Turning the switch off saves without the save menu or dialog. runUpload waits for the
        // same finished notification that a full save shows.
        active.performClick();
        runUpload(activity);
        assertFalse(ParseQuery.getQuery(Place.class).get(place.getObjectId()).isActive());
    }

    @Test
    public void anOnlinePlaceMovedToAnotherCategoryGetsTheTypedAddress() throws Exception {
        signUp("Shop Owner");
        Place place = savePlaceWithPhoto();
        place.setCategoryIndex(Place.CATEGORY_ONLINE_SHOPPING);
        place.remove("address");
        place.save();
        CreatePlaceActivity activity = openEditForm(place);
        waitFor(() -> ((ViewGroup) activity.findViewById(R.id.layoutPicture)).getChildCount() == 2);
        // Moving to category 0 shows the address field again, so the typed address must give an
        // address to a place that had none.
        selectCategory(activity, 0);
        ((TextView) activity.findViewById(R.id.address)).setText("9 Ly Tu Trong,An Cu,Ninh Kieu,Can Tho,Vietnam");
        save(activity);
        runUpload(activity);
        assertEquals("9 Ly Tu Trong", ParseQuery.getQuery(Place.class).include("address").get(place.getObjectId()).getAddress().getStreet());
    }

    private static CreatePlaceActivity openNewForm() throws Exception {
        MainActivity main = startMain();
        // Waits until the add button can be found, then builds the form from the intent its tap
        // started.
        waitFor(() -> main.findViewById(R.id.addPlaceButton) != null);
        main.findViewById(R.id.addPlaceButton).performClick();
        return Robolectric.buildActivity(CreatePlaceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The owner opens the place's details and taps the edit item. */
    private static CreatePlaceActivity openEditForm(Place place) throws Exception {
        Intent intent = new Intent(startMain(), PlaceDetailsActivity.class).putExtra("placeId", place.getObjectId());
        PlaceDetailsActivity details = Robolectric.buildActivity(PlaceDetailsActivity.class, intent).setup().get();
        // The edit item is tapped only after the toolbar title has turned to the place name.
        waitFor(() -> place.getName().equals(((Toolbar) details.findViewById(R.id.toolbar)).getTitle()));
        menu(details, R.id.actionEdit);
        CreatePlaceActivity activity = Robolectric.buildActivity(CreatePlaceActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        // The returned form already shows the stored name.
        waitFor(() -> text(activity, R.id.name).equals(place.getName()));
        return activity;
    }

    /**
     * Uploads one generated image as a photo of a new place and makes it the preview.
     * toBlocking().single() waits for the upload's one value before the place is saved.
     */
    private static Place savePlaceWithPhoto() throws Exception {
        Place place = savePlace("Edited " + UUID.randomUUID(), 0, 9 + Math.random(), 105.5);
        Photo photo = new Photo(image());
        photo.setPlace(place);
        photo.upload().toBlocking().single();
        place.setPreviewPhoto(photo);
        place.save();
        return place;
    }

    /** Opens the Facebook picker from the form, filters the nearby places by query to one and taps it; returns its row. */
    private static View pickOnFacebook(CreatePlaceActivity activity, String query) throws Exception {
        activity.findViewById(R.id.facebookPlacePickerButton).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, pick).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.listView);
        // More than one row shows the nearby list has loaded, so the later count of one comes from
        // the query.
        waitFor(() -> list.getCount() > 1);
        ((SearchView) picker.findViewById(R.id.searchView)).setQuery(query, false);
        waitFor(() -> list.getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        // The picker is a separately built activity, so its result code and intent are passed back
        // to the form by hand.
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return row;
    }

    private static List<Photo> photosOf(Place place) throws Exception {
        return ParseQuery.getQuery(Photo.class).whereEqualTo("place", place).find();
    }

    private static String fill(Activity activity) {
        // A random name keeps places from different runs apart and is returned for later checks.
        String name = "Created " + UUID.randomUUID();
        ((TextView) activity.findViewById(R.id.name)).setText(name);
        ((TextView) activity.findViewById(R.id.description)).setText("Coffee by the river");
        return name;
    }

    private static void selectCategory(Activity activity, int index) {
        ((Spinner) activity.findViewById(R.id.category)).setSelection(index);
        // Idles the main looper so the spinner's selection handling runs and field visibility is
        // updated before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ByteArrayOutputStream image() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A blank 40 by 30 PNG, written into the returned stream.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes;
    }

    /** Taps the photo button and picks n images in the system picker. */
    private static void pickPhotos(Activity activity, int n) {
        activity.findViewById(R.id.pickPhotoButton).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        for (int i = 0; i < n; i++) {
            byte[] bytes = image().toByteArray();
            // Each image gets its own random content uri, and the shadow content resolver serves
            // its bytes when the app opens that uri.
            Uri uri = Uri.parse("content://media/external/images/" + UUID.randomUUID());
            shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
            // The first uri creates the ClipData and the rest are added to it, giving a result
            // that carries n images.
            if (i == 0) result.setClipData(ClipData.newRawUri("", uri));
            else result.getClipData().addItem(new ClipData.Item(uri));
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }

    private static void menu(Activity activity, int item) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    private static void save(Activity activity) {
        menu(activity, R.id.saveButton);
        // Save asks for confirmation, and the positive button goes ahead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static Notification notification(Context context) {
        // Notification id 1 carries both the progress and the finished state; null when there is
        // none.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** Runs the app, without pauses, until the notification says the place was created; returns what it showed. */
    private static String runUpload(Activity activity) {
        String seen = "";
        // Stops once the collected text contains the created message, or fails after 20 seconds.
        for (long end = System.currentTimeMillis() + 20000; !seen.contains("Your place was created"); ) {
            assertTrue("timed out: " + seen, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Notification n = notification(activity);
            // Title and text are joined and end in a newline; a missing notification counts as
            // empty text.
            String text = n == null ? "" : n.extras.get(Notification.EXTRA_TITLE) + " " + n.extras.get(Notification.EXTRA_TEXT) + "\n";
            // A text is added only when it differs from the last one added. For example, two polls
            // that both show "Uploading your photos 1/2" add it once, and an empty text is never
            // added because every string ends with "".
            if (!seen.endsWith(text)) seen += text;
        }
        // Once the place is created, the form has finished itself.
        assertTrue(activity.isFinishing());
        return seen;
    }

    private static int status(String url) throws Exception {
        // Only the HTTP status is read: 200 while a photo file exists, 404 after it is deleted.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }
}
