/*
 * Parse object for one image: it holds the raw bytes in memory, uploads them through an
 * ImageUploader, and stores the returned link and delete hash as Parse fields. upload() must run
 * before remove() can work, since remove builds the host's delete URL from the deleteHash that
 * upload saved. getThumbnailUrl derives size variants from the saved link. Photos also cross
 * Android components as parcels carrying objectId, link, deleteHash and the optional byte buffer.
 * The parcel is the only path shown here that carries bos along, because bos is a Java field and
 * never put into the Parse object.
 */
package com.lorrator.canthogo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrator.canthogo.CanThoGoApp;
import com.lorrator.canthogo.R;
import com.lorrator.canthogo.task.ImageResponse;
import com.lorrator.canthogo.task.ImageUploader;
import com.lorrator.canthogo.task.ImageUploaderImpl;
import com.lorrator.canthogo.utils.ActionLog;
import com.crashlytics.android.Crashlytics;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Actions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@ParseClassName("Photo")
public class Photo extends ParseObject implements Parcelable {
    private static final String TAG = Photo.class.getSimpleName();

    /**
     * Image bytes waiting to be uploaded; the no-arg constructor leaves this null, so upload()
     * needs setBos or the stream constructor first.
     */
    private ByteArrayOutputStream bos;
    public interface OnImageRemovedListener {
        void onImageRemoved(String response, Exception error);
    }
    /**
     * Local flag only: it is set and read through setIsModify and isModified, and nothing in this
     * class changes it or saves it.
     */
    private boolean isModify = false;

    /**
     * Each Photo builds its own uploader instance.
     */
    ImageUploader imageUploader = new ImageUploaderImpl();
    public static String KEY_PLACE = "place";
    /**
     * Suffix letters for getThumbnailUrl; the chosen letter is inserted just before the ".jpg"
     * ending.
     */
    public static char SMALL_SQUARE = 's';
    public static char BIG_SQUARE = 'b';
    public static char MEDIUM = 'm';
    public static char LARGE = 'l';
    public static char HUDGE = 'h';
    public Photo() {
    }

    public Photo(ByteArrayOutputStream bos) {
        this.bos = bos;
    }

    public ByteArrayOutputStream getBos() {
        return bos;
    }

    public void setBos(ByteArrayOutputStream bos) {
        this.bos = bos;
    }

    public void setPlace(Place place) {
        put(KEY_PLACE, place);
    }

