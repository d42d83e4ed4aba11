/*
 * Drives thumbnail loading from list scroll state: each state change clears the browser's
 * selectLastVideo flag, then schedules or cancels the pending thumbnail load only while more
 * thumbnails can be needed.
 */
package com.gardenor.movieplayer;

import android.widget.AbsListView;

class ThumbScrollListener implements AbsListView.OnScrollListener
{
	final CWMoviePlayerFileBrowserListThumb owner;
	
	ThumbScrollListener(CWMoviePlayerFileBrowserListThumb browser)
	{
		super();
		owner = browser;
	}
	
	/**
	 * Scroll position is ignored; only state changes affect loading.
	 */
	@Override
	public void onScroll(AbsListView abslistview, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}
	
	@Override
	public void onScrollStateChanged(AbsListView abslistview, int scrollState)
	{
		CWMoviePlayerFileBrowserListThumb.selectLastVideo = false;
		// Loading proceeds only if the cursor exists, is not on its last row, has rows and its
		// count differs from thumbList's size; a null cursor skips the remaining checks.
		if(owner.mCursor != null && !owner.mCursor.isLast() && owner.mCursor.getCount() >= 1 && owner.mCursor.getCount() != owner.thumbList.size())
		{
			// Idle and fling schedule loading with 100; touch scroll
			// cancels pending loads.
			switch(scrollState)
			{
			case SCROLL_STATE_IDLE:
			case SCROLL_STATE_FLING:
				owner.scheduleThumbLoad(100);
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				owner.mHandler.removeCallbacks(owner.thumbLoadRunnable);
				break;
			}
		}
	}
}
