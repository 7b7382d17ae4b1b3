/*
 * Builds MainActivity's injector. A Builder collects an AppComponent and a MainActModule, and
 * initialize wires three pieces in dependency order: SharedPreferences taken from the AppComponent
 * feed the module's PreferencesController factory, and that provider backs the members injector
 * that inject uses to fill MainActivity's fields. A component can only be obtained through
 * builder().build(), which requires an AppComponent.
 */
package com.lorrator.canthogo.dagger2.component;

import android.content.SharedPreferences;

import com.lorrator.canthogo.activity.MainActivity;
import com.lorrator.canthogo.activity.MainActivity_MembersInjector;
import com.lorrator.canthogo.controller.PreferencesController;
import com.lorrator.canthogo.dagger2.module.MainActModule;
import com.lorrator.canthogo.dagger2.module.MainActModule_ProvidePreferencesControllerFactory;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DaggerMainActComponent implements MainActComponent {
  private Provider<SharedPreferences> provideSharedPreferencesProvider;

  private Provider<PreferencesController> providePreferencesControllerProvider;

  private MembersInjector<MainActivity> mainActivityMembersInjector;

  private DaggerMainActComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // Adapts the parent AppComponent into a Provider. Each get() asks it again rather than
    // caching, and a null result becomes a NullPointerException at injection time.
    this.provideSharedPreferencesProvider =
        new Factory<SharedPreferences>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public SharedPreferences get() {
            SharedPreferences provided = appComponent.provideSharedPreferences();
            if (provided == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return provided;
          }
        };

    // This must run after the preferences provider above is assigned, since that field is passed
    // in here. Swapping the two statements would hand the factory a null provider.
    this.providePreferencesControllerProvider =
        MainActModule_ProvidePreferencesControllerFactory.create(
            builder.mainActModule, provideSharedPreferencesProvider);

    // noOp stands in for the supertype injector, so only MainActivity's own fields receive the
    // controller.
    this.mainActivityMembersInjector =
        MainActivity_MembersInjector.create(
            MembersInjectors.noOp(),
            providePreferencesControllerProvider);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    mainActivityMembersInjector.injectMembers(mainActivity);
  }

  public static final class Builder {
    private MainActModule mainActModule;

    private AppComponent appComponent;

    private Builder() {}

    /**
     * The module defaults to a fresh MainActModule because it needs no arguments. The AppComponent
     * has no default, so leaving it unset fails here with IllegalStateException.
     */
    public MainActComponent build() {
      if (mainActModule == null) {
        this.mainActModule = new MainActModule();
      }
      if (appComponent == null) {
        throw new IllegalStateException("appComponent must be set");
      }
      return new DaggerMainActComponent(this);
    }

    public Builder mainActModule(MainActModule mainActModule) {
      if (mainActModule == null) {
        throw new NullPointerException("mainActModule");
      }
      this.mainActModule = mainActModule;
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      if (appComponent == null) {
        throw new NullPointerException("appComponent");
      }
      this.appComponent = appComponent;
      return this;
    }
  }
}
