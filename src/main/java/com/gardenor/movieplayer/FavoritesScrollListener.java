/*
 * Scroll listener for the favorites browser that cancels the pending thumbnail task while the list
 * is touch-scrolled or flung, and posts it again once scrolling stops.
 */
package com.gardenor.movieplayer;

import android.widget.AbsListView;

class FavoritesScrollListener implements AbsListView.OnScrollListener {
	final CWMoviePlayerFileBrowserFavorites browser;

	FavoritesScrollListener(
			CWMoviePlayerFileBrowserFavorites favorites) {
		browser = favorites;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view,
			int scrollState) {
		// Any scroll state change clears the flag for restoring the selection.
		browser.restoreSelection = false;
		// Acts only while the cursor has rows, is not on its last row, and its row count differs
		// from the size of favoriteList.
		if ((browser.favoriteCursor != null)
				&& (!browser.favoriteCursor.isLast())
				&& (browser.favoriteCursor.getCount() >= 1)
				&& (browser.favoriteCursor.getCount() != browser.favoriteList
						.size()))
			switch (scrollState) {
			default:
				return;
			case SCROLL_STATE_TOUCH_SCROLL:
			case SCROLL_STATE_FLING:
				browser.mHandler.removeCallbacks(browser.thumbnailTask);
				return;
			case SCROLL_STATE_IDLE:
				// When idle, passes 100 to postThumbnailTask.
				browser.postThumbnailTask(100);
			}
	}
}
