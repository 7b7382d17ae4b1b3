/*
 * Shows a map picture for a position by building a Google Static Maps request URL and handing it
 * to the Drawee image loader. The URL needs the view's pixel size, so a position set before layout
 * is requested again once onSizeChanged reports a size.
 */
package com.lorrator.canthogo.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.model.LatLng;

/**
 * A simple class that shows a static map built from Google Static Map API
 */
public class StaticMap extends SimpleDraweeView {
    private LatLng position;

    public StaticMap(Context context) {
        super(context);
    }

    public StaticMap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set the position to display the static map
     */
    public void setPosition(LatLng latLng) {
        this.position = latLng;
        loadInBackground();
    }

    public LatLng getPosition() {
        return position;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (position != null) {
            loadInBackground();
        }
    }

    public void loadInBackground() {
        int width = getWidth();
        int height = getHeight();
        // With either dimension zero the view has not been laid out, so nothing is requested; a
        // position must already be set by the time the view has a size, since its coordinates are
        // read directly.
        if (width != 0 && height != 0) {
            // The requested image matches the view, e.g. a 400x300 view asks for a 400x300 map at
            // zoom 16 with a red marker on the centre.
            final String url = "https://maps.googleapis.com/maps/api/staticmap?center=" +
                    position.latitude + "," + position.longitude + "&zoom=16&size=" + width +
                    "x" + height + "&markers=color:red|" + position.latitude + ","
                    + position.longitude;
            setScaleType(ImageView.ScaleType.CENTER_CROP);
            setImageURI(Uri.parse(url));
        }
    }

}
