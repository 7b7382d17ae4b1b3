/*
 * Turns an optional Parse user into display values; a null user means logged out and yields a
 * login prompt as the name, an empty avatar and isLoggedIn false.
 */
package com.lorrator.canthogo.viewmodel;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.lorrator.canthogo.CanThoGoApp;
import com.lorrator.canthogo.R;
import com.lorrator.canthogo.utils.UnitUtils;
import com.lorrator.canthogo.utils.Utils;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

public class UserViewModelImpl implements UserViewModel {
    private final Context context;
    private final ParseUser parseUser;

    public UserViewModelImpl(Context context, @Nullable ParseUser parseUser) {
        this.context = context;
        this.parseUser = parseUser;
    }

    @Override
    public String getUserName() {
        // The stored "name" field is preferred, falling back to the account username when that
        // field is absent.
        return parseUser == null
                ? context.getString(R.string.click_to_login)
                : parseUser.getString("name") != null ? parseUser.getString("name") : parseUser.getUsername();
    }

    @Override
    public String getCreatedPlaceCount() {
        return "";
    }

    @Override
    public Uri getAvatarUri() {
        if (parseUser == null) {
            return Uri.EMPTY;
        } else {
            try {
                JSONObject profile = parseUser.getJSONObject("profile");
                // users without a linked profile have no picture
                if (profile == null) {
                    return Uri.EMPTY;
                }
                // The avatar comes from the profile's "id", with both width and height given by
                // UnitUtils.dpOf for 72.
                return Utils.getProfilePictureUri(profile.getString("id"),
                        UnitUtils.dpOf(CanThoGoApp.getInstance().getApplicationContext(), 72),
                        UnitUtils.dpOf(CanThoGoApp.getInstance().getApplicationContext(), 72));
            } catch (JSONException e) {
                // A profile lacking a readable "id" yields Uri.EMPTY instead of an exception, like
                // a missing profile.
                return Uri.EMPTY;
            }
        }
    }

    @Override
    public boolean isLoggedIn() {
        // Login state depends only on whether a user was supplied at construction.
        return parseUser != null;
    }
}
