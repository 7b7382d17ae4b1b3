/*
 * Wraps a Parse object of class Comment with typed access to its text, author, place and photo
 * fields, all stored under fixed keys.
 */
package com.lorrator.canthogo.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * A user's comment on a place, optionally with one photo.
 */
@ParseClassName("Comment")
public class Comment extends ParseObject {
    public void setText(String text) {
        put("text", text);
    }

    public String getText() {
        return getString("text");
    }

    public void setUser(ParseUser user) {
        put("user", user);
    }

    public ParseUser getUser() {
        return getParseUser("user");
    }

    public void setPlace(Place place) {
        // The place is stored as a pointer, and no getter reads it back.
        put("place", place);
    }

    public void setPhoto(Photo photo) {
        put("photo", photo);
    }

    public Photo getPhoto() {
        // The cast assumes the stored object is a Photo; an unset field gives null.
        return (Photo) getParseObject("photo");
    }
}
