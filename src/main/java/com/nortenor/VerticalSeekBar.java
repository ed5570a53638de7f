/*
 * SeekBar itself works unrotated: onMeasure and onSizeChanged hand it swapped sizes, onDraw
 * rotates the canvas, and onTouchEvent turns a vertical touch into progress. The change listener
 * is held here and called only from the touch path, so progress set from code never notifies it.
 */
package com.nortenor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar drawn rotated by -90 degrees, with 0 at the bottom and the maximum at the top. The bar
 * works in its own horizontal frame, where x is (height - y) and y is x of the view.
 */
public class VerticalSeekBar extends SeekBar {

    private OnSeekBarChangeListener changeListener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The bar's length is the view's height, so width and height are swapped for the bar.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example: a 40 x 300 view reports 300 x 40 to SeekBar, which lays out a 300-pixel track.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // Together these steps draw bar point (x, y) at view point (y, height - x). With height
        // 300, bar x 0 lands at the bottom and bar x 300 at the top.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    // The SeekBar places the thumb along the view's width; the sizes are passed again so that
    // the thumb is placed along the height.
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    // Kept here, as the touches are handled by onTouchEvent below.
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Top of the bar is the maximum, bottom is 0.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar consumes nothing, so the touch goes on to the parent.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (changeListener != null) {
                    // The listener hears onStartTrackingTouch before the gesture's first
                    // onProgressChanged.
                    changeListener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event);
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        // Consuming every action keeps the rest of the gesture coming here after ACTION_DOWN.
        return true;
    }

    private void trackTouch(MotionEvent event) {
        // Before layout the height is 0, so the touch is ignored rather than divided by it.
        if (getHeight() <= 0) {
            return;
        }
        // Example: with max 100 and height 400, a touch at y 100 gives 100 - 25 = 75; y 0 gives
        // 100 and y 400 gives 0.
        int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
        // setProgress clamps to 0..max and moves the thumb
        setProgress(progress);
        if (changeListener != null) {
            // getProgress passes on the clamped value, not the raw one computed above.
            changeListener.onProgressChanged(this, getProgress(), true);
        }
    }

    /**
     * Call after setEnabled(false): the bar keeps the look of an enabled one (full opacity and
     * enabled drawable states) while it takes no touches.
     */
    public void updateDisabledState() {
        Drawable progressDrawable = getProgressDrawable();
        if (progressDrawable != null) {
            progressDrawable.setAlpha(255);
            progressDrawable.setState(ENABLED_STATE_SET);
        }
        Drawable thumb = getThumb();
        if (thumb != null) {
            thumb.setAlpha(255);
            thumb.setState(ENABLED_STATE_SET);
        }
        invalidate();
    }
}
