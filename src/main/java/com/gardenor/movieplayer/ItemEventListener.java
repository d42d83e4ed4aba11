package com.gardenor.movieplayer;

import android.view.View;

/**
 * Callback for an event on a view with a long and an int.
 */
public interface ItemEventListener
{
	public abstract void onItemEvent(View view, long l, int i);
}
