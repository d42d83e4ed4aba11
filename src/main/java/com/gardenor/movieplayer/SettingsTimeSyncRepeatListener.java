/*
 * Held-button handler for time sync. Duration and count go unread, so each callback, including the
 * -1 release, makes one step.
 */
package com.gardenor.movieplayer;

import android.view.View;

class SettingsTimeSyncRepeatListener implements RepeatListener {
	final CWSettingsItemView settingsView;

	SettingsTimeSyncRepeatListener(CWSettingsItemView settingsView) {
		this.settingsView = settingsView;
	}

	@Override
	public void onRepeat(View view, long duration, int repeatCount) {
		// Hidden views are skipped; the view id selects the time sync step.
		if (view.isShown())
			settingsView.stepTimeSync(view.getId());
	}
}
