/*
 * Runs video playback for local files and for a URI passed in the launching intent. onCreate
 * checks the device, binds the views, loads the saved category and video id, checks storage and
 * picks a playable video. The control panel is toggled by taps and by a delayed handler message 1
 * that is rescheduled after each interaction. Returning from the file browser or from settings
 * comes back through onActivityResult, which rebuilds the session with setPlayMode. Shared fields
 * carry state between these paths: categoryKind, categoryName and videoId (saved by
 * saveSelection), resumeState for storage readiness, and the settingsRunning and screenOnPending
 * flags.
 */
package com.gardenor.movieplayer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import stubs.firmware.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.cwappcert.CWAppCert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CWMoviePlayerPlayback extends Activity {
	//Context
	Context context;
	
	//Views
	/*package*/ CWMoviePlayerVideoSurfaceView videoView = null;
	private View   			  surfaceCover;
	/**
	 * Shows either the recent capture file or a thumbnail of the selected video, depending on
	 * isRecentCaptureValid.
	 */
	private ImageView         captureImage;
	
	private View 			  overlayLayout;
	private TextView 		  overlayText;
	/**
	 * Its isShown() is the only record of whether the controls are visible; showAllGUI and
	 * hideAllGUI check it before they change anything.
	 */
	ViewGroup   	  controlPanel;
	private ImageView 		  toggleButton;
	private TextView 		  infoText;
	private TextView 		  timeText;
	private TextView          statusText;
	private TextView   	      titleView;
	/*package*/ TextView      aspectText;
	
	public CWMoviePlayerPlaybackView playbackView;
	
	//Menu
	private MenuItem          screenMenuItem = null;
	private MenuItem          captureMenuItem = null;
	
	/**
	 * Kept so that onCreateOptionsMenu can apply the last requested state, because the menu items
	 * may not exist yet when setMenuEnabled is first called.
	 */
	private boolean           menuEnabled = false;
	DetailInfoPopup           menuDialog = null;
	/**
	 * A non-null value means the scan dialog is showing; setProgressVisible and
	 * dismissProgressDialog use the null check as that flag.
	 */
	ProgressDialog            progressDialog = null;
	
	//Variables
	private int               categoryKind = -1;
	/**
	 * -1 means no video is selected; findPlayableVideo and isRecentCaptureValid overwrite it with
	 * the DRM id the surface reports.
	 */
	private long              videoId = -1;
	
	/**
	 * Forced to -1 by loadPreferences when the capture file does not exist, so a stale preference
	 * cannot make it look valid.
	 */
	private long              recentCaptureVideoId = -1;
	
	/**
	 * Snapshot taken at the end of loadPreferences; updatePlayback uses these three fields to
	 * return to the saved choice after a rescan.
	 */
	private int				previousCategoryKind = -1;
	private long 			previousVideoId = -1;
	
	private String            categoryName;
	private String            previousCategoryName;
    /**
     * True from opening settings until onActivityResult returns. While it is set, toggleControls
     * and hideControlsIfNeeded do nothing and onKeyDown consumes the menu key.
     */
    private boolean           settingsRunning = false;
    /**
     * Set by markScreenOn and consumed by onWindowFocusChanged, which then redoes the screen-on
     * setup; onCreate, restartPlayback and onActivityResult clear it.
     */
    private boolean           screenOnPending = false;
    
    // -1: unknown, 0: waiting for storage, 1: storage ready
    private int               resumeState = -1;
    /**
     * Counts onKeyDown calls since the last onKeyUp. Once it goes past 2 the press counts as long
     * and the count starts again from 0, so later repeats give a rising seek step.
     */
    private int               keyPressCount = 0;
    private boolean			  longKeyPress = false;
    /**
     * When true, the next ACTION_UP only clears it and skips the tap handling; cycleAspectRatio
     * also does nothing while it is set.
     */
    boolean touchHandled = false;
    

	/*package*/ String[] aspectRatioNames;
	
    /**
     * Fetched lazily in bindViews and onStart; used only to read the current display rotation.
     */
    WindowManager mWindowManager = null;
    /**
     * Null when no busy dialog is showing; isBusy and setBusy rely on this.
     */
    private Dialog busyDialog = null;

	/**
	 * Message code 1 is the one that scheduleHideControls posts and cancelHideControls and onPause
	 * remove; codes 2 and 3 are posted for output mode changes.
	 */
	final Handler mHandler = new PlaybackHandler(this);
	
	/**
	 * The three receivers are registered in onStart and unregistered in onStop, so they are only
	 * live while the activity is started.
	 */
	private BroadcastReceiver screenReceiver = new ScreenReceiver(this);
	private BroadcastReceiver mediaReceiver = new MediaMountReceiver(this);
	private BroadcastReceiver mediaButtonReceiver = new MediaButtonReceiver(this);
	
	private void removeMessages(int which) {
		mHandler.removeMessages(which);
	}
	
	/**
	 * Removes any pending message with the same code first, so at most one is queued and each call
	 * restarts the delay. For example, calls at 0 s and 3 s with 5000 ms leave a single message
	 * due at 8 s.
	 */
	private void sendDelayedMessage(int which, long delay) {
		Message msg = mHandler.obtainMessage(which);
		mHandler.removeMessages(which);
		mHandler.sendMessageDelayed(msg, delay);
	}

	
    /**
     * Reacts to the end of playback and to media scans for non-streaming sessions. finished resets
     * the surface and shows the paused state. A running scan shows the progress dialog. Once a
     * scan is over, a playable video is looked up again and its thumbnail and title are refreshed,
     * or the storage error is shown if there is none.
     */
    void updatePlayback(boolean finished, boolean scanning) {
    	// Cleared on every call, which also ends the setup state that an output mode change in
    	// onOptionsItemSelected sets.
    	videoView.setSetupInProgress(false);
    	
    	if (MovieUtils.isStreamingUri() == false) {
			// Still playing: the progress dialog is dismissed unless a running scan asks for
			// it, and the storage error is cleared.
			if (!finished && videoView.isPlaying()) {
				// While playing, the dialog is only hidden when no scan is running; a running scan
				// leaves it as it is.
				if (!scanning) {
					setProgressVisible(scanning);
				}
				
	        	clearStorageError();
			} else {
				// In this branch the progress dialog is shown exactly when scanning is true.
				setProgressVisible(scanning);
				if (finished) {
					// The playback is done.
					if (resumeState != 0) {
						videoView.prepareResetup();
						checkStorageState();
						showControls();
						playbackView.showPausedState();
					}
				} else if (!scanning) {
					// Returns a negative id when neither the stored id nor the first row of the
					// video query gives a playable DRM id.
					videoId = findPlayableVideo(videoId);
					if (videoId > -1) {
						// Fall back to the previously saved video if it still exists.
			            if (previousVideoId != videoId) {
			            	if (MovieUtils.queryVideoById(this, previousVideoId) != null) {
			            		videoId = previousVideoId;
			            		categoryKind = previousCategoryKind;
			            		categoryName = previousCategoryName;
			            		videoId = findPlayableVideo(videoId);
				                // isRecentCaptureValid also overwrites videoId and
				                // recentCaptureVideoId from the surface and preferences, so it
				                // must run after the id has been settled.
				                if (isRecentCaptureValid()) {
				                	MovieUtils.showThumbnail(context, captureImage, "/data/data/com.gardenor.movieplayer/video_recent_capture.bin");
				                } else {
					                MovieUtils.resetImageShown(context, captureImage, videoId);
				                }
			            	}
			            } else {
			            	if (isRecentCaptureValid()) {
			            		MovieUtils.showThumbnail(context, captureImage, "/data/data/com.gardenor.movieplayer/video_recent_capture.bin");
			            	} else {
			            		MovieUtils.resetImageShown(context, captureImage, videoId);
			            	}
			            }
			            
	                    // Surface cleanup, the cleared error and saving the selection all happen
	                    // only on the success path; on failure the old state stays.
	                    videoView.cleanUp();
	                    
	                    clearStorageError();
	                    
	                    saveSelection(videoId);
	                    
	                    showTitle(videoView.getDisplayName());
	                    
	                    // Marks the new video as not yet started, so the next start works from
	                    // this selection.
	                    videoView.setPlaybackStarted(false);
					} else {
						// showStorageError only sets the text, so the status view is made visible
						// here.
						showStorageError();
						statusText.setVisibility(View.VISIBLE);
					}
				}
			}
    	}
    }
    
	/*package*/ final void stopPlayback() {
		// Dialogs are dismissed before the surface is reset, so none is left showing over the
		// reset surface.
		if (menuDialog != null) {
			menuDialog.dismiss();
		}
		videoView.dismissDialog();
		playbackView.dismissDrmDialog();
		
		hideControlsIfNeeded();
		
		videoView.prepareResetup();

		// Only streaming URI sessions finish here; other sessions stay on the reset
		// surface.
		if (MovieUtils.isStreamingUri()) {
			// Finish the activity
			finish();
		}
	}

	/**
	 * Only records the pending setup; onWindowFocusChanged does the rest once the window regains
	 * focus.
	 */
	final void markScreenOn() {
		screenOnPending = true;
		
		MovieUtils.pauseOtherPlayers(context);
	}
    
    private void registerMediaButtonReceiver() {
        IntentFilter mediaButtonFilter = new IntentFilter();
        // The highest filter priority lets this receiver come before other media button receivers
        // in ordered delivery.
        mediaButtonFilter.setPriority(Integer.MAX_VALUE); // need highest priority to receive event
        mediaButtonFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
        registerReceiver(mediaButtonReceiver, mediaButtonFilter);
    }
	
	/**
	 * Does nothing for streaming URIs, which leaves resumeState as it was. Ready storage sets
	 * resumeState to 1. Otherwise it is set to 0, and either the scan dialog is shown (through
	 * updatePlayback) or one of two no-storage messages, picked by the internal storage state.
	 */
	void checkStorageState() {
		if (MovieUtils.isStreamingUri() == false) {
			// Check availability of internal and external storage
			String removable = Environment.getStorageState(Environment.getSdcardStorageDirectory().getPath());
			String internal = Environment.getStorageState(Environment.getNandStorageDirectory().getPath());

            Log.d("Playback", "**strStateSdcard="+removable);
            Log.d("Playback", "**strStateNand="+internal);
            
			if(MovieUtils.isStorageReady(removable, internal, context) == true) {
            	clearStorageError();
            } else {
            	resumeState = 0;
            	
            	// During a running external scan the progress dialog stands in for the error text.
            	if (MovieUtils.isMediaScannerExternal(context)) {
                	updatePlayback(false, true);
            	} else {
                	String noStorageText;
	                // Internal storage that is unmounted or shared selects the first message; any
	                // other state selects the second.
	                if (internal.equals("unmounted") || internal.equals("shared")) {
	                	noStorageText = context.getResources().getString(2131427405);
	                } else {
	                	noStorageText = context.getResources().getString(2131427404);
	                }
	                statusText.setText(noStorageText);
	                statusText.setVisibility(View.VISIBLE);
            	}
            }
		}
	}
	
	/**
	 * Setting 1 here is what lets onCreate and onActivityResult go on to look up a playable video.
	 */
	private void clearStorageError() {
		statusText.setVisibility(View.GONE);
		resumeState = 1;
	}
	
	/**
	 * Sets only the text; each caller makes statusText visible itself.
	 */
	private void showStorageError() {
		if (MovieUtils.isStreamingUri() == false) {
			String noStorageText = context.getResources().getString(2131427404);
			statusText.setText(noStorageText);
		}
	}
	
    
    private void noop() {
    	// nothing to do
    }
    
    /**
     * With a negative DRM id, meaning no video is set up, taps always show the controls and never
     * hide them. While settings run, nothing changes.
     */
    private void toggleControls() {
        if (videoView.getDrmId() < 0) {
        	showControls();
        } else {
	        if (!settingsRunning) {
		        if (controlPanel.isShown() && (isSettingsRunning() == false)) {
		        	hideControlsIfNeeded();
		        } else {
		        	showControls();
		        }
	        }
        }
    }

    /**
     * Controls stay on screen while settings run, so the settings return path finds them in place.
     */
    private void hideControlsIfNeeded() {
        if (!isSettingsRunning()) {
        	hideAllGUI();
        }
    }
	/**
	 * Reads the saved category and video id into fields and snapshots them as the previous values.
	 * Favourites (category 2) read a separate id key. A negative category becomes 0.
	 */
	private void loadPreferences() {
		if (controlPanel.isShown()) {
			titleView.setVisibility(View.VISIBLE);
		}
		
		aspectText.setVisibility(View.GONE);
		
        // A one-shot flag: if set, it is cleared and the play speed is put back to 100 both in
        // preferences and on screen.
        if (MovieUtils.getBooleanPreference(context, "com.gardenor.movieplayer.auto_slow_playspeed_enabled", false)) {
        	MovieUtils.putBooleanPreference(context, "com.gardenor.movieplayer.auto_slow_playspeed_enabled", false);
			MovieUtils.putIntAsString(context, "pref_key_playmode_speed", 100);
			playbackView.setSpeedDisplay(100);
		}
		
        categoryKind = MovieUtils.getIntPreference(this, "com.gardenor.movieplayer.category_kind", 0);
        if (categoryKind < 0) {
        	categoryKind = 0;
		}
        
        categoryName = MovieUtils.getStringPreference(this, "com.gardenor.movieplayer.category_name", "/sdcard/");
        
        if (categoryKind == 2) {
        	videoId = MovieUtils.getLongPreference(context, "com.gardenor.movieplayer.favorite_id", -1);
        	recentCaptureVideoId = MovieUtils.getLongPreference(context, "com.gardenor.movieplayer.recent_screen_shot_video_id", -1);
        } else {
        	videoId = MovieUtils.getLongPreference(context, "com.gardenor.movieplayer.video_id", -1);
        	recentCaptureVideoId = MovieUtils.getLongPreference(context, "com.gardenor.movieplayer.recent_screen_shot_video_id", -1);
        }
     
	    if (MovieUtils.fileExists("/data/data/com.gardenor.movieplayer/video_recent_capture.bin") == false) {
			recentCaptureVideoId = -1;
		}
        
        // Taken after any correction above, so updatePlayback can go back to exactly what was
        // loaded.
        previousVideoId = videoId;
        previousCategoryKind = categoryKind;
        previousCategoryName = categoryName;
	}

    /**
     * ROTATION_0 and ROTATION_180 count as portrait and every other rotation as landscape. The
     * result is sent through onConfigurationChanged, so the widths in the layout follow the real
     * display rotation even without a system configuration change.
     */
    private void updateOrientation() {
    	
		// Determine the display rotation
		int orientation = mWindowManager.getDefaultDisplay().getOrientation();

	    Configuration newConfig = new Configuration();
		if (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180) {
			newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
		} else {
	    	newConfig.orientation = Configuration.ORIENTATION_LANDSCAPE;
		}
	    onConfigurationChanged(newConfig);
	}

	/**
	 * Runs a shell command that prints the CPU info and looks only at line index 9, the tenth
	 * line. That line must split into more than two space-separated tokens. For "a b c", the first
	 * token and the space after it are dropped, leaving "b c", which is upper-cased and checked
	 * against a fixed prefix. An IOException leaves the result false.
	 */
	public static boolean isGardenorDevice() {
	    String strLine = "";
	    final int nDeviceInfoIdx = 9;
	    int   nLineIndex = 0;
	    boolean result = false;
	    
	    BufferedReader input = null;
	    InputStream inputStream = null;
	    InputStreamReader reader = null;

	    final String CMD_STRING = "cat /proc/cpuinfo";
        String[] cmd = {
        		"/system/bin/sh",
        		"-c",
        		CMD_STRING
        };
        try {
            Process p = Runtime.getRuntime().exec(cmd);
            inputStream = p.getInputStream();
            reader = new InputStreamReader(inputStream);
            input = new BufferedReader(reader, 1024);
            
            // Reads until end of stream; lines after index 9 are read but ignored.
            while ((strLine = input.readLine()) != null) {
            	
				if (nLineIndex == nDeviceInfoIdx) {
			    	String[]  arrTokens = strLine.split("[ ]");
				    String strToken = "";
					String strDeviceInfo = "";
					if (arrTokens != null && arrTokens.length > 2) {
						strToken = arrTokens[0];
						strDeviceInfo = strLine.substring(strToken.length() + 1);
						if (strDeviceInfo != null) {
							strDeviceInfo = strDeviceInfo.toUpperCase();
						    if (strDeviceInfo.startsWith("GARDENOR")) {
						    	result = true;
						    }
						}
					}
				}
				nLineIndex++;
            }
        } catch (IOException ex) {
           ex.printStackTrace();
        } finally {
        	// Each close is tried on its own, so a failure in one still lets the others run.
        	if (input != null) {
        		try {
        			input.close();
        		} catch (IOException ie) {
        			// Ignore
        		}
        	}
        	if (reader != null) {
        		try {
        			reader.close();
        		} catch (IOException ie) {
        			// Ignore
        		}
        	}
        	if (inputStream != null) {
        		try {
        			inputStream.close();
        		} catch (IOException ie) {
        			// Ignore
        		}
        	}
         }
	    return result;
	}

	/**
	 * Order matters: the orientation widths and the preferences must be loaded before
	 * initPlayerSession, which uses the fields that loadPreferences fills in. action is passed
	 * through as a mode code: 0 from onCreate, 2 from restart and settings return, 3 after a
	 * browser selection.
	 */
	private void setPlayMode(int action, boolean initializePlayer) {
		updateOrientation();

		loadPreferences();

        playbackView.initPlayerSession(action);

        if (initializePlayer) {
        	refreshPlaybackView();
        }
        showPlaybackLayer();
        
    	MovieUtils.initOverlay(context);
	}
	
	/**
	 * Does nothing for URI sessions, so opening a URI never overwrites the saved local selection.
	 * A videoId of -1 saves only the category, which is how onPause and onDestroy save without
	 * touching the stored id. Category 0 also records its name as the last browsed folder.
	 */
	private void saveSelection(long videoId) {
		if (MovieUtils.hasCurrentUri() == false) {
			MovieUtils.putIntPreference(context, "com.gardenor.movieplayer.category_kind", categoryKind);
			MovieUtils.putStringPreference(context, "com.gardenor.movieplayer.category_name", categoryName);
			if (categoryKind == 0) {
				MovieUtils.putStringPreference(this, "com.gardenor.movieplayer.lastest_folder_path_folder_browser/", categoryName);				
			}
			if (videoId > -1) {
				MovieUtils.putLongPreference(context, "com.gardenor.movieplayer.video_id", videoId);
			}
		}
	}
	
	/**
	 * For a URI session it returns 1 without a lookup. Otherwise it sets up the subtitle track for
	 * the stored selection and reads the DRM id the surface reports. If that is negative, the
	 * first row of the all-videos query is used instead: column 0 as id and column 1 as path,
	 * whose parent folder becomes category 0. The result stays negative when the query is empty or
	 * null.
	 */
	private long findPlayableVideo(long videoId) {
		long id = 0;
		
		if (MovieUtils.hasCurrentUri() == true) {
    		id = 1;
    	} else {
            playbackView.updateSubtitleTrack(categoryKind, categoryName, videoId);
            
            id = videoView.getDrmId();
            if (id < 0) {
            	Cursor c = MovieUtils.queryAllVideos(context);
                // Closed on both branches, so the cursor is released whether or not it had rows.
                if (c != null && c.getCount() > 0) {
                	try {
                		c.moveToFirst();
                		id = c.getInt(0);
                		String path = c.getString(1);
                		categoryName = MovieUtils.getParentPath(path);
                		categoryKind = 0;
                        playbackView.updateSubtitleTrack(categoryKind, categoryName, id);
                        id = videoView.getDrmId();
                	} catch (Exception e) {
                		e.printStackTrace();
                	} finally {
                		if (c != null) {
                			c.close();
                		}
                	}
                } else if (c != null) {
                	c.close();
                }
            }
    	}
		
		return id;
	}
	
	/**
	 * Looks up every view once, resets the dialog and settings state, and creates the scale
	 * detector. It must run after setContentView and before setPlayMode, which uses the views.
	 */
	private void bindViews() {
		menuDialog = null;
		settingsRunning = false;
		
		// The playback view group.
    	playbackView = (CWMoviePlayerPlaybackView) findViewById(R.id.movie_player_playback_view);

        // The main video surface.
        videoView = (CWMoviePlayerVideoSurfaceView) findViewById(R.id.video_view);
        videoView.setVisibility(View.VISIBLE);
        
        if (mWindowManager == null) {
        	mWindowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        }

        captureImage = (ImageView) findViewById(R.id.capture_image);
        captureImage.setVisibility(View.VISIBLE);

        surfaceCover = findViewById(R.id.surface_cover_view);
        surfaceCover.setVisibility(View.VISIBLE);

        aspectRatioNames = getResources().getStringArray(2131361801);
        
        // Overlay layout
        overlayLayout = findViewById(R.id.overlay);
        overlayText = (TextView)findViewById(R.id.overlay_text);
        
        // The control bar layout.
        controlPanel = (ViewGroup) findViewById(R.id.control_panel_layout);
        toggleButton = (ImageView) findViewById(R.id.toggle_button);
        titleView = (TextView) findViewById(R.id.title_view);
        aspectText = (TextView) findViewById(R.id.aspect_text);
        infoText = (TextView) findViewById(R.id.information_view);
        timeText = (TextView) findViewById(R.id.time_view);
        statusText = (TextView) findViewById(R.id.status_text);
        
        // URI sessions have no browser, so the toggle button is hidden for them.
        toggleButton.setVisibility(MovieUtils.hasCurrentUri() ? View.INVISIBLE : View.VISIBLE);
        toggleButton.setOnClickListener(new BrowseClickListener(this));

        playbackView.initViews();
        
        // Created here rather than at field setup; onTouchEvent needs bindViews to have run first.
        scaleDetector = new ScaleGestureDetector(this, new PinchZoomListener(this));

	}

	public boolean isBusy() {
		return busyDialog != null; 
	}

	/**
	 * Resets the stored last position to 0 and clears the A-B range, so the next play starts
	 * without an old range.
	 */
	public void refreshPlaybackView() {
		MovieUtils.setLastPosition(0);
		playbackView.updateModeIcon();
		playbackView.resetAbRange();
    }
    
	/**
	 * Streaming sessions never create this dialog, so they skip it.
	 */
	public void dismissProgressDialog() {
		if (MovieUtils.isStreamingUri() == false) {
			if (progressDialog != null) {
		        progressDialog.dismiss();
		        progressDialog = null;
			}
		}
	}

	public boolean wasPlayingBeforePause() {
		return wasPlayingBeforePause;
	}
	
	public void showControls() {
		if (!isSettingsRunning()) {
			showAllGUI();
        }
	}

	/**
	 * Acts only when the panel is hidden, so repeated calls are harmless. The subtitle bottom
	 * padding is turned on to make room for the panel.
	 */
	public void showAllGUI() {
	    if (!controlPanel.isShown()) {
		    noop();
            Log.i("Playback", "**showAllGUI**");
	        if (! MovieUtils.hasCurrentUri()) {
	        	toggleButton.setVisibility(View.VISIBLE);        	
	        }
			playbackView.refreshPositionDisplay();
			controlPanel.setVisibility(View.VISIBLE);
			playbackView.subtitleManager.setBottomPadding(true);
            playbackView.updateModeIcon();
            titleView.setVisibility(View.VISIBLE);
	    }
	}

	/**
	 * The title is made visible first and hidden again only if the panel was showing, so a call
	 * with the panel already hidden leaves the title visible.
	 */
	public void hideAllGUI() {
        titleView.setVisibility(View.VISIBLE);
        aspectText.setVisibility(View.GONE);
        if (controlPanel.isShown()) {
            Log.i("Playback", "**hideAllGUI**");
		    toggleButton.setVisibility(View.GONE);
		    controlPanel.setVisibility(View.GONE);
            playbackView.subtitleManager.setBottomPadding(false);
            titleView.setVisibility(View.GONE);
		}
	}

	public boolean isSettingsRunning() {
		return settingsRunning;
	}

	public boolean isControlsVisible() {
		return controlPanel.isShown();
	}

	public void showPlaybackLayer() {
		setPlaybackLayerVisible(true);
	}

	/**
	 * Rebuilds the session with mode 2 and full re-initialisation, then refreshes the subtitle
	 * track for the current selection.
	 */
	public void restartPlayback() {
        setPlayMode(2, true);
        screenOnPending = false;
        playbackView.updateSubtitleTrack(categoryKind, categoryName, videoId);
        showControls();
	}

	/*package*/CWMoviePlayerVideoSurfaceView getVideoView() {
		return videoView;
	}

	/*package*/ImageView getCaptureImage() {
		return captureImage;
	}

	/*package*/View getSurfaceCover() {
		return surfaceCover;
	}
	
	public int getCategoryKind() {
		return categoryKind;
	}

	public void enableMenuItems() {
		if (!menuEnabled) {
    		setMenuEnabled(true);
		}
	}

	/**
	 * Cancels the pending hide. The current selection is passed as extras, and the chosen video
	 * comes back in the RESULT_OK branch of onActivityResult with request code 0.
	 */
	public void openFileBrowser() {
		removeMessages(1);

		Intent fileBrowserIntent = new Intent(context, CWMoviePlayerFileBrowserTabHost.class);
		fileBrowserIntent.putExtra("com.gardenor.movieplayer.category_kind", categoryKind);
		fileBrowserIntent.putExtra("com.gardenor.movieplayer.category_name", categoryName);
		fileBrowserIntent.putExtra("com.gardenor.movieplayer.video_id", videoId);
		startActivityForResult(fileBrowserIntent, 0);
	}

	/**
	 * Before the menu is created screenMenuItem is null, and the call does nothing.
	 */
	public void showOutputOffItem() {
		if (screenMenuItem != null) {
			screenMenuItem.setTitle(2131427356);
			screenMenuItem.setIcon(2130837558);
		}
	}
	
	/**
	 * Shares message code 1 with the tap handlers, so each call restarts the 5 s countdown.
	 */
	public void scheduleHideControls() {
        sendDelayedMessage(1, 5000);
	}
	
	public void cancelHideControls() {
        removeMessages(1);
	}

	public void scheduleOutputModeChange() {
        // The output mode change is scheduled only in output mode, 2.5 s ahead.
        if (videoView.isOutputModeOn()) {
            sendDelayedMessage(3, 2500);
        }
	}

	public TextView getInfoText() {
		return infoText;
	}

	/**
	 * Only local files with a stored duration of 0 are handled: the duration is read from the
	 * file, written back under the DRM id, and shown.
	 */
	public void updateMissingDuration() {
		if (videoView.getMediaDuration() == 0 &&
			MovieUtils.getCurrentUri() == null) {
	        int duration = MovieUtils.getVideoDuration(videoView.getFilePath());
			MovieUtils.updateDuration(context, videoView.getDrmId(), duration);
        	
			playbackView.setDuration(duration);
		}
	}

	public TextView getTimeText() {
		return timeText;
	}

	public void showOutputItem() {
		if (screenMenuItem != null) {
			screenMenuItem.setTitle(2131427355);
			screenMenuItem.setIcon(2130837562);
		}
	}

	/**
	 * The superclass back handling is called directly, which bypasses the DRM confirm step that
	 * the overridden onBackPressed goes through.
	 */
	public void exitPlayback() {
		super.onBackPressed();
        playbackView.resetPlaybackView();
		finish();
	}

	/**
	 * Valid only when the surface has a positive duration, its DRM id equals the saved capture
	 * video id, its path equals the saved capture path, and the file exists. As side effects it
	 * refreshes recentCaptureVideoId and videoId, and an invalid result resets the recent playback
	 * record.
	 */
	public boolean isRecentCaptureValid() {
		recentCaptureVideoId = MovieUtils.getLongPreference(context, "com.gardenor.movieplayer.recent_screen_shot_video_id", -1);
		String recentCapturePath = MovieUtils.getStringPreference(context, "com.gardenor.movieplayer.recent_screen_shot_video_path", null);
		videoId = videoView.getDrmId();

		boolean isValid = false;
		if (videoView != null && videoView.getMediaDuration() > 0 && videoId == recentCaptureVideoId) {
			isValid = true;
			if (videoView.getFilePath().equals(recentCapturePath) == false) {
				isValid = false; 
			}
		}
		
	    if (MovieUtils.fileExists(videoView.getFilePath()) == false) {
	    	isValid = false;
	    }
	    
	    if (isValid == false) {
	    	MovieUtils.resetRecentPlayback(false);
	    }
		return isValid;
	}

	/**
	 * Works only while playing, outside output mode, and when no touch was already handled. If
	 * pan-and-scan is not 100, the first call only resets it to 100 and shows the current ratio
	 * name. Later calls step the ratio index through 0, 1, 2, so index 2 wraps to 0.
	 */
	public void cycleAspectRatio() {
	    if (videoView.isPlaying() && (!videoView.isOutputModeOn()) && !touchHandled) {
            int arIndex = MovieUtils.getIntPreferenceFromString(context, "pref_key_screen_aspect_ratio", 0);
            int nPanScanPercent = MovieUtils.getIntPreferenceFromString(context, "pref_key_screen_pan_n_scan", 100);
            
            if (nPanScanPercent != 100) {
            	// Hides the title while the controls show, so the aspect label can take its place.
            	if (controlPanel.isShown()) {
            		titleView.setVisibility(View.GONE);
            	}
            	aspectText.setVisibility(View.VISIBLE);
            	aspectText.setText(aspectRatioNames[arIndex]);

                nPanScanPercent = 100;
	    	    
                MovieUtils.putIntAsString(context, "pref_key_screen_pan_n_scan", nPanScanPercent);
                videoView.setPanScan(nPanScanPercent);
            } else {
            	// The pre-increment wraps at 3: for example, 1 becomes 2, and 2 becomes 3 and then
            	// 0.
            	if (++arIndex == 3) {
            		arIndex = 0;
            	}
            	if (controlPanel.isShown()) {
            		titleView.setVisibility(View.GONE);
            	}
            	aspectText.setVisibility(View.VISIBLE);
            	aspectText.setText(aspectRatioNames[arIndex]);
            	
            	MovieUtils.putIntAsString(context, "pref_key_screen_aspect_ratio", arIndex);
                videoView.setAspectRatio(arIndex);
            }
	    	
	    }
	}
	
	
	/* ****************************************** */
	/* Codes for Handling Touch Event */
	
	public void clickHandlerPlaybackActivity(View v) {
		// Every click reschedules the 5 s hide; only the one known view id also toggles the
		// controls first.
		switch (v.getId()) {
			case 2131099698: { 
	        	toggleControls();
	            sendDelayedMessage(1, 5000);
			}
			break;
			default: {
				sendDelayedMessage(1, 5000);
			}
			break;
		}
	}
	
	/**
	 * Set on ACTION_DOWN; ACTION_UP measures the tap length from it.
	 */
	private long touchDownTime = 0;
	
	/**
	 * Posted 500 ms after a touch down and removed on move or up, so it runs only for a still
	 * press held that long.
	 */
	Runnable longPressRunnable = new AspectRatioCycleRunnable(this);
	private ScaleGestureDetector scaleDetector;
	
	

	
	/**
	 * Requested in onCreate and abandoned in onDestroy with this same instance.
	 */
	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new PlaybackAudioFocusListener(this);
	
	public void showOverlayText(int resId, boolean show) {
	    if (show) {
	    	overlayText.setText(resId);
	    	overlayLayout.setVisibility(View.VISIBLE);
	    } else {
	    	overlayLayout.setVisibility(View.GONE);
	    }
	}
	

	
	/**
	 * Calls that would not change the state are ignored, so repeated show or hide calls are
	 * harmless. Showing also cancels any overlay first.
	 */
	public void setBusy(int resId, boolean show) {
		if (show == false && busyDialog != null) {
			busyDialog.cancel();
			busyDialog = null;
		} else if (show == true && busyDialog == null) {
			MovieUtils.cancelOverlay();
			// Indeterminate and not cancelable, so only setBusy(false) removes it.
			busyDialog = ProgressDialog.show(this, null, getResources().getString(resId), true, false);
		}
	}
	
	/**
	 * These listeners are attached to the scan progress dialog in setProgressVisible.
	 */
	DialogInterface.OnClickListener progressButtonListener = new PlaybackExitClickListener(this);
	DialogInterface.OnCancelListener progressCancelListener = new FinishDialogCancelListener(this);

	/**
	 * Acts only when the requested state differs from whether progressDialog exists. Showing also
	 * sets resumeState to 0, so storage counts as not ready while the scan runs.
	 */
	public void setProgressVisible(boolean show) {
		if (MovieUtils.isStreamingUri() == false) {
			boolean isShown = (progressDialog != null); 
			if (isShown != show) {
				if (isShown) {
					dismissProgressDialog();
				} else if (show) {
            	    resumeState = 0;
					progressDialog = new ProgressDialog(context);
			        progressDialog.setTitle(getResources().getString(2131427401));
			        progressDialog.setMessage(getResources().getString(2131427402));
			        progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, 
					        getResources().getString(2131427403), progressButtonListener);
			        progressDialog.setOnCancelListener(progressCancelListener);
			        progressDialog.setIndeterminate(true);
			        // Cancelable, so back or an outside touch triggers progressCancelListener, and
			        // the neutral button triggers progressButtonListener.
			        progressDialog.setCancelable(true);
			        progressDialog.show();
				}
			}
		}
	}

	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	/**
	 * Subtitle padding follows the layer, so subtitles sit above the controls only while the layer
	 * is shown.
	 */
	public void setPlaybackLayerVisible(boolean show) {
		playbackView.subtitleManager.setBottomPadding(show);
		if (show == true) {
			playbackView.setVisibility(View.VISIBLE);
		} else {
			playbackView.setVisibility(View.GONE);
		}
	}

	/**
	 * Only screenMenuItem is null-checked; both items are assigned together in
	 * onCreateOptionsMenu. The flag is stored either way, so a later menu creation can apply it.
	 */
	public void setMenuEnabled(boolean enabled) {
		if (screenMenuItem != null) {
            screenMenuItem.setEnabled(enabled);
            captureMenuItem.setEnabled(enabled);
		}
		menuEnabled = enabled;
	}

	/**
	 * updateMissingDuration runs first, so the duration is filled in when a new title appears.
	 */
	public void showTitle(String text) {
    	// The duration is updated before the title changes.
    	updateMissingDuration();
        titleView.setText(text);
	}

	
	/**
	 * Captured by onPause and by the detail menu item, then read by onResume to decide whether to
	 * resume.
	 */
	private boolean wasPlayingBeforePause = false;
	/**
	 * -1 means no long press is in progress; onKeyUp resets it.
	 */
	private int	lastOrientation = -1;
	private long lastKeyEventTime = 0;
	private int seekCount = 0;
	float zoomScale = 1.0f;

	/**
	 * Handles returns from the file browser and from settings; both use request code 0. The app
	 * context and storage state are refreshed before any branch uses them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		MovieUtils.setAppContext(context);
	    checkStorageState();
		// RESULT_OK carries the chosen video and category as extras; they are saved to preferences
		// before setPlayMode reloads them through loadPreferences.
		if (resultCode == RESULT_OK) {
			@SuppressWarnings("unused")
			String action = intent.getAction();
            MovieUtils.showThumbnail(context, captureImage, null);

            showControls();
            
        	videoId = intent.getLongExtra("com.gardenor.movieplayer.video_id", -1);
            categoryKind = intent.getIntExtra("com.gardenor.movieplayer.category_kind", 0);
            categoryName = intent.getStringExtra("com.gardenor.movieplayer.category_name");

            MovieUtils.putIntPreference(this, "com.gardenor.movieplayer.category_kind", categoryKind);
            MovieUtils.putStringPreference(this, "com.gardenor.movieplayer.category_name", categoryName);

            // Favourites (category 2) keep their own id key, which matches how loadPreferences
            // reads it back.
            if (categoryKind == 2) {
            	MovieUtils.putLongPreference(context, "com.gardenor.movieplayer.favorite_id", videoId);
            } else {
            	MovieUtils.putLongPreference(context, "com.gardenor.movieplayer.video_id", videoId);
            }
            
            // Mode 3 marks a fresh selection. The subtitle time offset is then reset to 0, so the
            // new video starts without the old sync.
            setPlayMode(3, true); 
            screenOnPending = false;

            playbackView.subtitleManager.applyTimeOffset(0, true);
            playbackView.updateSubtitleTrack(categoryKind, categoryName, videoId);

            // After the track setup, the surface's DRM id is taken as the real id and saved.
            videoId = videoView.getDrmId();
            saveSelection(videoId);
            showTitle(videoView.getDisplayName());
            videoView.setPlaybackStarted(false);

		} else {
			// Coming back from settings does not re-initialise the player; any other cancelled
			// return does.
			setPlayMode(2, !settingsRunning);
			if (settingsRunning) {
			    // A screen-on that happened while settings were open is handled here, because
			    // onWindowFocusChanged would have run with settings in front.
			    if (screenOnPending) {
                    showControls();
                    videoView.restartAfterReset();
                    screenOnPending = false;
                }
                Log.d("Playback", "*Returned Settings~!");
                settingsRunning = false;

                showControls();
                sendDelayedMessage(1, 5000);
                
                videoView.showDialogIfAny();
			} else {
				showControls();
			
				// Only with storage ready is a playable video looked up again; otherwise the
				// status set by checkStorageState stays.
				if (resumeState == 1) {
					videoId = findPlayableVideo(videoId);
					if (videoId > -1) {
	                    clearStorageError();
	                    saveSelection(videoId);
	                    showTitle(videoView.getDisplayName());
	                    videoView.setPlaybackStarted(false);
					} else {
						showStorageError();
						statusText.setVisibility(View.VISIBLE);
					}
				} 
			}
		    // Cleared on every non-OK return, so no pending screen-on setup is carried forward.
		    screenOnPending = false;
		}
	}
	
	/**
	 * Back does not finish directly; the playback view gets a play-end action with the back
	 * variant.
	 */
	@Override
	public void onBackPressed() {
		Log.i("Playback", "onBackPressed");
	    playbackView.handlePlayStateAction("com.gardenor.movieplayer.PLAYSTATE_DRM_CONFIRM_PLAY_END_BACK");
	}

	/**
	 * Landscape gives the title a 680 px maximum width and portrait 360 px, and the control widths
	 * change to match.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean isLandscape = true;
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false; 
        } else {
        	isLandscape = true; 
        }
		videoView.setPortrait(isLandscape);

        if (isLandscape) {
        	titleView.setMaxWidth(680);
        } else {
        	titleView.setMaxWidth(360);
        }
        playbackView.setControlWidths(isLandscape);
	}

	/**
	 * On a device that passes both checks, it takes audio focus, records the intent data as the
	 * current URI (null when absent), builds the UI, resets the recent status and subtitle sync,
	 * and checks storage. On any other device it shows a toast and finishes.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		context = this;
		resumeState = -1;

		Log.i("Playback", "*onCreate");
		
    	MovieUtils.setAppContext(this);
		
		// Both checks must pass.
		boolean canStart = (CWAppCert.isCertifiedDevice() && isGardenorDevice());
		
		if (canStart) {  		
		    
            MovieUtils.requestAudioFocus(context, audioFocusListener);

	        final Intent intent = getIntent();
			// Cleared first so a URI from an earlier launch cannot stay set when this intent has
			// no data.
			MovieUtils.setCurrentUri(null);
			if (intent != null) {
	        	MovieUtils.setCurrentUri(intent.getData());
	        }

	        noop();

			setContentView(2130903054);

			// Locked to sensor landscape; onStart and the output menu set the orientation again.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

			bindViews();
	        // Mode 0 is the first setup and needs full re-initialisation.
	        setPlayMode(0, true);
	        
        	screenOnPending = false;
        	MovieUtils.putBooleanPreference(this, "com.gardenor.movieplayer.playback_recent_status", false);
        	
        	MovieUtils.putIntAsString(MovieUtils.getAppContext(), "pref_key_subtitle_time_sync", 0);
        	
        	checkStorageState();
			
			// resumeState is 1 only if checkStorageState cleared the storage error. When the
			// current URI is a streaming URI, it stays -1 and this lookup is skipped.
			if (resumeState == 1) {
				// Kept in a local, so a failed lookup leaves videoId at its stored value.
				long checkId = findPlayableVideo(videoId);
				if (checkId > -1) {
					videoId = checkId;
	                if (isRecentCaptureValid()) {
	                	MovieUtils.showThumbnail(context, captureImage, "/data/data/com.gardenor.movieplayer/video_recent_capture.bin");
	                } else {
	                	MovieUtils.resetImageShown(context, captureImage, videoId);
	                }
	                
		            saveSelection(videoId);
		            showTitle(videoView.getDisplayName());
				} 		
				// Covers both a failed lookup, where videoId keeps its stored value, and a stored
				// id that was -1 to begin with: checkId is negative in both. showStorageError only
				// sets the text, so the status view is made visible here.
				if (checkId < 0) {
		            showStorageError();	
	                statusText.setVisibility(View.VISIBLE);
				}
			} 
		} else {
			// Refuse to run on an uncertified device.
        	MovieUtils.showToastRes(2131427400, Toast.LENGTH_LONG);
			finish();
		}
	}

	/**
	 * Items are added with ids 0, 1, 2, 3, 5 and 6, which match the cases in onOptionsItemSelected
	 * and the lookups in onPrepareOptionsMenu. The screen and capture items are kept for enabling
	 * and relabelling later.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// browse
		menu.add(Menu.NONE, 0, Menu.NONE, 2131427354)
			.setIcon(2130837556);
		// detail
		menu.add(Menu.NONE, 1, Menu.NONE, 2131427357)
			.setIcon(2130837557);
		// screen output
		screenMenuItem = menu.add(Menu.NONE, 2, Menu.NONE, 2131427355)
			.setIcon(2130837562);
		// jump
		menu.add(Menu.NONE, 3, Menu.NONE, 2131427358)
			.setIcon(2130837555);
		// capture
		captureMenuItem = menu.add(Menu.NONE, 5, Menu.NONE, 2131427359)
		    .setIcon(2130837561);
		// settings
		menu.add(Menu.NONE, 6, Menu.NONE, 2131427360)
			.setIcon(2130837559);

		// Applies any setMenuEnabled call made before the items existed.
		setMenuEnabled(menuEnabled);

		return true;
	}
	

	/**
	 * Saves the category without touching the stored id, then gives back audio focus.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		saveSelection(-1);
		((AudioManager)getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
		Log.i("Playback", "onDestroy");
	}


	/**
	 * A key counts as long once onKeyDown has run more than twice without a key up; the count then
	 * starts again and is passed as the seek step. Media next and previous are always consumed,
	 * and the direction of each reverses with display rotation.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		keyPressCount++;
		if (longKeyPress == false && keyPressCount > 2) {
			longKeyPress = true;
			keyPressCount = 0;
		}
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
		    case KeyEvent.KEYCODE_VOLUME_DOWN: {
                Log.i("Playback", "onKeyDown(): KEYCODE_VOLUME_XX");
                // A volume key stops any fade-in, so the user's change is not overridden.
                videoView.cancelFadeIn();
            }
            break;

			case KeyEvent.KEYCODE_MENU: {
                Log.i("Playback", "onKeyDown(): KEYCODE_MENU");
                // The menu key is consumed while settings are in front.
                if (settingsRunning) {
                	return true;
                }
			}
			break;
			
            // Rotation values below 2 set viewOrientation to 1, which makes next rewind; otherwise
            // next seeks forward. For example, at rotation 0 a held next key rewinds.
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                Log.i("Playback", "onKeyDown(): KEYCODE_MEDIA_NEXT");
                if (longKeyPress) {
                	// Determine the display rotation
                	int orientation = mWindowManager.getDefaultDisplay().getOrientation();
            		int viewOrientation = 0;
            		if (orientation < 2) {
            			viewOrientation = 1;
            		} else {
            			viewOrientation = 0;
            		}
           			// A rotation change during a press resets the step, so the seek starts again
           			// at the new direction.
           			if (lastOrientation < 0) {
           				lastOrientation = viewOrientation;
           			} else if (lastOrientation != viewOrientation) {
           				lastOrientation = viewOrientation;
                		keyPressCount = 0;
                	}
                	
                    if (viewOrientation == 1)
                    {
                        playbackView.startRewindSeek(keyPressCount, true);
                    }
                    else
                    {
                        playbackView.startForwardSeek(keyPressCount, true);
                    }
                }
            	// Consumed even for a short press; the skip itself happens in onKeyUp.
            	return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                Log.i("Playback","onKeyDown(): KEYCODE_MEDIA_PREVIOUS");
                if (longKeyPress) {
                	// Determine the display rotation
                	int orientation = mWindowManager.getDefaultDisplay().getOrientation();
            		int viewOrientation = 0;
            		if (orientation < 2) {
            			viewOrientation = 1;
            		} else {
            			viewOrientation = 0;
            		}
           			if (lastOrientation < 0) {
           				lastOrientation = viewOrientation;
           			} else if (lastOrientation != viewOrientation) {
           				lastOrientation = viewOrientation;
                		keyPressCount = 0;
                	}
                	
                    if (viewOrientation == 1)
                    {
                        playbackView.startForwardSeek(keyPressCount, true);
                    }
                    else
                    {
                        playbackView.startRewindSeek(keyPressCount, true);
                    }
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                Log.i("Playback", "onKeyDown(): KEYCODE_MEDIA_PLAY_PAUSE");
                // Play/pause is consumed here and acted on in onKeyUp, so one press toggles once.
                return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Resets the press counters on every key up. For next and previous, a long press ends the seek
	 * with step -1 and a short press skips; both directions reverse by rotation as in onKeyDown.
	 * Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		keyPressCount = 0;
		lastOrientation = -1;

        final long now = System.currentTimeMillis();

		boolean processed = false;
        if (lastKeyEventTime > now + 500) {
        	processed = true;
        } else {
            switch (keyCode) {
 			
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                playbackView.togglePlayPause();
                longKeyPress = false;
                processed = true;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                {
                	// Determine the display rotation
                	int orientation = mWindowManager.getDefaultDisplay().getOrientation();
            		int viewOrientation = 0;
            		if (orientation < 2) {
            			viewOrientation = 1;
            		} else {
            			viewOrientation = 0;
            		}
                    if (longKeyPress) {
                        if (viewOrientation == 1)
                        {
                            playbackView.startRewindSeek(-1, true);
                        }
                        else
                        {
                            playbackView.startForwardSeek(-1, true);
                        }
                    } else {
                        if (viewOrientation == 1)
                        {
                            playbackView.skipBackward();
                        }
                        else
                        {
                            playbackView.skipForward();
                        }
                    }
                }
 
                longKeyPress = false;
                processed = true;
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                {
                	// Determine the display rotation
                	int orientation = mWindowManager.getDefaultDisplay().getOrientation();
            		int viewOrientation = 0;
            		if (orientation < 2) {
            			viewOrientation = 1;
            		} else {
            			viewOrientation = 0;
            		}
                    if (longKeyPress) {
                        if (viewOrientation == 1)
                        {
                            playbackView.startForwardSeek(-1, true);
                        }
                        else
                        {
                            playbackView.startRewindSeek(-1, true);
                        }
                    } else {
                        if (viewOrientation == 1)
                        {
                            playbackView.skipForward();
                        }
                        else
                        {
                            playbackView.skipBackward();
                        }
                    }
                }
                longKeyPress = false;
                processed = true;
                break;
 
            default:
            	longKeyPress = false;
   				// Other keys also end any long press.
   				processed = super.onKeyUp(keyCode, event);
 			break;
            }
        }
		return processed;
	}

	/**
	 * Handles the menu ids added in onCreateOptionsMenu and always reports the item as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case 0: { // browse
				playbackView.handlePlayStateAction("com.gardenor.movieplayer.PLAYSTATE_DRM_CONFIRM_PLAY_END_BROWSER");
			}
			break;
			case 1: { // detail
		        if (videoView.isStopped() == false) {
		        	// The playing state is captured only when the detail dialog is not already
		        	// showing, so opening it again does not save the paused state.
		        	if (menuDialog == null || menuDialog.isShown() == false) {
		        		wasPlayingBeforePause = videoView.isPlaying();
		        	}
		        	if (wasPlayingBeforePause) {
				        videoView.pausePlaybackWithState();
		        	}
		        }
		        // Posted through the handler, so the dialog opens after the pause above.
		        mHandler.post(new ShowPlaybackDialogRunnable(this, context));
			}
			break;
			case 2: { // screen output
				// Ignored until playback has started and no earlier switch is still being set up.
				if (videoView.wasStarted() && !videoView.isSetupInProgress()) {
				    boolean setNormal = videoView.isOutputModeOn(); 
			        if (!setNormal) {
				        int outputType = MovieUtils.getIntPreferenceFromString(context, "output_select", 0);
				        // The break leaves the switch early, so disabled AV out never sets the
				        // setup flag or schedules message 2.
				        if (videoView.isAvOutDisabled()) {
				            MovieUtils.showDurationOverlay(1001, -1, MovieUtils.STATE_NONE, 0);
				            break;
				        }
				        MovieUtils.showDurationOverlay(1, outputType, MovieUtils.STATE_PLAYING, 1);
				        showOutputOffItem();

				        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			        } else {
			            showOutputItem();
			            MovieUtils.cancelOverlay();

			            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			        }
			        // The setup flag blocks further switches until updatePlayback clears it.
			        // Message 2 is queued 2.5 s ahead.
			        videoView.setSetupInProgress(true);
			        sendDelayedMessage(2, 2500);
				}
	        }
			break;
			case 5: { // capture
				if (videoView.wasStarted() && videoView.isStarted() && !videoView.isStopped()) {
				    if (videoView.isScreenshotDisabled()) {
				        MovieUtils.showDurationOverlay(1002, -1, MovieUtils.STATE_NONE, 0);
				    } else {
				        int ret = videoView.captureScreenshot();
				        // A positive return counts as a successful capture; zero or negative shows
				        // the failure overlay.
				        if (ret > 0) {
                            MovieUtils.showDurationOverlay(3, -1, MovieUtils.STATE_PAUSED, 0);
				        } else {
                            MovieUtils.showDurationOverlay(-2, -1, MovieUtils.STATE_NONE, 0);
                        }
				    }
				}
	        }
			break;
			case 3: { // jump
				if (videoView.wasStarted() && !videoView.isStopped()) {
				    MovieUtils.showDurationOverlay(2, -1, MovieUtils.STATE_PAUSED, 0);
				    // Stores the current time as the resume position.
				    videoView.updateResumePosition(videoView.getCurrentTime());
				}
	        }
			break;
			case 6: { // settings
				hideControlsIfNeeded();

		    	Intent setIntent = new Intent(this.context, CWSettings.class);
		    	setIntent.putExtra("com.gardenor.movieplayer.settings_focus_init", 0);
		    	startActivityForResult(setIntent, 0);
		    	// Set after the activity starts, so the settings return path in onActivityResult
		    	// knows the result came from settings.
		    	settingsRunning = true;

		        Log.d("Playback", "*Go to the Settings~!");
	        }
			break;
		}
		
		return true;
	}
	
	@Override
	public void onPause() { 
		// The whole pause is inside a try, so an exception from the surface still lets onPause
		// return.
		try {
			super.onPause();
            Log.i("Playback", "onPause::mbIsSettingsRunning="+settingsRunning);
            removeMessages(1);
            playbackView.cancelUpdateMessages();
            // Playing state is saved only when the surface is not stopped and the detail dialog is
            // not showing, so a pause caused by that dialog is not taken as the user's state.
            if ((videoView.isStopped() == false) && (menuDialog == null || menuDialog.isShown() == false)) {
        		wasPlayingBeforePause = videoView.isPlaying();
        	}
        	if (wasPlayingBeforePause) {
        	    videoView.pausePlaybackWithState();
        	}
        	// The playing time is saved after the pause, so the saved position is where playback
        	// stopped.
        	videoView.savePlayingTime();	

        	saveSelection(-1);
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
    	// Browse and jump are hidden for URI playback, detail is shown only for local
    	// URIs, and capture is hidden in output mode.
    	menu.findItem(0).setVisible(!MovieUtils.hasCurrentUri());
    	menu.findItem(1).setVisible(MovieUtils.isLocalMedia());
    	menu.findItem(3).setVisible(!MovieUtils.hasCurrentUri());

    	// Capture is hidden in output mode.
    	menu.findItem(5).setVisible(!videoView.isOutputModeOn());
		
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resumes only if playback was running at pause time and the surface is not stopped; the
		// hide countdown restarts in any case.
		if (videoView != null) {
			if (!videoView.isStopped()) {
				if(wasPlayingBeforePause) {
					videoView.resumePlayback();
				}
				playbackView.startUpdateMessages();
			}
            sendDelayedMessage(1, 5000);
		}
        Log.i("Playback", "End, onResume");
	}

	/**
	 * Resets key and busy state, pauses other players, checks storage, registers the three
	 * receivers, forces the output mode setting to 0 and sets the volume mode. onStop undoes the
	 * receivers and the volume mode.
	 */
	@Override
	public void onStart() {
		super.onStart();
        Log.i("Playback", "Try, onStart");
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		keyPressCount = 0;
        longKeyPress = false;
		// Dropped without dismissing, so isBusy reports false after a restart.
		busyDialog = null;
		
		MovieUtils.pauseOtherPlayers(context);
		
		checkStorageState();
        
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);

        registerReceiver(screenReceiver, screenFilter);

        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media mount and scanner broadcasts carry file: data, so the filter needs this scheme to
        // match them.
        mediaFilter.addDataScheme("file");
        registerReceiver(mediaReceiver, mediaFilter);

        registerMediaButtonReceiver();

        // Reset the output mode to normal.
        Settings.System.putInt(getContentResolver(), "output_mode", 0);
        // Matches the output mode setting forced to 0 just above.
        showOutputItem();

        // Paired with the call in onStop that passes "1".
        stubs.firmware.AudioManagers.setVolumeMode((AudioManager)getSystemService(Context.AUDIO_SERVICE), "0");
        
        if (mWindowManager == null) {
        	mWindowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        }
	}

	/**
	 * Dismisses the scan dialog, clears the info text and resets the playback view before the
	 * receivers registered in onStart are unregistered.
	 */
	@Override
	public void onStop() {
		super.onStop();
        Log.i("Playback", " enter, onStop");

		dismissProgressDialog();
		
		infoText.setVisibility(View.INVISIBLE);
	    playbackView.resetPlaybackView();
		
	    unregisterReceiver(screenReceiver);
        unregisterReceiver(mediaReceiver);
	    unregisterReceiver(mediaButtonReceiver);
    	
        stubs.firmware.AudioManagers.setVolumeMode((AudioManager)getSystemService(Context.AUDIO_SERVICE), "1");
        
	    // URI sessions do not survive being stopped: the URI is cleared and the activity finishes.
	    if (MovieUtils.hasCurrentUri()) {
	    	MovieUtils.setCurrentUri(null);
		    finish();
	    }
	}

	/**
	 * Every event goes to the scale detector first, and its result is returned. A tap shorter than
	 * 250 ms, or any tap while not playing, toggles the controls; a still press of 500 ms runs the
	 * long-press runnable instead. Each unhandled ACTION_UP restarts the 5 s hide.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        boolean processed = scaleDetector.onTouchEvent(event);

        switch (action) {
        case MotionEvent.ACTION_DOWN:
        	touchDownTime = System.currentTimeMillis();
            mHandler.postDelayed(longPressRunnable, 500);
        	break;
        case MotionEvent.ACTION_MOVE:
            mHandler.removeCallbacks(longPressRunnable);
        	break;
        case MotionEvent.ACTION_UP:
            mHandler.removeCallbacks(longPressRunnable);
            if (touchHandled) {
            	touchHandled = false;
            } else {
	            // With the controls hidden, any aspect label left from an earlier long press is
	            // cleared.
	            if (!controlPanel.isShown()) {
	            	aspectText.setVisibility(View.GONE);
	            }
	            if (((System.currentTimeMillis() - touchDownTime) < 250) || !videoView.isPlaying()) {
		            toggleControls();
	            }
	            sendDelayedMessage(1, 5000);
            }
            break;
        }
        return processed;        	
    }
	
	
	/**
	 * Does the screen-on setup that markScreenOn deferred, only once focus returns and only once
	 * per screen-on. It refreshes the view, thumbnail, other players and subtitles, then retries
	 * any pending DRM action and dialog.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			Log.v("Playback", "onWindowFocusChanged:" + "=hasWindowFocus()=" + hasWindowFocus()
	    			+ "=mbIsReceiveBroadcastScreenOn=" + screenOnPending);
			if (screenOnPending) {
				screenOnPending = false;

				refreshPlaybackView();

            	if (isRecentCaptureValid()) {
                	MovieUtils.showThumbnail(context, captureImage, "/data/data/com.gardenor.movieplayer/video_recent_capture.bin");
            	}
            	MovieUtils.pauseOtherPlayers(context);

				playbackView.updateSubtitleTrack(categoryKind, categoryName, videoId);
				showControls();

				// Start state is reset only when no DRM action or dialog is pending, so a pending
				// one keeps its state for the retry calls that follow.
				if (playbackView.hasPendingDrmAction() == false && videoView.hasPendingDialog() == false) {
					videoView.setPlaybackStarted(false);
				}
				
				playbackView.retryPendingDrmAction();
				videoView.restoreDialog();
			}
		}
	}
}
