/*
 * Button listener for the DRM dialog that can end playback; whatever the answer, the playback view
 * is left without this dialog or its pending action.
 */
package com.gardenor.movieplayer;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class PlaybackDrmExitDialogListener implements OnClickListener {

	final CWMoviePlayerPlaybackView playbackView;

	PlaybackDrmExitDialogListener(final CWMoviePlayerPlaybackView view) {
		playbackView = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which){
		// Only the positive button exits playback; other buttons just clear the dialog state.
		switch(which)
        {
        case DialogInterface.BUTTON_POSITIVE:
            playbackView.playbackActivity.exitPlayback();
            break;
        }

        playbackView.drmDialog = null;
        playbackView.pendingDrmAction = null;
    }
}
