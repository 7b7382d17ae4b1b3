/*
 * Stores the first-launch flag in the SharedPreferences it is given.
 */
package com.lorrator.canthogo.controller;

import android.content.SharedPreferences;

public class PreferencesControllerImpl implements PreferencesController {
    private static final String KEY_FIRST_TIME_OPEN_APP = "first_time_open_app";

    private final SharedPreferences sharedPreferences;

    public PreferencesControllerImpl(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public boolean isFirstTimeOpenApp() {
        // Defaults to true, so a fresh install or cleared data reports a first launch.
        return sharedPreferences.getBoolean(KEY_FIRST_TIME_OPEN_APP, true);
    }

    @Override
    public void setFirstTimeOpenApp() {
        // apply writes to disk in the background, but the in-memory value changes at once, so an
        // immediate isFirstTimeOpenApp returns false.
        sharedPreferences.edit().putBoolean(KEY_FIRST_TIME_OPEN_APP, false).apply();
    }
}
