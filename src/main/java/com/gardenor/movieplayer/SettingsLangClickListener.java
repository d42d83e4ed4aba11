/*
 * Click counterpart of SettingsLangRepeatListener: each click passes the clicked view's id to
 * stepLang once.
 */
package com.gardenor.movieplayer;

import android.view.View;

class SettingsLangClickListener implements View.OnClickListener {
	final CWSettingsItemView settingsView;

	SettingsLangClickListener(CWSettingsItemView settingsView) {
		this.settingsView = settingsView;
	}

	public void onClick(View view) {
		// Clicks act without the visibility check the repeat listener applies.
		settingsView.stepLang(view.getId());
	}
}
