package com.gardenor.movieplayer;

import android.view.View;

class SettingsClickListenerG implements View.OnClickListener {
	final CWSettingsItemView settingsView;

	SettingsClickListenerG(CWSettingsItemView settingsView) {
		this.settingsView = settingsView;
	}

	public void onClick(View view) {
		// Clicks act without the visibility check the item listener applies.
		settingsView.stepTimeSync(view.getId());
	}
}
