package com.lorrator.canthogo.controller;

import com.lorrator.canthogo.model.Photo;
import com.lorrator.canthogo.model.Place;

import java.util.List;

import rx.Observable;

public interface PlaceUploader {
    /**
     * Deletes willBeDelete, uploads willBeUpload as photos of place, then saves place. Emits the
     * number of each photo as its upload starts. Subscribe on a background scheduler.
     */
    Observable<Integer> upload(Place place, List<Photo> willBeUpload, List<Photo> willBeDelete);
}
