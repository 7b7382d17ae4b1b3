/*
 * Supplies application-wide dependencies from the Application passed in; its one provider returns
 * the default SharedPreferences for that application.
 */
package com.lorrator.canthogo.dagger2.module;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class AppModule {
    /**
     * Kept for the module's lifetime so the preferences can be resolved from it on request.
     */
    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    /**
     * The app's default preferences, the same file the settings screen writes.
     */
    @Provides
    @Singleton
    public SharedPreferences provideSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(application);
    }
}
