/*
 * Builds a PreferencesController by passing the SharedPreferences from its provider to
 * MainActModule.providePreferencesController. No scoping happens here, so every get calls the
 * module again with whatever preferences the provider supplies.
 */
package com.lorrator.canthogo.dagger2.module;

import android.content.SharedPreferences;

import com.lorrator.canthogo.controller.PreferencesController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainActModule_ProvidePreferencesControllerFactory
    implements Factory<PreferencesController> {
  private final MainActModule module;
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public MainActModule_ProvidePreferencesControllerFactory(
      MainActModule module, Provider<SharedPreferences> sharedPreferencesProvider) {
    assert module != null;
    this.module = module;
    assert sharedPreferencesProvider != null;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public PreferencesController get() {
    // The preferences provider is asked first; if it is scoped, as in DaggerAppComponent, it
    // returns the same shared instance each time.
    PreferencesController provided =
        module.providePreferencesController(sharedPreferencesProvider.get());
    // A null controller from the module becomes an immediate NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<PreferencesController> create(
      MainActModule module, Provider<SharedPreferences> sharedPreferencesProvider) {
    return new MainActModule_ProvidePreferencesControllerFactory(module, sharedPreferencesProvider);
  }
}
