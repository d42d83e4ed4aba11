/*
 * Drives seeking from the custom seek bar. Starting a drag during playback stops updates and
 * prepares the seek. Dragging seeks within abStart..abEnd at most every 250 ms, and releasing
 * resynchronises subtitles and restarts updates. In states -1 and 3 the bar is held at 0.
 */
package com.gardenor.movieplayer;

import android.os.SystemClock;

class PlaybackSeekBarListener implements SeekBarListener {
	final CWMoviePlayerPlaybackView playbackView;

	PlaybackSeekBarListener(final CWMoviePlayerPlaybackView view) {
		playbackView = view;
	}

	public void onStartTrackingTouch(final CWSeekBar seekBar) {
		playbackView.playbackActivity.cancelHideControls();
		if (playbackView.isPlayingState()) {
			playbackView.videoView.finishLms(playbackView.videoView
					.getCurrentTime());
			playbackView.cancelUpdateMessages();
			playbackView.prepareSeek(false);
		} else if (playbackView.playState == -1
				|| playbackView.playState == 3) {
			playbackView.seekBar.setProgress(0);
		}
	}

	public void onProgressChanged(final CWSeekBar seekBar,
			final int progress, final boolean fromUser) {
		try {
			if (fromUser) {
				// Parsed as playing || (playState != -1 && playState != 3), so any other state
				// also seeks.
				if (playbackView.isPlayingState()
						|| playbackView.playState != -1
						&& playbackView.playState != 3) {
					playbackView.startProgressTicker();
					boolean positionClamped = false;
					int clampedProgress;
					// Clamps to abStart..abEnd: with abStart 1000, abEnd 5000 and progress 6000,
					// 5000 is used and positionClamped is true.
					if (progress < playbackView.abStart) {
						clampedProgress = playbackView.abStart;
						positionClamped = true;
					} else {
						if (progress > playbackView.abEnd) {
							clampedProgress = playbackView.abEnd;
							positionClamped = true;
						} else {
							clampedProgress = progress;
						}
					}
					playbackView.updateTimeDisplay(clampedProgress,
							positionClamped);
					final long currentTime = SystemClock.elapsedRealtime();
					// The display follows every change, but seeks are throttled. A change within
					// 250 ms of the last seek only updates the text, so currentPosition keeps the
					// last sought value.
					if (currentTime - playbackView.lastActionTime > 250) {
						playbackView.lastActionTime = currentTime;
						playbackView.videoView.seekToTime(clampedProgress, false);
						playbackView.currentPosition = clampedProgress;
					}
				} else {
					playbackView.seekBar.setProgress(0);
				}
			}
		} catch (Exception ignored) {
		}
	}

	public void onStopTrackingTouch(final CWSeekBar seekBar) {
		playbackView.playbackActivity.scheduleHideControls();
		if (playbackView.isPlayingState()) {
			if (playbackView.subtitleManager.isLoaded()) {
				playbackView.currentPosition = playbackView.videoView
						.getCurrentTime();
				playbackView.subtitleManager
						.seekTo(playbackView.currentPosition);
			}

			playbackView.videoView
					.reportLmsStop(playbackView.currentPosition);
			playbackView.startUpdateMessages();
		} else {
			if (playbackView.playState == -1
					|| playbackView.playState == 3) {
				playbackView.seekBar.setProgress(0);
			}
		}
	}
}
