package com.gardenor.movieplayer;

import android.database.DataSetObserver;
import android.util.Log;

class FolderBrowserObserver extends DataSetObserver {
	final CWMoviePlayerFileBrowserListText browser;

	FolderBrowserObserver(CWMoviePlayerFileBrowserListText listBrowser) {
		browser = listBrowser;
	}

	public void onChanged() {
		// Only logs the change; the browser is not refreshed from here.
		Log.i("MyDataSetObserver", "FolderBrowser need to update");
	}
}
