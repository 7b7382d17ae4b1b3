package com.lorrator.canthogo.controller;

import android.content.Intent;

import com.lorrator.canthogo.model.Place;

/**
 * Reads the place a details screen was started for: either the whole place or only its id.
 */
public class IntentHandler {
    private static final String KEY_PLACE = "place";
    private static final String KEY_PLACE_ID = "placeId";

    public Place getPlace(Intent intent) {
        return intent.getParcelableExtra(KEY_PLACE);
    }

    public String getPlaceId(Intent intent) {
        return intent.getStringExtra(KEY_PLACE_ID);
    }
}
