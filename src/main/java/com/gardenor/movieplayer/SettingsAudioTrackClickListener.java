package com.gardenor.movieplayer;

import android.view.View;

/**
 * Steps the audio track using the clicked view's id.
 */
class SettingsAudioTrackClickListener implements View.OnClickListener
{
	final CWSettingsItemView view;
	
	SettingsAudioTrackClickListener(CWSettingsItemView settingsview)
	{
		super();
		view = settingsview;
	}
	
	@Override
	public void onClick(View view1)
	{
		view.stepAudioTrack(view1.getId());
	}
}
