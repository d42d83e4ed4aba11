/*
 * Turns user drags of the position seek bar into stepPosition calls; touch start and stop need no
 * handling.
 */
package com.gardenor.movieplayer;

import android.widget.SeekBar;

class SettingsPositionSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final CWSettingsItemView settingsView;

	SettingsPositionSeekBarListener(CWSettingsItemView settingsView) {
		this.settingsView = settingsView;
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Programmatic progress changes are ignored; any exception from stepPosition is dropped
		// silently.
		if (fromUser)
			try {
				// The progress is passed unscaled, in the bar's 0..max range.
				settingsView.stepPosition(progress);
			} catch (Exception e) {
				return;
			}

	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
