/*
 * Uploads a place as an Observable whose work runs only when it is subscribed, using blocking
 * delete, upload and save calls on the subscribing scheduler. The presenter is told at once, when
 * upload is called and before any subscriber exists. Progress, completion and errors reach the
 * presenter on the main thread through doOnNext, doOnCompleted and doOnError after observeOn.
 */
package com.lorrator.canthogo.controller;

import com.lorrator.canthogo.model.Photo;
import com.lorrator.canthogo.model.Place;
import com.parse.ParseException;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public class PlaceUploaderImpl implements PlaceUploader {
    private PreviewSetterImpl previewSetter;
    private ParseObjectSaverImpl saver;
    private PlaceUploaderPresenter presenter;

    public PlaceUploaderImpl(PreviewSetterImpl previewSetter, ParseObjectSaverImpl saver, PlaceUploaderPresenter presenter) {
        this.previewSetter = previewSetter;
        this.saver = saver;
        this.presenter = presenter;
    }

    /**
     * Photos are handled one at a time. Each photo is linked to the place before its upload saves
     * it, so a new place is saved along with its first photo. The preview is set only after the
     * photos are saved, then the place is saved again with it.
     */
    @Override
    public Observable<Integer> upload(final Place place, final List<Photo> willBeUpload, final List<Photo> willBeDelete) {
        presenter.showUploading();
        // Read once, so progress is reported as n of total; for example, the second of three
        // photos reports 2 of 3.
        final int total = willBeUpload.size();
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                try {
                    for (Photo photo : willBeDelete) {
                        // toBlocking().single() waits for each removal, so deletes finish in order
                        // and before any upload. It throws if the removal emits no item or more
                        // than one.
                        photo.remove().toBlocking().single();
                    }
                    for (int i = 0; i < total; i++) {
                        // The number is emitted before the photo's upload starts, so the presenter
                        // shows the photo in progress, not a finished one.
                        subscriber.onNext(i + 1);
                        Photo photo = willBeUpload.get(i);
                        photo.setPlace(place);
                        photo.upload().toBlocking().single();
                    }
                    previewSetter.setPreview(place, willBeUpload, willBeDelete);
                    // The place is saved here even when no preview changed, so it is saved at
                    // least once per upload.
                    saver.save(place);
                    subscriber.onCompleted();
                } catch (RuntimeException | ParseException e) {
                    subscriber.onError(e);
                }
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Integer>() {
                    @Override
                    public void call(Integer uploadingPhoto) {
                        presenter.updatePhoto(uploadingPhoto, total);
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        presenter.showCompleted();
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        presenter.showError(e);
                    }
                });
    }
}
