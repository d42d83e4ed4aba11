package com.gardenor.movieplayer;

/**
 * Passes the settings item's current value to the video view as its audio track.
 */
class SettingsItemRefresher implements Runnable
{
	final CWSettingsItemView view;
	
	SettingsItemRefresher(CWSettingsItemView settingsitemview)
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
