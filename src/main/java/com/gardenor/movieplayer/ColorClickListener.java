/*
 * Click listener that passes a colour button's view id to stepColor on its settings row, one step
 * per click.
 */
package com.gardenor.movieplayer;

import android.view.View;

class ColorClickListener implements View.OnClickListener {
	final CWSettingsItemView settingsView;

	ColorClickListener(CWSettingsItemView settingsView) {
		this.settingsView = settingsView;
	}

	public void onClick(View view) {
		// Clicks act without the visibility check the repeat listener applies.
		settingsView.stepColor(view.getId());
	}
}
