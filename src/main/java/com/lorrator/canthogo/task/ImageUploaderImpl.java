/*
 * Uploads JPEG bytes to the image host as a multipart POST authorised with a client id, then reads
 * the link and delete hash from the JSON answer into an ImageResponse. Nothing is sent until the
 * returned Observable is subscribed, and the work runs on the subscribing thread. HTTP, network
 * and JSON failures all reach the subscriber as onError.
 */
package com.lorrator.canthogo.task;

import android.content.Context;

import com.lorrator.canthogo.CanThoGoApp;
import com.lorrator.canthogo.R;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import rx.Observable;
import rx.Subscriber;

/**
 * Uploads to the Imgur API: POST 3/image with the bytes as the multipart field "image".
 */
public class ImageUploaderImpl implements ImageUploader {

    @Override
    public Observable<ImageResponse> upload(final ByteArrayOutputStream bos) {
        // Observable.create defers the work, so each subscription performs a separate upload.
        return Observable.create(new Observable.OnSubscribe<ImageResponse>() {
            @Override
            public void call(Subscriber<? super ImageResponse> subscriber) {
                // Host URL and client id come from string resources through the application
                // instance.
                Context context = CanThoGoApp.getInstance();
                // One form part named image with file name image.jpg and type image/jpeg, holding
                // the stream's bytes copied at subscription time.
                RequestBody body = new MultipartBuilder()
                        .type(MultipartBuilder.FORM)
                        .addFormDataPart("image", "image.jpg",
                                RequestBody.create(MediaType.parse("image/jpeg"), bos.toByteArray()))
                        .build();
                // The endpoint path is appended to the resource base URL, so that URL must end
                // with a slash.
                Request request = new Request.Builder()
                        .url(context.getString(R.string.image_host_url) + "3/image")
                        .header("Authorization", "Client-ID " + context.getString(R.string.imgur_client_id))
                        .post(body)
                        .build();
                try {
                    // A blocking call, so subscribers must subscribe off the main thread.
                    Response response = new OkHttpClient().newCall(request).execute();
                    // A non-2xx reply becomes an IOException carrying the status code and body,
                    // reported through onError like any other failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("Image upload failed: " + response.code() + " " + response.body().string());
                    }
                    // The fields sit under the top-level data object; a missing key throws
                    // JSONException.
                    JSONObject data = new JSONObject(response.body().string()).getJSONObject("data");
                    // Exactly one response is emitted, followed by completion.
                    subscriber.onNext(new ImageResponse(data.getString("link"), data.getString("deletehash")));
                    subscriber.onCompleted();
                } catch (IOException | JSONException e) {
                    // Only IOException and JSONException are caught here.
                    subscriber.onError(e);
                }
            }
        });
    }
}
