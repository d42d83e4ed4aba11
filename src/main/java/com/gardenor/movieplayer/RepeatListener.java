/*
 * The rewind and settings repeat listeners implement this callback; most of them act on the
 * reporting view's id.
 */
package com.gardenor.movieplayer;

import android.view.View;

/**
 * Called by a CWRepeatingImageButton while it is held: the time held in ms and the repeat count
 * 0, 1, 2...; the release gives -1.
 */
public interface RepeatListener
{
	public abstract void onRepeat(View view, long duration, int repeatCount);
}
