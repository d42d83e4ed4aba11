/*
 * Button listener for the DRM start dialog: the positive answer starts or confirms playback on the
 * video view, the negative one cancels the dialog, and both leave the view without a pending DRM
 * dialog.
 */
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
	        // Only positive starts playback.
	        case DialogInterface.BUTTON_NEGATIVE:
	            // cancel, unlike dismiss, also runs the dialog's cancel listener if one is set.
	            dialog.cancel();
	            break;
	        case DialogInterface.BUTTON_POSITIVE:
	            dialog.dismiss();
	            // The dialog is dismissed first, so it is gone before startOrConfirm runs.
	            playbackView.videoView.startOrConfirm();
	            break;
        }
        // Cleared for any button, including ones not handled above.
        playbackView.drmDialog = null;
        playbackView.pendingDrmAction = null;
	}
}
