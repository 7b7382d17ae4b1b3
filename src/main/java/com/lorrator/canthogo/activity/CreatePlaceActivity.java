package com.lorrator.canthogo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorrator.canthogo.R;
import com.lorrator.canthogo.crud.CreatePlaceFragment;

/**
 * Creates a place, or edits the one whose id is given.
 */
public class CreatePlaceActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, CreatePlaceActivity.class));
    }

    public static void start(Context context, String placeId) {
        final Intent starter = new Intent(context, CreatePlaceActivity.class);
        starter.putExtras(CreatePlaceFragment.createArgs(placeId));
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // No extras: a new place.
            addFragment(CreatePlaceFragment.newInstance(getIntent().getExtras()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of requests the fragment started itself carry its index in the upper bits and
        // were dispatched by super; the photo picker is started from this activity.
        if ((requestCode >> 16) == 0) {
            getSupportFragmentManager().findFragmentById(R.id.container).onActivityResult(requestCode, resultCode, data);
        }
    }
}
