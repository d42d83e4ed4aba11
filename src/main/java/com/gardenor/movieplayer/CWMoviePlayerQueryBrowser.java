/*
 * Search results activity: onCreate turns the search query into a title LIKE filter and starts an
 * asynchronous query, sorted by title, whose rows feed queryAdapter. Scanner and unmount
 * broadcasts lead to requeries through broadcastHandler, while one ThumbnailLoaderThread at a time
 * fills thumbnailCache and reports through a handler. Clicking a row plays that video in
 * CWMoviePlayerPlayback.
 */
package com.gardenor.movieplayer;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

/**
 * Search results: the videos whose title contains the SEARCH query, with thumbnails that
 * ThumbnailLoaderThread puts into thumbnailCache.
 */
public class CWMoviePlayerQueryBrowser extends ListActivity {
	/**
	 * _id matters because onListItemClick appends the row id it receives to the video content URI.
	 */
	static String[] projection = { "_id", "title", "_data" };
	/** Thumbnails keyed by the video id as a string; null values mark videos without one. */
	static Map<String, Bitmap> thumbnailCache = new HashMap<String, Bitmap>();
	Cursor cursor;
	Context mContext;
	String selection;
	String[] selectionArgs;
	QueryBrowserAdapter queryAdapter;
	/** Message 0 requeries the results (scanner or storage broadcast). */
	Handler broadcastHandler = new QueryBrowserHandler(this);
	/** Message 3 redraws the rows after new thumbnails. */
	Handler mHandler = new QueryBrowserHandler(this);
	private ThumbnailLoaderThread loaderThread;
	private BroadcastReceiver scanReceiver = new QueryBrowserBroadcastReceiver(this);
	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new QueryBrowserAudioFocusListener(this);

	/** Replaces any running loader with one for count rows from start. */
	void updateVisibleItems(Context context, Handler handler, int start, int count) {
		// At most one loader is held; the previous one is closed before the new range starts, so
		// after a fast scroll only the last range is being loaded.
		if (loaderThread != null)
			loaderThread.close();
		loaderThread = new ThumbnailLoaderThread(this, context, handler, start, count);
		loaderThread.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		MovieUtils.requestAudioFocus(this, audioFocusListener);
		selection = "title LIKE ?";
		// Example: a query of cat becomes %cat%, which matches any title containing cat, such as
		// Concatenate.
		selectionArgs = new String[] { "%" + getIntent().getStringExtra(SearchManager.QUERY) + "%" };

		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry file: URIs, and a filter that has actions but no scheme does not
		// match intents that carry data.
		filter.addDataScheme("file");
		registerReceiver(scanReceiver, filter);

		queryAdapter = new QueryBrowserAdapter(this, R.layout.cw_layout_thumb_item);
		setListAdapter(queryAdapter);
		getListView().setOnScrollListener(new QueryBrowserScrollListener(this));
		// Token 100 tags this query for MovieQueryHandler; the rows arrive later, so the list
		// starts out empty.
		new MovieQueryHandler(this, getContentResolver()).startQuery(100, null, MovieUtils.videoContentUri, projection, selection, selectionArgs, "title");
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The clicked row id becomes the video's content URI again, and setClass keeps the view
		// action inside this player.
		Intent intent = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(MovieUtils.videoContentUri, id));
		intent.setClass(this, CWMoviePlayerPlayback.class);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(scanReceiver);
		// Thumbnail loading is stopped before the adapter's cursor is dropped.
		if (loaderThread != null)
			loaderThread.close();
		queryAdapter.changeCursor(null);
		((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
		super.onDestroy();
	}
}
