/*
 * Static helpers for the movie player that also hold process-wide playback state: the current URI,
 * the last position, two context references, one overlay, one toast, one progress dialog and the
 * thumbnail-shown flag. The preference, MediaStore, file, dialog and broadcast wrappers read that
 * state. Several methods branch on currentUri: while a URI is set, some preference writes and the
 * recent-playback reset are skipped, and the streaming and local checks come from its scheme and
 * prefix. showBusyError and resetRecentPlayback cast appContext to CWMoviePlayerPlayback, and
 * showThumbnail casts its context, so those contexts must be that activity.
 */
package com.gardenor.movieplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import stubs.firmware.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;

public class MovieUtils 
{
	private static Context mainContext = null;
	/**
	 * Supplies resources and the toast context, and is cast to the playback activity by
	 * showBusyError and resetRecentPlayback.
	 */
	private static Context appContext = null;
	
	/**
	 * Base URIs for the external volume; queries use them directly, and updates and deletes append
	 * a row id with ContentUris.withAppendedId.
	 */
	public static final Uri videoContentUri = MediaStore.Video.Media.getContentUri("external");
	public static final Uri imageContentUri = MediaStore.Images.Media.getContentUri("external");
	
	/**
	 * Created by initOverlay; showOverlay and cancelOverlay dereference it without a null check,
	 * and only setOverlayMessage tolerates null.
	 */
	private static com.gardenor.movieplayer.MessageToast overlay = null;
	
    public static final int STATE_NONE = 0;
    public static final int STATE_PAUSED = 1;
    public static final int STATE_PLAYING = 2;
    
    private static int lastPosition = 0;

    /**
     * One Toast is reused, so a new message replaces the text of the visible one instead of
     * queueing another toast.
     */
    private static Toast toast = null;
    
	public static final String[] VIDEO_PROJECTION = 
		{ "_id", "_data", "video_id", "kind", "width", "height" };
	
	/**
	 * Projection for queryVideos and queryBookmarks, so cursors from queryAllVideos,
	 * queryVideoById, queryByDataPrefix and queryByDataPath have these six columns in this order.
	 */
	public static final String[] BOOKMARK_PROJECTION = 
		{ "_id", "_data", "bookmark", "duration", "resolution", "_size" };

	public static final String[] IMAGE_PROJECTION = 
		{ "title", "_display_name", "datetaken", "mime_type", "orientation", "_data" };

	private static BitmapFactory.Options bitmapOptions = null;
	
	/**
	 * hasExtension compares these against the upper-cased URL, so each entry must stay upper-case
	 * and include its leading dot.
	 */
	public static final String[] EXCLUDED_EXTENSIONS = { ".NED", ".MS", ".DCF" };
	public static final String[] VIDEO_EXTENSIONS = { ".MP4", ".WMV" };
	
	private static final String[] WMV_SUFFIXES = { ".WMV.NED", ".WMV.MS", ".WMV" };
	
    private static StringBuilder mFormatBuilder = new StringBuilder();
    
    /**
     * The formatter writes into mFormatBuilder, so formatDuration empties the builder before each
     * call; otherwise results would pile up in one string.
     */
    private static Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    
	/**
	 * Null while playing from the app's own library; setCurrentUri sets it for playback of a given
	 * URI.
	 */
	private static Uri currentUri				= null;

	public static Uri getCurrentUri()
	{
		return currentUri;
	}
	
	public static boolean hasCurrentUri()
	{
		if (currentUri != null)
		{
			return true;
		}
		return false;
	}
	
