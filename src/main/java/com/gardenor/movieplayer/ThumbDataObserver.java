/*
 * Observes data set changes for the thumbnail browser and writes an info log line on each change;
 * onInvalidated is not overridden.
 */
package com.gardenor.movieplayer;

import android.database.DataSetObserver;
import android.util.Log;

class ThumbDataObserver extends DataSetObserver
{
	final CWMoviePlayerFileBrowserListThumb owner;

	ThumbDataObserver(CWMoviePlayerFileBrowserListThumb browser) {
		super();
		owner = browser;
	}

	@Override
	public void onChanged() {
		Log.i("CWMoviePlayerFileBrowserListThumb", "MyDataSetObserver::onChanged");
	}
}
