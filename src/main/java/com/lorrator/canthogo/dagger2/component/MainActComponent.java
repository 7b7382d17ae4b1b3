/*
 * Declares the activity-scoped injector for MainActivity, which takes SharedPreferences from
 * AppComponent and the preferences controller from MainActModule.
 */
package com.lorrator.canthogo.dagger2.component;

import com.lorrator.canthogo.activity.MainActivity;
import com.lorrator.canthogo.dagger2.module.MainActModule;

import dagger.Component;

@ActivityScope
@Component(dependencies = {AppComponent.class}, modules = {MainActModule.class})
public interface MainActComponent {
    void inject(MainActivity mainActivity);
}
