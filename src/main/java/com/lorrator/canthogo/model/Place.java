/*
 * Parse object for a listed place. It carries a name, category index, description, address,
 * preview photo, owning user, contact strings, price and time ranges, rating, photo and comment
 * counters, an active flag and a geo point. Price and time are each stored as a JSON object with
 * "from" and "to" keys, and their getters return 0 whenever that object or key can't be read.
 * Places pass between Android components as parcels: writeToParcel and CREATOR must write and read
 * the same fields in the same order. That includes the category-dependent address, the nested
 * SimpleAddress and Photo parcels, the -1 location sentinel and the trailing active flag.
 */
package com.lorrator.canthogo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

@ParseClassName("Place")
public class Place extends ParseObject implements Parcelable {
    public static final String KEY_NAME = "name";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_ACTIVE = "isActive";
    public static final String KEY_CATEGORY_INDEX = "category";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_PREVIEW_PHOTO = "previewPhoto";
    public static final String KEY_LAT_LNG = "latlng";

    /**
     * Category indices run from 0 to 7, so NUMBER_OF_CATEGORIES matches the eight constants below.
     */
    public static final int NUMBER_OF_CATEGORIES = 8;
    public static final int CATEGORY_COFFEE = 0;
    public static final int CATEGORY_SNACK = 1;
    public static final int CATEGORY_FOOD = 2;
    public static final int CATEGORY_BEER = 3;
    public static final int CATEGORY_BILLIARD = 4;
    public static final int CATEGORY_KARAOKE = 5;
    public static final int CATEGORY_STREET_FOOD = 6;
    public static final int CATEGORY_ONLINE_SHOPPING = 7;


    public void setName(String name) {
        put(KEY_NAME, name);
    }

    public String getName() {
        return getString(KEY_NAME);
    }

    public void setCategoryIndex(int categoryIndex) {
        put(KEY_CATEGORY_INDEX, categoryIndex);
    }

    public int getCategoryIndex() {
        return getInt(KEY_CATEGORY_INDEX);
    }

    public void setDescription(String description) {put(KEY_DESCRIPTION, description);}

    public String getDescription() {return getString(KEY_DESCRIPTION);}

    public void setAddress(SimpleAddress address) {
        put(KEY_ADDRESS, address);
    }

    public SimpleAddress getAddress() {
        // The cast requires the object stored under "address" to be a SimpleAddress.
        return (SimpleAddress)getParseObject(KEY_ADDRESS);
    }

    public void setPhone(String phone) {
        put("phone", phone);
    }

    public String getPhone() {
        return getString("phone");
    }

    public void setWiFiPassword(String wiFiPassword) {
        put("wifiPassword", wiFiPassword);
    }

    public String getWiFiPassword() {
        return getString("wifiPassword");
    }
    public void setFacebook(String link) {
        put("facebook", link);
    }

    public String getFacebook() {
        return getString("facebook");
    }

