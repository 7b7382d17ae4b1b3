/*
 * Adapts PlaceDetailsModule.provideTakeSnapshotCommand to a Factory: each get calls the module
 * method again, and whether the command is shared is decided by that method.
 */
package com.lorrator.canthogo.dagger2.module;

import com.lorrator.canthogo.utils.TakeSnapshotCommand;

import dagger.internal.Factory;

public final class PlaceDetailsModule_ProvideTakeSnapshotCommandFactory implements Factory<TakeSnapshotCommand> {
  private final PlaceDetailsModule module;

  public PlaceDetailsModule_ProvideTakeSnapshotCommandFactory(PlaceDetailsModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public TakeSnapshotCommand get() {
    TakeSnapshotCommand provided = module.provideTakeSnapshotCommand();
    // A null command from the module becomes an immediate NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<TakeSnapshotCommand> create(PlaceDetailsModule module) {
    return new PlaceDetailsModule_ProvideTakeSnapshotCommandFactory(module);
  }
}
