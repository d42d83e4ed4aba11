/*
 * Lists every video as a thumbnail row inside the browser tab host and hands the picked video back
 * through the host's result. onResume clears the list and loads the first cursor row, and
 * loadThumbnails then adds one row per 100 ms tick, so thumbList, the adapter and the cursor
 * position move forward together. A context menu adds a video to favorites, deletes it after a
 * confirm dialog, or posts info and detail runnables. The tick chain is stopped on stop, on item
 * click and before each rebuild.
 */
package com.gardenor.movieplayer;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Thumbnail tab inside CWMoviePlayerFileBrowserTabHost: every video by title. Like the favorites
 * tab, one row is added per handler tick, so the list fills progressively.
 */
public class CWMoviePlayerFileBrowserListThumb extends ListActivity {
	/** True until the user scrolls; while set, the last picked video becomes the selection. */
	static boolean selectLastVideo;
	/**
	 * Static, so every instance shares it, and each onCreate replaces it.
	 */
	static Drawable defaultThumbnail;
	Cursor mCursor;
	Handler mHandler = new Handler();
	Runnable thumbLoadRunnable = new ThumbLoadRunnable(this);
	/**
	 * Rows in load order, which is cursor order, so adapter positions index straight into this
	 * list.
	 */
	ArrayList thumbList;
	ThumbnailBrowserAdapter adapter;
	/**
	 * Id waiting for the delete confirm; -1 means none is pending.
	 */
	long pendingId;
	/**
	 * List row of pendingId, kept for the same delete dialog.
	 */
	int position;
	private CWMoviePlayerFileBrowserTabHost tabHost;
	private MessageToast infoDialog;

	private static final int MENU_ITEM_SEARCH_ID = 0;

	/**
	 * These ids are both the switch cases in onContextItemSelected and the order the items are
	 * added in.
	 */
	private static final int CONTECT_MENU_ITEM_ADD_TO_FAVORITE = 0;
	private static final int CONTECT_MENU_ITEM_DELETE   = 1;
	private static final int CONTECT_MENU_ITEM_PROPERTY = 2;
	private static final int CONTECT_MENU_ITEM_DETAIL   = 3;

	private final DialogInterface.OnKeyListener keyListener = new ThumbKeyBlocker(this);
	private final DialogInterface.OnClickListener deleteListener = new ThumbDeleteDialogListener(this);
	private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new ThumbAudioFocusListener(this);

	/** Deletes the video, its file and its favorites, as the folder list does. */
	final void deleteVideo(long videoId) {
		MovieUtils.deleteVideo(getContentResolver(), MovieUtils.videoContentUri, videoId, tabHost.favoriteManager);
	}

	/**
	 * All ticks go through mHandler, so removeCallbacks(thumbLoadRunnable) on it cancels any
	 * pending load.
	 */
	final void scheduleThumbLoad(int ms) {
		mHandler.postDelayed(thumbLoadRunnable, ms);
	}

