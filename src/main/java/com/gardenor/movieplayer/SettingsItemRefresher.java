package com.gardenor.movieplayer;

/**
 * Passes the settings item's current value to the video view's applySetting.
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
		view.playback.getVideoView().applySetting(view.currentValue);
	}
}
