// Stand-in for appyvet's material RangeBar: two pins over the ticks tickStart..tickEnd (step
// tickInterval; XML attributes, see stubs/res/values/attrs.xml). The user drags a pin to a tick;
// every pin move, by touch or by code, is reported to the OnRangeBarChangeListener.
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {
    private float tickStart = 0;
    private float tickEnd = 5;
    private float tickInterval = 1;
    private int leftIndex;
    private int rightIndex;
    private boolean draggingLeft;
    private final float dp = getResources().getDisplayMetrics().density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeBarChangeListener listener;

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            // Attribute values are parsed here from their raw text, so a resource reference or a
            // non-numeric value makes parseFloat throw. The library reads these attributes as
            // styled attributes, which resolves references.
            if (name.equals("tickStart")) tickStart = Float.parseFloat(attrs.getAttributeValue(i));
            if (name.equals("tickEnd")) tickEnd = Float.parseFloat(attrs.getAttributeValue(i));
            if (name.equals("tickInterval")) tickInterval = Float.parseFloat(attrs.getAttributeValue(i));
        }
        rightIndex = getTickCount() - 1;
        paint.setColor(Color.LTGRAY);
        paint.setTextSize(12 * dp);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBarColor(int barColor) {
        // One paint draws the bar, the selected line, the pins and their labels in this stub, so
        // this recolours all of them. The library keeps separate colours for these parts and sets
        // only the bar's here.
        paint.setColor(barColor);
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public void setRangePinsByIndices(int leftPinIndex, int rightPinIndex) {
        if (leftPinIndex < 0 || leftPinIndex > rightPinIndex || rightPinIndex >= getTickCount()) {
            throw new IllegalArgumentException("Pin indices out of range: " + leftPinIndex + ", " + rightPinIndex);
        }
        leftIndex = leftPinIndex;
        rightIndex = rightPinIndex;
        invalidate();
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, getPinValue(leftIndex), getPinValue(rightIndex));
        }
    }

    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        setRangePinsByIndices(indexOf(leftPinValue), indexOf(rightPinValue));
    }

    private int getTickCount() {
        return Math.round((tickEnd - tickStart) / tickInterval) + 1;
    }

    private int indexOf(float value) {
        if (value < tickStart || value > tickEnd) {
            throw new IllegalArgumentException("Pin value out of range: " + value);
        }
        return Math.round((value - tickStart) / tickInterval);
    }

    /** Whole values have no decimals: "25", not "25.0". */
    private String getPinValue(int index) {
        float value = index == getTickCount() - 1 ? tickEnd : tickStart + index * tickInterval;
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    private float xOf(int index) {
        float start = getPaddingLeft() + 8 * dp;
        float width = getWidth() - getPaddingRight() - 8 * dp - start;
        return start + width * index / Math.max(1, getTickCount() - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (56 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() - getPaddingBottom() - 16 * dp;
        paint.setStrokeWidth(2 * dp);
        canvas.drawLine(xOf(0), y, xOf(getTickCount() - 1), y, paint);
        paint.setStrokeWidth(4 * dp);
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, paint);
        for (int index : new int[]{leftIndex, rightIndex}) {
            canvas.drawCircle(xOf(index), y, 8 * dp, paint);
            canvas.drawText(getPinValue(index), xOf(index), y - 16 * dp, paint);
        }
    }

    /** The pin nearer the touch follows the finger, up to the other pin. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = xOf(getTickCount() - 1) - xOf(0);
        int index = Math.round((event.getX() - xOf(0)) / Math.max(1, width) * (getTickCount() - 1));
        index = Math.max(0, Math.min(getTickCount() - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                draggingLeft = index - leftIndex < rightIndex - index;
                // fall through: the pin jumps to the touched tick at once
            case MotionEvent.ACTION_MOVE:
                int left = draggingLeft ? Math.min(index, rightIndex) : leftIndex;
                int right = draggingLeft ? rightIndex : Math.max(index, leftIndex);
                if (left != leftIndex || right != rightIndex) setRangePinsByIndices(left, right);
                return true;
            default:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
    }
}
