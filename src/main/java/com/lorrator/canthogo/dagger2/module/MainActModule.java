/*
 * Supplies MainActivity's PreferencesController by wrapping the SharedPreferences that the main
 * activity component obtains from AppComponent. Each call builds a new PreferencesControllerImpl.
 */
package com.lorrator.canthogo.dagger2.module;

import android.content.SharedPreferences;

import com.lorrator.canthogo.controller.PreferencesController;
import com.lorrator.canthogo.controller.PreferencesControllerImpl;

import dagger.Provides;

@dagger.Module
public class MainActModule {

    @Provides
    public PreferencesController providePreferencesController(SharedPreferences sharedPreferences) {
        return new PreferencesControllerImpl(sharedPreferences);
    }
}
