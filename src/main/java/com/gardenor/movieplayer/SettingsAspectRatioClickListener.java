/*
 * Click counterpart of SettingsAspectRatioRepeatListener; unlike it, a click steps even when the
 * view is not shown.
 */
package com.gardenor.movieplayer;

import android.view.View;

/**
 * Steps the aspect ratio using the clicked view's id.
 */
class SettingsAspectRatioClickListener implements View.OnClickListener
{
	final CWSettingsItemView settingsView;
	
	SettingsAspectRatioClickListener(CWSettingsItemView settingsView)
	{
		super();
		this.settingsView = settingsView;
	}
	
	@Override
	public void onClick(View view)
	{
		settingsView.stepAspectRatio(view.getId());
	}
}
