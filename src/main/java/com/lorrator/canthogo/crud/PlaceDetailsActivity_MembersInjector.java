/*
 * Fills the injectable fields of a PlaceDetailsActivity: the BaseActivity injector runs first,
 * then the activity's intentHandler field is set from its provider. The constructor and create
 * take the same two collaborators and keep them for every later injection.
 */
package com.lorrator.canthogo.crud;

import com.lorrator.canthogo.activity.BaseActivity;
import com.lorrator.canthogo.controller.IntentHandler;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlaceDetailsActivity_MembersInjector
    implements MembersInjector<PlaceDetailsActivity> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<IntentHandler> intentHandlerProvider;

  public PlaceDetailsActivity_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<IntentHandler> intentHandlerProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert intentHandlerProvider != null;
    this.intentHandlerProvider = intentHandlerProvider;
  }

  @Override
  public void injectMembers(PlaceDetailsActivity instance) {
    // A null instance is rejected before either injector touches it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype fields come first, so the subclass field is the last one written.
    supertypeInjector.injectMembers(instance);
    // Each injection asks the provider again; whether the same handler comes back depends on that
    // provider.
    instance.intentHandler = intentHandlerProvider.get();
  }

  public static MembersInjector<PlaceDetailsActivity> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<IntentHandler> intentHandlerProvider) {
    return new PlaceDetailsActivity_MembersInjector(supertypeInjector, intentHandlerProvider);
  }
}
