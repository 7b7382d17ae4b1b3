/*
 * Drives the app's start path and its server-driven event dialog against the local Parse server on
 * port 1337. The first test follows a fresh launch from the main screen to the intro and back.
 * Along the way it checks the GPS prompt, the app opens recorded on the server, the drawer header
 * and the search action. The second test sets the server config and checks that the event dialog
 * appears once per event title. The @After hook sets the event flag back to false so later starts
 * are not met by a dialog.
 */
package com.lorrator.canthogo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.lorrator.canthogo.AppTestCase;
import com.lorrator.canthogo.R;
import com.parse.ParseConfig;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartAndEventTest extends AppTestCase {

    @After
    public void eventOff() throws Exception {
        setConfig("{\"event\":false}");
    }

    @Test
    public void firstLaunchShowsIntroThenHomeWithHeaderSearchAndGpsPrompt() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is switched off so the main screen raises its enable-GPS dialog, whose title is
        // checked below.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Read before any launch so the wait below can require two new opens, one for each of the
        // two MainActivity starts in this test.
        final int opens = appOpens();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        // On a first launch the main screen hands over to the intro and finishes itself.
        assertTrue(first.isFinishing());

        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        introActivity.findViewById(R.id.startButton).performClick();
        Intent home = shadowOf(introActivity).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // After the intro the main screen starts nothing further, so it does not loop back into
        // the intro.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.enable_gps_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return appOpens() >= opens + 2;
            }
        });

        NavigationView navigationView = (NavigationView) main.findViewById(R.id.navigationView);
        assertEquals(main.getString(R.string.click_to_login), headerName(navigationView));
        // With no user signed in, tapping the drawer header leads to the login screen.
        navigationView.getHeaderView(0).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.actionSearch, 0);
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Once signed up, a new main screen shows the user's name in the header where the log-in
        // prompt was before.
        signUp("Start Tester");
        MainActivity signedIn = startMain();
        assertEquals("Start Tester", headerName((NavigationView) signedIn.findViewById(R.id.navigationView)));
    }

    @Test
    public void eventDialogShowsOncePerTitle() throws Exception {
        setLocation(10 + Math.random(), 105 + Math.random());
        // The dialog is shown once per title, so a fresh random title keeps a title seen in an
        // earlier run from suppressing it.
        String title = "Noel " + UUID.randomUUID();
        setConfig("{\"event\":true,\"eventTitle\":\"" + title + "\",\"eventMessage\":\"Gifts for all\"}");
        // The very first start, which finishes for the intro, shows none
        final ParseConfig old = ParseConfig.getCurrentConfig();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ParseConfig.getCurrentConfig() != old);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The second start is the one that shows the dialog with the configured title and message.
        startMain();
        AlertDialog dialog = waitForDialog(title);
        assertEquals("Gifts for all", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The dialog was confirmed, so after the next config fetch the latest dialog must still be
        // that same one: no second dialog for the same title.
        final ParseConfig before = ParseConfig.getCurrentConfig();
        startMain();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ParseConfig.getCurrentConfig() != before;
            }
        });
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // Changing only the title must be enough to bring the dialog back.
        String newTitle = "Tet " + UUID.randomUUID();
        setConfig("{\"eventTitle\":\"" + newTitle + "\"}");
        startMain();
        waitForDialog(newTitle);
    }

    /**
     * App opens recorded by the server (server/server.js's analytics adapter). The where clause
     * makes Postgres count exactly; a bare count is the table's estimate.
     */
    private static int appOpens() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/classes/AppOpened"
                + "?count=1&limit=0&where=%7B%22objectId%22%3A%7B%22%24exists%22%3Atrue%7D%7D").openConnection();
        connection.setRequestProperty("X-Parse-Application-Id", "canthogo");
        connection.setRequestProperty("X-Parse-Master-Key", "canthogo-master");
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
            // With limit=0 and count=1 the reply carries only the count. The \A delimiter makes
            // next() return the whole body as one token, which is parsed as JSON.
            return new JSONObject(scanner.useDelimiter("\\A").next()).getInt("count");
        }
    }

    /**
     * Idles the main looper first so header updates posted to it are applied before the name is
     * read.
     */
    private static String headerName(NavigationView navigationView) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) navigationView.getHeaderView(0).findViewById(R.id.username)).getText().toString();
    }
}
