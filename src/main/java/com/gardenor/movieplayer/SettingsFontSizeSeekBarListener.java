/*
 * Turns user drags of the font-size seek bar into stepFontSize calls; touch start and stop need no
 * handling.
 */
package com.gardenor.movieplayer;

import android.widget.SeekBar;

class SettingsFontSizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final CWSettingsItemView settingsView;

	SettingsFontSizeSeekBarListener(CWSettingsItemView settingsView) {
		this.settingsView = settingsView;
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Programmatic progress changes are ignored; any exception from stepFontSize is dropped
		// silently.
		if (fromUser)
			try {
				// The progress is passed as is, in the bar's 0..max range, with no scaling here.
				settingsView.stepFontSize(progress);
			} catch (Exception e) {
				return;
			}

	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
