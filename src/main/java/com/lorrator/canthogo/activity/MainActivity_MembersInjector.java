/*
 * Dagger members injector for MainActivity. It runs the BaseActivity injector first, then sets
 * preferencesController from its provider, which is asked for a value on every injection. The
 * constructor asserts that both arguments are non-null, and create is the static factory that
 * builds it.
 */
package com.lorrator.canthogo.activity;

import com.lorrator.canthogo.controller.PreferencesController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<PreferencesController> preferencesControllerProvider;

  public MainActivity_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<PreferencesController> preferencesControllerProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert preferencesControllerProvider != null;
    this.preferencesControllerProvider = preferencesControllerProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // A null activity fails with a NullPointerException before either injector runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.preferencesController = preferencesControllerProvider.get();
  }

  public static MembersInjector<MainActivity> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<PreferencesController> preferencesControllerProvider) {
    return new MainActivity_MembersInjector(supertypeInjector, preferencesControllerProvider);
  }
}
