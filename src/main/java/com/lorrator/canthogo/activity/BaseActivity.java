/*
 * Base for the screens, which binds ButterKnife views whenever a layout is set and can show a
 * single fragment.
 */
package com.lorrator.canthogo.activity;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.lorrator.canthogo.R;

import butterknife.ButterKnife;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView, including the one in addFragment, binds the activity's annotated
        // views.
        ButterKnife.bind(this);
    }

    /**
     * Shows the fragment alone, filling the whole screen.
     */
    protected void addFragment(Fragment fragment) {
        setContentView(R.layout.activity_base);
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }
}
