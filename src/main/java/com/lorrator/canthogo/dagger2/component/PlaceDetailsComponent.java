package com.lorrator.canthogo.dagger2.component;

import com.lorrator.canthogo.crud.PlaceDetailsActivity;
import com.lorrator.canthogo.crud.PlaceDetailsFragment;
import com.lorrator.canthogo.dagger2.module.PlaceDetailsModule;

import dagger.Component;

/**
 * Dagger Component instance is used to allow injection into managed class.
 */

@Component(modules = {PlaceDetailsModule.class})
public interface PlaceDetailsComponent {
    // Unscoped, and the module must be supplied because it holds the activity used by
    // FacebookController.
    void inject(PlaceDetailsFragment placeDetailsFragment);

    void inject(PlaceDetailsActivity placeDetailsActivity);
}
