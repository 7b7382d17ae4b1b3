package com.lorrator.canthogo.controller;

/**
 * Shows the progress of a PlaceUploader. showUploading is called when the upload is asked for,
 * the others on the main thread while and after it runs.
 */
public interface PlaceUploaderPresenter {
    void showUploading();

    void updatePhoto(int uploadingPhoto, int totalPhotos);

    void showCompleted();

    void showError(Throwable e);
}