	public static boolean isFileUri()
	{
		if (currentUri == null)
		{
			return false;
		}
		String scheme = currentUri.getScheme();
		if (scheme.equals("file"))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Same test as isLocalMedia except on null: with no current URI this returns false, while
	 * isLocalMedia returns true.
	 */
	public static boolean isMediaStoreUri()
	{
		if (currentUri == null)
		{
			return false;
		}
		
		return currentUri.toString().startsWith("content://media/external/video/media/") || isFileUri();
	}
	
	public static boolean isLocalMedia()
	{
		if (currentUri == null)
		{
			return true;
		}
		
		return currentUri.toString().startsWith("content://media/external/video/media/") || isFileUri();
	}

	/**
	 * A URI counts as streaming when one is set and it is neither a MediaStore video item nor a
	 * file URI.
	 */
	public static boolean isStreamingUri()
	{
		if (hasCurrentUri() && !isLocalMedia())
		{
			return true;
		}
		
		return false;
	}

	public static void setAppContext(Context context) 
	{
		appContext = context;
	}
	
	public static Context getAppContext() 
	{
		return appContext;
	}
	
	public static void initOverlay(Context context) 
	{
		overlay = new com.gardenor.movieplayer.MessageToast(context);
	}
	
	/**
	 * initOverlay must run first. Unlike setOverlayMessage, this does not check for null.
	 */
	public static void cancelOverlay() 
	{
		overlay.cancel();
	}
	
	/**
	 * The message is set first. showOverlay then applies the duration and shows the
	 * overlay.
	 */
	public static void showDurationOverlay(int code, int index, int iconType, int duration)
	{
		setOverlayMessage(iconType, getMessageForCode(code, index));
		showOverlay(duration);
	}
	
	
	/**
	 * For example, an unmapped code -9 stays -9 after getStringResIdForCode, so with index -1 the
	 * result is the unknown-id text followed by " (-9)". With index 0 or more, resId must name a
	 * string-array resource.
	 */
	public static String getMessageForCode(int code, int index) {
		int resId = getStringResIdForCode(code);
		if (index < 0) {
			if (resId < 0) {
				return appContext.getResources().getString(R.string.unkown_res_id) + " (" + resId + ")";
			} 
			return appContext.getResources().getString(resId);
		} 
		return appContext.getResources().getStringArray(resId)[index];
	}

	/**
	 * Calls made before initOverlay are ignored silently.
	 */
	public static void setOverlayMessage(int iconType, String message)
	{
		if (overlay != null)
		{
			overlay.setIconType(iconType, message);
		}
	}
	
	public static void showOverlay(int duration)
	{
		overlay.setDuration(duration);
		overlay.show();
	}
	
    /**
     * Only the first call uses duration; later calls keep the existing toast and change only its
     * text, so a different duration has no effect.
     */
    public static void showToast(String str, int duration) 
    {
        if (toast == null) 
        {
            toast = Toast.makeText(appContext, str, duration);
        } 
        else 
        {
            toast.setText(str);
        }
        toast.show();
    }
    
    /**
     * Same reuse rule as showToast, taking a string resource id.
     */
    public static void showToastRes(int resId, int duration) 
    {
        if (toast == null) 
        {
            toast = Toast.makeText(appContext, resId, duration);
        } 
        else 
        {
            toast.setText(resId);
        }
        toast.show();
    }
    
    /**
     * Closes the busy dialog of a failed load and reports the licence status. The activity stays
     * open; appContext must be the playback activity.
     */
    public static void showBusyError()
    {
        CWMoviePlayerPlayback playback = (CWMoviePlayerPlayback)appContext;
        playback.setBusy(R.string.STRID_STR_FILE_LOAD, false);
        // The DRM status code from the video view is mapped with index -1, so it shows as a single
        // string or as the unknown-id text.
        showToast(getMessageForCode(playback.getVideoView().getDrmStatus(), -1), Toast.LENGTH_LONG);
    }
    
	public static long getLongPreference(Context context, String key, long defValue) 
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getLong(key, defValue);
	}
	
