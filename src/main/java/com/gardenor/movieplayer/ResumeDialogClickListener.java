/*
 * Button listener for a detail popup that dismisses it and calls the playback's onResume if the
 * popup's context matches MovieUtils.getAppContext.
 */
package com.gardenor.movieplayer;

import android.content.DialogInterface;

class ResumeDialogClickListener implements DialogInterface.OnClickListener {
	final DetailInfoPopup dialog;

	ResumeDialogClickListener(DetailInfoPopup dialog) {
		this.dialog = dialog;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (MovieUtils.getAppContext() == this.dialog.mContext)
			((CWMoviePlayerPlayback) this.dialog.mContext).onResume();

	}
}
