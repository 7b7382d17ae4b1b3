/*
 * Adapts PlaceDetailsModule.provideBitmapToUriConverter to a Factory: each get calls the module
 * method anew, and whether it returns a new converter or the same one is up to that method.
 */
package com.lorrator.canthogo.dagger2.module;

import com.lorrator.canthogo.controller.BitmapToUriConverter;

import dagger.internal.Factory;

public final class PlaceDetailsModule_ProvideBitmapToUriConverterFactory implements Factory<BitmapToUriConverter> {
  private final PlaceDetailsModule module;

  public PlaceDetailsModule_ProvideBitmapToUriConverterFactory(PlaceDetailsModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public BitmapToUriConverter get() {
    BitmapToUriConverter provided = module.provideBitmapToUriConverter();
    // A null from the module becomes an immediate NullPointerException instead of an injected
    // null.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<BitmapToUriConverter> create(PlaceDetailsModule module) {
    return new PlaceDetailsModule_ProvideBitmapToUriConverterFactory(module);
  }
}
