/*
 * Tests the place details screen against the local Parse server. It covers what the screen shows,
 * photos, favourites, ratings, contact actions, comments, sharing, reports, and a place deleted
 * before the screen loads. Places and users come from the inherited helpers. Each test then opens
 * the screen with open, which fixes the device location at lat, 105.5 and stores the controller
 * and activity in fields. Every view helper below reads from that activity, so open must run
 * before any of them.
 */
package com.lorrator.canthogo.crud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v7.widget.Toolbar;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorrator.canthogo.AppTestCase;
import com.lorrator.canthogo.R;
import com.lorrator.canthogo.activity.MainActivity;
import com.lorrator.canthogo.model.Comment;
import com.lorrator.canthogo.model.Favorite;
import com.lorrator.canthogo.model.Photo;
import com.lorrator.canthogo.model.Place;
import com.lorrator.canthogo.model.PlaceViewTime;
import com.lorrator.canthogo.model.Rating;
import com.lorrator.canthogo.model.Report;
import com.lorrator.canthogo.model.UserView;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaceDetailsFragmentTest extends AppTestCase {
    /**
     * The device's current hour, read once when the class loads. Opening times are set around it
     * so the screen shows open now, closed or not open yet.
     */
    private static final int HOUR = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    /**
     * Set by open and kept for pickPhoto, which pauses, stops and resumes the screen.
     */
    private ActivityController<PlaceDetailsActivity> controller;
    /**
     * The activity that open took from controller; every view helper reads from it.
     */
    private PlaceDetailsActivity a;
    /**
     * A random latitude per test instance keeps runs apart, and open puts the device there.
     */
    private final double lat = 9 + Math.random();

    @Test
    public void showsThePlaceOpensTheTappedPhotoAndCountsViews() throws Exception {
        signUp("Owner Anh");
        // 0.011 degrees north of the device. At about 111 km per degree of latitude that is about
        // 1.22 km, shown as 1.2 km.
        Place place = savePlace("Details Cafe", 0, lat + 0.011, 105.5);
        // Open from this hour to the next, so the screen says Open now.
        place.setTime(HOUR, HOUR + 1);
        place.save();
        String link = "http://127.0.0.1:1338/" + place.getObjectId();
        // Five photo records hold links only. The screen asks for sized variants by adding a
        // letter before .jpg, so photo 0 shows as 0l.jpg in the big slot and photo 3 as 3b.jpg in
        // the third small slot.
        for (int i = 0; i < 5; i++) {
            Photo photo = new Photo();
            photo.setLink(link + i + ".jpg");
            photo.setPlace(place);
            photo.save();
        }
        open(place);
        assertEquals("Details Cafe", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
        assertEquals(Arrays.asList("About Details Cafe", "1 Hai Ba Trung,Tan An,Ninh Kieu", "20000đ - 50000đ", "1.2 km",
                HOUR + "h - " + (HOUR + 1) + "h (Open now)", "Owner Anh"), texts(R.id.description, R.id.address,
                R.id.price, R.id.distance, R.id.openCloseTime, R.id.ownerUserName));
        assertEquals(4f, ((RatingBar) a.findViewById(R.id.placeRating)).getRating(), 0);
        waitFor(() -> ((SimpleDraweeView) a.findViewById(R.id.photoSmall3)).getController() != null);
        assertEquals(link + "0l.jpg", imageUri(a.findViewById(R.id.photoBig)));
        assertEquals(link + "3b.jpg", imageUri(a.findViewById(R.id.photoSmall3)));
        click(R.id.photoSmall2);
        // Tapping the small photo for index 2 opens a dialog whose content shows that photo's
        // large variant.
        assertEquals(link + "2l.jpg", imageUri(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)));

        ParseQuery<PlaceViewTime> views = ParseQuery.getQuery(PlaceViewTime.class).whereEqualTo("place", place);
        // One open records one place view and one user view.
        waitFor(() -> views.count() == 1 && ParseQuery.getQuery(UserView.class).whereEqualTo("place", place).count() == 1);
        open(place.getObjectId());
        // A second open by the same user raises viewCount to 2 while userViewCount stays 1.
        waitFor(() -> views.getFirst().getInt("viewCount") == 2);
        assertEquals(1, views.getFirst().getInt("userViewCount"));
    }

    @Test
    public void showsHoursAndDistanceAndHidesDirectionsOfOnlineShops() throws Exception {
        signUp("Owner Binh");
        Place here = savePlace("Here Cafe", 0, lat, 105.5);
        here.setTime(0, HOUR);
        here.save();
        open(here);
        // The place sits at the device's own location and closed at the current hour.
        assertEquals(Arrays.asList("You are here", "0h - " + HOUR + "h (Closed)"), texts(R.id.distance, R.id.openCloseTime));
        Place shop = savePlace("Web Shop", 7, lat, 105.5);
        // Starting an hour from now gives Not open yet.
        shop.setTime(HOUR + 1, HOUR + 2);
        shop.save();
        open(shop.getObjectId());
        assertEquals((HOUR + 1) + "h - " + (HOUR + 2) + "h (Not open yet)", texts(R.id.openCloseTime).get(0));
        assertEquals(ViewGroup.GONE, a.findViewById(R.id.directionLayout).getVisibility());
    }

    @Test
    public void favouriteNeedsLoginAndToggles() throws Exception {
        signUp("Owner Chau");
        Place place = savePlace("Fav Cafe", 0, lat, 105.5);
        // Signing out after saving leaves no user, so the tap must show the log-in snackbar.
        ParseUser.logOut();
        open(place);
        ImageView icon = (ImageView) a.findViewById(R.id.imageFavorite);
        waitFor(icon::isClickable);
        icon.performClick();
        waitFor(() -> a.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("[You must log in first]", texts(android.support.design.R.id.snackbar_text).toString());

        ParseUser fan = signUp("Fan");
        ParseQuery<Favorite> favorites = ParseQuery.getQuery(Favorite.class).whereEqualTo("place", place).whereEqualTo("user", fan);
        icon.performClick();
        // The icon changes right on the tap while the Favorite record is written later, hence the
        // waits on the count.
        assertEquals(R.drawable.ic_favorite_saved, shadowOf(icon.getDrawable()).getCreatedFromResId());
        waitFor(() -> favorites.count() == 1);
        icon.performClick();
        assertEquals(R.drawable.ic_favorite, shadowOf(icon.getDrawable()).getCreatedFromResId());
        waitFor(() -> favorites.count() == 0);
    }

    @Test
    public void ratingIsConfirmedKeptOncePerUserAndShownAgain() throws Exception {
        ParseUser user = signUp("Rater");
        Place place = savePlace("Rated Cafe", 0, lat, 105.5);
        ParseQuery<Rating> ratings = ParseQuery.getQuery(Rating.class).whereEqualTo("place", place).whereEqualTo("user", user);
        open(place);
        rate(1);
        waitFor(() -> ratings.count() == 1);
        // Reopening shows the earlier rating of 1. Rating again updates that record, so the count
        // stays 1.
        open(place);
        RatingBar bar = (RatingBar) a.findViewById(R.id.userRating);
        waitFor(() -> bar.getRating() == 1);
        rate(2);
        waitFor(() -> ratings.getFirst().getValue() == 2);
        assertEquals(1, ratings.count());
    }

    @Test
    public void ratingsOfTwoUsersAverageIntoThePlaceStarsThatTheFeedShows() throws Exception {
        signUp("Owner Khanh");
        Place place = savePlace("Average Cafe", 0, lat, 105.5);
        // With the rating reset to 0, users rating 5 and 3 must give the stored average (5 + 3) /
        // 2 = 4, which the feed's first row then shows.
        place.setRating(0);
        place.save();
        for (int stars : new int[]{5, 3}) {
            signUp("Rater " + stars);
            open(place);
            rate(stars);
        }
        waitFor(() -> place.<Place>fetch().getRating() == 4);
        RecyclerView feed = (RecyclerView) startMain().findViewById(R.id.recyclerView);
        waitFor(() -> feed.getAdapter().getItemCount() > 0);
        View row = feed.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Average Cafe", ((TextView) row.findViewById(R.id.placeName)).getText().toString());
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.userRating)).getRating(), 0);
    }

    @Test
    public void contactDialsJoinsWifiAndOpensFacebookPage() throws Exception {
        signUp("Owner Dung");
        open(savePlace("Contact Cafe", 0, lat, 105.5));
        click(R.id.imagePhone);
        assertEquals("tel:07103123456", shadowOf(a).getNextStartedActivity().getDataString());

        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        ScanResult one = new ScanResult(), two = new ScanResult();
        one.SSID = "Cafe-1";
        two.SSID = "Cafe-2";
        // Both scanned networks get a configuration carrying the place's password. It is in
        // quotes, as WifiConfiguration requires for a passphrase.
        shadowOf(wifi).setScanResults(Arrays.asList(one, two));
        click(R.id.imageWifi);
        assertEquals("Trying to connect with Wi-Fi password: secret-wifi", toast());
        waitFor(() -> wifi.getConfiguredNetworks().size() == 2);
        for (WifiConfiguration network : wifi.getConfiguredNetworks())
            assertEquals("\"secret-wifi\"", network.preSharedKey);

        click(R.id.imageFacebook);
        assertEquals("https://www.facebook.com/Contact.Cafe", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void commentsPageByFiveAndTheAuthorEditsAndDeletes() throws Exception {
        signUp("Author");
        Place place = savePlace("Talk Cafe", 0, lat, 105.5);
        List<Comment> comments = new ArrayList<>();
        // Six comments are saved oldest first. The screen shows the newest five, so Comment 0 is
        // held back until Show more.
        for (int i = 0; i < 6; i++) comments.add(saveComment(place, "Comment " + i));
        open(place);
        waitFor(() -> rows().size() == 5);
        assertEquals(Arrays.asList("Comment 1", "Comment 2", "Comment 3", "Comment 4", "Comment 5"), rows());

        // Deleting Comment 5 leaves five, and Show more then brings Comment 0 in at the top.
        longPress("Comment 5", R.id.deleteComment);
        waitToast("Comment deleted");
        click(R.id.showMoreCommentButton);
        waitFor(() -> rows().size() == 5);
        assertEquals("Comment 0", rows().get(0));

        // Editing loads the text into the input. Sending updates that record instead of adding
        // one, so after one of the six was deleted the total stays five.
        longPress("Comment 3", R.id.editComment);
        EditText input = (EditText) a.findViewById(R.id.comment);
        assertEquals("Comment 3", input.getText().toString());
        input.setText("Comment 3, edited");
        click(R.id.sendButton);
        waitToast("Your comment was posted");
        comments.get(3).fetch();
        assertEquals("Comment 3, edited", comments.get(3).getText());
        assertEquals(5, ParseQuery.getQuery(Comment.class).whereEqualTo("place", place).count());
    }

    @Test
    public void aPlaceDeletedMeanwhileClosesItsScreenWithAMessage() throws Exception {
        Place place = savePlace("Gone Cafe", 0, lat, 105.5);
        // Deleted before the screen opens, so loading fails: the screen shows the error toast and
        // finishes.
        place.delete();
        MainActivity main = startMain();
        PlaceDetailsActivity.start(main, place.getObjectId());
        a = Robolectric.buildActivity(PlaceDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitToast(a.getString(R.string.an_error_occur));
        assertTrue(a.isFinishing());
    }

    @Test
    public void commentNeedsFiveCharsLoginAndTwoMinutesAndKeepsItsPhoto() throws Exception {
        signUp("Owner Em");
        Place place = savePlace("Photo Cafe", 0, lat, 105.5);
        for (int i = 0; i < 6; i++) saveComment(place, "Comment " + i);
        ParseUser.logOut();
        open(place);
        waitFor(() -> rows().size() == 5);
        // Length is checked before login: "Hey" fails on length while nobody is signed in.
        send("Hey");
        assertEquals("Comments must have at least 5 characters", toast());
        send("Nice place!");
        assertEquals("Please log in before commenting", toast());

        ParseUser user = signUp("Commenter");
        pickPhoto();
        // Picking a photo adds no comment, so the list still holds five rows.
        assertEquals(5, rows().size());
        send("Nice place!");
        waitToast("Your comment was posted");
        // The posted comment joins the visible list, making six rows; Show more later adds the
        // held-back seventh.
        assertEquals(6, rows().size());
        Comment comment = ParseQuery.getQuery(Comment.class).include("photo").whereEqualTo("user", user).getFirst();
        assertEquals("Nice place!", comment.getText());
        assertEquals(200, ((HttpURLConnection) new URL(comment.getPhoto().getLink()).openConnection()).getResponseCode());
        click(R.id.showMoreCommentButton);
        waitFor(() -> rows().size() == 7);

        send("Another one");
        // A second comment straight after the first is refused by the two-minute rule.
        assertEquals("Please wait 2 minutes before commenting again", toast());
    }

    @Test
    public void aSecondCommentOnTheSameScreenIsANewOneAndTheFirstKeepsItsPhoto() throws Exception {
        ParseUser user = signUp("Regular");
        open(savePlace("Twice Cafe", 0, lat, 105.5));
        pickPhoto();
        send("First visit, great coffee");
        waitToast("Your comment was posted");
        // Clears the last toast so the second wait cannot pass on the first post's message.
        ShadowToast.reset();
        // the 2-minute pause has passed
        Field lastTime = PlaceDetailsFragment.class.getDeclaredField("lastTime");
        lastTime.setAccessible(true);
        // Sets the fragment's lastTime two minutes back so the next send passes the wait rule
        // without sleeping.
        lastTime.setLong(a.getSupportFragmentManager().findFragmentById(R.id.container), System.currentTimeMillis() - 2 * 60 * 1000);
        send("Second visit, still good");
        waitToast("Your comment was posted");
        List<Comment> comments = ParseQuery.getQuery(Comment.class).include("photo").whereEqualTo("user", user).addAscendingOrder("createdAt").find();
        assertEquals(2, comments.size());
        assertEquals("First visit, great coffee", comments.get(0).getText());
        assertEquals("Second visit, still good", comments.get(1).getText());
        // The picked photo went only with the first comment.
        assertNull(comments.get(1).getPhoto());
        assertEquals(200, ((HttpURLConnection) new URL(comments.get(0).getPhoto().getLink()).openConnection()).getResponseCode());
    }

    @Test
    public void shareSendsASnapshotOfThePlaceToFacebook() throws Exception {
        signUp("Owner Giang");
        Place place = savePlace("Shared Cafe", 0, lat, 105.5);
        open(place);
        // Both the send button and the share item start a share, and each request is checked in
        // turn.
        click(R.id.messenger_send_button);
        menu(R.id.actionShare);
        for (int i = 0; i < 2; i++) {
            Intent share;
            do share = shadowOf(a).getNextStartedActivityForResult().intent; // the screen's own start comes first
            while (!Intent.ACTION_SEND.equals(share.getAction()));
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("com.facebook.katana", share.getPackage());
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(place.getObjectId()));
            // The attached image file must exist and be non-empty.
            assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
            shadowOf(a).receiveResult(share, Activity.RESULT_OK, null);
        }
    }

    @Test
    public void eachReportItemNeedsLoginAndSavesItsOwnType() throws Exception {
        signUp("Owner Hai");
        Place place = savePlace("Reported Cafe", 0, lat, 105.5);
        ParseUser.logOut();
        open(place);
        menu(R.id.actionReportClosed);
        assertEquals("You must log in first", toast());

        ParseUser user = signUp("Reporter");
        // Pairs each report menu item with the type its saved record must carry.
        int[][] itemTypes = {{R.id.actionReportClosed, Report.TYPE_CLOSED}, {R.id.actionReportCheat, Report.TYPE_BAD},
                {R.id.actionReportWrongInfo, Report.TYPE_WRONG_INFO}};
        for (int[] itemType : itemTypes) {
            menu(itemType[0]);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Reset so the next round waits for a new confirmation dialog instead of finding this
            // one.
            ShadowAlertDialog.reset();
            waitFor(() -> ParseQuery.getQuery(Report.class).whereEqualTo("place", place).whereEqualTo("user", user)
                    .whereEqualTo("type", itemType[1]).count() == 1);
        }
    }

    /**
     * Accepts a Place or its id string, matching the two start overloads. A non-empty owner name
     * is taken as the sign the details have loaded.
     */
    private void open(Object placeOrId) throws Exception {
        setLocation(lat, 105.5);
        MainActivity main = startMain();
        if (placeOrId instanceof Place) PlaceDetailsActivity.start(main, (Place) placeOrId);
        else PlaceDetailsActivity.start(main, (String) placeOrId);
        controller = Robolectric.buildActivity(PlaceDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        a = controller.get();
        waitFor(() -> texts(R.id.ownerUserName).get(0).length() > 0);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    private void menu(int id) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitToast(String text) throws Exception {
        waitFor(() -> text.equals(toast()));
    }

    private List<String> texts(int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) texts.add(((TextView) a.findViewById(id)).getText().toString());
        return texts;
    }

    private List<String> rows() {
        ViewGroup list = (ViewGroup) a.findViewById(R.id.commentLayout);
        List<String> rows = new ArrayList<>();
        // Child 0 of the comment layout is skipped; comment rows start at index 1.
        for (int i = 1; i < list.getChildCount(); i++)
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.commentView)).getText().toString());
        return rows;
    }

    private void longPress(String row, int item) {
        ((ViewGroup) a.findViewById(R.id.commentLayout)).getChildAt(rows().indexOf(row) + 1).performLongClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    private void send(String text) {
        ((EditText) a.findViewById(R.id.comment)).setText(text);
        click(R.id.sendButton);
    }

    private static Comment saveComment(Place place, String text) throws Exception {
        Comment comment = new Comment();
        comment.setText(text);
        comment.setUser(ParseUser.getCurrentUser());
        comment.setPlace(place);
        comment.save();
        return comment;
    }

    /** The person picks a photo in the gallery app and comes back to the screen. */
    private void pickPhoto() throws Exception {
        // A real JPEG in the cache directory, so the app can open the picked file uri.
        File file = new File(a.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        click(R.id.addPhotoButton);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The screen is paused and stopped as when the gallery covers it, receives the result
        // while stopped, then resumes as on return.
        controller.pause().stop().restart();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        controller.resume();
        waitFor(() -> true);
    }

    /** A person taps a star of the user's rating bar, then "yes" in the confirmation. */
    private void rate(int stars) throws Exception {
        RatingBar bar = (RatingBar) a.findViewById(R.id.userRating);
        waitFor(() -> bar.getWidth() > 0);
        // Aims 0.1 of a star short of the right edge of the chosen star, inside the bar's padding.
        // With 5 stars and 500 px of content, 3 stars gives x = left padding + 500 × 2.9 / 5 =
        // left padding + 290.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (stars - 0.1f) / bar.getNumStars();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point count as a tap on that star.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitToast("Thanks for your rating");
        // Reset so the next rate call waits for a new thanks toast.
        ShadowToast.reset();
    }
}
