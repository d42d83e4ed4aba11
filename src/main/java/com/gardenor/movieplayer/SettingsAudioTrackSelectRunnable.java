/*
 * Deferred action that hands currentValue to selectAudioTrack. The value is read when run is
 * called, not when the runnable is built.
 */
package com.gardenor.movieplayer;

/**
 * Passes the settings item's current value to the video view as its audio track.
 */
class SettingsAudioTrackSelectRunnable implements Runnable
{
	final CWSettingsItemView settingsView;
	
	SettingsAudioTrackSelectRunnable(CWSettingsItemView settingsView)
	{
		super();
		this.settingsView = settingsView;
	}
	
	@Override
	public void run()
	{
		settingsView.playback.getVideoView().selectAudioTrack(settingsView.currentValue);
	}
}
