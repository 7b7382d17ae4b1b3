// Stand-in for quinny898's persistent search SearchResult: a suggestion's title and icon.
package com.quinny898.library.persistentsearch;

import android.graphics.drawable.Drawable;

public class SearchResult {
    public String title;
    public Drawable icon;

    public SearchResult(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }
}
