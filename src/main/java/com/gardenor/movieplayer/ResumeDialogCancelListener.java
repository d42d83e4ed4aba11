/*
 * When a detail popup is cancelled, calls onResume on the popup's context, cast to the playback,
 * but only if that context is the one MovieUtils.getAppContext returns.
 */
package com.gardenor.movieplayer;

import android.content.DialogInterface;

class ResumeDialogCancelListener implements DialogInterface.OnCancelListener {
	final DetailInfoPopup dialog;

	ResumeDialogCancelListener(DetailInfoPopup dialog) {
		this.dialog = dialog;
	}

	public void onCancel(DialogInterface dialog) {
		if (MovieUtils.getAppContext() == this.dialog.mContext)
			((CWMoviePlayerPlayback) this.dialog.mContext).onResume();
	}
}
