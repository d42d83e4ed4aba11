/*
 * Binds the query browser's search-result cursor to list rows: column 1 gives the row text, and
 * column 0, as a string key, looks up a bitmap in the browser's shared thumbnailCache. setCursor
 * also stores the cursor on the browser, which QueryBrowserHandler later requeries.
 */
package com.gardenor.movieplayer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

/**
 * Search result rows: each video's title and its cached thumbnail, if any.
 */
class QueryBrowserAdapter extends ResourceCursorAdapter {
	final CWMoviePlayerQueryBrowser browser;

	QueryBrowserAdapter(CWMoviePlayerQueryBrowser queryBrowser, int layout) {
		super(queryBrowser, layout, null, false);
		this.browser = queryBrowser;
	}

	/**
	 * Shows the query result and starts loading thumbnails for its first 20 rows.
	 */
	void setCursor(Cursor c) {
		changeCursor(c);
		this.browser.cursor = c;
		this.browser.updateVisibleItems(this.browser.mContext, this.browser.mHandler, 0, 20);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.listview_text)).setText(cursor.getString(1));
		// The key is column 0's long as decimal text, so id 42 looks up "42". A miss shows the
		// background drawable until a later redraw rebinds the row.
		Bitmap thumbnail = CWMoviePlayerQueryBrowser.thumbnailCache.get(cursor.getLong(0) + "");
		ImageView icon = (ImageView) view.findViewById(R.id.listview_image);
		if (thumbnail != null)
			icon.setImageBitmap(thumbnail);
		else
			icon.setImageResource(R.drawable.thumbnail_background);
	}
}
