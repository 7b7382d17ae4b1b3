/*
 * Builds the application-level graph: a Builder collects the AppModule, build() insists it is
 * present, and initialize wraps the module's preferences factory in a ScopedProvider.
 * provideSharedPreferences reads through that provider, and inject on the app has no fields to
 * fill.
 */
package com.lorrator.canthogo.dagger2.component;

import android.content.SharedPreferences;

import com.lorrator.canthogo.CanThoGoApp;
import com.lorrator.canthogo.dagger2.module.AppModule;
import com.lorrator.canthogo.dagger2.module.AppModule_ProvideSharedPreferencesFactory;

import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

/**
 * Singleton scope: the preferences are created on the first request and shared afterwards.
 */
public final class DaggerAppComponent implements AppComponent {
  private Provider<SharedPreferences> provideSharedPreferencesProvider;

  private DaggerAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // ScopedProvider calls the factory on the first get and hands back the same object on every
    // later get.
    this.provideSharedPreferencesProvider =
        ScopedProvider.create(AppModule_ProvideSharedPreferencesFactory.create(builder.appModule));
  }

  @Override
  public void inject(CanThoGoApp app) {
    // CanThoGoApp declares nothing to inject, so this injector does nothing.
    MembersInjectors.<CanThoGoApp>noOp().injectMembers(app);
  }

  @Override
  public SharedPreferences provideSharedPreferences() {
    return provideSharedPreferencesProvider.get();
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    public AppComponent build() {
      // Without a module there would be nothing to build the preferences factory from.
      if (appModule == null) {
        throw new IllegalStateException("appModule must be set");
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // A null module fails at once here instead of at build time.
      if (appModule == null) {
        throw new NullPointerException("appModule");
      }
      this.appModule = appModule;
      return this;
    }
  }
}
