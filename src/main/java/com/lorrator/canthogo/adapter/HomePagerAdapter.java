package com.lorrator.canthogo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorrator.canthogo.account.LoginFragment;
import com.lorrator.canthogo.account.UserDetailsFragment;
import com.lorrator.canthogo.feeds.FeedsFragment;
import com.lorrator.canthogo.fragment.NoelFragment;
import com.lorrator.canthogo.maps.GoMapsFragment;
import com.lorrator.canthogo.search.SearchFragment;
import com.parse.ParseConfig;
import com.parse.ParseUser;

public class HomePagerAdapter extends FragmentPagerAdapter {

    /**
     * The fixed pages, feeds and map. It is static and never changes, so it is also the index of
     * the event page when that page is shown.
     */
    public static int NUMBER_PAGES = 2;
    private int count = NUMBER_PAGES;

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);

        try {
            // Reads the locally cached config. Any failure leaves this adapter without the event page.
            ParseConfig config = ParseConfig.getCurrentConfig();
            boolean isNoel = config.getBoolean("event", false);

            if (isNoel) {
                count++;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Fragment getItem(int position) {
        // The pager only requests positions below getCount(). With 3 pages, position 2 is the
        // event page.
        switch (position) {
            case 0:
                return new FeedsFragment();
            case 1:
                return new GoMapsFragment();
            case 4:
                return new SearchFragment();
            case 3:
                try {
                    // Shows account details for a logged-in user, otherwise the login screen.
                    ParseUser parseUser = ParseUser.getCurrentUser();
                    return parseUser != null ? new UserDetailsFragment() : new LoginFragment();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            case 2:
                return NoelFragment.newInstance();
        }
        // Positions outside 0..4 get null.
        return null;
    }

    @Override
    public int getCount() {
        return count;
    }

}
