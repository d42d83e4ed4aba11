package com.gardenor.movieplayer;

import android.database.DataSetObserver;
import android.util.Log;

class FolderBrowserObserver extends DataSetObserver {
	final CWMoviePlayerFileBrowserListText browser;

	FolderBrowserObserver(CWMoviePlayerFileBrowserListText listBrowser) {
		browser = listBrowser;
	}

	public void onChanged() {
		// Only logs the change. It comes before the cursor rebuilds its levels, so the header is
		// updated by FileBrowserAdapter.onContentChanged instead.
		Log.i("MyDataSetObserver", "FolderBrowser need to update");
	}
}
