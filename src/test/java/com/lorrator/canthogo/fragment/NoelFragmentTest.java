/*
 * Tests the event tab that MainActivity adds when the server config has "event" set: its ranking
 * list, the gift button and dialog, the report dialog and the config background. Every test goes
 * through openEventPage, which writes the config and the event preference and launches the app
 * twice. eventOff then switches the event back off after each test. Rank items and gifts are saved
 * straight to the server through Parse, and waitFor polls until the app's background work has
 * landed.
 */
package com.lorrator.canthogo.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorrator.canthogo.AppTestCase;
import com.lorrator.canthogo.R;
import com.lorrator.canthogo.activity.MainActivity;
import com.lorrator.canthogo.model.NoelGift;
import com.lorrator.canthogo.model.RankItem;
import com.parse.ParseConfig;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NoelFragmentTest extends AppTestCase {

    @After
    public void eventOff() throws Exception {
        // Switches the event off again, so that the shared server config does not keep adding the
        // event tab for later tests.
        setConfig("{\"event\":false}");
    }

    @Test
    public void eventPageRanksByMoneyAndGiftDialsCardAndAddsMoney() throws Exception {
        // Seconds since the epoch grow from run to run, so this run's two rank items outrank those
        // left by earlier runs.
        final int money = (int) (System.currentTimeMillis() / 1000);
        ParseUser rich = signUp("Rich Noel");
        RankItem richItem = saveRankItem(rich, money + 1);
        ParseUser user = signUp("Noel Tester");
        final RankItem item = saveRankItem(user, money);
        saveGift(user, "Viettel", "Merry Christmas", "123456789");
        saveGift(user, "Mobifone", "Other network", "999");
        // The device operator is set to Viettel, so the gift that should be drawn is the one saved
        // for that network.
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("Viettel");

        final NoelFragment noel = openEventPage("");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return noel.recyclerView.getChildCount() > 1;
            }
        });
        // Money is shown with grouping separators of the default locale, as produced by %,d.
        assertRow(noel.recyclerView, 0, "1", "Rich Noel", String.format("%,d", money + 1));
        assertRow(noel.recyclerView, 1, "2", "Noel Tester", String.format("%,d", money));

        noel.checkGiftButton.performClick();
        AlertDialog dialog = waitForDialog("Your gift");
        assertEquals("Merry Christmas", shadowOf(dialog).getMessage());
        // A progress of 100 marks the button as finished once a gift has been found.
        assertEquals(100, noel.checkGiftButton.getProgress());
        // Afterwards the first gift found for the user is the Mobifone one.
        assertEquals("Other network", ParseQuery.getQuery(NoelGift.class).whereEqualTo("user", user).getFirst().getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(noel.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The card number is put inside a *100*...# code, with # percent-encoded as %23 in the
        // tel: URI.
        assertEquals("tel:*100*123456789%23", dial.getData().toString());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Accepting the gift adds 10000 to the user's existing rank item.
                return item.<RankItem>fetch().getMoney() == money + 10000;
            }
        });
        ParseObject.deleteAll(Arrays.asList(richItem, item)); // the next run's ranking starts from the top again

        noel.getView().findViewById(R.id.reportButton).performClick();
        waitForDialog(noel.getString(R.string.report_title));
    }

    @Test
    public void firstGiftCreatesRankItemAndNoGiftLeftShowsError() throws Exception {
        final ParseUser user = signUp("New Noel");
        saveGift(user, "Viettel", "First gift", "111");
        final NoelFragment noel = openEventPage("");
        noel.checkGiftButton.performClick();
        waitForDialog("Your gift").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ParseQuery.getQuery(RankItem.class).whereEqualTo("user", user).count() == 1;
            }
        });
        // The new rank item starts at the gift value of 10000.
        assertEquals(10000, ParseQuery.getQuery(RankItem.class).whereEqualTo("user", user).getFirst().getMoney());

        // The only gift was used above, so this click finds none, and the button ends at progress
        // -1.
        noel.checkGiftButton.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return noel.checkGiftButton.getProgress() == -1;
            }
        });
    }

    @Test
    public void eventPageShowsTheConfigBackground() throws Exception {
        final String url = "http://127.0.0.1:1338/noel-background.jpg";
        // extraConfig is spliced into the JSON object after eventTitle, so it must begin with a
        // comma.
        final NoelFragment noel = openEventPage(",\"backgroundUrl\":\"" + url + "\"");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-null controller means the Fresco view has been given an image to load.
                return ((SimpleDraweeView) noel.backgroundView).getController() != null;
            }
        });
        assertEquals(url, imageUri(noel.backgroundView));
    }

    private static RankItem saveRankItem(ParseUser user, int money) throws Exception {
        RankItem item = new RankItem();
        item.setUser(user);
        item.setMoney(money);
        item.save();
        return item;
    }

    private static void saveGift(ParseUser user, String provider, String message, String card) throws Exception {
        ParseObject gift = ParseObject.create(NoelGift.class);
        gift.put("user", user);
        gift.put("networkProvider", provider);
        gift.put("message", message);
        gift.put("cardNumber", card);
        gift.save();
    }

    /**
     * The first launch fetches the server's config (the event and the given extra params); the next launch shows the
     * event tab, which the user opens.
     */
    private static NoelFragment openEventPage(String extraConfig) throws Exception {
        // A fresh random location near 10 N, 105 E for each call.
        setLocation(10 + Math.random(), 105 + Math.random());
        RuntimeEnvironment.getApplication().getSharedPreferences("event", Context.MODE_PRIVATE).edit().putBoolean("Noel", true).apply();
        // For example, with extraConfig "" the config becomes {"event":true,"eventTitle":"Noel"}.
        setConfig("{\"event\":true,\"eventTitle\":\"Noel\"" + extraConfig + "}");
        startMain();
        // Polls until the first launch has fetched a current config that has the event on.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ParseConfig.getCurrentConfig().getBoolean("event");
            }
        });
        final MainActivity main = startMain();
        final TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getTabCount() > 0;
            }
        });
        // With the event on there are three tabs, and the event tab is the third, at index 2.
        assertEquals(3, tabs.getTabCount());
        assertEquals(R.drawable.ic_noel, shadowOf(tabs.getTabAt(2).getIcon()).getCreatedFromResId());
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The pager may create the event fragment and its view only after the page is
                // selected, so both are polled.
                return noelOf(main) != null && noelOf(main).getView() != null;
            }
        });
        return noelOf(main);
    }

    /**
     * Returns the first NoelFragment held by the activity's support fragment manager, or null if
     * there is none yet.
     */
    private static NoelFragment noelOf(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment instanceof NoelFragment) return (NoelFragment) fragment;
        return null;
    }

    private static void assertRow(RecyclerView list, int position, String order, String name, String money) {
        // Uses the child index, so the position only works for rows that are laid out on screen.
        android.view.View row = list.getChildAt(position);
        assertEquals(order, ((TextView) row.findViewById(R.id.numericalOrder)).getText().toString());
        assertEquals(name, ((TextView) row.findViewById(R.id.nameView)).getText().toString());
        assertEquals(money, ((TextView) row.findViewById(R.id.moneyView)).getText().toString());
    }
}
