/*
 * Shows one place's details, choosing the fragment from the intent: the parcelled place when
 * present, otherwise its id. The IntentHandler that reads the extras comes from a Dagger component
 * built in onCreate, so injection must happen before the intent is read. Results of requests this
 * activity started are passed on to the fragment in the container. Album taps from the fragment
 * open a full-screen photo viewer.
 */
package com.lorrator.canthogo.crud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lorrator.canthogo.R;
import com.lorrator.canthogo.activity.BaseActivity;
import com.lorrator.canthogo.controller.IntentHandler;
import com.lorrator.canthogo.dagger2.component.DaggerPlaceDetailsComponent;
import com.lorrator.canthogo.dagger2.module.PlaceDetailsModule;
import com.lorrator.canthogo.model.Photo;
import com.lorrator.canthogo.model.Place;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import javax.inject.Inject;

/**
 * Hosts PlaceDetailsFragment for a place given whole ("place") or by id ("placeId").
 */
public class PlaceDetailsActivity extends BaseActivity implements PlaceDetailsFragment.OnAlbumItemClickListener {
    /**
     * These keys match the ones IntentHandler reads. If either side changes alone, getPlace and
     * getPlaceId find nothing.
     */
    private static final String EXTRA_PLACE = "place";
    private static final String EXTRA_PLACE_ID = "placeId";
    @Inject IntentHandler intentHandler;

    public static void start(Activity activity, Place place) {
        final Intent starter = new Intent(activity, PlaceDetailsActivity.class);
        starter.putExtra(EXTRA_PLACE, place);
        activity.startActivity(starter);
    }

    public static void start(Activity activity, String placeId) {
        final Intent starter = new Intent(activity, PlaceDetailsActivity.class);
        starter.putExtra(EXTRA_PLACE_ID, placeId);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs on every creation, recreation included, and must come before
        // intentHandler is used below.
        DaggerPlaceDetailsComponent.builder().placeDetailsModule(new PlaceDetailsModule(this)).build().inject(this);
        if (savedInstanceState == null) {
            Place place = intentHandler.getPlace(getIntent());
            // A place extra takes priority over a placeId. When neither is present, the id passed
            // on is null.
            addFragment(place != null ? PlaceDetailsFragment.newInstance(place)
                    : PlaceDetailsFragment.newInstance(intentHandler.getPlaceId(getIntent())));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share is started from this activity; the fragment's own requests were dispatched
        // by super.
        if ((requestCode >> 16) == 0) {
            // Request codes started by a fragment carry a nonzero value in the upper 16 bits. Code
            // 64 from the share gives 64 >> 16 = 0, so it is forwarded here.
            getSupportFragmentManager().findFragmentById(R.id.container).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the album full screen from the tapped photo; each tap moves to the next one.
     */
    @Override
    public void onAlbumItemClick(Place place, final List<Photo> photos, final int position) {
        // The viewer is a plain view inside a dialog, so it closes with the dialog, for example on
        // the back key.
        final SimpleDraweeView photoView = new SimpleDraweeView(this);
        photoView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        photoView.setImageURI(Uri.parse(photos.get(position).getThumbnailUrl(Photo.LARGE)));
        photoView.setOnClickListener(new View.OnClickListener() {
            // Each listener keeps its own index, starting at the tapped photo.
            private int current = position;

            @Override
            public void onClick(View v) {
                // Wraps to the first photo after the last; for example, with 3 photos, index 2
                // moves to 0.
                current = (current + 1) % photos.size();
                photoView.setImageURI(Uri.parse(photos.get(current).getThumbnailUrl(Photo.LARGE)));
            }
        });
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(photoView);
        dialog.show();
    }
}
