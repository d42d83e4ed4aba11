/*
 * Runnable that rebuilds the favorites browser's thumbnail list by calling createThumbList when it
 * runs.
 */
package com.gardenor.movieplayer;

class FavoritesRefreshRunnable implements Runnable {
	final CWMoviePlayerFileBrowserFavorites browser;

	FavoritesRefreshRunnable(
			CWMoviePlayerFileBrowserFavorites favorites) {
		browser = favorites;
	}

	public void run() {
		browser.createThumbList();
	}
}
