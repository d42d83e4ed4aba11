/*
 * Refreshes the query browser on numbered messages, using the cursor, context and handler that the
 * browser shares with QueryBrowserAdapter.
 */
package com.gardenor.movieplayer;

import android.os.Handler;
import android.os.Message;

class QueryBrowserHandler extends Handler {
	final CWMoviePlayerQueryBrowser browser;

	QueryBrowserHandler(CWMoviePlayerQueryBrowser queryBrowser) {
		this.browser = queryBrowser;
	}

	/**
	 * Message 0 (a scanner or storage broadcast) requeries the results, which redraws the list
	 * through the adapter, and loads the visible rows' thumbnails; message 3 (new thumbnails) only
	 * redraws the rows.
	 */
	@Override
	public void handleMessage(Message msg) {
		// A null cursor means no query result has been set yet, so message 0 is dropped; any code
		// other than 0 or 3 does nothing.
		if (msg.what == 0 && this.browser.cursor != null) {
			this.browser.cursor.requery();
			// Thumbnails reload for 20 rows from the first visible row, not from row 0 as
			// setCursor does.
			this.browser.updateVisibleItems(this.browser.mContext, this.browser.mHandler, this.browser.getListView().getFirstVisiblePosition(), 20);
		} else if (msg.what == 3)
			this.browser.getListView().invalidateViews();
	}
}
