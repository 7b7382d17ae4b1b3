/*
 * Parse object tying a user and a place to a numeric value. The value is put as a float, read back
 * through getDouble and narrowed to float.
 */
package com.lorrator.canthogo.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

@ParseClassName("Rating")
public class Rating extends ParseObject {
    public static final String KEY_USER = "user";
    public static final String KEY_PLACE = "place";

    public void setUser(ParseUser user) {
        put(KEY_USER, user);
    }

    public ParseUser getUser() {return getParseUser(KEY_USER);}

    public void setPlace(Place place) {
        put(KEY_PLACE, place);
    }

    /**
     * The cast requires the object under "place" to be a Place.
     */
    public Place getPlace () {return (Place) getParseObject(KEY_PLACE);}

    public void setValue(float value) {put("value", value);}

    public float getValue() {return (float) getDouble("value");}
}