    /**
     * Emits one null item and then completes, but only after the host has accepted the bytes and
     * the Parse save of link and deleteHash has succeeded. save() blocks, so the save runs on
     * whatever scheduler the caller subscribes on.
     */
    public Observable<Void> upload() {
        return imageUploader.upload(bos)
                .flatMap(new Func1<ImageResponse, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(ImageResponse response) {
                        return Observable.create(new Observable.OnSubscribe<Void>() {
                            @Override
                            public void call(Subscriber<? super Void> subscriber) {
                                // Both fields are put before a single save so they reach the
                                // server together.
                                put("link", response.getLink());
                                put("deleteHash", response.getDeleteHash());
                                try {
                                    save();
                                    subscriber.onNext(null);
                                    subscriber.onCompleted();
                                } catch (ParseException e) {
                                    subscriber.onError(e);
                                    Crashlytics.logException(e);
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
    }


    /**
     * Keeps letters, turns each space into '_' and drops every other character; for example "Cafe
     * 9!" becomes "Cafe_".
     */
    private String ensureValidName (String name) {
        StringBuilder placeName = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            if (Character.isLetter(name.charAt(i)))
                placeName.append(name.charAt(i));
            if (name.charAt(i) == ' ')
                placeName.append('_');
        }
        return new String(placeName);
    }

    /**
     * Deferred: nothing happens until subscription. It then sends a blocking request to the host's
     * "2/delete/" endpoint with this photo's deleteHash, deletes the Parse record, and emits the
     * HTTP response. An I/O or Parse failure ends the stream with onError instead.
     */
    public Observable<Response> remove () {
        return Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(Subscriber<? super Response> subscriber) {
                String url = CanThoGoApp.getInstance().getString(R.string.image_host_url) + "2/delete/" + getDeleteHash();
                Request request = new Request.Builder()
                        .url(url)
                        .build();

                // A fresh client is created for every removal.
                OkHttpClient client = new OkHttpClient();
                try {
                    com.squareup.okhttp.Response resp = client.newCall(request).execute();
                    // Nothing reads the answer's body, so it is closed to free the connection.
                    resp.body().close();
                    // Runs only after the host call returned without an IOException, so a failed
                    // network call leaves the Parse record in place.
                    Photo.this.delete();
                    subscriber.onNext(resp);
                    subscriber.onCompleted();

                } catch (IOException | ParseException e) {
                    subscriber.onError(e);
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Cuts the last four characters of the link and appends the size letter plus ".jpg"; for
     * example a link ending "abc.png" with 's' gives "abcs.jpg". A null or empty link yields "".
     */
    public String getThumbnailUrl(char type) {
        String link = getLink();
        if (link == null || link.isEmpty())
            link = "";
        else
            link = link.substring(0, link.length() - 4) + type + ".jpg";
        return link;
    }


    /**
     * Fire-and-forget removal on the io scheduler: the result is ignored and any error goes to
     * ActionLog.logException.
     */
    public void removeInBackground() {
        remove()
                .subscribeOn(Schedulers.io())
                .subscribe(Actions.empty(), ActionLog.logException());
    }

    public boolean isModified() {
        return isModify;
    }

    public void setIsModify(boolean isModify) {
        this.isModify = isModify;
    }

    /**
     * A null link is ignored, so an existing value survives.
     */
    public void setLink(String link) {
        if (link != null)
            put("link", link);
    }

    public String getLink() {
        return getString("link");
    }

    public void setDeleteHash(String deleteHash) {
        if (deleteHash != null)
            put("deleteHash", deleteHash);
    }

    public String getDeleteHash() {
        return getString("deleteHash");
    }
    /**
     * Reads the fields in writeToParcel's order. An empty string means the value was absent,
     * because the writer turns nulls into "".
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            Photo photo = new Photo();
            String objectId;
            objectId = source.readString();
            // An empty id leaves the photo unsaved and without an objectId.
            if (!objectId.isEmpty())
                photo.setObjectId(objectId);

            String link = source.readString();
            if (!link.isEmpty())
                photo.setLink(link);

            String deleteHash = source.readString();
            if (!deleteHash.isEmpty()) {
                photo.setDeleteHash(deleteHash);
            }

            // -1 marks that no image bytes were written
            int n = source.readInt();
            if (n != -1) {
                // The array has exactly the written length; Parcel.readByteArray throws if the
                // lengths differ, so the length int and the byte array must stay paired.
                byte[] bArr = new byte[n];
                source.readByteArray(bArr);
                ByteArrayOutputStream bos = new ByteArrayOutputStream(bArr.length); //Create a new ByteArrayOutputStream
                bos.write( bArr, 0,  bArr.length ); // Append the bytes you want to write
                photo.setBos(bos);
            }

            return photo;
        }

        @Override
        public Object[] newArray(int size) {
            // Returns a plain Object array rather than a Photo array.
            return new Object[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nulls become "" so CREATOR can test isEmpty instead of reading nulls back.
        String objectId = getObjectId();
        if (objectId == null)
            objectId = "";
        dest.writeString(objectId);

        String link = getLink();
        if (link == null)
            link = "";
        dest.writeString(link);

        String deleteHash = getDeleteHash();
        if (deleteHash == null)
            deleteHash = "";

        dest.writeString(deleteHash);

        // The byte count goes first so CREATOR can size its array; -1 in its place means there is
        // no buffer.
        if (bos != null) {
            byte[] bArr = bos.toByteArray();

            dest.writeInt(bArr.length);
            dest.writeByteArray(bArr);
        }
        else
            dest.writeInt(-1);
    }

    @Override
    public boolean equals(Object o) {
        // Two photos are equal when the other is exactly Photo, not a subclass, and their
        // objectIds match. o and the other photo's objectId must be non-null.
        return (o.getClass() == Photo.class) && ((Photo) o).getObjectId().equals(getObjectId());
    }
}
