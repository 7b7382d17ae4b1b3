/*
 * Turns PlaceDetailsModule.provideFacebookController into a Provider. It keeps the module and the
 * providers for the two arguments, and each get() pulls fresh arguments from them and calls the
 * module again.
 */
package com.lorrator.canthogo.dagger2.module;

import com.lorrator.canthogo.controller.BitmapToUriConverter;
import com.lorrator.canthogo.controller.FacebookController;
import com.lorrator.canthogo.utils.TakeSnapshotCommand;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlaceDetailsModule_ProvideFacebookControllerFactory
    implements Factory<FacebookController> {
  private final PlaceDetailsModule module;
  private final Provider<TakeSnapshotCommand> commandProvider;
  private final Provider<BitmapToUriConverter> converterProvider;

  public PlaceDetailsModule_ProvideFacebookControllerFactory(
      PlaceDetailsModule module,
      Provider<TakeSnapshotCommand> commandProvider,
      Provider<BitmapToUriConverter> converterProvider) {
    // These checks run only when Java assertions are enabled. Otherwise a null argument surfaces
    // later as a NullPointerException in get().
    assert module != null;
    this.module = module;
    assert commandProvider != null;
    this.commandProvider = commandProvider;
    assert converterProvider != null;
    this.converterProvider = converterProvider;
  }

  @Override
  public FacebookController get() {
    // No instance is cached. With PlaceDetailsModule's method, each call yields a new
    // FacebookController, and a null return is rejected.
    FacebookController provided = module.provideFacebookController(commandProvider.get(), converterProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<FacebookController> create(
      PlaceDetailsModule module,
      Provider<TakeSnapshotCommand> commandProvider,
      Provider<BitmapToUriConverter> converterProvider) {
    return new PlaceDetailsModule_ProvideFacebookControllerFactory(module, commandProvider, converterProvider);
  }
}
