/*
 * Repeat listener for held colour buttons; it ignores duration and count, so every callback it
 * receives steps the colour once.
 */
package com.gardenor.movieplayer;

import android.view.View;

class ColorRepeatListener implements RepeatListener {
	final CWSettingsItemView settingsView;

	ColorRepeatListener(CWSettingsItemView settingsView) {
		this.settingsView = settingsView;
	}

	@Override
	public void onRepeat(View view, long duration, int repeatCount) {
		// Hidden views are skipped; the view id selects the colour step.
		if (view.isShown())
			settingsView.stepColor(view.getId());
	}
}
