/*
 * Held-button handler for the audio track. Duration and count go unread, so each callback,
 * including the -1 release, makes one step while the button is shown.
 */
package com.gardenor.movieplayer;

import android.view.View;

/**
 * Steps the audio track for the event's view, but only while that view is shown.
 */
class SettingsAudioTrackRepeatListener implements RepeatListener
{
	final CWSettingsItemView settingsView;
	
	SettingsAudioTrackRepeatListener(CWSettingsItemView settingsView)
	{
		super();
		this.settingsView = settingsView;
	}
	
	@Override
	public void onRepeat(View view, long duration, int repeatCount)
	{
		if(view.isShown())
		{
			settingsView.stepAudioTrack(view.getId());
		}
	}
}