    /**
     * Stores {"from": priceFrom, "to": priceTo} under "price"; on a JSONException the error is
     * printed and the field keeps its old value.
     */
    public void setPrice(int priceFrom, int priceTo) {
        JSONObject price = new JSONObject();

        try {
            price.put("from", priceFrom);
            price.put("to", priceTo);
            put("price", price);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * If "price" is unset, getJSONObject returns null and the call throws; the catch turns that,
     * or a missing "from" key, into 0, so 0 also means "unknown".
     */
    public int getPriceFrom() {
        int p = 0;
        try {
            p = getJSONObject("price").getInt("from");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p;
    }

    public int getPriceTo() {
        int p = 0;
        try {
            p = getJSONObject("price").getInt("to");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p;
    }

    /**
     * Same shape as setPrice, stored under "time"; no unit for the ints is set here.
     */
    public void setTime(int timeFrom, int timeTo) {
        JSONObject time = new JSONObject();

        try {
            time.put("from", timeFrom);
            time.put("to", timeTo);
            put("time", time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to 0 on a missing "time" object or "from" key, in the same way as getPriceFrom.
     */
    public int getTimeFrom() {
        int p = 0;
        try {
            p = getJSONObject("time").getInt("from");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p;
    }

    public int getTimeTo() {
        int p = 0;
        try {
            p = getJSONObject("time").getInt("to");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p;
    }


    public void setUser(ParseUser user) {
        put("user", user);
    }

    public ParseUser getUser() {
        return getParseUser("user");
    }

    public void setPreviewPhoto(Photo photo) {
        put(KEY_PREVIEW_PHOTO, photo);
    }

    public Photo getPreviewPhoto() {
        return (Photo)getParseObject(KEY_PREVIEW_PHOTO);
    }

    /**
     * The number is read as a double and narrowed to float.
     */
    public float getRating() {
        return (float)getDouble("rating");
    }

    public void setRating(float rating) {
        put("rating", rating);
    }

    public void setActive(Boolean active) {
        put(KEY_ACTIVE, active);
    }
    /**
     * getBoolean yields false for an unset key, so an unset flag reads as inactive here.
     */
    public Boolean isActive() {return getBoolean(KEY_ACTIVE);}

    /**
     * The counters have no setters in this class; they are only read.
     */
    public int getPhotoCount() {
        return getInt("photoCount");
    }

    public int getCommentCount() {
        return getInt("commentCount");
    }

    /**
     * Converts the Maps LatLng into a ParseGeoPoint under "latlng"; latLng must not be null.
     */
    public void setLatLng(LatLng latLng) {
        put(KEY_LAT_LNG, new ParseGeoPoint(latLng.latitude, latLng.longitude));
    }

    public LatLng getLatLng() {
        ParseGeoPoint geo = getParseGeoPoint(KEY_LAT_LNG);
        // Returns null when no geo point is stored, which writeToParcel turns into the -1 pair.
        return ((geo == null) ? null : new LatLng(geo.getLatitude(), geo.getLongitude()));
    }

    public ParseGeoPoint getGeoPoint() {
        return getParseGeoPoint(KEY_LAT_LNG);
    }



    /**
     * Mirrors writeToParcel step by step; any change to one must be made to the other in the same
     * order.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            Place place = new Place();
            Photo photo;
            String id = source.readString();

            place.setObjectId(id);
            place.setName(source.readString());
            place.setCategoryIndex(source.readInt());
            place.setDescription(source.readString());
            // Java evaluates arguments left to right, so "from" is read before "to", matching the
            // writer.
            place.setPrice(source.readInt(), source.readInt());
            place.setTime(source.readInt(), source.readInt());
            // The writer stores the flag as 1 or 0.
            place.setActive(source.readInt() == 1);

            // This uses the category index just read, so it skips the address exactly when the
            // writer skipped it.
            if (place.getCategoryIndex() != CATEGORY_ONLINE_SHOPPING) {
                SimpleAddress address = source.readParcelable(SimpleAddress.class.getClassLoader());
                if (address != null)
                    place.setAddress(address);
            }

            // A null result means no preview photo was written.
            photo = source.readParcelable(Photo.class.getClassLoader());
            if (photo != null)
                place.setPreviewPhoto(photo);

            // Rebuilds the owner as an unfetched pointer from its id alone.
            place.setUser(ParseUser.createWithoutData(ParseUser.class,
                    source.readString()));

            // These strings are written without "" substitution, so null can come back and is
            // skipped.
            String phone = source.readString();
            if (phone != null)
                place.setPhone(phone);

            String wifi = source.readString();
            if (wifi != null)
                place.setWiFiPassword(wifi);

            String facebook = source.readString();
            if (facebook != null)
                place.setFacebook(facebook);

            float rating = source.readFloat();
            place.setRating(rating);

            // -1 marks a place without a location
            double lat = source.readDouble();
            double lng = source.readDouble();
            // Only the latitude is tested, because the writer puts -1 in both values or in
            // neither.
            if (lat != -1)
               place.setLatLng(new LatLng(lat,lng));

            // The writer appends a second active flag when isActive() is non-null. It is read only
            // if bytes remain, and it overrides the flag read earlier.
            if (source.dataAvail() != 0) {
                place.setActive(source.readInt() == 1);
            }

            return place;
        }

        @Override
        public Object[] newArray(int size) {
            // Returns a plain Object array rather than a Place array.
            return new Object[size];
        }
    };

    @Override
    public String toString() {
        // Debug summary: unset strings print as "null", the address prints via
        // SimpleAddress.toString, and missing price or time shows as 0->0.
        StringBuilder p = new StringBuilder();
        p.append("Place(");
        p.append(getName());
        p.append(",");
        p.append(getCategoryIndex());
        p.append(",");
        p.append(getDescription());
        p.append(",");
        p.append(getAddress());
        p.append(",");
        p.append(getPhone());
        p.append(",");
        p.append(getWiFiPassword());
        p.append(",");
        p.append(getPriceFrom() + "->" + getPriceTo());
        p.append(",");
        p.append(getTimeFrom() + "->" + getTimeTo());
        p.append(")");

        return new String(p);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The objectId is written as-is, even when null, unlike the name and description below.
        dest.writeString(getObjectId());
        dest.writeString((getName() != null) ? getName() : "");
        dest.writeInt(getCategoryIndex());
        dest.writeString((getDescription() != null) ? getDescription() : "");

        dest.writeInt(getPriceFrom());
        dest.writeInt(getPriceTo());
        dest.writeInt(getTimeFrom());
        dest.writeInt(getTimeTo());
        dest.writeInt(isActive() ? 1 : 0);

        // This must match CREATOR's check so the two sides stay aligned.
        if (getCategoryIndex() != CATEGORY_ONLINE_SHOPPING) {
            dest.writeParcelable(getAddress(), 1);
        }

        // A null preview photo is written as a null parcelable, which CREATOR reads back as null.
        dest.writeParcelable(getPreviewPhoto(), 1);
        ParseUser user = getUser();
        String userId = ((user != null) ? user.getObjectId() : null);
        dest.writeString(userId);
        dest.writeString(getPhone());
        dest.writeString(getWiFiPassword());
        dest.writeString(getFacebook());
        dest.writeFloat(getRating());
        // Without a location, -1 is written for both coordinates.
        if (getLatLng() != null) {
            dest.writeDouble(getLatLng().latitude);
            dest.writeDouble(getLatLng().longitude);
        }
        else {
            dest.writeDouble(-1);
            dest.writeDouble(-1);
        }
        // This is the trailing flag that CREATOR reads only while data remains.
        if (isActive() != null) {
            dest.writeInt(isActive() ? 1 : 0);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Places are equal when their objectIds match; the other place's objectId must be
        // non-null.
        return (o instanceof Place) && (((Place)o).getObjectId().equals(getObjectId()));
    }
}
