/*
 * Sends user drags of the time-sync seek bar to snapTimeSync, not to the stepTimeSync the buttons
 * use; touch start and stop do nothing.
 */
package com.gardenor.movieplayer;

import android.widget.SeekBar;

class SettingsTimeSyncSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final CWSettingsItemView settingsView;

	SettingsTimeSyncSeekBarListener(CWSettingsItemView settingsView) {
		this.settingsView = settingsView;
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Programmatic progress changes are ignored; any exception from snapTimeSync is dropped
		// silently.
		if (fromUser)
			try {
				// The raw progress, in the bar's 0..max range, is passed without conversion.
				settingsView.snapTimeSync(progress);
			} catch (Exception e) {
				return;
			}

	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
