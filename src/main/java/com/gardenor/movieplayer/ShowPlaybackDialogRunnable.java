/*
 * Runnable that builds a detail popup from the video view's DRM id and metadata retriever, keeps
 * it in the playback's menuDialog field, then shows it.
 */
package com.gardenor.movieplayer;

import android.content.Context;

class ShowPlaybackDialogRunnable implements Runnable {
	final CWMoviePlayerPlayback playback;
	final Context context;

	ShowPlaybackDialogRunnable(CWMoviePlayerPlayback playback, Context context) {
		this.playback = playback;
		this.context = context;
	}

	public void run() {
		playback.menuDialog = new DetailInfoPopup(this.context,
				playback.videoView.getDrmId(),
				playback.videoView.getMetadataRetriever());
		playback.menuDialog.show();
	}
}
