/*
 * Finds a subtitle file beside a video, reads each track through the SubtitleNative calls into raw
 * byte strings with start times in milliseconds, and shows the entry for the playback position in
 * a TextView. attach must run first: it takes the view and applies preferences, and every view
 * method dereferences subtitleView. loadTrack fills textBuffers and timeBuffers and positions
 * cursor. updateTime is then fed the playback time, re-seeking with seekTo when playback jumps.
 * Entry text is decoded with charset only when advance loads it.
 */
package com.gardenor.movieplayer;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SubtitleManager{

	private TextView  subtitleView;
	/**
	 * One list per track; entry i of a track's text list pairs with entry i of the same track's
	 * time list.
	 */
	private List<ArrayList<byte[]>> textBuffers;

	private List<ArrayList<Integer>> timeBuffers;

	/**
	 * After advance, the start time of the entry at cursor plus timeOffset; loadTrack also stores
	 * native return codes here while reading.
	 */
	private int currentTime = 0;
	private String currentText = "";
	private String htmlText = "";
	private String charset = "US-ASCII";
	/**
	 * Index into the current track's buffers of the entry waiting to be shown.
	 */
	private int cursor;
	private int trackIndex = 0;

	private int trackCount = 0;
	private List trackNames;
	private boolean hasSubtitles = false;
	private boolean subtitleReady = false;
	private int bottomPadding = 0;
	private boolean visible = false;

	/**
	 * hasSubtitles as it stood after the previous loadTrack, used by validateTrack.
	 */
	private boolean hadSubtitles = false;
	private int timeOffset = 0;
	private String[] trackLabels = null;
	/**
	 * The last color is the outline for every other color, and the first is the outline for the
	 * last.
	 */
	private static final int[] textColors = { 0xFFFFFFFF, 0xFFDC143C, 0xFF800080, 0xFF0000FF, 0xFF90EE90,
		0xFFFFFF00, 0xFF808080, 0xFF000000};

	private static String defaultEncoding = MovieUtils.getAppContext().getString(R.string.pref_default_subtitle_text_encoding);

	/**
	 * Parallel to charsets: the charset at index i is used when the default locale equals the code
	 * at index i.
	 */
	private static final String[] localeCodes = { "en_US", "ko_KR", "ja_JP", "zh_CN", "zh_TW", "cs_CZ", "pl_PL", "ru_RU" };

	private static final String[] charsets = { "US-ASCII", "MS949", "MS932", "MS936", "Big5", "ISO8859-2", "ISO8859-2", "ISO8859-5"};

	public void setSubtitleReady(boolean bSubtitleReady){
		subtitleReady = bSubtitleReady;
	}
	public void setVisible(boolean bVisible){
		visible = bVisible;		
		if(visible){
			subtitleView.setVisibility(View.VISIBLE);
			showHtmlText();
		}
		else
		{
			subtitleView.setVisibility(View.INVISIBLE);	
		}
		
	}

	public void setBottomPadding(boolean isControllerActive)
	{
		// Raises the text above the controller while it shows, e.g. position 4 with the controller
		// gives 4*5+180 = 200 pixels of bottom padding.
		bottomPadding = (isControllerActive ? 180 : 40);
		applyPosition(MovieUtils.getIntPreferenceFromString(MovieUtils.getAppContext(), "pref_key_subtitle_position", 0));		
	}

	public SubtitleManager(){
		trackIndex = 0;
		currentTime = 0;
		currentText = "";
		trackIndex = 0;
		hadSubtitles = false;
		timeOffset = 0;
		hasSubtitles = false;
		subtitleReady = false;
		bottomPadding = 180;
		visible = false;
		textBuffers = new ArrayList<ArrayList<byte[]>>();
		timeBuffers = new ArrayList<ArrayList<Integer>>();

		// Five buffer pairs are created once; loadTrack adds a pair for each further track and
		// clears and refills them rather than reallocating.
		for(int i=0;i<5;i++){

			textBuffers.add(new ArrayList<byte[]>());
			timeBuffers.add(new ArrayList<Integer>());
		}
	}
	/**
	 * htmlText keeps the shown text so showHtmlText can redraw it when the view becomes visible
	 * again.
	 */
	private void updateView(){
		htmlText = currentText;
		subtitleView.setText(Html.fromHtml(htmlText));		
	}


	/**
	 * With bNotify, cursor first steps forward but never onto the last index; e.g. with three
	 * entries cursor goes 0 to 1 and then stays at 1. If cursor is already at or past the last
	 * index, or the track is empty, nothing changes.
	 */
	private void advance(boolean bNotify){
		ArrayList<Integer> timeBuffer = timeBuffers.get(trackIndex);
		ArrayList<byte[]> textBuffer = textBuffers.get(trackIndex);

		if(cursor >= timeBuffer.size()-1 )
		{
			return;
		}

		if(bNotify && cursor+1 < timeBuffer.size() -1 )
			cursor++;		

		currentTime = timeBuffer.get(cursor) + timeOffset;
		try {
			// If the runtime lacks charset, currentText keeps its previous value.
			currentText = new String(textBuffer.get(cursor), 0, textBuffer.get(cursor).length, charset);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}		
	}



	private void loadSettings(){
		Context context = MovieUtils.getAppContext();
		setVisible(MovieUtils.getBooleanPreference(context, "pref_key_subtitle_enable", true));
		setFontSize(MovieUtils.getIntPreferenceFromString(context, "pref_key_subtitle_font_size", 20));		
		applyPosition(MovieUtils.getIntPreferenceFromString(context, "pref_key_subtitle_position", 0));
		// Read without bounds checks; validateTrack corrects it only during loadTrack.
		trackIndex = MovieUtils.getIntPreferenceFromString(context, "pref_key_subtitle_lang", 0);
		timeOffset = 0;
		setTextColor(MovieUtils.getIntPreferenceFromString(context, "pref_key_subtitle_color", 0));
	}

	/**
	 * Resets the track to 0, saves it and pushes it to the settings popup when it lies outside
	 * trackLabels or when subtitles appear after a load that had none. Needs trackLabels built,
	 * which loadTrack does before each call.
	 */
	private void validateTrack() {
		boolean tempBool = false;
		tempBool = (trackLabels.length <= trackIndex ? true : tempBool);
		tempBool = (trackIndex < 0 ? true : tempBool);
		tempBool = (hasSubtitles && !hadSubtitles ? true : tempBool);

		if (tempBool) {
			trackIndex = 0;
			MovieUtils.putIntAsString(MovieUtils.getAppContext(), "pref_key_subtitle_lang", trackIndex);
			CWMoviePlayerSettingsPopupActivity settingsPopupActivity = (CWMoviePlayerSettingsPopupActivity) MovieUtils.getMainContext();
			
			if(settingsPopupActivity!=null)
				settingsPopupActivity.updatePreference("pref_key_subtitle_lang", trackIndex);
		}
	}

	/**
	 * "Auto" picks a charset from the default locale for typeId 0, e.g. ko_KR gives MS949, and
	 * falls back to windows-1252 for unlisted locales. Any other typeId gives UTF-8.
	 */
	private void setEncoding(String encoding, int typeId) {

		if (encoding.equals("Auto")) {
			if (typeId == 0) {

				boolean found = false;
				String curLocale = Locale.getDefault().toString();
				for(int i=0; i<localeCodes.length; i++)
				{
					if(localeCodes[i].equals(curLocale))
					{
						charset = charsets[i];
						found = true;
						break;
					}
				}
				if(!found){
					charset = "windows-1252";
				}
			} else {
				charset = "UTF-8";
			}			
		}
		else
		{
			// Any other value is used as a charset name; an unknown name only fails when text is
			// decoded.
			charset = encoding;
		}
		Log.d("TAG", "mstrEncodingCharset = " + charset);		
	}	

	/**
	 * Returns the native entry count, or 0 when no file matched or the video's folder is not a
	 * directory. Example: for /v/movie.mp4 it looks in /v for a name equal, ignoring case, to
	 * movie.mp4.smi, movie.mp4.smil or movie.mp4.srt, and stops at the first one whose initNative
	 * count is positive.
	 */
	public int loadTrack(String path){

		/* get subtitle file list and subtitle track infors through native side */
		String[] subtitle_types = new String[] {
				".smi", ".SMI",".smil",".SMIL",".srt", ".SRT",
		};
		String[] subtitle_types_filter = new String[] {
				".smi",".smil", ".srt"
		};
		String filename = "";
		int totalCount = 0;

		// Called here as a plain method to reset cursor, times and text left from an earlier load.
		finalize();
		hasSubtitles = false;
		subtitleReady = false;

		String subtitleEncoding =  MovieUtils.getStringPreference(MovieUtils.getAppContext(), "pref_key_subtitle_text_encoding", defaultEncoding);
		String fileName = path.substring(path.lastIndexOf('/')+1, path.length()).toLowerCase();		
		// path must contain '/': lastIndexOf would give -1 and substring(0, -1) throws.
		String containerPath = path.substring(0,  path.lastIndexOf('/'));
		File pathFileObject = new File(containerPath);
		if (pathFileObject.isDirectory()) {
			String[] fileList = pathFileObject.list();
			for(int i=0; i< fileList.length; i++){
				for (int k=0;k<subtitle_types_filter.length;k++) {					
					String subtitleTarget = fileName + subtitle_types_filter[k];
					if (fileList[i].toLowerCase().equals(subtitleTarget)){
						filename = fileList[i];
						totalCount = SubtitleNative.initNative(containerPath+"/"+filename);
						if(totalCount > 0){
							// The charset is chosen only after a file is opened, because Auto
							// depends on the Unicode type the native side reports for it.
							reencodeTracks(subtitleEncoding);
						}
					}					
					if(totalCount>0)
					{
						break;
					}

				}
				if(totalCount>0)
				{
					break;
				}
			}		
		}	
		else
		{
			Log.e("CWMoviePlayerSubtitle", "pathFileObject is not directory");
			return 0;
		}

		trackCount = SubtitleNative.getTotalTrackNative();
		trackLabels = new String[trackCount];
		trackNames = new ArrayList();
		for(int nTrackNo =0;nTrackNo <trackCount ;nTrackNo++){
			byte[] pTrackName = new byte[1024];
			byte[] pByteCount = new byte[2];
			SubtitleNative.getTrackNameNative(nTrackNo, pTrackName, pByteCount);
			// The length is rebuilt as the first byte times 127 plus the second, then clamped,
			// e.g. bytes 1 and 10 give 137; since bytes are signed, a negative sum becomes 0.
			int strSize = clampLength(pByteCount[0]*127 + pByteCount[1], pTrackName.length);
			byte[] rawstr = new byte[strSize];
			System.arraycopy(pTrackName, 0, rawstr, 0, strSize);
			// The raw bytes are kept so reencodeTracks can decode the label again with another
			// charset.
			trackNames.add(rawstr);
			try{
				String str = new String(pTrackName, 0, strSize, charset);
				trackLabels[nTrackNo] = str;
				Log.d("CWMoviePlayerSubtitle", "str = "+str);
			}
			catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}			
		}

		// totalCount stays 0 when no file matched, so this branch runs then as well; only a
		// negative count from initNative reaches the else branch.
		if(totalCount >= 0)
		{
			// Buffer pairs are added until every track has one; they are never removed, and pairs
			// beyond trackCount are only cleared.
			while(textBuffers.size() < trackCount)
			{
				textBuffers.add(new ArrayList<byte[]>());
				timeBuffers.add(new ArrayList<Integer>());
			}
			for(int i=0;i<textBuffers.size();i++)
			{
				ArrayList<byte[]> indextextBuffer = textBuffers.get(i);
				ArrayList<Integer> indextimeBuffer = timeBuffers.get(i);
				indextextBuffer.clear();
				indextimeBuffer.clear();
			}

			cursor = 0;

			int pCountDebug = 0;
			int pCountMax = 5000;
			byte[] textBuf = new byte[1024];
			byte[] pTextCount = new byte[2];
			int strSize = 0;
			int capacity = 0;
			byte[] rawstr;
			for (int nOuter = 0; nOuter < trackCount; nOuter++)
			{
				SubtitleNative.setTrackNative(nOuter);
				ArrayList<byte[]> indextextBuffer = textBuffers.get(nOuter);
				ArrayList<Integer> indextimeBuffer = timeBuffers.get(nOuter);
				capacity = 0;
				for(;;)

				{	
					// Each call returns the next entry's start time; -2 ends the track, and other
					// negative values are skipped without storing.
					currentTime = SubtitleNative.getNextTextNative(textBuf, pTextCount);
					strSize = clampLength(pTextCount[0]*127 + pTextCount[1], textBuf.length);
					rawstr = new byte[strSize];
					System.arraycopy(textBuf, 0, rawstr, 0, strSize);

					// -2 marks the end of the track; at most 5000 entries are read per track
					if((currentTime==-2) || (++pCountDebug > pCountMax))
					{
						// The counter is reset on every exit, so each track gets its own limit.
						pCountDebug = 0;
						break;
					}					
					if(currentTime>=0){

						indextextBuffer.add(rawstr);
						indextimeBuffer.add(currentTime);
					}
					capacity = indextextBuffer.size();
				}
				// An empty track stops reading the remaining tracks, and capacity 0 then marks the
				// whole load as having no subtitles, even if earlier tracks had entries.
				if(capacity == 0)
				{
					break;
				}
			}

			SubtitleNative.closeNative();
			if(capacity == 0)
			{
				hasSubtitles = false;
				validateTrack();
			}
			else
			{				
				hasSubtitles = true;
				validateTrack();
				// setTrackIndex re-seeks the chosen track to currentTime, and advance(false) loads
				// the entry at cursor without moving it.
				setTimeOffset(timeOffset);
				setTrackIndex(trackIndex);	
				advance(false);
			}
		}
		else
		{
			hasSubtitles = false;
			subtitleReady = false;
			validateTrack();
		}
		// Recorded for the next load's validateTrack.
		hadSubtitles = hasSubtitles;
		return totalCount;
	}

	/**
	 * Keeps a native length within 0..limit, e.g. 1500 with limit 1024 gives 1024 and -3 gives 0,
	 * so arraycopy stays inside the buffer.
	 */
	private static int clampLength(int size, int limit) {
		if (size < 0) {
			return 0;
		}
		return Math.min(size, limit);
	}

	/**
	 * Example with times 0, 1000, 2000 and mMSec 1500 starting at cursor 0: min 0, cursor 1; then
	 * 1000 <= 1500 gives min 1, cursor 1, which equals min, so cursor stops on 1000. The view is
	 * blanked first, even when nothing is loaded.
	 */
	public void seekTo(int mMSec){

		int max = 0;
		int min = 0;

		clearText();
		if(!hasSubtitles)
		{
			return;
		}
		ArrayList<Integer> tempBufferInteger = timeBuffers.get(trackIndex);

		max = tempBufferInteger.size()-1;
		int firstSeekTime = tempBufferInteger.get(0)+timeOffset;
		int lastSeekTime = tempBufferInteger.get(max)+timeOffset;

		// Keeps cursor inside a shorter track after setTrackIndex switches tracks.
		if(cursor>max){
			cursor = max;
		}

		if(firstSeekTime > mMSec)
		{
			cursor = 0;                
		}				
		else if(lastSeekTime < mMSec)
		{
			cursor = max;			
		}

		// Binary search for the entry at or before mMSec
		while(true)
		{			
			int currentTime = tempBufferInteger.get(cursor) + timeOffset;
			if(currentTime > mMSec){
				max = cursor;
				cursor = (max + min) / 2;
			}else{
				min = cursor;
				cursor = (max + min) / 2;	
			}			
			if(cursor == min || cursor == max){
				return;
			}
		}		
	}
	/**
	 * Start time of the entry last shown by updateTime.
	 */
	int lastTime = 0;
	/**
	 * Called with the playback position; it does nothing unless the view is visible, subtitles are
	 * loaded and setSubtitleReady(true) was called.
	 */
	public void updateTime(int mMSec){

		if((!visible) || (!hasSubtitles) || (!subtitleReady) )
		{
			return;
		}
		ArrayList<Integer> indextimeBuffer = timeBuffers.get(trackIndex);

		int timingCursor;
		int timingHalf;
		int timingForward;
		timingCursor = indextimeBuffer.get(cursor)+timeOffset;

		if(cursor>0)
		{
			// When the previous entry shares the cursor's time, the one before it sets the lower
			// bound instead.
			timingHalf = indextimeBuffer.get(cursor-1)+timeOffset;
			if(timingHalf == timingCursor && cursor >= 2)
				timingHalf = indextimeBuffer.get(cursor-2)+timeOffset;
		
		}
		else
		{
			timingHalf = indextimeBuffer.get(0)+timeOffset;
		}

		if(cursor+1 > indextimeBuffer.size()-1 || timingCursor != indextimeBuffer.get(cursor+1)+timeOffset)
		{
			 timingForward = timingCursor;
		}
		else if(cursor+2 > indextimeBuffer.size()-1 )
		{
			timingForward = timingCursor;
		}
		else
		{
			timingForward = indextimeBuffer.get(cursor+2)+timeOffset;
		}

		
		
		boolean bClearWaitFlag = false;
		// Playback is in sequence when it lies between the previous entry's time and the pending
		// one, e.g. 1000 to 4000; a position outside forces a seek unless it is at or beyond the
		// last entry's time.
		bClearWaitFlag = ((mMSec >= timingHalf) && (mMSec <= timingCursor));
		if(!bClearWaitFlag && mMSec < indextimeBuffer.get(indextimeBuffer.size()-1)+timeOffset )
		{
			clearText();
			seekTo(mMSec);
			advance(false);
		}
		
		
		// When the next entry has the same start time, it is shown at once, replacing the first,
		// and cursor moves on again.
		if(mMSec>=currentTime)
		{	
			updateView();
			lastTime = currentTime;
			advance(true);

			if(currentTime == lastTime)
			{		
				updateView();
				advance(true);
			}
		}
	}

	public String getTrackName(int track)
	{
		String str = MovieUtils.getAppContext().getResources().getString(R.string.pref_no_subtitle);
		if(hasSubtitles && track < trackLabels.length && trackLabels.length>0)
		{
			str = trackLabels[track];
		}
		return str;
	}
	/**
	 * The index is stored unchecked; with subtitles loaded, the new track is re-seeked to
	 * currentTime so cursor fits its buffers.
	 */
	public void setTrackIndex(int index)
	{
		trackIndex = index;
		if(hasSubtitles)
		{
			seekTo(currentTime);
		}
	}

	/**
	 * Does not persist the offset; applyTimeOffset(dif, true) also saves it under
	 * pref_key_subtitle_time_sync.
	 */
	public void setTimeOffset(int dif)
	{
		applyTimeOffset(dif, false);		

	}

	/**
	 * position comes from pref_key_subtitle_position, and each step adds 5 pixels above
	 * bottomPadding.
	 */
	public void applyPosition(int position){
		subtitleView.setPadding(0, 0, 0, position*5 + bottomPadding);
	}
	public void setFontSize(int fontsize)
	{		
		subtitleView.setTextSize(fontsize);
	}

	/**
	 * index must lie in 0..7, the range of textColors.
	 */
	public int getTextColor(int index) {
		return textColors[index];
	}
	public void setTextColor(int index) {
		// Set outline color
		if (index == (textColors.length - 1)) {
			subtitleView.setShadowLayer(3f, 1.2f, 1.2f, textColors[0]);
		} else {
			subtitleView.setShadowLayer(3f, 1.2f, 1.2f, textColors[textColors.length - 1]);
		}

		subtitleView.setTextColor(getTextColor(index));
	}

	public boolean isLoaded()
	{
		return hasSubtitles;
	}

	/**
	 * Must run before any method that touches the view; the app context is cast to
	 * CWMoviePlayerPlayback to get the text view.
	 */
	public void attach()
	{
		subtitleView = ((CWMoviePlayerPlayback)MovieUtils.getAppContext()).getInfoText();
		loadSettings();
	}
	/**
	 * A single space blanks the view while keeping htmlText for showHtmlText.
	 */
	public void clearText()
	{
		subtitleView.setText(" ");
	}
	public void showHtmlText()
	{
		subtitleView.setText(Html.fromHtml(htmlText));
	}
	/**
	 * 0 until the first loadTrack builds trackLabels.
	 */
	public int getTrackCount()
	{
		return (trackLabels == null ? 0 : trackLabels.length);
	}
	/**
	 * loadTrack calls it directly to reset state; as an Object.finalize override it may also run
	 * before collection. Buffers and labels are kept, and the view is blanked only when subtitles
	 * were loaded.
	 */
	@Override
	public void finalize()
	{
		currentTime = 0;
		currentText = "";
		htmlText = "";
		cursor = 0;
		if(hasSubtitles)
		{
			clearText();
		}		
		hasSubtitles = false;
	}
	public void applyTimeOffset(int dif, boolean bSave) {
		timeOffset = dif;
		if( bSave )
		{
			MovieUtils.putIntAsString(MovieUtils.getAppContext(), "pref_key_subtitle_time_sync", timeOffset);
		}
		
	}

	/**
	 * Labels for the first trackCount stored names are decoded again; subtitle text follows the
	 * new charset as advance decodes it.
	 */
	public void reencodeTracks(String format) {
		setEncoding(format, SubtitleNative.getUnicodeTypeNative());
		for(int i=0; i<trackCount; i++)
		{
			try{
				String str = new String((byte[])trackNames.get(i), 0, ((byte[])trackNames.get(i)).length, charset);
				trackLabels[i] = str;
			}
			catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}	
		}		
	}
}
