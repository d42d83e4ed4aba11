/*
 * Opens one settings row in a popup: onCreate configures the row for the key from the intent, the
 * activity is the main context from onResume to onPause, and a pause that finishes the activity
 * hides the row so it stores its value.
 */
package com.gardenor.movieplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Dialog that edits one settings key, passed with its title by CWSettings, in a single
 * CWSettingsItemView. The value is saved when the popup closes. While shown it is the main
 * context, so the player can push track changes into it.
 */
public class CWMoviePlayerSettingsPopupActivity extends Activity
{
	private CWSettingsItemView item;
	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_popup);
		key = getIntent().getStringExtra("com.gardenor.movieplayer.settings_key_value");
		String title = getIntent().getStringExtra("com.gardenor.movieplayer.settings_key_title");

		// Speed is seek bar only; configure forces the style of the other seek bar keys itself.
		item = (CWSettingsItemView) findViewById(R.id.settings_item);
		item.findViews();
		item.configure(View.VISIBLE, key, title, "pref_key_playmode_speed".equals(key) ? 2 : 1, 0);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with the clear in onPause, so it is the main context only while in front.
		MovieUtils.setMainContext(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MovieUtils.setMainContext(null);
		// A null key makes the row save its value under the key it was configured with.
		if (isFinishing())
		{
			item.configure(View.GONE, null, null, 0, 0);
		}
	}

	@Override
	public void onBackPressed()
	{
		// Set before super.onBackPressed, which finishes the activity, so the caller sees
		// RESULT_OK after a back press.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	/**
	 * Called by the player when it changes the track of prefKey.
	 */
	public void updatePreference(String prefKey, int trackIndex)
	{
		// Track changes for other keys are ignored.
		if (key.equals(prefKey))
		{
			item.setValueFromPlayer(trackIndex);
		}
	}
}
