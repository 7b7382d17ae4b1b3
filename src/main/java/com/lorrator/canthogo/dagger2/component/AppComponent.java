package com.lorrator.canthogo.dagger2.component;

import android.content.SharedPreferences;

import com.lorrator.canthogo.CanThoGoApp;
import com.lorrator.canthogo.dagger2.module.AppModule;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Dagger Component instance is used to allow injection into managed class.
 */

@Singleton
@Component(modules = {AppModule.class})
public interface AppComponent {
    // Also exposes SharedPreferences, the only binding dependent components such as
    // MainActComponent can see.
    void inject(CanThoGoApp app);

    SharedPreferences provideSharedPreferences();
}
