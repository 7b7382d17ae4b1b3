package com.lorrator.canthogo.model;

import com.parse.ParseQuery;

/**
 * A ready-made search shown before the user types: its label, icon and the query it runs.
 */
public class SearchHint {
    private final String text;
    private final int iconId;
    private ParseQuery<Place> query;

    public SearchHint(String text, int iconId) {
        this.text = text;
        this.iconId = iconId;
    }

    public String getText() {
        return text;
    }

    public int getIconId() {
        return iconId;
    }

    public ParseQuery<Place> getQuery() {
        return query;
    }

    public void setQuery(ParseQuery<Place> query) {
        this.query = query;
    }
}
