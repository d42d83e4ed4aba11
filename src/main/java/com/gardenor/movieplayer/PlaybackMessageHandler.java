/*
 * Runs the playback view's timed loops by message code; each handled code reschedules itself or
 * its successor through sendDelayedMessage.
 */
package com.gardenor.movieplayer;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

class PlaybackMessageHandler extends Handler {
	final CWMoviePlayerPlaybackView playbackView;

	PlaybackMessageHandler(final CWMoviePlayerPlaybackView view) {
		super();
		playbackView = view;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		TextView timeText = playbackView.playbackActivity.getTimeText();
		switch (msg.what) {
		// Every 500 ms: refreshes the position display while controls are visible. When
		// MovieUtils.getLastPosition() is 2, it jumps back to abStart once playback reaches abEnd.
		case 1:
			if (playbackView.playbackActivity.isControlsVisible()) {
				playbackView.refreshPositionDisplay();
			}

			if (MovieUtils.getLastPosition() == 2
					&& playbackView.videoView.getCurrentTime() >= playbackView.abEnd) {
				playbackView.videoView.finishLms(playbackView.videoView
						.getCurrentTime());
				playbackView.videoView.seekToPosition(playbackView.abStart);
				playbackView.videoView
						.reportLmsStop(playbackView.abStart);
			}

			playbackView.sendDelayedMessage(1, 500);
			break;
		// Every 33 ms pushes the current playback time to the subtitle manager.
		case 2:
			int currentTime = playbackView.videoView.getCurrentTime();
			playbackView.subtitleManager.updateTime(currentTime);
			playbackView.sendDelayedMessage(2, 33);
			break;
		// Codes 3, 4 and 5 cycle the watermark: shown for 10 s, cleared for 180 s, then shown
		// again. pendingMessageId and hideDelayMs record the next message and its delay.
		case 3:
			timeText.setText(playbackView.videoView.getWatermarkText());
			playbackView.sendDelayedMessage(4, 10000);
			playbackView.pendingMessageId = 4;
			playbackView.hideDelayMs = 10000L;
			break;
		case 4:
			playbackView.playbackActivity.getTimeText().setText("");
			playbackView.sendDelayedMessage(5, 180000);
			playbackView.pendingMessageId = 5;
			playbackView.hideDelayMs = 180000L;
			break;
		case 5:
			timeText.setText(playbackView.videoView.getWatermarkText());
			playbackView.sendDelayedMessage(4, 10000);
			playbackView.pendingMessageId = 4;
			playbackView.hideDelayMs = 10000L;
			break;
		default:
		}
	}
}
