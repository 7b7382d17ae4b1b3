/*
 * Draws a Drawee image shifted up by half of a caller-supplied offset, so the picture moves at
 * half the rate of that offset.
 */
package com.lorrator.canthogo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class ParallaxImageView extends SimpleDraweeView {
    private int translation = 0;

    public ParallaxImageView(Context context) {
        super(context);
    }

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTranslation(int translation) {
        this.translation = translation;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Unary minus applies before the integer division, so a translation of 7 moves the drawing
        // up 3 pixels; save and restore keep the shift from affecting later drawing on the canvas.
        canvas.translate(0, -translation / 2);
        super.onDraw(canvas);
        canvas.restore();
    }
}
