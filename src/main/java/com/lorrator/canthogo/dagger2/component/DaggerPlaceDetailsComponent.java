/*
 * Builds the injector for the place-details activity and fragment from a single
 * PlaceDetailsModule. initialize turns each module method into a provider and chains the snapshot
 * command and bitmap converter providers into the FacebookController provider, which backs the
 * fragment's injector. The IntentHandler provider backs the activity's injector instead. The two
 * inject overloads then fill the fragment's or the activity's fields from these providers. No
 * provider is wrapped in any cache, and the component carries no scope.
 */
package com.lorrator.canthogo.dagger2.component;

import com.lorrator.canthogo.controller.BitmapToUriConverter;
import com.lorrator.canthogo.controller.FacebookController;
import com.lorrator.canthogo.controller.IntentHandler;
import com.lorrator.canthogo.crud.PlaceDetailsActivity;
import com.lorrator.canthogo.crud.PlaceDetailsActivity_MembersInjector;
import com.lorrator.canthogo.crud.PlaceDetailsFragment;
import com.lorrator.canthogo.crud.PlaceDetailsFragment_MembersInjector;
import com.lorrator.canthogo.dagger2.module.PlaceDetailsModule;
import com.lorrator.canthogo.dagger2.module.PlaceDetailsModule_ProvideBitmapToUriConverterFactory;
import com.lorrator.canthogo.dagger2.module.PlaceDetailsModule_ProvideFacebookControllerFactory;
import com.lorrator.canthogo.dagger2.module.PlaceDetailsModule_ProvideIntentHandlerFactory;
import com.lorrator.canthogo.dagger2.module.PlaceDetailsModule_ProvideTakeSnapshotCommandFactory;
import com.lorrator.canthogo.utils.TakeSnapshotCommand;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DaggerPlaceDetailsComponent implements PlaceDetailsComponent {
  private Provider<TakeSnapshotCommand> provideTakeSnapshotCommandProvider;

  private Provider<BitmapToUriConverter> provideBitmapToUriConverterProvider;

  private Provider<FacebookController> provideFacebookControllerProvider;

  private MembersInjector<PlaceDetailsFragment> placeDetailsFragmentMembersInjector;

  private Provider<IntentHandler> provideIntentHandlerProvider;

  private MembersInjector<PlaceDetailsActivity> placeDetailsActivityMembersInjector;

  private DaggerPlaceDetailsComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // Order matters here. The two providers created first are passed into the FacebookController
    // factory below, and that provider goes into the fragment injector, so moving a step ahead of
    // its inputs would pass null providers.
    this.provideTakeSnapshotCommandProvider =
        PlaceDetailsModule_ProvideTakeSnapshotCommandFactory.create(builder.placeDetailsModule);

    this.provideBitmapToUriConverterProvider =
        PlaceDetailsModule_ProvideBitmapToUriConverterFactory.create(builder.placeDetailsModule);

    this.provideFacebookControllerProvider =
        PlaceDetailsModule_ProvideFacebookControllerFactory.create(
            builder.placeDetailsModule,
            provideTakeSnapshotCommandProvider,
            provideBitmapToUriConverterProvider);

    // Only the fragment receives a FacebookController. The activity's injector gets the
    // IntentHandler provider instead.
    this.placeDetailsFragmentMembersInjector =
        PlaceDetailsFragment_MembersInjector.create(
            MembersInjectors.noOp(), provideFacebookControllerProvider);

    this.provideIntentHandlerProvider =
        PlaceDetailsModule_ProvideIntentHandlerFactory.create(builder.placeDetailsModule);

    this.placeDetailsActivityMembersInjector =
        PlaceDetailsActivity_MembersInjector.create(
            MembersInjectors.noOp(), provideIntentHandlerProvider);
  }

  @Override
  public void inject(PlaceDetailsFragment placeDetailsFragment) {
    placeDetailsFragmentMembersInjector.injectMembers(placeDetailsFragment);
  }

  @Override
  public void inject(PlaceDetailsActivity placeDetailsActivity) {
    placeDetailsActivityMembersInjector.injectMembers(placeDetailsActivity);
  }

  public static final class Builder {
    private PlaceDetailsModule placeDetailsModule;

    private Builder() {}

    /**
     * Unlike MainActModule, PlaceDetailsModule has no no-argument constructor, so there is no
     * default. build fails with IllegalStateException until placeDetailsModule(...) has been given
     * a module holding the activity.
     */
    public PlaceDetailsComponent build() {
      if (placeDetailsModule == null) {
        throw new IllegalStateException("placeDetailsModule must be set");
      }
      return new DaggerPlaceDetailsComponent(this);
    }

    /**
     * Rejects null right away with NullPointerException, so a later build() failure can only mean
     * this setter was never called.
     */
    public Builder placeDetailsModule(PlaceDetailsModule placeDetailsModule) {
      if (placeDetailsModule == null) {
        throw new NullPointerException("placeDetailsModule");
      }
      this.placeDetailsModule = placeDetailsModule;
      return this;
    }
  }
}
