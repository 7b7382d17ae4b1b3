/*
 * Starts the main screen with the inherited startMain helper and checks its first state. The tab
 * strip must end up with two tabs, and with nobody signed in the drawer must show the settings
 * item while hiding the created, favourite and logout items.
 */
package com.lorrator.canthogo.activity;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.view.Menu;

import com.lorrator.canthogo.AppTestCase;
import com.lorrator.canthogo.R;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startsWithFeedAndMapTabsAndSignedOutDrawer() throws Exception {
        final MainActivity activity = startMain();
        final TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabLayout);
        // Tabs are added after setup. The count is asserted only once the check passed to waitFor
        // sees at least one tab.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getTabCount() > 0;
            }
        });
        assertEquals(2, tabs.getTabCount());

        Menu menu = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
        assertTrue(menu.findItem(R.id.settings).isVisible());
        assertFalse(menu.findItem(R.id.createdPlace).isVisible());
        assertFalse(menu.findItem(R.id.favoritePlace).isVisible());
        assertFalse(menu.findItem(R.id.logout).isVisible());
    }
}
