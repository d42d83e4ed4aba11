/*
 * Click counterpart of SettingsAudioTrackRepeatListener; unlike it, a click steps the track
 * without checking that the view is shown.
 */
package com.gardenor.movieplayer;

import android.view.View;

/**
 * Steps the audio track using the clicked view's id.
 */
class SettingsAudioTrackClickListener implements View.OnClickListener
{
	final CWSettingsItemView settingsView;
	
	SettingsAudioTrackClickListener(CWSettingsItemView settingsView)
	{
		super();
		this.settingsView = settingsView;
	}
	
	@Override
	public void onClick(View view)
	{
		settingsView.stepAudioTrack(view.getId());
	}
}
