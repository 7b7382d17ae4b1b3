package com.lorrator.canthogo.controller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.lorrator.canthogo.R;
import com.lorrator.canthogo.utils.TakeSnapshotCommand;

import java.io.IOException;

/**
 * Shares a snapshot of the activity's screen to Facebook, or to any app the person picks when
 * the Facebook app is not installed.
 */
public class FacebookController {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final int SHARE_REQUEST_CODE = 64;

    private FragmentActivity activity;
    private TakeSnapshotCommand command;
    private BitmapToUriConverter converter;

    public FacebookController(FragmentActivity activity, TakeSnapshotCommand command, BitmapToUriConverter converter) {
        this.activity = activity;
        this.command = command;
        this.converter = converter;
    }

    /**
     * The share activity is started from the activity, so its result arrives under
     * SHARE_REQUEST_CODE in the activity's onActivityResult.
     */
    public void share(String placeId) {
        Bitmap snapshot = command.execute(activity.findViewById(android.R.id.content));
        Uri uri;
        try {
            uri = converter.convert(activity, snapshot);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_place_text, placeId))
                .setPackage(FACEBOOK_PACKAGE);
        try {
            activity.startActivityForResult(intent, SHARE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            intent.setPackage(null);
            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.share_via)), SHARE_REQUEST_CODE);
        }
    }

    /**
     * Returns whether the result belongs to a share started by this controller.
     */
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        return requestCode == SHARE_REQUEST_CODE;
    }
}
