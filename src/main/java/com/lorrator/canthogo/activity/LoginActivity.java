/*
 * Opens the account screen and picks its fragment once, based on whether Parse has a current user.
 */
package com.lorrator.canthogo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorrator.canthogo.account.LoginFragment;
import com.lorrator.canthogo.account.UserDetailsFragment;
import com.parse.ParseUser;

/**
 * Account screen: the user's details when signed in, otherwise the Facebook login.
 */
public class LoginActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // The choice is made only at first creation. A login inside LoginFragment does not
            // swap the fragment, because it opens MainActivity instead.
            addFragment(ParseUser.getCurrentUser() != null ? new UserDetailsFragment() : new LoginFragment());
        }
    }
}
