/*
 * Opens a screen that shows the preferences declared in the settings XML resource, hosted by a
 * framework PreferenceFragment that fills the activity's content area. Preference screens write to
 * the default SharedPreferences, the same file AppModule provides.
 */
package com.lorrator.canthogo.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

import com.lorrator.canthogo.R;

/**
 * The preferences that the feed and the place lists read from the default SharedPreferences.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Any context can start the screen; no extras are passed.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            // Uses the framework fragment manager because PreferenceFragment is a framework
            // fragment, not a support one.
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Builds the preference views from R.xml.settings; their values are saved
            // automatically when changed.
            addPreferencesFromResource(R.xml.settings);
        }
    }
}
