package com.gardenor.movieplayer;

import android.view.View;

/**
 * Steps the audio track for the event's view, but only while that view is shown.
 */
class SettingsAudioTrackRepeatListener implements RepeatListener
{
	final CWSettingsItemView view;
	
	SettingsAudioTrackRepeatListener(CWSettingsItemView settingsitemview)
	{
		super();
		view = settingsitemview;
	}
	
	@Override
	public void onRepeat(View view1, long l, int i)
	{
		if(view1.isShown())
		{
			view.stepAudioTrack(view1.getId());
		}
	}
}
