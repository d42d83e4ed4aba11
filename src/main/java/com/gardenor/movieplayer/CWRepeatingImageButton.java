/*
 * Wraps ImageButton with hold-to-repeat: performLongClick records the start time, resets the count
 * and posts repeater, while touch up, touch cancel or a centre or enter key release removes it and
 * sends one final call.
 */
package com.gardenor.movieplayer;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * Image button that, once long-pressed, calls its listener every repeatInterval ms while held.
 * The listener gets the time held and the repeat count 0, 1, 2...; the release gets -1.
 */
public class CWRepeatingImageButton extends ImageButton
{
	long repeatInterval;
	/**
	 * 0 means no hold is in progress; release uses it to tell a long press from a short tap.
	 */
	private long startTime;
	/**
	 * Next count passed to the listener; it is post-incremented, so the first repeat gets 0.
	 */
	private int repeatCount;
	private RepeatListener listener;
	private Runnable repeater = new RepeatRunnable(this);

	public CWRepeatingImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// A hold must reach performLongClick, which starts the repeats.
		setLongClickable(true);
	}

	/**
	 * Only stores both, so the listener may change the interval mid-hold without resetting the
	 * count.
	 */
	public void setRepeatListener(RepeatListener l, long interval)
	{
		listener = l;
		repeatInterval = interval;
	}

	@Override
	public boolean performLongClick()
	{
		startTime = SystemClock.elapsedRealtime();
		repeatCount = 0;
		post(repeater);
		// Returning true marks the long press as handled.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			release();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
		{
			release();
		}
		return super.onKeyUp(keyCode, event);
	}

	private void release()
	{
		removeCallbacks(repeater);
		// A short tap never set startTime, so it sends no final call; zeroing it afterwards keeps
		// a second release, such as a key up after a touch up, from reporting -1 twice.
		if (startTime != 0)
		{
			doRepeat(true);
			startTime = 0;
		}
	}

	void doRepeat(boolean last)
	{
		long now = SystemClock.elapsedRealtime();
		// Duration runs from the long press, not from touch down; held 1.2 s past the long press,
		// the release call gets 1200 and -1, and the count does not advance.
		listener.onRepeat(this, now - startTime, last ? -1 : repeatCount++);
	}
}
