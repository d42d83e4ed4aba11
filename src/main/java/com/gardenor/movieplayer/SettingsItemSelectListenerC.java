package com.gardenor.movieplayer;

import android.view.View;

class SettingsItemSelectListenerC implements RepeatListener {
	final CWSettingsItemView settingsView;

	SettingsItemSelectListenerC(CWSettingsItemView settingsView) {
		this.settingsView = settingsView;
	}

	@Override
	public void onRepeat(View view, long id, int position) {
		// Hidden views are skipped; the view id selects the colour step.
		if (view.isShown())
			settingsView.stepColor(view.getId());
	}
}
