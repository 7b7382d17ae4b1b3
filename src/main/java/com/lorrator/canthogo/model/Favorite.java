/*
 * Wraps a Parse object of class Favorite that links a user to a place through two pointer fields.
 */
package com.lorrator.canthogo.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * A place a user marked as favourite.
 */
@ParseClassName("Favorite")
public class Favorite extends ParseObject {
    public void setUser(ParseUser user) {
        put("user", user);
    }

    public void setPlace(Place place) {
        put("place", place);
    }

    public Place getPlace() {
        // The place is stored as a pointer; an unset field gives null.
        return (Place) getParseObject("place");
    }
}
