package com.lorrator.canthogo.task;

import java.io.ByteArrayOutputStream;

import rx.Observable;

public interface ImageUploader {
    /**
     * Uploads the bytes when subscribed, on the subscribing thread, and emits the response once.
     */
    Observable<ImageResponse> upload(ByteArrayOutputStream bos);
}
