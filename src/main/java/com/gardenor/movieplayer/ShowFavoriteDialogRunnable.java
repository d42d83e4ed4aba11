/*
 * Runnable that opens a DetailInfoPopup for the stored item id in the stored context, passing null
 * where the playback passes its metadata retriever.
 */
package com.gardenor.movieplayer;

import android.content.Context;

class ShowFavoriteDialogRunnable implements Runnable {
	final CWMoviePlayerFileBrowserFavorites browser;
	final Context context;
	final long itemId;

	ShowFavoriteDialogRunnable(
			CWMoviePlayerFileBrowserFavorites favorites,
			Context dialogContext, long id) {
		browser = favorites;
		context = dialogContext;
		itemId = id;
	}

	public void run() {
		new DetailInfoPopup(context, itemId, null).show();
	}
}
