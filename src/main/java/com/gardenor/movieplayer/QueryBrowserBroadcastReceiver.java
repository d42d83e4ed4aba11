/*
 * Passes every received broadcast to the query browser's handler as an empty message with what set
 * to 0, whatever the intent holds.
 */
package com.gardenor.movieplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class QueryBrowserBroadcastReceiver extends BroadcastReceiver {
	final CWMoviePlayerQueryBrowser browser;

	QueryBrowserBroadcastReceiver(CWMoviePlayerQueryBrowser queryBrowser) {
		this.browser = queryBrowser;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.browser.broadcastHandler.sendEmptyMessage(0);
	}
}
