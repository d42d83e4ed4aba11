/*
 * Shows and edits the player's output, HDMI resolution, composite mode, repeat mode and subtitle
 * encoding, and opens popup or system screens for other settings. onCreate loads the preference
 * XML, fills the list values from the app preference and Settings.System, and registers this
 * activity as the change listener. onPreferenceChange writes each change back and pushes it into
 * the playback activity that MovieUtils.getAppContext() returns. The summary helpers turn a stored
 * value into its display entry. The `leaving` flag, set before going back or launching another
 * screen, stops onPause from making the video view non-interactive, and onResume clears it. Audio
 * focus is requested in onCreate and onStart and abandoned in onDestroy.
 */
package com.gardenor.movieplayer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.util.Log;
import android.widget.ListView;

public class CWSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener
{

    ListPreference outputSelectPref;
    ListPreference compositeModePref;
    ListPreference hdmiResolutionPref;
    ListPreference subtitleEncodingPref;
    ListPreference repeatModePref;
    /**
     * True only while this screen is being left by back or to open another settings screen.
     * onPause reads it, and onCreate and onResume reset it to false.
     */
    private boolean leaving = false;
    ListView listView = null;
    Context context = null;
    
    /**
     * The same listener instance is passed to requestAudioFocus and to abandonAudioFocus, so the
     * abandon in onDestroy matches the earlier requests.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = 
    			new SettingsAudioFocusListener(this);

    /**
     * Finds the index of newValue among the entry values and shows the resource entry at that
     * index as the summary, so both arrays must list their items in the same order. It also
     * enables HDMI resolution only when the first value is chosen. Any other value, including one
     * not in the list, enables composite mode instead.
     */
    private void updateOutputSummary(Object newValue)
    {
        CharSequence[] entries = getResources().getTextArray(R.array.output_select_entries);
        CharSequence[] values = outputSelectPref.getEntryValues();

        for (int i = 0; i < values.length; i++)
        {
            // If nothing matches, the loop ends without a match and the old summary stays.
            if (values[i].equals(newValue))
            {
                outputSelectPref.setSummary(entries[i]);
                break;
            }
        }

        // Needs a non-empty values array. For example, when newValue equals values[0], HDMI is
        // enabled and composite is disabled.
        if (values[0].equals(newValue))
        {
            hdmiResolutionPref.setEnabled(true);
            compositeModePref.setEnabled(false);
        }
        else
        {
            hdmiResolutionPref.setEnabled(false);
            compositeModePref.setEnabled(true);
        }

    }

    private void updateHdmiSummary(Object newValue)
    {
        CharSequence[] entries = getResources().getTextArray(R.array.hdmi_select_entries);
        CharSequence[] values = hdmiResolutionPref.getEntryValues();

        for (int i = 0; i < values.length; i++)
        {
            if (values[i].equals(newValue))
            {
                hdmiResolutionPref.setSummary(entries[i]);
                break;
            }
        }
    }

    /**
     * Enables pan-and-scan and aspect ratio only when playback was running before the pause and
     * the video view's output mode is off. Any exception, such as a failed cast, is logged and
     * leaves both preferences as they were.
     */
    private void updatePreferenceEnabled()
    {
        boolean isEnabled;
        Preference panNScanPreference, aspecRatioPreference;
        try
        {
            // The app context is cast to the playback activity, and a ClassCastException falls
            // into the catch below.
            CWMoviePlayerPlayback playback = (CWMoviePlayerPlayback) MovieUtils.getAppContext();
            CWMoviePlayerVideoSurfaceView videoView = playback.getVideoView();
            isEnabled = playback.wasPlayingBeforePause() && !videoView.isOutputModeOn();

            panNScanPreference = findPreference("pref_key_screen_pan_n_scan");
            aspecRatioPreference = findPreference("pref_key_screen_aspect_ratio");

            panNScanPreference.setEnabled(isEnabled);
            aspecRatioPreference.setEnabled(isEnabled);

        }
        catch (Exception ex)
        {
            android.util.Log.w("CWSettings", ">>checkPreferenceEnable>> Exception" + "=ex=" + ex);
        }

    }

    private void updateCompositeSummary(Object newValue)
    {
        CharSequence[] entries = getResources().getTextArray(R.array.composite_select_entries);
        CharSequence[] values = compositeModePref.getEntryValues();
        for (int i = 0; i < values.length; i++)
        {
            if (values[i].equals(newValue))
            {
                compositeModePref.setSummary(entries[i]);
                break;
            }
        }
    }

    private void updateRepeatSummary(Object newValue)
    {
        CharSequence[] entries = getResources().getTextArray(R.array.pref_repeat_mode_values);
        CharSequence[] values = repeatModePref.getEntryValues();
        for (int i = 0; i < values.length; i++)
        {
            if (values[i].equals(newValue))
            {
                repeatModePref.setSummary(entries[i]);
                break;
            }
        }
    }