	public static String getStringPreference(Context context, String key, String defValue) 
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(key, defValue);
	}
	
	/**
	 * The value is stored as a string, so the default is turned into text first (5 becomes "5").
	 * Integer.parseInt throws NumberFormatException if the stored text is not a number.
	 */
	public static int getIntPreferenceFromString(Context context, String key, int defValue) 
	{
		String defaultString = "" + defValue;
		String value = getStringPreference(context, key, defaultString); 
		return Integer.parseInt(value);
	}
	
	public static boolean getBooleanPreference(Context context, String key, boolean defValue) 
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(key, defValue);
	}
	
	public static int getIntPreference(Context context, String key, int defValue) 
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getInt(key, defValue);
	}

	/**
	 * While a current URI is set, writes to the video_id key are dropped; every other key is
	 * written and committed synchronously with commit().
	 */
	public static void putLongPreference(Context context, String key, long defValue) 
	{	
		if(hasCurrentUri() && key.equals("com.gardenor.movieplayer.video_id")==true)
		{
			return;
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		ed.putLong(key, defValue);
		ed.commit();
	}
	
	/**
	 * While a current URI is set, the key "0" and the folder-browser path key are not written;
	 * other keys always are.
	 */
	public static void putStringPreference(Context context, String key, String defValue) 
	{	
		if(hasCurrentUri()==true)
		{
			if ((key.equals("0") == true) 
			|| (key.equals("com.gardenor.movieplayer.lastest_folder_path_folder_browser/") == true))
			{
				return;
			}
		}
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		ed.putString(key, defValue);
		ed.commit();
	}
	
	/**
	 * While a current URI is set, the category_kind key is not written.
	 */
	public static void putIntPreference(Context context, String key, int defValue) 
	{
		if(hasCurrentUri()==true)
		{
			if (key.equals("com.gardenor.movieplayer.category_kind")==true)
			{
				return;
			}
		}
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt(key, defValue);
		ed.commit();
	}

	public static void putBooleanPreference(Context context, String key, boolean defValue) 
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		ed.putBoolean(key, defValue);
		ed.commit();
	}

	/**
	 * Goes through putStringPreference, so the same skipped keys apply.
	 */
	public static void putIntAsString(Context context, String key, int defValue) 
	{
		String value = "" + defValue;
		putStringPreference(context, key, value); 
	}

	/**
	 * Keeps at most one dialog: a show request while one is open and a hide request with none open
	 * both do nothing. The dialog is indeterminate and cannot be cancelled by the user.
	 */
	public static void showProgress(Context context, int strId, boolean isShow) 
	{
		if (!isShow && progressDialog != null) 
		{
			progressDialog.cancel();
			progressDialog = null;
		} 
		else if (isShow && progressDialog == null ) 
		{
			progressDialog = ProgressDialog.show(context, null, context.getResources().getString(strId), true, false);
		}
	}
	
	public static void showConfirmDialog(Context context, int titleId, int msgId, DialogInterface.OnClickListener handler, DialogInterface.OnCancelListener cancelListener, DialogInterface.OnKeyListener keyListener) 
	{
		AlertDialog yesNoDialog = createDialog(context, titleId, msgId, handler, cancelListener, keyListener);
		yesNoDialog.show();
	}

	/**
	 * One handler serves both buttons, so it must tell yes from no by the which argument it
	 * receives.
	 */
	public static AlertDialog createDialogWithText(Context context, String titleStr, String message, DialogInterface.OnClickListener handler, DialogInterface.OnCancelListener cancelListener, DialogInterface.OnKeyListener keyListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		return builder.setTitle(titleStr).setMessage(message)
		.setPositiveButton(android.R.string.yes, handler)
		.setNegativeButton(android.R.string.no, handler)
		.setOnCancelListener(cancelListener).setOnKeyListener(keyListener).create();
	}
	
	/**
	 * Same dialog as createDialogWithText, but the title and message are resolved from resource
	 * ids through context.getString.
	 */
	public static AlertDialog createDialog(Context context, int titleId, int msgId, DialogInterface.OnClickListener handler, DialogInterface.OnCancelListener cancelListener, DialogInterface.OnKeyListener keyListener)
	{
		String title = context.getString(titleId);
		String msg = context.getString(msgId);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		return builder.setTitle(title).setMessage(msg)
		.setPositiveButton(android.R.string.yes, handler)
		.setNegativeButton(android.R.string.no, handler)
		.setOnCancelListener(cancelListener).setOnKeyListener(keyListener).create();
	}
	
	/**
	 * An extra is added only when its key is non-null; its value may still be null.
	 */
	public static void sendBroadcastCommand(Context context, String action, String cmdKey, String commandString, String intentKey, String intentValue) 
	{
		Intent i = new Intent(action);
		
    	if (cmdKey != null) 
    	{ 
    		i.putExtra(cmdKey, commandString); 
    	}

    	if (intentKey != null) 
    	{ 
    		i.putExtra(intentKey, intentValue); 
    	}
    	context.sendBroadcast(i);
	}

	public static void shareVideo(Context context, CharSequence title, Uri uri)
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("video/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		try
		{
			context.startActivity(Intent.createChooser(intent, title));
		}
		catch (ActivityNotFoundException ex)
		{
			Toast.makeText(context, 2131427411, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Other players are told to pause before focus is requested, asking for lasting gain on the
	 * music stream.
	 */
	public static void requestAudioFocus(Context context, AudioManager.OnAudioFocusChangeListener listener)
	{
		pauseOtherPlayers(context);
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		am.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	/**
	 * A non-null path shows the image and the surface cover and loads the bitmap, which is null if
	 * the file can't be read. A null path hides both and sets a black 800x480 RGB_565 bitmap, and
	 * any exception there is swallowed.
	 */
	public static void showThumbnail(Context context, View image, String path)
	{
		View surface = ((CWMoviePlayerPlayback)context).getSurfaceCover();
		if (path != null)
		{
			image.setVisibility(View.VISIBLE);
			surface.setVisibility(View.VISIBLE);
	        Bitmap bm = loadBitmap(path);
            imageShown = true;
	        ((ImageView)image).setImageBitmap(bm);
		}
		else 
		{
			try{
				image.setVisibility(View.GONE);
				surface.setVisibility(View.GONE);
				Bitmap bm = Bitmap.createBitmap(800, 480, Bitmap.Config.RGB_565);
				bm.eraseColor(0xFF000000);
		        ((ImageView)image).setImageBitmap(bm);
				imageShown = false;
	        } catch(Exception e) {
	        }
		}
	}
	
	/**
	 * Clears the flag when a current URI is set or id is -1 or lower; otherwise the flag is left
	 * as it was. Neither context nor image is used.
	 */
	public static void resetImageShown(Context context, View image, long id)
	{
		if ( hasCurrentUri() ) {
			imageShown = false;
		} else if ( id <= -1 ) {
			imageShown = false;
		}
	}
	
	/**
	 * With no slash, lastIndexOf gives -1 and substring(0) returns the whole string;
	 * "/sdcard/a.mp4" gives "a.mp4".
	 */
	public static String getFileName(String path)
	{
		if (path != null && path.length() > 0) 
		{
			int pos = path.lastIndexOf("/");
			return path.substring(pos + 1);
		}
		return "";
	}

	public static String getFileBaseName(String path)
	{
		if (path != null && path.length() > 0) 
		{
			int pos = path.lastIndexOf(".");
			return pos < 0 ? path : path.substring(0, pos);
		}
		return "";
	}
	
	/**
	 * With no dot the whole path is returned, since lastIndexOf gives -1; "clip.mp4" gives "mp4".
	 */
	public static String getFileExtension(String path)
	{
		if (path != null && path.length() > 0) 
		{
			int pos = path.lastIndexOf(".");
			return path.substring(pos + 1);
		}
		return "";
	}
	
	/**
	 * "/sdcard/a.mp4" gives "/sdcard" and "/a" gives "". A non-empty path with no slash makes
	 * substring(0, -1) throw StringIndexOutOfBoundsException.
	 */
	public static String getParentPath(String path)
	{
		if (path != null && path.length() > 0) 
		{
			int pos = path.lastIndexOf("/");
			return path.substring(0, pos);
		}
		return "";
	}
	
	/**
	 * Names shorter than the limit, and names with no dot, come back unchanged. Otherwise the head
	 * is cut so the result is exactly limitLength long: "abcdefgh.mp4" with limit 10 keeps 10-3-1
	 * = 6 chars, giving "abcdef.mp4". An extension longer than the limit makes the end index
	 * negative, and substring throws.
	 */
	public static String truncateFileName(String fullName, int limitLength) 
	{
		int pos = 0;
		int len = fullName.length();
		String good = fullName;
		
		if (len < limitLength) 
		{
			return fullName;
		}
		
		if ((pos = fullName.lastIndexOf('.')) == -1) 
		{
			return fullName;
		}
		String base = fullName.substring(0, pos);
		String ext = fullName.substring(pos + 1, fullName.length());
		good = fullName.substring(0, limitLength - ext.length() - 1) + "." + ext;
		return good;
	}

	/**
	 * Takes milliseconds. 3,725,000 gives 3725 s, which is 1 h, 2 min, 5 s, so "01:02:05"; 65,000
	 * gives "01:05" because the hours field is dropped when it is zero.
	 */
	public static String formatTime(Context context, int duration)
	{
		int timeInSeconds = duration / 1000;
		int hours = timeInSeconds / 3600;
		int minutes = (timeInSeconds - hours * 3600) / 60;
		int seconds = timeInSeconds - (hours * 3600 + minutes * 60);

		String result = "";
		
		if (hours == 0)
		{
			result = String.format("%02d:%02d", minutes, seconds);
		}
		else
		{
			result = String.format("%02d:%02d:%02d", hours, minutes, seconds);
		}

		return result;
	}

	/**
	 * Does nothing while a current URI is set. Otherwise it sets the stored screenshot id to -1,
	 * deletes the capture file and hides the thumbnail through showThumbnail with a null path.
	 */
	public static void resetRecentPlayback(boolean clearTitle)
	{
		if (hasCurrentUri()) 
		{
			return;
		}
		
		MovieUtils.putLongPreference(appContext, "com.gardenor.movieplayer.recent_screen_shot_video_id", -1);
		MovieUtils.deleteFile("/data/data/com.gardenor.movieplayer/video_recent_capture.bin");
		CWMoviePlayerPlayback playback = (CWMoviePlayerPlayback)appContext;
		MovieUtils.showThumbnail(appContext, playback.getCaptureImage(), null);
		
		if (clearTitle == true)
		{
			playback.showTitle("");
		}
	}

	public static void setLastPosition(int position)
	{
		lastPosition = position;
	}
	
	public static int getLastPosition()
	{
		return lastPosition;
	}
	
	// Maps a status code to its resource id; unmapped codes are returned unchanged.
	public static int getStringResIdForCode(int code) {
		// Unmapped negative codes stay negative, and getMessageForCode shows them as the
		// unknown-id text; unmapped positive codes are passed on as resource ids unchanged.
		switch(code) {
		case -240:
			return 2131427367;
		case -185:
			return 2131427370;
		case -180:
			return 2131427369;
		case -175:
			return 2131427368;
		case -170:
			return 2131427366;
		case -160:
			return 2131427365;
		case -150:
			return 2131427364;
		case -7:
			return 2131427384;
		case -5:
			return 2131427381;
		case -4:
			return 2131427380;
		case -3:
			return 2131427379;
		case -2:
			return 2131427378;
		case -1:
			return 2131427377;
		case 1:
			return 2131361794;
		case 2:
			return 2131427376;
		case 3:
			return 2131427375;
		case 1001:
			return 2131427362;
		case 1002:
			return 2131427363;
		case 1003:
			return 2131427383;
		case 1004:
			return 2131427414;
		default:
			return code;
		}
	}

	/**
	 * Any exception, such as the NullPointerException from new File(null), gives false.
	 */
	public static boolean fileExists(String path)
	{
		try
		{
			File file = new File(path);
			if (file.exists() == true)
			{
				return true;
			}
		}
		catch (Exception ex)
		{
		}
		return false;
	}

	/**
	 * Sends a "pause" command to two music-service command actions, naming this package as sender;
	 * no reply is awaited.
	 */
	public static void pauseOtherPlayers(Context context) 
	{
		sendBroadcastCommand(context, "com.android.music.musicservicecommand", "command", "pause", "sender", "com.gardenor.movieplayer");
		sendBroadcastCommand(context, "com.iloen.melon.musicservicecommand", "command", "pause", "sender", "com.gardenor.movieplayer");
	}

	/**
	 * Returns null when the context or resolver is null or the provider throws
	 * UnsupportedOperationException; other exceptions reach the caller. The caller owns and must
	 * close any cursor it gets.
	 */
	private static Cursor queryUri(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy) 
	{
		if (context == null) 
		{
			return null;
		}

		Cursor c = null;
		try 
		{
			ContentResolver res = context.getContentResolver();
			if (res == null) 
			{
				return null;
			}
			c = res.query(uri, projection, selection, selectionArgs, orderBy);
		} 
		catch (UnsupportedOperationException ex) 
		{
		}
		return c;
	}

	private static Cursor queryImages(Context context, String selection, String[] selectionArgs, String orderBy) 
	{
		Uri uri = imageContentUri;
		return queryUri(context, uri, IMAGE_PROJECTION, selection, selectionArgs, orderBy);
	}

	/**
	 * Passes no selection arguments, so the selection must be complete text with no ?
	 * placeholders.
	 */
	private static Cursor queryVideos(Context context, String selection, String orderBy) 
	{
		Uri uri = videoContentUri;
		return queryUri(context, uri, BOOKMARK_PROJECTION, selection, null, orderBy);
	}
	
	private static Cursor queryBookmarks(Context context, String selection, String[] selectionArgs, String orderBy)
	{
		Uri uri = videoContentUri;
		return queryUri(context, uri, BOOKMARK_PROJECTION, selection, selectionArgs, orderBy);
	}

	public static Cursor queryAllVideos(Context context) 
	{
		String selection = new StringBuilder().toString();
		return queryVideos(context, selection, "title");
	}

	/**
	 * Column 4 of this projection is duration. The return in finally gives null when the query
	 * throws.
	 */
	public static Cursor queryVideoDetails(Context context, long id) 
	{
		ContentResolver res = context.getContentResolver();
		Cursor c = null;
		try
		{
			c = res.query(videoContentUri, new String[] { "_id", "_data", "datetaken", "_size", "duration" }, ("_id=" + id), null, null);
		} 
		catch(Exception ex) 
		{
			ex.printStackTrace();
		}
		finally 
		{
			return c;
		}
	}

    /**
     * When id is -1 or lower no clause is appended, so this runs the same query as queryAllVideos.
     */
    public static Cursor queryVideoById(Context context, long id) 
    {
    	StringBuilder selection = new StringBuilder();
		if (id > -1) 
		{
			selection.append("_id = " + id); 
		}
		return queryVideos(context, selection.toString(), "title");
	}

	/**
	 * A prefix match: "/sdcard/DCIM" matches "/sdcard/DCIM/a.jpg" and also "/sdcard/DCIM2/b.jpg".
	 * Any % or _ in the path acts as a LIKE wildcard. A null path adds no clause.
	 */
	public static Cursor queryImagesByPath(Context context, String path) 
	{
		StringBuilder selection = new StringBuilder();
		String[] selectionArgs = null;
		if (path != null) 
		{
			selection.append("_data LIKE ?");
			selectionArgs = new String[] { path + "%" };
		}
		return queryImages(context, selection.toString(), selectionArgs, "_data");
	}
	
	public static Cursor queryByDataPrefix(Context context, String prefix) 
	{
		StringBuilder selection = new StringBuilder();
		String[] selectionArgs = null;
		if (prefix != null) 
		{
			selection.append("_data LIKE ?");
			selectionArgs = new String[] { prefix + "%" };
		}
		return queryBookmarks(context, selection.toString(), selectionArgs, "_data");
	}
	
	/**
	 * An exact match on _data; a null path gives a null cursor without querying.
	 */
	public static Cursor queryByDataPath(Context context, String path)
	{
		Cursor cursorBm = null;
		if (path != null) 
		{
			cursorBm = queryBookmarks(context, "_data=?", new String[]{path}, "title");
			return cursorBm;
		}
		
		return cursorBm;
	}

	public static Bitmap getVideoThumbnail(Context context, long id)
	{
		return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
	}

	public static int readDurationById(Context context, long id) 
	{
		int duration = 0;
		
		// The MediaStore is queried only when isLocalMedia holds; in every other case the result
		// stays 0.
		if (isLocalMedia() == true)
		{
			Cursor cursor = null;
			try 
			{
				cursor = MovieUtils.queryVideoDetails(context, id);
				if (cursor != null && cursor.moveToFirst()) 
				{
					// the value read here is not returned
					cursor.getInt(4);
				}
			}
			catch (Exception ex) 
			{
				duration = 0;
			} 
			finally 
			{
				if (cursor != null) 
				{
					cursor.close();
				}
			}
		}
		
		return duration;
	}
	
	/**
	 * Result codes: -1 for a null context or appended URI, -2 for a null resolver, -3 when the
	 * provider throws UnsupportedOperationException; otherwise the row count from update.
	 */
	private static int updateColumn(Context context, Uri uri, long id, String[] selectionArgs, int value, String column) 
	{
		if (context == null) 
		{
	        return -1; //RESULT_FAILED_ON_ENTRY;
	    }

		int result = -3; //RESULT_FAILED_ON_EXIT;
		try 
		{
	        ContentResolver res = context.getContentResolver();
	        if (res == null) 
	        {
	            return -2; //RESULT_FAILED_ON_RES;
	        }
	        ContentValues values = new ContentValues();
	        values.put(column, Integer.valueOf(value));
	        Uri newUri = ContentUris.withAppendedId(uri, id);
	        if (newUri == null) 
	        {
	            return -1; //RESULT_FAILED_ON_ENTRY;
	        }
	        
	        result = res.update(newUri, values, null, null);
	    } 
		catch (UnsupportedOperationException ex) 
		{
	    }
	    return result;
	}
	
	private static int updateColumnById(Context context, long id, int value, String column) 
	{
		return updateColumn(context, videoContentUri, id, null, value, column);
	}

	/**
	 * An id of -1 or lower returns -1 without touching the database.
	 */
	public static int updateBookmark(Context context, long id, int bookmark) 
	{
		int result = -1; //RESULT_FAILED_ON_ENTRY;
		if (id > -1) 
		{
			result = updateColumnById(context, id, bookmark, "bookmark");
		}
		return result;
	}

	public static int updateDuration(Context context, long id, int duration) 
	{
		int result = -1; //RESULT_FAILED_ON_ENTRY;
		if (id > -1) 
		{
			result = updateColumnById(context, id, duration, "duration");
		}
		return result;
	}

	/**
	 * Writes to currentUri, not to an id-based URI, so it applies to the item being played. Both
	 * values are stored as strings, and duration only when positive. Every exception is logged and
	 * none reaches the caller.
	 */
	public static void saveBookmark(Context context, int bookmark, int duration)
	{
	    final ContentResolver res = context.getContentResolver();
	    final ContentValues values = new ContentValues();
		
	    values.put(MediaStore.Video.VideoColumns.BOOKMARK, Integer.toString(bookmark));
	    
	    if (duration > 0)
	    {
		    values.put(MediaStore.Video.VideoColumns.DURATION, Integer.toString(duration));
	    }
	    
	    try 
	    {
	    	res.update(currentUri, values, null, null);
	    } 
	    catch (SecurityException ex) 
	    {
	    	Log.e("CWMoviePlayerUtil", "SecurityException>>");
			ex.printStackTrace();
	    } 
	    catch (SQLiteException ex) 
	    {
	    	Log.e("CWMoviePlayerUtil", "SQLiteException>>");
			ex.printStackTrace();
	    } 
	    catch (UnsupportedOperationException ex) 
	    {
	    	Log.e("CWMoviePlayerUtil", "UnsupportedOperationException>>");
			ex.printStackTrace();
	    } 
	    catch (Exception ex) 
	    {
	    	Log.e("CWMoviePlayerUtil", "Exception>>");
			ex.printStackTrace();
	    } 
	    finally 
	    {
	    	Log.d("CWMoviePlayerUtil", "finally>>");
	    }
	}
	
	  /**
	   * Returns 0 when reading the column throws SQLiteException or NumberFormatException.
	   */
	  private static int getIntSafe(Cursor c, int columnIndex) 
	  {
		    int val = 0;
		    try 
		    {
		    	val = c.getInt(columnIndex);
		    } 
		    catch (SQLiteException e) 
		    { 
		    } 
		    catch (NumberFormatException e) 
		    { 
		    }
		    return val;
	  }

	/**
	 * Reads the bookmark of the first row at currentUri. It gives 0 when there is no cursor or no
	 * row, and also on an exception. The inner finally closes the cursor before any outer catch
	 * runs.
	 */
	public static int getBookmarkFromDb(Context context) 
	{
		final String[] projection = { "bookmark" };

	    int bookmark = 0;
		try 
		{
			final Cursor c = context.getContentResolver().query(currentUri, projection, null, null, null);
			if (c == null) return 0;
			try 
			{
				if (!c.moveToFirst()) 
				{
					return 0;
				}
				
				bookmark = getIntSafe(c, 0);

				return bookmark;
			} 
			finally 
			{
				c.close(); 
			}
		} 
	    catch (SQLiteException ex) 
	    {
	    	Log.e("CWMoviePlayerUtil", "SQLiteException>>");
			ex.printStackTrace();
			
			return bookmark;
	    } 
	    catch (Exception ex) 
	    {
	    	Log.e("CWMoviePlayerUtil", "Exception>>");
			ex.printStackTrace();
			
			return bookmark;
	    } 
	}
	
	/**
	 * Returns null when no row has that id or the query fails.
	 */
	public static String getDataPath(ContentResolver res, Uri uri, long id) 
	{
		Cursor c = null;
		String path = null;
		try 
		{		
			c = res.query(uri, new String[] { "_id", "_data" }, ("_id=" + id), null, null);
			if (c != null && c.moveToFirst()) 
			{
				path = c.getString(1); 
			}
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		} 
		finally 
		{
			if (c != null) 
			{
				c.close();
			}
		}
		return path;
	}

	
	/**
	 * Synchronized on the class. The path is read before the row is deleted, because it keys the
	 * favourites removal afterwards. Observers are notified and favourites cleaned only when the
	 * delete removed at least one row. All exceptions are swallowed.
	 */
	public static synchronized void deleteVideo(ContentResolver res, Uri uri, long id, FavoritesResolver favRes) 
	{
		Cursor c = null;
		try 
		{		
			c = res.query(uri, new String[] { "_id", "_data" }, ("_id=" + id), null, null);
			if (c != null && c.moveToFirst()) 
			{
				String path = c.getString(1); 
				Uri newUri = ContentUris.withAppendedId(uri, id);
				if (res.delete(newUri, null, null) < 1)
				{
					Log.w("CWMoviePlayerUtil", "failed to delete file at db");
				}
				else
				{
					res.notifyChange(newUri, null);
					if (favRes.removeByPath(path) == 0)
					{
						Log.w("CWMoviePlayerUtil", "failed to delete file at favorite db");
					}
				}
			}
		} 
		catch (Exception ex) 
		{
		} 
		finally 
		{
			if (c != null) 
			{
				c.close();
			}
		}
	}	
	
	/**
	 * True only when the media scanner is not on the external volume and the SD card or the NAND
	 * storage reports "mounted".
	 */
	public static boolean isStorageReady(String sdcardState, String nandState, Context context)
	{
		boolean isExt = isMediaScannerExternal(context);
		boolean isSdIns = "mounted".equals(sdcardState) || "mounted".equals(nandState);
		return (isExt == false && isSdIns == true);
	}

	public static boolean isAnyStorageReady(Context context) 
	{
		return isStorageReady(Environment.getStorageState(Environment.getSdcardStorageDirectory().getPath()), Environment.getStorageState(Environment.getNandStorageDirectory().getPath()), context);		
	}
	
	/**
	 * Returns null when the file is missing or can't be read; the stream is closed in every case.
	 */
	public static Bitmap loadBitmap(String path) 
	{
		Bitmap bm = null;
		FileInputStream fi = null;
		try 
		{
			fi = new FileInputStream(path);
			bm = BitmapFactory.decodeFileDescriptor(fi.getFD(), null, null);
		} 
		catch (FileNotFoundException ex) 
		{
			ex.printStackTrace();
		} 
		catch (IOException ex) 
		{
			ex.printStackTrace();
		} 
		finally 
		{
			if (fi != null)
			{
				try 
				{
					fi.close();
				} 
				catch (IOException e) 
				{
				}
			}
		}

		return bm;
	}
	
	public static void deleteFile(String path) 
	{
		File file = new File(path);
		boolean result = false;
		
		try
		{
			if (file.exists() == true) 
			{
				result = file.delete();
			}
		}
		catch (Exception ex)
		{
		}
	}
	
	/**
	 * True only when the scanner URI returns exactly one row whose volume is "external"; any other
	 * result or any exception gives false.
	 */
	public static boolean isMediaScannerExternal(Context context)
	{
		Cursor c = null;
		try 
		{
			c = queryUri(context, MediaStore.getMediaScannerUri(), new String[] {"volume"}, null, null, null);
			if (c != null && c.getCount() == 1) 
			{
				c.moveToFirst();
				return "external".equals(c.getString(0));
			}
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		} 
		finally 
		{
			if (c != null) 
			{
				c.close();
			}
		}
		return false;
	}
	
	/**
	 * The URL is upper-cased for each test, so "movie.mp4" matches ".MP4" in VIDEO_EXTENSIONS. A
	 * null url gives false.
	 */
	public static boolean hasExtension(String url, String[] exts)
	{
		int i;

		if(url == null) return false;

		for(i = 0; i < exts.length; i++)
		{
			if(url.toUpperCase().endsWith(exts[i])) return true;
		}

		return false;
	}

	/**
	 * Deleting is refused only while isStreamingUri holds. Neither argument is consulted.
	 */
	public static boolean canDeleteVideo(Context context, long videoId)
	{
		boolean isPlayingVideo = isStreamingUri();
		return !isPlayingVideo;
	}
	
    /**
     * Takes seconds, unlike formatTime, and always prints three fields: 3725 gives "01:02:05" and
     * 65 gives "00:01:05".
     */
    public static String formatDuration(final int duration) 
    {
        final int hours = (int) (duration / 3600);
        final int minutes = (int) (duration / 60 % 60);
        final int seconds = (int) (duration % 60);
        mFormatBuilder.setLength(0);
        return mFormatter.format("%02d:%02d:%02d", new Object[] { Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds) }).toString();
    }

	/**
	 * ret starts true, so VideoInfo is reset also when prepareVideoInfo throws; it is skipped only
	 * when prepareVideoInfo returns false. The result is 0 on an exception.
	 */
	public static int getVideoDuration(String path) 
	{
		int duration = 0;
		boolean ret = true;
		try 
		{
			ret = VideoInfo.prepareVideoInfo(path);
			duration = VideoInfo.getDuration();
		} 
		catch (Exception ex) 
		{
			Log.w("CWMoviePlayerUtil", ">>getDurationByVideoInfo>>ex=" + ex);
			ex.printStackTrace();
		} 
		finally 
		{
			if (ret == true) 
			{
				VideoInfo.setVideoInfo(0, 0, 0, 0);
			}
		}
		return duration;
	}
    
    /**
     * Non-null exactly while showProgress has a dialog open, which isProgressShowing reports.
     */
    private static Dialog progressDialog = null;
    
    /**
     * Set by showThumbnail, and cleared by showThumbnail, resetImageShown and setImageShown.
     */
    private static boolean imageShown = false;
    
    public static boolean isImageShown()
    {
    	return imageShown;
    }
    
    public static void setImageShown(boolean shown)
    {
    	imageShown = shown;
    }
    
	public static boolean isProgressShowing() {
		return progressDialog != null;
	}
	
	public static void setCurrentUri(Uri uri)
	{
		currentUri = uri;
	}

	public static void setMainContext(Context cxt)
	{
		mainContext = cxt;
	}

	public static Context getMainContext()
	{
		return mainContext;
	}
	
	/**
	 * An interrupt ends the sleep early without notice; catching InterruptedException clears the
	 * thread's interrupt flag.
	 */
	public static void sleepFor(int sleeptime, String msg) {
		try {
			Thread.sleep(sleeptime);
		} catch (InterruptedException ex) { 
		}
	}

	
}
