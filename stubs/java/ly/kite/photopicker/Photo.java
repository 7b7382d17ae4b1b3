// Stand-in for Kite's photo picker Photo: one picked image.
package ly.kite.photopicker;

import android.net.Uri;

public class Photo {
    private final Uri uri;

    public Photo(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