	// Adds the row at the cursor position, then schedules the next one until the cursor is exhausted
	final void loadThumbnails() {
		// Stops on a missing cursor or list, an empty cursor, or a list that already holds every
		// row; otherwise it reads the row the cursor points at, so the cursor must already be
		// positioned, as onResume does with moveToFirst.
		if (mCursor == null || thumbList == null || mCursor.getCount() < 1 || mCursor.getCount() == thumbList.size())
			return;
		FileItem item = new FileItem();
		item.id = mCursor.getInt(0);
		item.path = mCursor.getString(1);
		item.thumbnail = MovieUtils.getVideoThumbnail(this, item.id);
		thumbList.add(item);
		adapter.notifyDataSetChanged();
		// The cursor position equals the new row's list index because rows are appended in cursor
		// order.
		if (selectLastVideo && MovieUtils.getLongPreference(this, "com.gardenor.movieplayer.video_id", -1L) == item.id)
			getListView().setSelection(mCursor.getPosition());
		// Example: with three rows, row 0 is added during onResume, row 1 about 100 ms later and
		// row 2 about 200 ms later; on row 2 isLast is true, so no further tick is posted.
		if (!mCursor.isLast()) {
			mCursor.moveToNext();
			scheduleThumbLoad(100);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MovieUtils.requestAudioFocus(this, audioFocusListener);
		// Must run inside CWMoviePlayerFileBrowserTabHost, or the cast throws.
		tabHost = (CWMoviePlayerFileBrowserTabHost) getParent();
		defaultThumbnail = getResources().getDrawable(R.drawable.thumbnail_background);
		registerForContextMenu(getListView());
		thumbList = new ArrayList();
		adapter = new ThumbnailBrowserAdapter(this, this, R.layout.cw_layout_thumb_item, thumbList);
		setListAdapter(adapter);
		// The cursor lives as long as the activity; startManagingCursor hands its lifecycle to the
		// activity.
		mCursor = MovieUtils.queryAllVideos(this);
		mCursor.registerDataSetObserver(new ThumbDataObserver(this));
		startManagingCursor(mCursor);
		getListView().setOnScrollListener(new ThumbScrollListener(this));
		infoDialog = new MessageToast(this);
		pendingId = -1;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The row view's tag supplies the menu title, so every row the adapter builds needs a tag.
		menu.setHeaderTitle(((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.getTag().toString());
		menu.add(0, CONTECT_MENU_ITEM_ADD_TO_FAVORITE, 0, R.string.add_to_favorite);
		menu.add(0, CONTECT_MENU_ITEM_DELETE, 0, R.string.str_delete);
		menu.add(0, CONTECT_MENU_ITEM_PROPERTY, 0, R.string.album_info);
		menu.add(0, CONTECT_MENU_ITEM_DETAIL, 0, R.string.detail_info);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The adapter position indexes thumbList directly because the adapter was built on that
		// same list.
		int pos = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		long id = ((FileItem) thumbList.get(pos)).id;
		switch (item.getItemId()) {
			case CONTECT_MENU_ITEM_ADD_TO_FAVORITE:
				// As in the folder list, a zero duration is measured and written back first.
				Cursor c = MovieUtils.queryVideoDetails(this, id);
				if (c != null && c.moveToFirst() && c.getInt(4) == 0)
					MovieUtils.updateDuration(this, id, MovieUtils.getVideoDuration(c.getString(1)));
				if (c != null)
					c.close();
				tabHost.favoriteManager.addFromUri(MovieUtils.videoContentUri, id, 0);
				infoDialog.setIconType(MovieUtils.STATE_PAUSED, getResources().getText(R.string.added_to_favorite).toString());
				infoDialog.show();
				return true;
			case CONTECT_MENU_ITEM_DELETE:
				// Kept for deleteListener, which answers after this method has returned.
				pendingId = id;
				position = pos;
				MovieUtils.showConfirmDialog(this, R.string.confirm_delete_title, R.string.confirm_delete, deleteListener, null, keyListener);
				return true;
			case CONTECT_MENU_ITEM_PROPERTY:
				// Posted, so it runs on a later pass of the message loop, after this menu callback
				// has returned.
				mHandler.post(new ThumbDialogRunnable(this, this, id));
				return true;
			case CONTECT_MENU_ITEM_DETAIL:
				mHandler.post(new ThumbUriActionRunnable(this, id, this));
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_ITEM_SEARCH_ID, 1, android.R.string.search_go).setIcon(R.drawable.searchicon);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if (item.getItemId() == MENU_ITEM_SEARCH_ID)
			onSearchRequested();
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Stops loading rows, since the activity finishes below.
		mHandler.removeCallbacks(thumbLoadRunnable);
		long videoId = ((FileItem) thumbList.get(position)).id;
		// As in the folder list: pick mode returns the content URI, otherwise kind 1 and the id.
		if (tabHost.isPickMode()) {
			Bundle extras = tabHost.getIntent().getExtras();
			Uri uri = ContentUris.withAppendedId(MovieUtils.videoContentUri, videoId);
			Intent intent = new Intent(null, uri);
			// The thumbnail is attached only when the caller asked for return-data and a thumbnail
			// exists.
			if (extras != null && extras.getBoolean("return-data")) {
				Bitmap bitmap = MovieUtils.getVideoThumbnail(this, videoId);
				if (bitmap != null)
					intent.putExtra("data", bitmap);
			}
			tabHost.setResult(RESULT_OK, intent);
		} else {
			Intent intent = new Intent();
			intent.putExtra("com.gardenor.movieplayer.category_kind", 1);
			intent.putExtra("com.gardenor.movieplayer.category_name", "");
			intent.putExtra("com.gardenor.movieplayer.video_id", videoId);
			tabHost.setResult(RESULT_OK, intent);
		}
		// finish on a child activity goes to its parent, so the host closes and delivers the
		// result set above.
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Stores 1, the thumbnail kind, as the last browser category.
		MovieUtils.putIntPreference(this, "com.gardenor.movieplayer.category_kind", 1);
		// The list is rebuilt from the first row on every resume.
		selectLastVideo = true;
		// Cancels any leftover tick before restarting at row 0; without clear and moveToFirst, the
		// count guard would see a full list and load nothing.
		mHandler.removeCallbacks(thumbLoadRunnable);
		thumbList.clear();
		mCursor.moveToFirst();
		loadThumbnails();
	}

	@Override
	protected void onStop() {
		// Stops the tick chain while hidden; onResume rebuilds the whole list anyway.
		mHandler.removeCallbacks(thumbLoadRunnable);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
	}
}
