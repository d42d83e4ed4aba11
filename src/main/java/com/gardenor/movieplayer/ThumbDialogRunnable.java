/*
 * Runnable that, when run, builds a DetailInfoPopup for the stored context and item id, with null
 * as third argument, and shows it.
 */
package com.gardenor.movieplayer;

import android.content.Context;

class ThumbDialogRunnable implements Runnable
{
	final CWMoviePlayerFileBrowserListThumb owner;
	final Context context;
	/**
	 * Captured at construction, so a run that comes later still uses the id given then.
	 */
	final long itemId;
	
	ThumbDialogRunnable(CWMoviePlayerFileBrowserListThumb browser, Context context, long itemId)
	{
		super();
		owner = browser;
		this.context = context;
		this.itemId = itemId;
	}
	
	@Override
	public void run()
	{
		(new DetailInfoPopup(context, itemId, null)).show();
	}
}
