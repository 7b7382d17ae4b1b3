package com.lorrator.canthogo.controller;

import com.lorrator.canthogo.model.Photo;
import com.lorrator.canthogo.model.Place;

import java.util.List;

/**
 * Keeps a place's preview photo pointing at one of its photos.
 */
public class PreviewSetterImpl {

    /**
     * A removed preview is dropped; a place without preview gets the first uploaded photo.
     */
    public void setPreview(Place place, List<Photo> uploaded, List<Photo> removed) {
        Photo preview = place.getPreviewPhoto();
        if (preview != null && removed.contains(preview)) {
            place.remove(Place.KEY_PREVIEW_PHOTO);
            preview = null;
        }
        if (preview == null && !uploaded.isEmpty()) {
            place.setPreviewPhoto(uploaded.get(0));
        }
    }
}