    private void updateEncodingSummary(Object newValue)
    {
        CharSequence[] entries = getResources().getTextArray(R.array.av_menu_values_encoding);
        CharSequence[] values = subtitleEncodingPref.getEntryValues();
        for (int i = 0; i < values.length; i++)
        {
            if (values[i].equals(newValue))
            {
                subtitleEncodingPref.setSummary(entries[i]);
                break;
            }
        }
    }

    /**
     * Rebuilds all five summaries from the values the list preferences currently hold. It is
     * called from onResume, so values changed on another screen show up.
     */
    private void refreshSummaries(boolean all)
    {
        updateOutputSummary(outputSelectPref.getValue());
        updateHdmiSummary(hdmiResolutionPref.getValue());
        updateCompositeSummary(compositeModePref.getValue());
        updateRepeatSummary(repeatModePref.getValue());
        updateEncodingSummary(subtitleEncodingPref.getValue());
    }

    @Override
    public void onBackPressed()
    {
        // Set before super so that the onPause caused by finishing skips the video view change.
        leaving = true;
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        leaving = false;

        // Without a playback activity there is nothing to configure, so the screen finishes and
        // the preference fields stay null. An activity finished inside onCreate goes straight to
        // onDestroy without onStart or onResume.
        if (MovieUtils.getAppContext() == null)
        {
            finish();
        }
        else
        {
            ContentResolver cr = getContentResolver();
            addPreferencesFromResource(R.xml.output_preference);

            // Focus is requested here and again in onStart, always with the same listener.
            MovieUtils.requestAudioFocus(context, mAudioFocusListener);
            
            outputSelectPref = (ListPreference) findPreference("output_select");
            compositeModePref = (ListPreference) findPreference("composite_mode");
            hdmiResolutionPref = (ListPreference) findPreference("hdmi_resolution");
            repeatModePref = (ListPreference) findPreference("pref_key_playmode_repeat");
            subtitleEncodingPref = (ListPreference) findPreference("pref_key_subtitle_text_encoding");

            // The output choice comes from the app preference, default "0". The next three lists
            // come from Settings.System ints (defaults 125, 0 and 1), turned into strings so they
            // can match the string entry values.
            outputSelectPref.setValue(MovieUtils.getStringPreference(this, ("output_select"), "0"));
 
            outputSelectPref.setOnPreferenceChangeListener(this);

            hdmiResolutionPref.setValue(String.valueOf(Settings.System.getInt(cr, "hdmi_resolution", 125)));
            hdmiResolutionPref.setOnPreferenceChangeListener(this);

            compositeModePref.setValue(String.valueOf(Settings.System.getInt(cr, "composite_mode", 0)));
            compositeModePref.setOnPreferenceChangeListener(this);

            repeatModePref.setValue(String.valueOf(Settings.System.getInt(cr, "pref_key_playmode_repeat", 1)));
            repeatModePref.setOnPreferenceChangeListener(this);
            // Subtitle encoding only gets the listener, because its value is not seeded here.
            subtitleEncodingPref.setOnPreferenceChangeListener(this);

        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        // Releases the focus taken in onCreate and onStart, using the same listener instance.
        AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
    	audioManager.abandonAudioFocus(mAudioFocusListener);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.i("CWSettings", "onPause=");
        CWMoviePlayerPlayback playback = null;
        try
        {
            // When the screen is covered without leaving, the video view is set non-interactive.
            // When leaving by back or to another settings screen, this is skipped.
            if (!leaving)
            {
                playback = (CWMoviePlayerPlayback) MovieUtils.getAppContext();
                playback.getVideoView().setInteractive(false);
            }

        }
        catch (Exception ex)
        {
            android.util.Log.w("CWSettings", ">>onPause>> Exception" + "=ex=" + ex);
            // playback is still null only if getAppContext or the cast failed, and then the screen
            // closes. A failure after the assignment, such as a null video view, only logs.
            if (playback == null)
                finish();
        }
    }

    /**
     * Picks the branch by key and returns true for every key, so the list preference always stores
     * newValue. For ListPreference, newValue is the selected entry value as a String.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        String key = preference.getKey();
        int value = -1;
        // Fetched once and used by the output, repeat and encoding branches.
        CWMoviePlayerPlayback playback = (CWMoviePlayerPlayback) MovieUtils.getAppContext();

        if (("output_select").equals(key))
        {
            value = Integer.parseInt((String) newValue);
            try
            {
                updateOutputSummary(newValue);
                // The output choice is not written to Settings.System here. The playback activity
                // is only told to schedule the mode change.
                playback.scheduleOutputModeChange();
            }
            catch (NumberFormatException e)
            {
            }
        }
        else if (("hdmi_resolution").equals(key))
        {
            value = Integer.parseInt((String) newValue);
            try
            {
                // Written under the same name that onCreate reads back, so the next visit shows
                // this value.
                Settings.System.putInt(getContentResolver(), "hdmi_resolution", value);
                updateHdmiSummary(newValue);

            }
            catch (NumberFormatException e)
            {
            }
        }
        else if (("composite_mode").equals(key))
        {
            value = Integer.parseInt((String) newValue);
            try
            {
                Settings.System.putInt(getContentResolver(), "composite_mode", value);
                updateCompositeSummary(newValue);

            }
            catch (NumberFormatException e)
            {
            }
        }
        else if (("pref_key_playmode_repeat").equals(key))
        {
            value = Integer.parseInt((String) newValue);
            try
            {
                Settings.System.putInt(getContentResolver(), "pref_key_playmode_repeat", value);
                updateRepeatSummary(newValue);

                // The repeat mode takes effect at once on the video view, besides being stored.
                playback.getVideoView().setRepeatMode(value);

            }
            catch (NumberFormatException e)
            {
            }
        }
        else if (("pref_key_subtitle_text_encoding").equals(key))
        {
            try
            {
                updateEncodingSummary(newValue);

                // The loaded subtitle tracks are decoded again using the newly chosen encoding
                // name.
                playback.playbackView.subtitleManager.reencodeTracks((String) newValue);
            }
            catch (NumberFormatException e)
            {
            }
        }
        return true;
    }

    /**
     * Keys listed in isSubtitleOrVideoKey open the popup editor, passing the key and title as
     * extras. The jet effect key opens a system settings action. Both mark the screen as leaving,
     * hide the window and return true to consume the click. The subtitle enable checkbox falls
     * through to super after updating subtitle visibility.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
    {
        String key = preference.getKey();
        Log.i("CWSettings", "onPreferenceTreeClick" + "-key=" + key);
        
        if (isSubtitleOrVideoKey(key))
        {
            leaving = true;
            Intent intent = new Intent(context, CWMoviePlayerSettingsPopupActivity.class);
            intent.putExtra("com.gardenor.movieplayer.settings_key_value", key);
            intent.putExtra("com.gardenor.movieplayer.settings_key_title", preference.getTitle().toString());
            startActivityForResult(intent, 0);
            // Hidden while the popup is on top. onResume makes the window visible again.
            setVisible(false);
            return true;
        }
        else if (key.equals("pref_key_sound_jeteffect"))
        {            
            leaving = true;

            Intent intent = new Intent("android.settings.TRANS_JETEFFECT_SETTINGS");
            startActivityForResult(intent, 0);
            setVisible(false);
            return true;

        }
        else if (key.equals("pref_key_subtitle_enable"))
        {
        	CWMoviePlayerPlayback playback = (CWMoviePlayerPlayback) MovieUtils.getAppContext();
        	// Subtitle visibility follows the checkbox's checked state.
        	playback.playbackView.subtitleManager.setVisible(((CheckBoxPreference)preference).isChecked());
        }
        
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Shows the window again after a popup and refreshes the summaries, then clears `leaving`. It
     * closes the screen if the playback activity is gone or its controls are visible.
     */
    public void onResume()
    {
        super.onResume();
        
        setVisible(true);            
        refreshSummaries(true);

        leaving = false;
        Log.i("CWSettings", "End, onResume");

        if (MovieUtils.getAppContext() == null)
        {
            finish();
        }
        else if (((CWMoviePlayerPlayback) MovieUtils.getAppContext()).isControlsVisible())
        {
            finish();
        }

    }

    /**
     * Enablement is worked out again each time the screen starts, because the playback state may
     * have changed while it was hidden.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        updatePreferenceEnabled();

        MovieUtils.requestAudioFocus(context, mAudioFocusListener);

        Log.i("CWSettings", "onStart");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.i("CWSettings", "onStop");
    }

    /**
     * The list view is tuned on every focus gain, before the window focus change is passed up.
     */
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if (hasFocus)
        {

            listView = getListView();
            listView.setScrollingCacheEnabled(true);
            listView.setScrollbarFadingEnabled(true);
            listView.setSmoothScrollbarEnabled(true);
        }

        super.onWindowFocusChanged(hasFocus);
    }
    
