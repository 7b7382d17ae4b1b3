/*
 * Robolectric tests that drive the drawer and the account screen against the test server through
 * AppTestCase. They cover Facebook login, the account rows, the favourite and created place lists,
 * and logout from both places. Robolectric records started activities instead of launching them,
 * so each step reads the recorded intent with started and builds the target activity from it by
 * hand. Each test makes its own users with signUp and its own places with savePlace. Each place
 * gets a random latitude between 9 and 10, so tests sharing the database land at different spots.
 */
package com.lorrator.canthogo.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.widget.ProfilePictureView;
import com.lorrator.canthogo.AppTestCase;
import com.lorrator.canthogo.R;
import com.lorrator.canthogo.activity.CreatedPlaceActivity;
import com.lorrator.canthogo.activity.FavoritePlaceActivity;
import com.lorrator.canthogo.activity.LoginActivity;
import com.lorrator.canthogo.activity.MainActivity;
import com.lorrator.canthogo.crud.PlaceDetailsActivity;
import com.lorrator.canthogo.model.Favorite;
import com.lorrator.canthogo.model.Place;
import com.lorrator.canthogo.settings.SettingsActivity;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's account jobs: login, the account screen, favourite and created places, logout.
 */
public class AccountTest extends AppTestCase {

    @Test
    public void facebookLoginSavesTheUserAndRestartsSignedIn() throws Exception {
        // The phone has no Google Play services: the Facebook SDK's advertising-id lookup can't bind.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The account screen's login button hands off to the Facebook SDK, which starts its own
        // activity for a result.
        Activity login = openAccount(startMain());
        login.findViewById(R.id.loginButton).performClick();

        // Facebook's login activity answers with a token for a made-up user, as its LoginClient does.
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());
        // A nanoTime id keeps this login from matching a Facebook user stored by an earlier run.
        String id = String.valueOf(System.nanoTime());
        // createTokenResult is not public, so it is reached by reflection, and it is given back
        // the request the SDK put in its intent.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult",
                Class.forName("com.facebook.login.LoginClient$Request"), AccessToken.class);
        tokenResult.setAccessible(true);
        Intent answer = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null,
                facebook.intent.getParcelableExtra("request"), token(id)));
        // Graph can't be reached from here: the name comes from the profile Facebook's SDK keeps.
        Profile.setCurrentProfile(new Profile(id, "Minh", null, "Tran", "Minh Tran", null));
        // Delivering the result runs the app's login flow, which ends by restarting MainActivity;
        // started waits for that.
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_OK, answer);

        NavigationView drawer = drawer(started(MainActivity.class));
        // fetch reads the user back from the server, so the name and profile id checked next are
        // what the login saved, not only local values.
        ParseUser user = ParseUser.getCurrentUser().fetch();
        assertEquals("Minh Tran", user.getString("name"));
        assertEquals(id, user.getJSONObject("profile").getString("id"));
        assertEquals("Minh Tran", ((TextView) drawer.getHeaderView(0).findViewById(R.id.username)).getText().toString());
        // All three signed-in menu items must show in the restarted drawer.
        assertTrue(drawer.getMenu().findItem(R.id.logout).isVisible());
        assertTrue(drawer.getMenu().findItem(R.id.favoritePlace).isVisible());
        assertTrue(drawer.getMenu().findItem(R.id.createdPlace).isVisible());
    }

    @Test
    public void accountScreenShowsTheUserAndOpensItsRows() throws Exception {
        ParseUser user = signUp("Lan");
        // This profile id is what the account screen's profile picture view should show.
        user.put("profile", new JSONObject().put("id", "4242"));
        user.save();
        // Both places are owned by Lan, the current user, so the created-place count should end in
        // ": 2".
        savePlace("Lan's cafe", 0, 9 + Math.random(), 104);
        savePlace("Lan's karaoke", 5, 9 + Math.random(), 104);
        final FragmentActivity account = (FragmentActivity) openAccount(startMain());
        final TextView count = (TextView) account.findViewById(R.id.createPlaceView);
        // The count loads in the background; waitFor keeps idling the main looper until the text
        // arrives.
        waitFor(() -> count.getText().toString().endsWith(": 2"));
        assertEquals("Lan", ((TextView) account.findViewById(R.id.username)).getText().toString());
        assertEquals("4242", ((ProfilePictureView) account.findViewById(R.id.profilePicture)).getProfileId());

        // Each row swaps a fragment into the container, and back pops it before the next row is
        // tried.
        account.findViewById(R.id.favoriteLayout).performClick();
        waitFor(() -> account.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FavoritePlaceFragment);
        account.onBackPressed();
        account.findViewById(R.id.createdPlace).performClick();
        waitFor(() -> account.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CreatedPlaceFragment
                && ((RecyclerView) account.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 2);
        account.onBackPressed();
        account.findViewById(R.id.settings).performClick();
        // Settings is a separate activity, so only its start is checked.
        started(SettingsActivity.class);
    }

    @Test
    public void drawerListsFavouriteAndCreatedPlacesThatOpenTheirDetails() throws Exception {
        // A different user owns the place that will be favourited, so only Hoa's own place counts
        // as created.
        signUp("Other");
        Place favourite = savePlace("Liked " + UUID.randomUUID(), 1, 9 + Math.random(), 104);
        // signUp makes Hoa the current user, so the next place and the Favorite belong to her.
        ParseUser user = signUp("Hoa");
        Place own = savePlace("Own " + UUID.randomUUID(), 2, 9 + Math.random(), 104);
        Favorite like = new Favorite();
        like.setUser(user);
        like.setPlace(favourite);
        like.save();
        NavigationView drawer = drawer(startMain());

        // performIdentifierAction acts as if the drawer item had been tapped.
        drawer.getMenu().performIdentifierAction(R.id.favoritePlace, 0);
        listsAndOpens(FavoritePlaceActivity.class, favourite);
        drawer.getMenu().performIdentifierAction(R.id.createdPlace, 0);
        listsAndOpens(CreatedPlaceActivity.class, own);
    }

    @Test
    public void logoutFromDrawerAndAccountEndsBothSessions() throws Exception {
        signUp("Tuan");
        AccessToken.setCurrentAccessToken(token("1"));
        drawer(startMain()).getMenu().performIdentifierAction(R.id.logout, 0);
        // Logout restarts MainActivity, and that restart is awaited before the session checks.
        Intent restart = started(MainActivity.class);
        // The Parse logout ends in the background.
        waitFor(() -> ParseUser.getCurrentUser() == null);
        assertNull(AccessToken.getCurrentAccessToken());
        // A MainActivity built from the restart intent must show the signed-out drawer.
        assertFalse(drawer(restart).getMenu().findItem(R.id.logout).isVisible());

        // The second round covers the account screen's logout button, and here both sessions are
        // checked right after the restart, with no wait.
        signUp("Tuan");
        AccessToken.setCurrentAccessToken(token("2"));
        openAccount(startMain()).findViewById(R.id.logoutButton).performClick();
        restart = started(MainActivity.class);
        assertNull(ParseUser.getCurrentUser());
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(drawer(restart).getMenu().findItem(R.id.logout).isVisible());
    }

    /**
     * A Facebook token for the given user id, with a random token string and only the
     * public_profile permission; the remaining arguments are null.
     */
    private static AccessToken token(String userId) {
        return new AccessToken("token-" + UUID.randomUUID(), FacebookSdk.getApplicationId(), userId,
                Collections.singleton("public_profile"), null, AccessTokenSource.WEB_VIEW, null, null);
    }

    private static NavigationView drawer(Activity main) {
        return (NavigationView) main.findViewById(R.id.navigationView);
    }

    /**
     * Builds and sets up the MainActivity the app asked to start, then returns its drawer.
     */
    private static NavigationView drawer(Intent restart) {
        return drawer(Robolectric.buildActivity(MainActivity.class, restart).setup().get());
    }

    /**
     * Taps the drawer header, which opens the account screen.
     */
    private static Activity openAccount(MainActivity main) throws Exception {
        drawer(main).getHeaderView(0).performClick();
        // The account screen is only recorded as started, so it is built here from that intent.
        return Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
    }

    /**
     * Waits for the app to start an activity of the given class, passing over others started before.
     */
    private static Intent started(final Class<?> activity) throws Exception {
        // A one-element array lets the lambda hand the matched intent back out.
        final Intent[] intent = new Intent[1];
        waitFor(() -> {
            // Each call pops the next recorded intent, so intents for other activities are
            // consumed and dropped while waiting; if the expected one never comes, waitFor fails
            // after 20 seconds.
            intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return intent[0] != null && intent[0].getComponent().getClassName().equals(activity.getName());
        });
        return intent[0];
    }

    private static void listsAndOpens(Class<? extends Activity> activity, Place place) throws Exception {
        // Builds the list activity from the intent the drawer item recorded.
        Activity list = Robolectric.buildActivity(activity, started(activity)).setup().get();
        final RecyclerView recyclerView = (RecyclerView) list.findViewById(R.id.recyclerView);
        waitFor(() -> recyclerView.getAdapter().getItemCount() > 0);
        // Exactly one row is expected: the single favourite, or the single place the user created.
        assertEquals(1, recyclerView.getAdapter().getItemCount());
        // RecyclerView creates row views only during layout, so the list is measured and laid out
        // at 480x800 before row 0 is clicked.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);
        recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The details screen receives the place as a parcelable extra; a matching object id shows
        // the tapped row was the expected place.
        Place opened = started(PlaceDetailsActivity.class).getParcelableExtra("place");
        assertEquals(place.getObjectId(), opened.getObjectId());
    }
}
