/*
 * Async query handler that passes the cursor from a completed query with token 100 to the owning
 * browser's query adapter and ignores every other token.
 */
package com.gardenor.movieplayer;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class MovieQueryHandler extends AsyncQueryHandler {
	final CWMoviePlayerQueryBrowser owner;

	MovieQueryHandler(CWMoviePlayerQueryBrowser browser, ContentResolver resolver) {
		super(resolver);
		owner = browser;
	}

	protected void onQueryComplete(int token, Object cookie,
			Cursor cursor) {
		switch (token) {
		default:
			return;
		case 100:
		}

		// Reached only when case 100 falls out of the switch.
		owner.queryAdapter.setCursor(cursor);
	}
}
