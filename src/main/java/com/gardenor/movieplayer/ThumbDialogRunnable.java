package com.gardenor.movieplayer;

import android.content.Context;

/**
 * Shows a DetailInfoPopup for itemId, with null as the third argument.
 */
class ThumbDialogRunnable implements Runnable
{
	final CWMoviePlayerFileBrowserListThumb owner;
	final Context context;
	final long itemId;
	
	ThumbDialogRunnable(CWMoviePlayerFileBrowserListThumb playlistthumb, Context context1, long l)
	{
		super();
		owner = playlistthumb;
		context = context1;
		itemId = l;
	}
	
	@Override
	public void run()
	{
		(new DetailInfoPopup(context, itemId, null)).show();
	}
}
