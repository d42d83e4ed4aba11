package com.gardenor.movieplayer;

import android.widget.AbsListView;

class QueryBrowserScrollListener implements AbsListView.OnScrollListener {
	final CWMoviePlayerQueryBrowser browser;

	QueryBrowserScrollListener(CWMoviePlayerQueryBrowser queryBrowser) {
		this.browser = queryBrowser;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Update when scrolling stops, or when a fling reaches either end of the list
		int flingAtEdge;
		// flingAtEdge is 1 only for a fling
		// that touches the top or bottom.
		if ((scrollState != SCROLL_STATE_FLING) || ((view.getFirstVisiblePosition() != 0) && (view.getCount() - 1 != view.getLastVisiblePosition()))) {
			flingAtEdge = 0;
		} else {
			flingAtEdge = 1;
		}
		if ((scrollState != SCROLL_STATE_IDLE) && (flingAtEdge == 0)) {
			return;
		}
		int start;
		// A missing or closed cursor starts the update from position 0.
		if ((this.browser.cursor == null) || (this.browser.cursor.isClosed())) {
			start = 0;
		} else {
			start = this.browser.cursor.getPosition();
		}
		// Updates 20 items, starting from the cursor's current position.
		this.browser.updateVisibleItems(this.browser.mContext, this.browser.mHandler, start, 20);
	}
}
