package com.mitedor.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Keeps a zoom and pan transform that fits image bounds into view bounds, updated from touch
 * events.
 */
public interface ZoomableController {

    interface Listener {
        /**
         * Receives the new matrix each time the transform changes.
         */
        void onTransformChanged(Matrix transform);
    }

    /**
     * Sets the bounds that the image should be scaled within.
     * Call this when these bounds are changed
     * or when the image bounds is changed.
     */
    void setImageBounds(RectF imageBounds);

    /**
     * Sets the bounds that the container should be within.
     * Call this when this size that the container should be scaled within.
     */
    void setViewBounds(RectF viewBounds);

    /**
     * Sets whether or not zoomable is enabled.
     */
    void setEnabled(boolean enabled);

    /**
     * Returns whether or not zoomable is enabled.
     */
    boolean isEnabled();

    /**
     * Notifies zoomable of received touch event.
     * @return true if event was handled
     */
    boolean onTouchEvent(MotionEvent event);

    /**
     * Sets listener which will be notified of the transformation changes.
     */
    void setListener(Listener listener);

    /**
     * Gets the current transformation matrix.
     */
    Matrix getTransform();

    /**
     * Gets the current scale factor.
     */
    float getScaleFactor();

}
