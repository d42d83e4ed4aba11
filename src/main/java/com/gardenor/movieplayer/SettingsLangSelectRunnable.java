package com.gardenor.movieplayer;

/**
 * Applies the settings item's current value as the subtitle track.
 */
class SettingsLangSelectRunnable implements Runnable
{
	final CWSettingsItemView view;
	
	SettingsLangSelectRunnable(CWSettingsItemView settingsitemview)
	{
		super();
		view = settingsitemview;
	}
	
	@Override
	public void run()
	{
		view.playback.playbackView.playbackController.setTrackIndex(view.currentValue);
	}
}
