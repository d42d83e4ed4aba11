/*
 * Held-button handler for the language setting. Duration and count go unread, so each callback,
 * including the -1 release, makes one step.
 */
package com.gardenor.movieplayer;

import android.view.View;

class SettingsLangRepeatListener implements RepeatListener {
	final CWSettingsItemView settingsView;

	SettingsLangRepeatListener(CWSettingsItemView settingsView) {
		this.settingsView = settingsView;
	}

	@Override
	public void onRepeat(View view, long duration, int repeatCount) {
		// Hidden views are skipped; the view id selects the language.
		if (view.isShown())
			settingsView.stepLang(view.getId());
	}
}
