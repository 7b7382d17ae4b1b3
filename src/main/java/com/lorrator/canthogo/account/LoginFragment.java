/*
 * Runs the Facebook login through ParseFacebookUtils when the button is tapped, asking only for
 * the public profile. logIn uses the returned user to decide whether the profile must be stored. A
 * new user, or one without "name", goes through saveFacebookProfile, which asks the Graph API for
 * id and name, writes them to the user and saves before opening MainActivity. onActivityResult
 * must forward results to ParseFacebookUtils for the login callback to run.
 */
package com.lorrator.canthogo.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorrator.canthogo.CanThoGoApp;
import com.lorrator.canthogo.R;
import com.lorrator.canthogo.activity.MainActivity;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Facebook login through Parse. A new account gets its "name" and "profile" {id} from Facebook,
 * then the app restarts at the home screen.
 */
public class LoginFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        view.findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
        return view;
    }

    private void logIn() {
        // The fragment is passed as the caller, so the Facebook login result comes back through
        // this fragment's onActivityResult.
        ParseFacebookUtils.logInWithReadPermissionsInBackground(this, Arrays.asList("public_profile"), new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                // A cancelled login gives neither a user nor an exception.
                if (user == null) {
                    // Uses the application context, which does not depend on the fragment still
                    // being attached when the callback runs.
                    Toast.makeText(CanThoGoApp.getInstance(), R.string.login_failed, Toast.LENGTH_SHORT).show();
                } else if (user.isNew() || !user.has("name")) {
                    saveFacebookProfile(user);
                } else {
                    MainActivity.start(CanThoGoApp.getInstance());
                }
            }
        });
    }

    private void saveFacebookProfile(final ParseUser user) {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject me, GraphResponse response) {
                // Without an answer from the Graph API, the token still gives the id and the
                // cached profile, if any, the name.
                Profile profile = Profile.getCurrentProfile();
                // optString gives an empty string when a field is missing from the response, so id
                // or name may be empty rather than null.
                String id = me != null ? me.optString("id") : accessToken.getUserId();
                String name = me != null ? me.optString("name") : profile != null ? profile.getName() : null;
                try {
                    user.put("profile", new JSONObject().put("id", id));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // name is null only when there was no Graph response and no cached Profile. In
                // that case "name" stays unset and the next login tries again.
                if (name != null) {
                    user.put("name", name);
                }
                user.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // Runs on success and failure alike, so the home screen opens in both
                        // cases.
                        MainActivity.start(CanThoGoApp.getInstance());
                    }
                });
            }
        });
        Bundle parameters = new Bundle();
        // Limits the me request to the two fields read in onCompleted.
        parameters.putString("fields", "id,name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Completes the login started in logIn. Without this call LogInCallback.done is never
        // reached.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
    }
}
