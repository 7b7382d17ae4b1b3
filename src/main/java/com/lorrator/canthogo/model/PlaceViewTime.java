/*
 * Parse object of class PlaceViewTime whose only field handled here is a pointer to a Place,
 * stored under "place".
 */
package com.lorrator.canthogo.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Place view time
 */

@ParseClassName("PlaceViewTime")
public class PlaceViewTime extends ParseObject {
    public void setPlace(Place place) {
        put("place", place);
    }

    public Place getPlace() {
        return (Place)getParseObject("place");
    }
}
