package com.gardenor.movieplayer;

import android.view.View;

/**
 * Steps the aspect ratio using the clicked view's id.
 */
class SettingsAspectRatioClickListener implements View.OnClickListener
{
	final CWSettingsItemView view;
	
	SettingsAspectRatioClickListener(CWSettingsItemView settingsitemview)
	{
		super();
		view = settingsitemview;
	}
	
	@Override
	public void onClick(View view1)
	{
		view.stepAspectRatio(view1.getId());
	}
}