    /**
     * Returns true for exactly ten keys, the settings edited in
     * CWMoviePlayerSettingsPopupActivity. Any other key, including null, gives false.
     */
    private boolean isSubtitleOrVideoKey(String key)
    {
    	boolean retVal = false;
    	if ("pref_key_subtitle_color".equals(key))
    	{
    		retVal = true;
    	}
    	else if ("pref_key_subtitle_font_size".equals(key))
    	{
    		retVal = true;
    	}
    	else if ("pref_key_subtitle_position".equals(key))
    	{
    		retVal = true;
    	}
    	else if ("pref_key_subtitle_lang".equals(key))
    	{
    		retVal = true;
    	}
    	else if ("pref_key_subtitle_time_sync".equals(key))
    	{
    		retVal = true;
    	}
    	else if ("pref_key_screen_aspect_ratio".equals(key))
    	{
    		retVal = true;
    	}
    	else if ("pref_key_screen_pan_n_scan".equals(key))
    	{
    		retVal = true;
    	}
    	else if ("pref_key_sound_audio_track".equals(key))
    	{
    		retVal = true;
    	}
    	else if ("pref_key_playmode_skip_interval".equals(key))
    	{
    		retVal = true;
    	}
    	else if ("pref_key_playmode_replay_select".equals(key))
    	{
    		retVal = true;
    	}
    	
    	return retVal;
    }

}
