/*
 * Click counterpart of SettingsTimeSyncRepeatListener: each click passes the clicked view's id to
 * stepTimeSync, while the seek bar uses snapTimeSync instead.
 */
package com.gardenor.movieplayer;

import android.view.View;

class SettingsTimeSyncClickListener implements View.OnClickListener {
	final CWSettingsItemView settingsView;

	SettingsTimeSyncClickListener(CWSettingsItemView settingsView) {
		this.settingsView = settingsView;
	}

	public void onClick(View view) {
		// Clicks act without the visibility check the repeat listener applies.
		settingsView.stepTimeSync(view.getId());
	}
}
