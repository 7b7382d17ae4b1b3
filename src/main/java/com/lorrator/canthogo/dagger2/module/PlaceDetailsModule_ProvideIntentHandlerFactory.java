/*
 * Adapts PlaceDetailsModule.provideIntentHandler to a Factory: each get calls the module method
 * again, so instance sharing is decided by that method alone.
 */
package com.lorrator.canthogo.dagger2.module;

import com.lorrator.canthogo.controller.IntentHandler;

import dagger.internal.Factory;

public final class PlaceDetailsModule_ProvideIntentHandlerFactory implements Factory<IntentHandler> {
  private final PlaceDetailsModule module;

  public PlaceDetailsModule_ProvideIntentHandlerFactory(PlaceDetailsModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public IntentHandler get() {
    IntentHandler provided = module.provideIntentHandler();
    // A null handler from the module becomes an immediate NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<IntentHandler> create(PlaceDetailsModule module) {
    return new PlaceDetailsModule_ProvideIntentHandlerFactory(module);
  }
}
