/*
 * Extends SeekBar to route its own change callbacks to a SeekBarListener, to gate touch on
 * seekEnabled, and to draw thin markers at the A and B progress values over the normal bar.
 * Seeking starts disabled, so touches do nothing until setSeekEnabled(true) is called.
 */
package com.gardenor.movieplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Seek bar of the playback controls. It passes its touch events to a SeekBarListener with itself
 * as the source, takes drags only while seeking is enabled, and marks the A and B points.
 */
public class CWSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private SeekBarListener listener;
    private boolean seekEnabled = false;
    // -1 means the point is not set.
    private int abStart = -1;
    private int abEnd = -1;
    /**
     * One opaque paint serves both markers.
     */
    private final Paint markerPaint = new Paint();

    public CWSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setColor(0xFFFFC107);
    }

    public void setSeekBarListener(SeekBarListener listener) {
        this.listener = listener;
        // Callbacks are registered only here, so the forwarding methods never run before listener
        // is set.
        setOnSeekBarChangeListener(this);
    }

    public void setSeekEnabled(boolean enabled) {
        seekEnabled = enabled;
    }

    /**
     * (A, -1) marks A only and (-1, -1) clears both marks.
     */
    public void setAbRange(int a, int b) {
        abStart = a;
        abEnd = b;
        // Redraws at once so the markers follow the new values.
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, super is skipped and the event is not consumed, so taps and drags leave
        // progress alone; code can still set progress.
        return seekEnabled && super.onTouchEvent(event);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        listener.onStartTrackingTouch(this);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        listener.onProgressChanged(this, progress, fromUser);
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        listener.onStopTrackingTouch(this);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int point : new int[] { abStart, abEnd }) {
            // The getMax() > 0 check avoids dividing by zero, and the float cast keeps large
            // values from overflowing or truncating early.
            if (point >= 0 && getMax() > 0) {
                // Example: a width of 220 with 10 px padding on each side gives 200; with max 1000
                // and point 250, x = 10 + 250 * 200 / 1000 = 60, so the marker spans 58 to 62.
                float x = getPaddingLeft() + (float) point * width / getMax();
                canvas.drawRect(x - 2, 0, x + 2, getHeight(), markerPaint);
            }
        }
    }
}
