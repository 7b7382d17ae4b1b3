/*
 * Fills the injectable fields of a PlaceDetailsFragment: the BaseFragment injector runs first,
 * then the fragment's facebookController field is set from its provider. The constructor and
 * create take the same two collaborators and keep them for every later injection.
 */
package com.lorrator.canthogo.crud;

import com.lorrator.canthogo.controller.FacebookController;
import com.lorrator.canthogo.fragment.BaseFragment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlaceDetailsFragment_MembersInjector
    implements MembersInjector<PlaceDetailsFragment> {
  private final MembersInjector<BaseFragment> supertypeInjector;
  private final Provider<FacebookController> facebookControllerProvider;

  public PlaceDetailsFragment_MembersInjector(
      MembersInjector<BaseFragment> supertypeInjector,
      Provider<FacebookController> facebookControllerProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert facebookControllerProvider != null;
    this.facebookControllerProvider = facebookControllerProvider;
  }

  @Override
  public void injectMembers(PlaceDetailsFragment instance) {
    // A null instance is rejected before either injector touches it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype fields come first, so the fragment's own field is the last one written.
    supertypeInjector.injectMembers(instance);
    // The provider is asked once per injection, so each injected fragment gets whatever that
    // provider returns at that moment.
    instance.facebookController = facebookControllerProvider.get();
  }

  public static MembersInjector<PlaceDetailsFragment> create(
      MembersInjector<BaseFragment> supertypeInjector,
      Provider<FacebookController> facebookControllerProvider) {
    return new PlaceDetailsFragment_MembersInjector(supertypeInjector, facebookControllerProvider);
  }
}
