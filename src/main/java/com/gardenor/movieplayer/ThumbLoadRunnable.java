/*
 * Runnable that calls the browser's loadThumbnails, so loading can be posted to and removed from
 * the browser's handler.
 */
package com.gardenor.movieplayer;

class ThumbLoadRunnable implements Runnable
{
	final CWMoviePlayerFileBrowserListThumb owner;
	
	ThumbLoadRunnable(CWMoviePlayerFileBrowserListThumb browser)
	{
		super();
		owner = browser;
	}
	
	@Override
	public void run()
	{
		owner.loadThumbnails();
	}
}
