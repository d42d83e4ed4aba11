/*
 * Handler for the playback screen. Message 1 may hide the GUI. Messages 2 and 3 refresh the
 * playback view and then switch the video output mode.
 */
package com.gardenor.movieplayer;

import android.os.Handler;
import android.os.Message;

class PlaybackHandler extends Handler {
	final CWMoviePlayerPlayback playback;

	PlaybackHandler(CWMoviePlayerPlayback playback) {
		this.playback = playback;
	}

	public void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		default:
			return;
		case 1:
			// Hides the GUI only when the control bar is not shown, the control panel is, settings
			// are not running and video is playing.
			if ((!playback.playbackView.isControlBarShown())
					&& (playback.controlPanel.isShown())
					&& (!playback.isSettingsRunning()) && (playback.isPlaying())) {
				playback.hideAllGUI();
			}
			return;
		case 2:
		case 3:
			int outputMode;
			// Message 2 switches the output off when it is on; otherwise the configured output is used
			if ((message.what == 2) && playback.videoView.isOutputModeOn()) {
				outputMode = 0;
			} else {
				// The preference is offset by one, so a stored 0 gives mode 1; mode 0 is used only
				// to turn the output off.
				outputMode = 1 + MovieUtils.getIntPreferenceFromString(playback.context,
						"output_select", 0);
			}

			playback.refreshPlaybackView();
			playback.videoView.changeOutputMode(outputMode);
		}
	}
}
