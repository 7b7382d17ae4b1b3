package com.lorrator.canthogo.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * A user's report about a place, or about the event when it has no place.
 */
@ParseClassName("Report")
public class Report extends ParseObject {
    public static final int TYPE_BAD = 0;
    public static final int TYPE_CLOSED = 1;
    public static final int TYPE_WRONG_INFO = 2;

    public void setType(int type) {
        put("type", type);
    }

    public void setPlace(Place place) {
        put("place", place);
    }

    public void setUser(ParseUser user) {
        put("user", user);
    }

    public void setText(String text) {
        put("text", text);
    }
}
