/*
 * Background thread that fills the shared thumbnail cache, keyed by video id as a string, for a
 * window of rows from the browser's MediaStore video query. It starts ten rows before the start
 * position and loads micro thumbnails for ids not yet cached. It sends message 3 to the reply
 * handler after heavy loading and once at the end. Cached ids not met in the window are evicted
 * when the cache holds more than 100 entries, unless close cancelled the pass.
 */
package com.gardenor.movieplayer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Iterator;

class ThumbnailLoaderThread extends Thread {
	final CWMoviePlayerQueryBrowser browser;
	private boolean mRun;
	private boolean bCancelled;
	private Context mContext;
	Handler replyHandler;
	private int mStartPosition, mCount;
	private Cursor mCursor;

	public ThumbnailLoaderThread(CWMoviePlayerQueryBrowser browser,
			Context context, Handler handler, int startPosition,
			int count) {
		replyHandler = null;
		this.browser = browser;
		mCount = 0;
		mStartPosition = 0;
		mRun = true;
		bCancelled = false;
		mContext = null;
		mCursor = null;
		mContext = context;
		replyHandler = handler;
		mStartPosition = startPosition;
		mCount = count;

		bCancelled = false;
	}

	/**
	 * Stops the loop, closes the cursor, then interrupts the thread and waits for it to end;
	 * setting bCancelled makes the pass skip eviction.
	 */
	public void close() {
		mRun = false;
		bCancelled = true;
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
		try {
			interrupt();
			join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public boolean isRunning() {
		return mRun;
	}

	public void run() {
		mRun = true;
		mCursor = browser.getContentResolver()
				.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						CWMoviePlayerQueryBrowser.projection,
						browser.selection,
						browser.selectionArgs, null);
		// If the query returns null, the thread ends without messaging the handler.
		if (mCursor == null) {
			return;
		}
		// Keys not seen in this pass are candidates for eviction from the cache
		ArrayList staleKeys = new ArrayList();
		Iterator keyIterator = CWMoviePlayerQueryBrowser.thumbnailCache.keySet()
				.iterator();
		while (keyIterator.hasNext())
			staleKeys.add((String) keyIterator.next());
		try {
			if (mCursor.getCount() > 0) {
				// For example, start 25 and count 30 read rows 15 through 45 inclusive, while
				// start 5 clamps the first row to 0.
				int first = Math.max(0, mStartPosition - 10);
				int last = first + mCount;
				mCursor.moveToPosition(first);
				int loaded = 0;
				while (true) {
					if (mCursor == null)
						break;
					long videoId = mCursor.getLong(mCursor
							.getColumnIndexOrThrow("_id"));
					if (CWMoviePlayerQueryBrowser.thumbnailCache
							.containsKey(videoId + "")) {
						staleKeys.remove(videoId + "");
					} else {
						if (mContext == null) {
							break;
						}
						Bitmap thumbnail = MediaStore.Video.Thumbnails
								.getThumbnail(mContext.getContentResolver(), videoId,
										MediaStore.Video.Thumbnails.MICRO_KIND, null);
						loaded++;

						CWMoviePlayerQueryBrowser.thumbnailCache.put(videoId + "", thumbnail);
						// After the twentieth new load, each further load sends message 3.
						if (loaded > 20)
							replyHandler.sendEmptyMessage(3);
					}
					if ((mCursor == null) || (mCursor.getPosition() >= last)
							|| (!mCursor.moveToNext()) || (!mRun))
						break;
				}
			}
		} catch (RuntimeException e) {
			// A cursor closed or nulled by close mid-read lands here; the pass then finishes normally.
			e.printStackTrace();
		}
		if (mCursor != null)
			mCursor.close();
		mCursor = null;
		if (!bCancelled)
			synchronized (CWMoviePlayerQueryBrowser.thumbnailCache) {
				// Eviction runs under the cache's lock and only when the cache holds more than 100
				// entries.
				if (CWMoviePlayerQueryBrowser.thumbnailCache.size() > 100)
					for (int k = 0; k < staleKeys.size(); k++)
						CWMoviePlayerQueryBrowser.thumbnailCache.remove(staleKeys.get(k));
			}
		staleKeys.clear();
		// Sent after every pass that got a cursor, whether or not it was cancelled.
		replyHandler.sendEmptyMessage(3);
		mRun = false;
	}
}
