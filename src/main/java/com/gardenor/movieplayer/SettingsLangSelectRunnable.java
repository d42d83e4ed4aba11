/*
 * Deferred action that reads currentValue when run, not when built, and passes it to the subtitle
 * manager reached through the playback view.
 */
package com.gardenor.movieplayer;

/**
 * Applies the settings item's current value as the subtitle track.
 */
class SettingsLangSelectRunnable implements Runnable
{
	final CWSettingsItemView settingsView;
	
	SettingsLangSelectRunnable(CWSettingsItemView settingsView)
	{
		super();
		this.settingsView = settingsView;
	}
	
	@Override
	public void run()
	{
		settingsView.playback.playbackView.subtitleManager.setTrackIndex(settingsView.currentValue);
	}
}
