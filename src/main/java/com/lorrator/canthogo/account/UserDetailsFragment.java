/*
 * Shows the signed-in Parse user's name, Facebook profile picture and a count of places, and sends
 * taps on its rows to the created-place list, the favorites, the settings or logout. onCreateView
 * wires up the rows and the logout button. onStart fills in the user info and starts a background
 * count query held in the query field, and onPause cancels that query on a worker thread. Both
 * fragments it opens are added over R.id.container on the host activity's back stack, so Back
 * returns here.
 */
package com.lorrator.canthogo.account;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrator.canthogo.R;
import com.lorrator.canthogo.activity.MainActivity;
import com.lorrator.canthogo.model.PlaceQuery;
import com.lorrator.canthogo.settings.SettingsActivity;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.ProfilePictureView;
import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailsFragment extends Fragment implements View.OnClickListener{
    private ProfilePictureView profilePicture;
    private TextView userName;
    private TextView createPlaceView;
    private PlaceQuery query;
    /**
     * Read once, when the fragment object is created, so the name and picture come from the user
     * who was current at that moment, while the count query looks up the current user again on
     * each start.
     */
    private ParseUser user = ParseUser.getCurrentUser();
    private Button logoutButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_user_details, container, false);
        profilePicture = (ProfilePictureView) viewRoot.findViewById(R.id.profilePicture);
        userName = (TextView) viewRoot.findViewById(R.id.username);
        logoutButton = (Button) viewRoot.findViewById(R.id.logoutButton);
        // The fragment itself handles the logout button through its onClick below; the other rows
        // get their own anonymous listeners.
        logoutButton.setOnClickListener(this);

        createPlaceView = (TextView) viewRoot.findViewById(R.id.createPlaceView);
        LinearLayout createdPlace = (LinearLayout) viewRoot.findViewById(R.id.createdPlace);
        createdPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCreatedPlaceFragment();
            }
        });

        LinearLayout favoriteLayout = (LinearLayout) viewRoot.findViewById(R.id.favoriteLayout);
        favoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFavoriteFragment();
            }
        });

        LinearLayout settings = (LinearLayout) viewRoot.findViewById(R.id.settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSettingActivity();
            }
        });

        return viewRoot;
    }

    private void startFavoriteFragment() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Using add rather than replace keeps this fragment's view underneath the new one, and
        // addToBackStack(null) lets Back pop the added fragment to show this one again.
        transaction.add(R.id.container, new FavoritePlaceFragment());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void startSettingActivity() {
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        startActivity(intent);
    }

    private void startCreatedPlaceFragment() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.container, new CreatedPlaceFragment());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The cancel call is made on a separate thread so it stays off the main thread. It cancels
        // the query of the latest onStart, even if the next onStart has replaced it by then.
        final PlaceQuery query = this.query;
        new Thread(new Runnable() {
            @Override
            public void run() {
                query.cancel();
            }
        }).start();
    }

    @Override
    public void onStart() {
        super.onStart();
        showUserInfo();
    }

    private void showUserInfo() {
        userName.setText(user.getString("name"));
        // The picture is set only when the user has a "profile" JSON object; a profile without an
        // "id" string throws JSONException, which is printed and leaves the picture unset.
        if (user.has("profile")) {
            JSONObject profile = user.getJSONObject("profile");
            try {
                profilePicture.setProfileId(profile.getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A fresh query replaces the field on every onStart, so onPause always targets the one
        // started most recently.
        query = new PlaceQuery();
        // NETWORK_ELSE_CACHE asks the server first and falls back to a cached count only if the
        // network call fails.
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        ParseUser currentUser = ParseUser.getCurrentUser();
        // This account counts all places, everyone else only their own
        if (!"owner@mail.example".equals(currentUser.getEmail())) {
            query.whereEqualTo("user", currentUser);
        }
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int i, ParseException e) {
                // The count arrives asynchronously. If the fragment is detached by then, getString
                // would throw, so the result is dropped; so is a failed count.
                if (isAdded() && e == null)
                    createPlaceView.setText(getString(R.string.your_created_place_count) + i);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Logs out of both Facebook and Parse before leaving, so neither session survives the
        // logout.
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.logOut();
        ParseUser.logOut();
        startMainActivity();
    }

    private void startMainActivity() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // CLEAR_TASK together with NEW_TASK discards the whole current task, including the
        // activity hosting this fragment, so Back after logout cannot return to the account
        // screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The scene-transition option needs API 21 or newer; older versions start the activity
        // without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
        } else {
            startActivity(intent);
        }
    }
}
