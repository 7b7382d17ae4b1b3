/*
 * Home screen: a tabbed pager, a navigation drawer, a search toolbar and a drawer header bound to
 * the current Parse user. onCreate injects the preferences controller through Dagger and sends
 * first-time users to the intro. It then wires up the tabs, the drawer menu and the toolbar, warns
 * when GPS is off and fetches the remote config to decide whether to show a one-time event dialog.
 * Drawer items open the created-place, settings or favorite screens, or log out and restart this
 * activity in a new task.
 */
package com.lorrator.canthogo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;

import com.lorrator.canthogo.CanThoGoApp;
import com.lorrator.canthogo.R;
import com.lorrator.canthogo.adapter.HomePagerAdapter;
import com.lorrator.canthogo.controller.PreferencesController;
import com.lorrator.canthogo.dagger2.component.DaggerMainActComponent;
import com.lorrator.canthogo.dagger2.module.MainActModule;
import com.lorrator.canthogo.databinding.DrawerHeaderBinding;
import com.lorrator.canthogo.settings.SettingsActivity;
import com.lorrator.canthogo.utils.Utils;
import com.lorrator.canthogo.viewmodel.UserViewModelImpl;
import com.facebook.login.LoginManager;
import com.parse.ConfigCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseUser;

import javax.inject.Inject;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    @Bind(R.id.tabLayout) TabLayout tabLayout;
    @Bind(R.id.viewPager) ViewPager viewPager;
    @Bind(R.id.navigationView) NavigationView navigationView;
    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.drawerLayout) DrawerLayout drawerLayout;
    @Inject PreferencesController preferencesController;

    /**
     * CLEAR_TASK with NEW_TASK makes the new instance the only activity in a fresh task, and
     * NEW_TASK also permits starting from an application context, as the logout path does.
     */
    public static void start(Context context) {
        final Intent starter = new Intent(context, MainActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Injection must come before the preferencesController read below, which would otherwise
        // still be null.
        DaggerMainActComponent.builder()
                .appComponent(CanThoGoApp.getAppComponent()).mainActModule(new MainActModule()).build().inject(this);

        // On the first launch the flag is saved before leaving, so the intro shows only once;
        // finish() does not end onCreate, so the rest of the setup still runs.
        if (preferencesController.isFirstTimeOpenApp()) {
            preferencesController.setFirstTimeOpenApp();
            startActivity(new Intent(this, IntroActivity.class));
            finish();
        }

        viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));

        // Posting defers the tab setup to a later pass of the main thread's message queue, after
        // onCreate has returned.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);

                // getTabAt returns null for an index at or past the tab count, hence the checks;
                // tab 0 becomes the feed and tab 1 the map.
                TabLayout.Tab feedTab = tabLayout.getTabAt(0);
                if (feedTab != null) {
                    feedTab.setContentDescription(R.string.feed);
                    feedTab.setIcon(R.drawable.ic_feed);
                }

                TabLayout.Tab mapTab = tabLayout.getTabAt(1);
                if (mapTab != null) {
                    mapTab.setContentDescription(R.string.map);
                    mapTab.setIcon(R.drawable.ic_maps);
                }

                // A tab at index NUMBER_PAGES exists only when there are more tabs than that
                // constant; that extra tab gets the ic_noel icon.
                if (tabLayout.getTabCount() > HomePagerAdapter.NUMBER_PAGES)
                    tabLayout.getTabAt(HomePagerAdapter.NUMBER_PAGES).setIcon(R.drawable.ic_noel);
            }
        });

        navigationView.setNavigationItemSelectedListener(this);

        View headerView = navigationView.inflateHeaderView(R.layout.drawer_header);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the drawer header opens the login screen.
                LoginActivity.start(MainActivity.this);
            }
        });

        DrawerHeaderBinding binding = DataBindingUtil.bind(headerView);
        UserViewModelImpl userViewModel = new UserViewModelImpl(getApplicationContext(), ParseUser.getCurrentUser());
        binding.setUserViewModel(userViewModel);

        Menu navigationViewMenu = navigationView.getMenu();
        // Menu items 0, 1 and 3 are made visible only for a logged-in user; otherwise they keep
        // the visibility the menu resource gives them.
        if (userViewModel.isLoggedIn()) {
            navigationViewMenu.getItem(0).setVisible(true);
            navigationViewMenu.getItem(1).setVisible(true);
            navigationViewMenu.getItem(3).setVisible(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        toolbar.inflateMenu(R.menu.menu_search);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                SearchActivity.start(MainActivity.this);
                return true;
            }
        });
        checkForGPS();
        ParseAnalytics.trackAppOpenedInBackground(getIntent());
        checkAndShowEvent();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.createdPlace:
                CreatedPlaceActivity.start(this);
                break;
            case R.id.settings:
                SettingsActivity.start(this);
                break;
            case R.id.favoritePlace:
                FavoritePlaceActivity.start(this);
                break;
            case R.id.logout:
                LoginManager loginManager = LoginManager.getInstance();
                loginManager.logOut();
                // The Parse logout finishes in the background while the restart goes ahead; the
                // cleared task rebuilds the home screen from scratch.
                ParseUser.logOutInBackground();
                MainActivity.start(getApplicationContext());
                break;
        }
        // Returning true tells the NavigationView to show the tapped item as selected.
        return true;
    }

    private void checkAndShowEvent() {
        try {
            // With no config, usually because the fetch failed, nothing is shown; nor once this
            // activity is finishing, e.g. for the intro on the first start.
            ParseConfig.getInBackground(new ConfigCallback() {
                @Override
                public void done(ParseConfig config, ParseException e) {
                    if (config == null || isFinishing())
                        return;
                    // The "event" preferences file maps each event title to whether it was
                    // dismissed, so a new title gets shown even after an earlier one was seen:
                    // with "A" stored as true, a config title "B" reads false and the dialog
                    // appears.
                    final SharedPreferences sharedPreferences = getSharedPreferences("event", MODE_PRIVATE);
                    boolean seenByUser = sharedPreferences.getBoolean(config.getString("eventTitle"), false);
                    if (config.getBoolean("event") && !seenByUser)
                        showNoelDialog(config, sharedPreferences);
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while starting the fetch land here; they are printed and no
            // dialog is shown.
            e.printStackTrace();
        }
    }

    private void showNoelDialog(final ParseConfig config, final SharedPreferences sharedPreferences) {
        new AlertDialog.Builder(this)
                .setTitle(config.getString("eventTitle"))
                .setMessage(config.getString("eventMessage"))
                .setPositiveButton(R.string.seen, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The seen flag is written only from the positive button; closing the
                        // dialog any other way leaves it unset, so the dialog returns on the next
                        // launch.
                        sharedPreferences.edit().putBoolean(config.getString("eventTitle"), true).apply();
                    }
                }).show();
    }

    private void checkForGPS() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Only the GPS provider is checked, so the dialog appears even when network location is
        // on.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            Utils.showEnableGPSDialog(this);
    }
}
