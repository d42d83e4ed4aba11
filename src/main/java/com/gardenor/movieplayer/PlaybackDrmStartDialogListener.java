package com.gardenor.movieplayer;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class PlaybackDrmStartDialogListener  implements OnClickListener {

	final CWMoviePlayerPlaybackView playbackView;

	PlaybackDrmStartDialogListener(final CWMoviePlayerPlaybackView view) {
		playbackView = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch( which )
        {
	        // -2 is the negative button and -1 the positive button; only positive starts playback.
	        case -2:
	            dialog.cancel();
	            break;
	        case -1:
	            dialog.dismiss();
	            playbackView.videoView.startOrConfirm();
	            break;
        }
        // Cleared for any button, including ones not handled above.
        playbackView.drmDialog = null;
        playbackView.pendingDrmAction = null;
	}
}
