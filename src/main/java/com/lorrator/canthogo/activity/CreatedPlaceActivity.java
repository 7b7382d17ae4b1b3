/*
 * Shows the current user's created places on a screen of its own.
 */
package com.lorrator.canthogo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorrator.canthogo.account.CreatedPlaceFragment;

public class CreatedPlaceActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, CreatedPlaceActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, so a recreated activity does not add a second copy of the
        // fragment.
        if (savedInstanceState == null) {
            addFragment(new CreatedPlaceFragment());
        }
    }
}
