/*
 * Builds one row of a settings popup that edits a single player setting. findViews must run first
 * to bind the child views and load the name arrays. configure then picks an init method by key,
 * which reads the stored int through MovieUtils into currentValue, resets out-of-range values,
 * shows the value and installs seek-bar or plus/minus listeners. The style id decides which of
 * those controls are visible. The step and snap methods, driven by the listener classes, recompute
 * currentValue from a button or a seek position, update the label and apply the value live to the
 * subtitle manager, video view or playback view. Calling configure with a null key saves
 * currentValue under currentKey. Time sync is instead saved on every change.
 */
package com.gardenor.movieplayer;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class CWSettingsItemView extends LinearLayout 
{
	private CWRepeatingImageButton minusButton;
	private CWRepeatingImageButton plusButton;
	private TextView valueText;
	private TextView titleText;
	private SeekBar seekBar;
	private LinearLayout container;
		
	/**
	 * The Handler is bound to the looper of the thread that constructs the view, and the delayed
	 * track-selection tasks run there.
	 */
	private Handler mHandler = new Handler();
	
	
	/**
	 * The seek-bar listeners and the selection runnables are created once per view, each given
	 * this row, and reused on every configure.
	 */
	private SeekBar.OnSeekBarChangeListener fontSizeSeekListener
		= new SettingsFontSizeSeekBarListener(this);

	
	private SeekBar.OnSeekBarChangeListener positionSeekListener 
		= new SettingsPositionSeekBarListener(this);
	
	private SeekBar.OnSeekBarChangeListener timeSyncSeekListener
		= new SettingsTimeSyncSeekBarListener(this);

	private SeekBar.OnSeekBarChangeListener panScanSeekListener
		= new SettingsPanScanSeekBarListener(this);
	
	private SeekBar.OnSeekBarChangeListener speedSeekListener
		= new SettingsSpeedSeekBarListener(this);
				
	private Runnable audioTrackSelectTask = 
		new SettingsAudioTrackSelectRunnable(this);
	
	private Runnable langSelectTask = 
		new SettingsLangSelectRunnable(this);

    String[] colorNames;
    String[] aspectNames;
  	String[] skipIntervalNames;
	String[] replayNames;
	
	View.OnClickListener repeatClickListener;
	RepeatListener repeatListener;
		
	/**
	 * The value under edit, in the unit of currentKey's preference: milliseconds for time sync,
	 * percent for pan-scan and speed, a 1-based track number for audio, and a list index for the
	 * name lists.
	 */
	int currentValue;
	
	/**
	 * Read once when the view is built, and every method uses it without a null check.
	 */
	CWMoviePlayerPlayback playback = (CWMoviePlayerPlayback) MovieUtils.getAppContext();
	
	private int mode = 0;	
	/**
	 * Set by each init method. configure(null) stores currentValue under whatever key was set
	 * last.
	 */
	private String currentKey = "";
	
	public CWSettingsItemView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
				
	}
		
	/**
	 * An out-of-range stored index falls back to 0. The last color gets color 0 as its text
	 * shadow, and every other color gets the last color, so the label keeps a contrasting outline.
	 */
	private void initColorItem()
	{
		SubtitleManager subtitleManager = 
			playback.playbackView.subtitleManager;
				
		currentKey = "pref_key_subtitle_color";
		
		currentValue = MovieUtils.getIntPreferenceFromString(playback,
				currentKey, 0);


		if ((currentValue < 0) || (currentValue >= colorNames.length))
 		{
 			currentValue = 0;
 		}

		if (currentValue == colorNames.length - 1)
		{
			valueText.setShadowLayer(
					3, 1.2f, 1.2f, subtitleManager.getTextColor(0)	
			);            		
		}
		else
		{
			valueText.setShadowLayer(
					3, 1.2f, 1.2f, subtitleManager.getTextColor(colorNames.length - 1)	
			);            		
					
		}

		valueText.setText(colorNames[currentValue]);
		valueText.setTextColor(subtitleManager.getTextColor(currentValue));

		// These listeners are only attached if the style id given to configure shows the plus and
		// minus buttons.
		repeatClickListener = new ColorClickListener(this);
		
		repeatListener = new ColorRepeatListener(this);					
	}
	
	/**
	 * Font size runs from 15 to 25 px, and anything outside resets to 20. The seek bar has 10
	 * steps at progress = size - 15, so 18 px gives progress 3.
	 */
	private void initFontSizeItem()
	{
		seekBar.setOnSeekBarChangeListener(fontSizeSeekListener);

		currentKey = "pref_key_subtitle_font_size";
		
		currentValue = MovieUtils.getIntPreferenceFromString(playback,
								currentKey, 20);
		
 		if ((currentValue < 15) ||
 			(currentValue > 25))
 		{
 			currentValue = 20;
 		}

		valueText.setText(currentValue + "px");


		int newProgress =
			(currentValue - 15) / 1;
		
		seekBar.setMax(10);
		seekBar.setProgress(newProgress);		
	}
	
	/**
	 * Position runs from -5 to 5, and anything outside resets to 0. Progress = value + 5 on a bar
	 * of 10, so -2 gives 3.
	 */
	private void initPositionItem()
	{
		seekBar.setOnSeekBarChangeListener(positionSeekListener);

		currentKey = "pref_key_subtitle_position";
		
		currentValue = MovieUtils.getIntPreferenceFromString(playback,
				currentKey, 0);
		
 		if ((currentValue < -5) ||
 			(currentValue > 5))
 		{
 			currentValue = 0;
 		}

		valueText.setText(currentValue + "");

		int newProgress =
			(currentValue - (-5)) / 1;
		
		seekBar.setMax(10);
		seekBar.setProgress(newProgress);		
	}

	/**
	 * The index is kept within [0, track count). With no tracks it stays 0 and the name of track 0
	 * is still requested.
	 */
	private void initLangItem()
	{
		SubtitleManager subtitleManager = 
			playback.playbackView.subtitleManager;
		
		int numTracks = subtitleManager.getTrackCount(); 

		currentKey = "pref_key_subtitle_lang";
		
		currentValue = MovieUtils.getIntPreferenceFromString(playback,
				currentKey, 0);

 		if ((numTracks <= currentValue) || (currentValue < 0))
 		{
 			currentValue = 0;
 		}            		

		valueText.setText(
				subtitleManager.getTrackName(currentValue)
		);
		

 		repeatClickListener = new SettingsLangClickListener(this);		
 		repeatListener = new SettingsLangRepeatListener(this);
	}
	
	/**
	 * The offset is kept in milliseconds within ±120000 and shown in seconds, so 1500 shows "1.5".
	 * Progress = value + 120000 on a bar of 240000, so -500 gives 119500.
	 */
	private void initTimeSyncItem()
	{
		seekBar.setOnSeekBarChangeListener(timeSyncSeekListener);

		currentKey = "pref_key_subtitle_time_sync";		
				
		currentValue = MovieUtils.getIntPreferenceFromString(playback,
				currentKey, 0);

		if ((currentValue < -120000) ||
			(currentValue > 120000))
		{
			currentValue = 0;
		}

		float timeOffset = currentValue / 1000.0f;

		valueText.setText(timeOffset + "");

		int newProgress = 
			(currentValue - (-120000)) / 1;
		
 		seekBar.setMax(240000);
 		seekBar.setProgress(newProgress);

        repeatClickListener = new SettingsTimeSyncClickListener(this);
        repeatListener = new SettingsTimeSyncRepeatListener(this);
	}
	
	/**
	 * Aspect is an index into aspectNames, and an out-of-range value resets to 0.
	 */
	private void initAspectItem()
	{
		currentKey = "pref_key_screen_aspect_ratio";
		
		currentValue = MovieUtils.getIntPreferenceFromString(playback,
				currentKey, 0);

 		if ((currentValue < 0) || (currentValue >= aspectNames.length))
 		{
 			currentValue = 0;
 		}           		
		
		valueText.setText(aspectNames[currentValue]);
		
		repeatClickListener = new SettingsAspectRatioClickListener(this);		 	    
	    repeatListener = new SettingsAspectRatioRepeatListener(this);
	}

	/**
	 * Pan-scan runs from 50 to 150 percent, and anything outside resets to 100. Progress = value -
	 * 50 on a bar of 100, so 120% gives 70.
	 */
	private void initPanScanItem()
	{
		seekBar.setOnSeekBarChangeListener(panScanSeekListener);

		currentKey = "pref_key_screen_pan_n_scan";
		
		
		currentValue = MovieUtils.getIntPreferenceFromString(playback,
				currentKey, 100);

   		if ((currentValue < 50) ||
   			(currentValue > 150))
    	{
    		currentValue = 100;
    	}

		valueText.setText(currentValue + "%");

		int newProgress = 
			(currentValue - 50) / 1;

		seekBar.setMax(100);
		seekBar.setProgress(newProgress);
	}
	
	/**
	 * Value is used both to choose the plural form and as the format argument.
	 */
	private String formatQuantity(int resId, int value)
	{
		return (playback.getResources()
						.getQuantityString(resId, value, value)
			);
	}
	
	/**
	 * The audio track is 1-based and must lie in 1..track count. With zero tracks every value
	 * fails the test, so it becomes 1.
	 */
	private void initAudioTrackItem()
	{
		CWMoviePlayerVideoSurfaceView videoView = 
			playback.getVideoView();
		
		currentKey = "pref_key_sound_audio_track";
		
		currentValue = MovieUtils.getIntPreferenceFromString(playback,
				currentKey, 1);

    	int tracks = videoView.getAudioTrackCount();
    	
   		if ((currentValue < 1) ||
   			(currentValue > tracks))
    	{
    		currentValue = 1;
    	}

		String text = formatQuantity(R.plurals.music_audiotrack_value,
									currentValue);
		
		valueText.setText(text);

 		repeatClickListener = new SettingsAudioTrackClickListener(this);		 	    
 		repeatListener = new SettingsAudioTrackRepeatListener(this);
	}

	/**
	 * Speed runs from 50 to 200 percent and is shown divided by 100, so 150 shows "1.5x". Progress
	 * = value - 50 on a bar of 150.
	 */
	private void initSpeedItem()
	{
		seekBar.setOnSeekBarChangeListener(speedSeekListener);

		currentKey = "pref_key_playmode_speed";
		
		currentValue = MovieUtils.getIntPreferenceFromString(playback,
				currentKey, 100);

    	if ((currentValue < 50) ||
    		(currentValue > 200))
    	{
    		currentValue = 100;
    	}  
		
		String text = (float)currentValue/100 + "x";
		valueText.setText(text);
		
		int newProgress = 
				(currentValue - 50) / 1;

		seekBar.setMax(150);
		seekBar.setProgress(newProgress);
	}

	private void initSkipItem()
	{
		currentKey = "pref_key_playmode_skip_interval";
		
		currentValue = MovieUtils.getIntPreferenceFromString(playback,
				currentKey, 0);		
	    
 		if ((currentValue < 0) ||
 			(currentValue >= skipIntervalNames.length))
 		{
 			currentValue = 0;
 		}
                    		
		String skipInterval = skipIntervalNames[currentValue];
		valueText.setText(skipInterval);
		
	    repeatClickListener = new SettingsSkipClickListener(this);		 	    
	    repeatListener = new SettingsSkipRepeatListener(this);
	}

	/**
	 * An out-of-range index falls back to 1, not 0, matching the default read above.
	 */
	private void initReplayItem()
	{
		currentKey = "pref_key_playmode_replay_select";
		
		currentValue = MovieUtils.getIntPreferenceFromString(playback,
				currentKey, 1);
		
 		if ((currentValue < 0) ||
 			(currentValue >= replayNames.length))
 		{
 			currentValue = 1;
 		}
        
		valueText.setText(replayNames[currentValue]);
		
		repeatClickListener = new SettingsReplayClickListener(this);		 	    
	    repeatListener = new SettingsReplayRepeatListener(this);
	}
	
	/**
	 * Debounce: each call cancels the pending refresh and posts it again 500 ms later, so a burst
	 * of steps acts only once. postLangSelect below works the same way.
	 */
	private void postAudioTrackSelect()
	{
		mHandler.removeCallbacks(audioTrackSelectTask);
		mHandler.postDelayed(audioTrackSelectTask, 500);
  
	}
	
	private void postLangSelect()
	{
		mHandler.removeCallbacks(langSelectTask);
		mHandler.postDelayed(langSelectTask,
				500);
	}
	
	/**
	 * Clears the button listeners first so the row does not keep those of a setting it showed
	 * before. A null key saves the current edit and only sets visibility. Otherwise the text is
	 * reset to color 0 with the last color as shadow, and the matching init runs. Seek-bar items
	 * force style 2 and time sync forces style 3. Style 1 shows only the buttons, 2 only the seek
	 * bar, 3 both, and any other style leaves the controls as they were.
	 */
	public void configure(int visibility, String key, String title, 
							int styleId, int mode)
	{
		
	    
		repeatClickListener = null;
		repeatListener = null;

		this.mode = mode;
		
		if (key == null)
		{
			MovieUtils.putIntAsString(playback, currentKey, currentValue);
		}
		else
		{
			SubtitleManager subtitleManager = 
				playback.playbackView.subtitleManager;
					
		    titleText.setText(title);

		    valueText.setShadowLayer(
		    		3, 1.2f, 1.2f, subtitleManager.getTextColor(colorNames.length - 1)
		    );
		    valueText.setTextColor(
		    	subtitleManager.getTextColor(0)
		    );
		    
			if (key.equals("pref_key_subtitle_color"))
			{
				initColorItem();
				
			}
			else if (key.equals("pref_key_subtitle_font_size"))
			{
				initFontSizeItem();
				styleId = 2;
			}
			else if (key.equals("pref_key_subtitle_position"))
			{
				initPositionItem();
				styleId = 2;
			}
			else if (key.equals("pref_key_subtitle_lang"))
			{
				initLangItem();
			}
			else if (key.equals("pref_key_subtitle_time_sync"))
			{
				initTimeSyncItem();
				styleId = 3;
			}					
			
			// This chain is separate from the one above, but all keys differ, so at most one init
			// method runs.
			if (key.equals("pref_key_screen_aspect_ratio"))
			{
				initAspectItem();
			}
			else if (key.equals("pref_key_screen_pan_n_scan"))
			{
				initPanScanItem();
				styleId = 2;
			}
			else if (key.equals("pref_key_sound_audio_track"))
			{
				initAudioTrackItem();			
			}
			else if (key.equals("pref_key_playmode_speed"))
			{
				initSpeedItem();
			}
			else if (key.equals("pref_key_playmode_skip_interval"))
			{
				initSkipItem();
			}		
			else if (key.equals("pref_key_playmode_replay_select"))
			{
				initReplayItem();
			}					

			switch (styleId)
			{
		    	case 1:
		    		seekBar.setVisibility(View.GONE);	    		
		    		minusButton.setVisibility(View.VISIBLE);
		    		plusButton.setVisibility(View.VISIBLE);
		    	    minusButton.setOnClickListener(repeatClickListener);
		    	    plusButton.setOnClickListener(repeatClickListener);	    	  
		    	    // Holding either button keeps calling the repeat listener. 150 is the interval
		    	    // handed to CWRepeatingImageButton.
		    	    minusButton.setRepeatListener(repeatListener, 150);
		    	    plusButton.setRepeatListener(repeatListener, 150);
		    	    	    	    
		    		break;
		    	case 2:
		    		seekBar.setVisibility(View.VISIBLE);
		    		minusButton.setVisibility(View.GONE);	    		
		    		plusButton.setVisibility(View.GONE);
		    		break;
		    	case 3:
		    		seekBar.setVisibility(View.VISIBLE);
		    		minusButton.setVisibility(View.VISIBLE);
		    		plusButton.setVisibility(View.VISIBLE);
		    	    minusButton.setOnClickListener(repeatClickListener);
		    	    plusButton.setOnClickListener(repeatClickListener);	    	  
		    	    minusButton.setRepeatListener(repeatListener, 150);
		    	    plusButton.setRepeatListener(repeatListener, 150);	    	    
		    		break;
		    	default:			
		    		break;
			}						
		}
		
		setVisibility(visibility);		
	}
			
	/**
	 * Minus lowers the index and any other id raises it, clamped to [0, length - 1] with no wrap.
	 * The new color is applied to the subtitles only if they are loaded, and it is saved later by
	 * configure(null).
	 */
	void stepColor(int viewID)
	{
		SubtitleManager subtitleManager = 
			playback.playbackView.subtitleManager;		
		int newValue = currentValue;		
			
    	if (viewID == R.id.minus)
    	{                        		
	    	newValue -= 1;                        		
	    	
	    	if (newValue < 0)
	    	{
	    		newValue = 0;
	    	}                        			    	
    	}
    	else
    	{
    		newValue += 1;                     			    		
    		// An equality check is enough, since steps of one from a valid index can only reach
    		// the length.
    		if (newValue == colorNames.length)
    		{
    			newValue = colorNames.length - 1;
    		}                    			    		     			    
    	}

		if (newValue == colorNames.length - 1)
		{
			valueText.setShadowLayer(
					3, 1.2f, 1.2f, subtitleManager.getTextColor(0)	
			);            		
		}
		else
		{
			valueText.setShadowLayer(
					3, 1.2f, 1.2f, subtitleManager.getTextColor(colorNames.length - 1)	
			);            		
					
		}

		valueText.setText(colorNames[newValue]);
		
		valueText.setTextColor(subtitleManager.getTextColor(newValue));
		
		currentValue = newValue;
		
		
		if (subtitleManager.isLoaded())
		{
			subtitleManager.setTextColor(newValue);
		}
	}
		
	/**
	 * Maps progress 0..10 to 15..25 px, so progress 4 gives 19 px.
	 */
	void stepFontSize(int newProgress)
	{
		SubtitleManager subtitleManager = 
			playback.playbackView.subtitleManager;
		
		int newValue = currentValue;
		
		newValue = (newProgress / 1 * 1) + 15;
		
		valueText.setText(newValue + "px");
		
		currentValue = newValue;
		
		if (subtitleManager.isLoaded())
		{
			subtitleManager.setFontSize(newValue);
		}	
	}
			
	/**
	 * Maps progress 0..10 to -5..5, so progress 7 gives 2.
	 */
	void stepPosition(int newProgress)
	{
		SubtitleManager subtitleManager = 
			playback.playbackView.subtitleManager;
		
		int newValue = currentValue;
		
		newValue = (newProgress / 1 * 1) - 5;
		
		valueText.setText(newValue + "");		
		
		currentValue = newValue;
		
		if (subtitleManager.isLoaded())
		{
			subtitleManager.applyPosition(newValue);
		}
	}

	/**
	 * The index is clamped, not wrapped. With zero tracks a plus step gives max(-1, 0) = 0. The
	 * debounced selection is posted only when there is more than one track to choose from.
	 */
	void stepLang(int viewID)
	{
		SubtitleManager subtitleManager = 
			playback.playbackView.subtitleManager;
		
		int numTracks = subtitleManager.getTrackCount();
		int newValue = currentValue;		
			
    	if (viewID == R.id.minus)
    	{                        		
	    	newValue -= 1;                        		
	    	
	    	if (newValue < 0)
	    	{
	    		newValue = 0;
	    	}                        			    	
    	}
    	else
    	{
    		newValue += 1;                     			    		
    		if (newValue >= numTracks)
    		{
    			newValue = Math.max(numTracks - 1, 0);
    		}                    			    		     			    
    	}
    	
		valueText.setText(
				subtitleManager.getTrackName(newValue)
		);

		currentValue = newValue;
		
		if (numTracks > 1)
		{
			postLangSelect();
		}
	}
	
	/**
	 * Each press moves the offset by 500 ms, clamped to ±120000. For example, 119800 plus 500
	 * gives 120000. Unlike most rows, the value is saved right away.
	 */
	void stepTimeSync(int viewID)
	{
		SubtitleManager subtitleManager = 
			playback.playbackView.subtitleManager;
		
		int newValue = currentValue;	 
			
    	if (viewID == R.id.minus)
    	{
    		newValue -= 500;
    		if (newValue < -120000)
    		{
    			newValue = -120000;
    		}
    	}
    	else
    	{
    		newValue += 500;
    		if (newValue > 120000)
    		{
    			newValue = 120000;
    		}
    	}
    	
    	currentValue = newValue;
    	
    	float timeOffset = newValue / 1000.0f;
    	
    	valueText.setText(timeOffset + "");
    	
    	if (subtitleManager.isLoaded())
    	{
    		subtitleManager.setTimeOffset(newValue);
    	}
    	
		MovieUtils.putIntAsString(playback, "pref_key_subtitle_time_sync", currentValue);
		
	}
		
	/**
	 * Progress is rounded down to a multiple of 500 ms before the 120000 shift. For example,
	 * 119750 gives 119500, then -500 ms, shown as "-0.5".
	 */
	void snapTimeSync(int newProgress)
	{
		SubtitleManager subtitleManager = 
			playback.playbackView.subtitleManager;
		
		int newValue = currentValue;
		
		newValue = (newProgress / 500 * 500) - 120000;
		
		currentValue = newValue;
		
		float timeOffset = newValue / 1000.0f;
		
		valueText.setText(timeOffset + "");
		
		if (subtitleManager.isLoaded())
		{
			subtitleManager.setTimeOffset(newValue);
		}	
		
		MovieUtils.putIntAsString(playback, "pref_key_subtitle_time_sync", currentValue);
		
	}

	/**
	 * Must be called before configure, because the init and step methods use these views and the
	 * name arrays without null checks.
	 */
	public void findViews()
	{
					
		container = (LinearLayout)findViewById(R.id.container);

		seekBar = (SeekBar) findViewById(R.id.seekbar);
				
		titleText = (TextView) findViewById(R.id.item_info);
		
		minusButton = (CWRepeatingImageButton) findViewById(R.id.minus);
		
		plusButton = (CWRepeatingImageButton) findViewById(R.id.plus);

		valueText = (TextView) findViewById(R.id.item_text);
		
		repeatClickListener = null;


		repeatListener = null;

	    colorNames	= 
			getResources().getStringArray(R.array.av_color_names);
	
	    aspectNames	= 
			getResources().getStringArray(R.array.music_aspect_names);
	
	    skipIntervalNames	= 
			getResources().getStringArray(R.array.music_skip_interval_names);
	
		replayNames = 
			getResources().getStringArray(R.array.music_replay_names); 
		
	}
	
	/**
	 * Wraps at both ends: minus from 0 gives the last ratio, and plus from the last gives 0. The
	 * video view gets the ratio only while it is not stopped.
	 */
	void stepAspectRatio(int viewID)
	{
		CWMoviePlayerVideoSurfaceView videoView =
			playback.getVideoView();
		
		int newValue = currentValue;
		
    	if (viewID == R.id.minus)
    	{                        		    
    		newValue -= 1;
	    	
	    	if (newValue < 0)
	    	{
	    		newValue = aspectNames.length - 1;
	    	}
    	}
    	else
    	{
    		newValue += 1;                     			    		
    		if (newValue == aspectNames.length)
    		{
    			newValue = 0;
    		}
    	}
    	
		valueText.setText(aspectNames[newValue]);
		currentValue = newValue; 
		
		if (!videoView.isStopped())
		{
			videoView.setAspectRatio(newValue);
		}
	}
	
	public int getMode()
	{
		return mode;
	}
	
	/**
	 * Progress is rounded down to a multiple of 10, then shifted by 50. For example, 73 gives 70,
	 * which is 120%.
	 */
	void stepPanScan(int newProgress)
	{
		CWMoviePlayerVideoSurfaceView videoView =
			playback.getVideoView();
		
		
		int newValue = currentValue;
		
		newValue = (newProgress / 10 * 10) + 50;
		
		
		valueText.setText(newValue + "%");
		currentValue = newValue;
		
		if (!videoView.isStopped())
		{
			videoView.setPanScan(newValue);
		}		
		
	}
	
	/**
	 * Wraps within 1..track count. With fewer than two tracks, nothing changes, not even the
	 * label. The debounced track selection is posted only while the video is not stopped.
	 */
	void stepAudioTrack(int viewID)
	{
		int newValue = currentValue;    	
    	
    	CWMoviePlayerVideoSurfaceView videoView =
    	playback.getVideoView();
    	
    	int tracks = videoView.getAudioTrackCount();
    	
    	if (tracks >= 2)
    	{
	    	if (viewID == R.id.minus)
	    	{                                
	    		newValue -= 1;
	    		if (newValue < 1)
	    		{
	    			newValue = tracks;
	    		}	    		
	    	}
	    	else
	    	{
	    		newValue += 1;
	    		if (newValue > tracks)
	    		{
					newValue = 1;
	    		}
	    	}
	    	                	
    		String text = formatQuantity(R.plurals.music_audiotrack_value,
    								newValue);
    		valueText.setText(text);
			currentValue = newValue;
	    	if (!videoView.isStopped())
			{
				postAudioTrackSelect();
			}
    	}    	    	
	}
	
	/**
	 * Progress is rounded down to a multiple of 10, then shifted by 50. For example, 87 gives 80,
	 * so 130 percent shows "1.3x". The speed display on the playback view updates even when the
	 * video is stopped.
	 */
	void stepSpeed(int newProgress)
	{
		CWMoviePlayerVideoSurfaceView videoView =
			playback.getVideoView();
		
		int newValue = currentValue;		    	
    	newValue = (newProgress / 10 * 10) + 50;
    	
    	valueText.setText((float)newValue/100 + "x");
    	if (!videoView.isStopped())
		{
    		videoView.setPlaybackSpeed(newValue);		
		}    	   	
    	
    	currentValue = newValue;
    	playback.playbackView.setSpeedDisplay(currentValue);
		
	}

	/**
	 * Clamped to the name list, with no wrap, and handed straight to the playback view.
	 */
	void stepSkip(int viewID)
	{
		CWMoviePlayerPlaybackView playbackView = 
			playback.playbackView;
		
		int newValue = currentValue;   	
        
    	if (viewID == R.id.minus)
    	{                                
    		newValue -= 1;
    		if (newValue < 0)
    		{
    			newValue = 0;
    		}                
    	}
    	else
    	{
    		newValue += 1;
    		if (newValue == skipIntervalNames.length)
    		{
    			newValue = skipIntervalNames.length - 1;
    		}
    	}
    	
		String skipInterval = skipIntervalNames[newValue];
		valueText.setText(skipInterval);

		currentValue = newValue;
		
		playbackView.setSkipIntervalIndex(newValue);    	
	}
	
	/**
	 * Wraps around the replay list, but only the label and currentValue change here.
	 */
	void stepReplay(int viewID)
	{
		int newValue = currentValue;
    	
    	if (viewID == R.id.minus)
    	{                                
    		newValue -= 1;
    		if (newValue < 0)
    		{
    			newValue = replayNames.length - 1;
    		}                
    	}
    	else
    	{
    		newValue += 1;
    		if (newValue == replayNames.length)
    		{
    			newValue = 0;
    		}
    	}
		
		valueText.setText(replayNames[newValue]);
		currentValue = newValue;
		
	}
	
	/**
	 * Lets the player push a track change into this row. It applies only while the row edits the
	 * audio track or subtitle language, and trackIndex is taken without range checks.
	 */
	public void setValueFromPlayer(int trackIndex)
	{
		if (currentKey.equals("pref_key_sound_audio_track"))
		{
			currentValue = trackIndex;
			String text = formatQuantity(R.plurals.music_audiotrack_value,
					trackIndex);
	        valueText.setText(text);	        
		}
		else if (currentKey.equals("pref_key_subtitle_lang"))
		{
			SubtitleManager subtitleManager = 
				playback.playbackView.subtitleManager;
			
			currentValue = trackIndex;
			
			valueText.setText(
					subtitleManager.getTrackName(currentValue)
				);
		}
		
	}
    
}
