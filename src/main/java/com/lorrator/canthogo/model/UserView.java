package com.lorrator.canthogo.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * Records that a user has viewed a place, once per user and place.
 */
@ParseClassName("UserView")
public class UserView extends ParseObject {
    public void setUser(ParseUser user) {
        put("user", user);
    }

    public void setPlace(Place place) {
        put("place", place);
    }
}
