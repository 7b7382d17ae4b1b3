/*
 * Query for Place rows that fetches the address and preview photo pointers along with each result
 * and leaves out places whose isActive is false.
 */
package com.lorrator.canthogo.model;

import com.parse.ParseQuery;

public class PlaceQuery extends ParseQuery<Place> {
    public PlaceQuery() {
        super(Place.class);
        include("address");
        include("previewPhoto");
        whereNotEqualTo("isActive", false);
    }
}
