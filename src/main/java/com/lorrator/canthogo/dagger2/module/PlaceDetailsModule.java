/*
 * Supplies the place-details screen's helpers, and each provider method constructs a new object on
 * every call. The module keeps the FragmentActivity passed at construction, and
 * provideFacebookController hands it to a new FacebookController together with the snapshot
 * command and bitmap converter.
 */
package com.lorrator.canthogo.dagger2.module;

import android.support.v4.app.FragmentActivity;

import com.lorrator.canthogo.controller.BitmapToUriConverter;
import com.lorrator.canthogo.controller.FacebookController;
import com.lorrator.canthogo.controller.IntentHandler;
import com.lorrator.canthogo.utils.TakeSnapshotCommand;

import dagger.Provides;

@dagger.Module
public class PlaceDetailsModule {
    private FragmentActivity activity;

    /**
     * Because this constructor needs an activity, DaggerPlaceDetailsComponent's builder cannot
     * default this module and requires it to be set.
     */
    public PlaceDetailsModule(FragmentActivity activity) {
        this.activity = activity;
    }

    @Provides
    public TakeSnapshotCommand provideTakeSnapshotCommand() {
        return new TakeSnapshotCommand();
    }

    @Provides
    public BitmapToUriConverter provideBitmapToUriConverter() {
        return new BitmapToUriConverter();
    }

    @Provides
    public FacebookController provideFacebookController(TakeSnapshotCommand command, BitmapToUriConverter converter) {
        return new FacebookController(activity, command, converter);
    }

    @Provides
    public IntentHandler provideIntentHandler() {
        return new IntentHandler();
    }
}
