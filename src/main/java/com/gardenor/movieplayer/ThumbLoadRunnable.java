package com.gardenor.movieplayer;

/**
 * Runs the owner's loadThumbnails.
 */
class ThumbLoadRunnable implements Runnable
{
	final CWMoviePlayerFileBrowserListThumb owner;
	
	ThumbLoadRunnable(CWMoviePlayerFileBrowserListThumb playlistthumb)
	{
		super();
		owner = playlistthumb;
	}
	
	@Override
	public void run()
	{
		owner.loadThumbnails();
	}
}
