package com.gardenor.movieplayer;

/**
 * Passes the settings item's current value to the video view as its audio track.
 */
class SettingsAudioTrackSelectRunnable implements Runnable
{
	final CWSettingsItemView view;
	
	SettingsAudioTrackSelectRunnable(CWSettingsItemView settingsitemview)
	{
		super();
		view = settingsitemview;
	}
	
	@Override
	public void run()
	{
		view.playback.getVideoView().selectAudioTrack(view.currentValue);
	}
}
