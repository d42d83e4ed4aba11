/*
 * Keeps a list of videos backed by a cursor chosen by mode: 0 queries by a data-path prefix, 1 all
 * videos and 2 favorites. open stores the mode and path and reopens the cursor. load then collects
 * the row ids, builds the play order and seeks to the requested id, or to the first entry. next
 * steps through that order and wraps around, while the getters read columns of the current row,
 * whose indices differ between video and favorites cursors. For favorites, a data-set observer
 * calls reload, which rebuilds from the same cursor and keeps currentId.
 */
package com.gardenor.movieplayer;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;

public class MediaPlaylist {
	/**
	 * Row positions 0..count-1 in cursor order; playOrder refers to this same list object.
	 */
	private ArrayList indices = new ArrayList();
	/**
	 * Copy of indices, shuffled again on every build.
	 */
	private ArrayList shuffledIndices = new ArrayList();
	/**
	 * Id of each row in cursor order, refilled by every non-empty load.
	 */
	private ArrayList ids = new ArrayList();
	private Context context;
	private FavoritesResolver database;
	private Cursor cursor;
	/**
	 * 0 directory, 1 all videos, 2 favorites; it picks both the query in load and the column
	 * layout in the getters.
	 */
	private int mode;
	private String path;
	/**
	 * Id of the row the cursor sits on after a load or next; reload passes it back so the same
	 * item is found again.
	 */
	private long currentId;
	/**
	 * buildPlayOrder points this at indices, so it shares that list. It is null until the first
	 * non-empty load, and isLast reports last while it is null.
	 */
	private ArrayList playOrder = null;
	private PlaylistDataSetObserver cursorObserver = new PlaylistDataSetObserver(this);
	/**
	 * Index into playOrder, not a cursor row; it stays -1 until seekToId sets it.
	 */
	private int position = -1;
	private int flags = 0;
	/**
	 * True when the last load found no cursor or no rows; the column getters check it before
	 * touching the cursor.
	 */
	private boolean empty = true;

	MediaPlaylist(Context ctx) {
		this.context = ctx;
		this.database = new FavoritesResolver(ctx);
	}

	/**
	 * Fills indices with first..last, for example 0..4 for five rows, copies them into
	 * shuffledIndices, shuffles that copy and then seeks to id. load only calls it with at least
	 * one row.
	 */
	private void buildPlayOrder(int first, int last, long id) {
		this.indices.clear();
		this.indices.ensureCapacity(last - first + 1);
		int i = first;
		while (true) {
			if (i > last) {
				copyList(this.shuffledIndices, this.indices);
				Collections.shuffle(this.shuffledIndices);
				this.playOrder = this.indices;
				seekToId(id);
				return;
			}
			this.indices.add(Integer.valueOf(i));
			i += 1;
		}
	}

	/**
	 * Moves the cursor row by row through playOrder until cursorId equals id. With a negative id
	 * or no match, position stays 0. The final move is needed because the scan leaves the cursor
	 * on the last row it checked.
	 */
	private void seekToId(long id) {
		if (!this.empty) {
			this.position = 0;
			if (id >= 0L) {
				for (int i = 0; ; i++) {
					if (i >= this.playOrder.size()) {
						// Not found: fall back to the first entry
						break;
					}
					int row = ((Integer) this.playOrder.get(i)).intValue();
					this.cursor.moveToPosition(row);
					if (cursorId() == id) {
						this.position = i;
						break;
					}
				}
			}
			this.cursor.moveToPosition(((Integer) this.playOrder.get(this.position)).intValue());
		}
	}

	private void copyList(ArrayList target, ArrayList source) {
		// target is cleared first, so it ends as an exact copy of source.
		target.clear();
		target.ensureCapacity(source.size());
		target.addAll(source);
	}

	/**
	 * With reopen, it detaches the observer, closes the old cursor and opens a new one for type.
	 * Without reopen, it rereads the current cursor. Only the favorites cursor registers the
	 * observer.
	 */
	private boolean load(int type, String dataPath, long id, boolean reopen) {
		boolean ret = false;

		if (reopen) {
			if (this.cursor != null) {
				try {
					// Unregistering throws IllegalStateException when the observer was never
					// registered, as for types 0 and 1, so that exception is ignored.
					this.cursor.unregisterDataSetObserver(this.cursorObserver);
				} catch (IllegalStateException ex) {
				}
				this.cursor.close();
				this.cursor = null;
			}
			// An unknown type leaves cursor null, so the empty branch below runs.
			switch (type) {
				case 0:
					this.cursor = new DirectoryCursor(MovieUtils.queryByDataPrefix(this.context, dataPath), "_data", dataPath, false);
					break;
				case 1:
					this.cursor = MovieUtils.queryAllVideos(this.context);
					break;
				case 2:
					this.cursor = this.database.query(FavoritesResolver.fullColumns, null);
					this.cursor.registerDataSetObserver(this.cursorObserver);
					break;
			}
		}
		if (this.cursor != null && this.cursor.getCount() != 0) {
			this.empty = false;

			this.ids.clear();
			this.ids.ensureCapacity(this.cursor.getCount());

			// Walks every row once to record its id; the cursor is then put back on the first row.
			for (this.cursor.moveToFirst(); this.cursor.isAfterLast() != true; this.cursor.moveToNext()) {
				this.ids.add(Long.valueOf(cursorId()));
			}
			this.cursor.moveToFirst();

			// open passes the caller's id and reload passes currentId, so each lands on the item
			// it asked for.
			buildPlayOrder(0, this.cursor.getCount() - 1, id);
			this.currentId = cursorId();

			ret = true;
		} else {
			// Only the order lists are cleared; cursor, position and playOrder keep their old
			// values.
			this.indices.clear();
			this.shuffledIndices.clear();
			this.empty = true;
		}

		return ret;
	}

	/**
	 * Rebuilds from the already open cursor using the stored mode, path and currentId; the
	 * favorites observer calls it on data changes.
	 */
	final boolean reload() {
		synchronized (this) {
			return load(this.mode, this.path, this.currentId, false);
		}
	}

	/**
	 * Every known mode reads column 0; any other mode gives -1.
	 */
	private long cursorId() {
		long ret = -1;

		switch (this.mode) {
			case 1:
				ret = this.cursor.getLong(0);
				break;
			case 0:
				ret = this.cursor.getLong(0);
				break;
			case 2:
				ret = this.cursor.getLong(0);
				break;
		}

		return ret;
	}

	/**
	 * Favorites write the position into the current favorite's bookmark column; other modes pass
	 * the current video id and position to addFromUri.
	 */
	public void saveResumePosition(int resumePosition) {
		synchronized (this) {
			if (this.mode == 2)
				this.database.updateColumn(MovieUtils.videoContentUri, getFavoriteId(), resumePosition, "bookmark");
			else
				this.database.addFromUri(MovieUtils.videoContentUri, getItemId(), resumePosition);
		}
	}

	public boolean open(int type, String dataPath, long id) {
		synchronized (this) {
			this.mode = type;
			this.path = dataPath;
			return load(type, dataPath, id, true);
		}
	}

	/**
	 * Stores resumePosition as the resume point of the current item. Returns -1 when closed or empty,
	 * 0 for favorites, and updateBookmark's result otherwise.
	 */
	public int storeBookmark(int resumePosition) {
		int ret = -1;

		if (isClosed())
			return ret;

		synchronized (this) {
			if (this.empty) return ret;

			switch (this.mode) {
				case 1:
				case 0:
					// Video modes write the bookmark for currentId through MovieUtils.
					ret = MovieUtils.updateBookmark(MovieUtils.getAppContext(), currentId, resumePosition);
					break;
				case 2:
					saveResumePosition(resumePosition);
					ret = 0;
					break;
			}

			return ret;
		}
	}

	public void next() {
		synchronized (this) {
			if (!this.empty) {
				// Wraps to the first entry after the last one, so with 3 entries position goes 1,
				// 2, 0; currentId then follows the new row.
				if (this.position < this.playOrder.size() - 1) {
					this.position += 1;
				} else {
					this.position = 0;
				}
				this.cursor.moveToPosition(((Integer) this.playOrder.get(this.position)).intValue());
				this.currentId = cursorId();

				return;
			}
		}
	}

	/**
	 * Closes the favorites database and the cursor; afterwards isClosed is true, and storeBookmark
	 * and getBookmark return -1.
	 */
	public void close() {
		this.database.close();
		if (this.cursor != null) {
			this.cursor.close();
			this.cursor = null;
		}
	}

	public int getType() {
		synchronized (this) {
			return this.mode;
		}
	}

	/**
	 * Only favorites rows have a favorite id, read from column 0. Other modes give -1.
	 */
	public long getFavoriteId() {
		synchronized (this) {
			long id;
			if (this.empty) {
				id = -1L;
			} else {
				id = -1L;
				switch (this.mode) {
					case 0:
					case 1:
						break;
					case 2:
						id = cursorId();
						break;
					default:
				}
			}
			return id;
		}
	}

	/**
	 * Video cursors hold it in column 2, favorites in column 6. Returns -1 when closed, empty
	 * or in an unknown mode.
	 */
	public int getBookmark() {
		if (isClosed())
			return -1;

		synchronized (this) {
			int bookmark;
			if (this.empty) {
				bookmark = -1;
			} else {
				switch (this.mode) {
					case 0:
					case 1:
						bookmark = this.cursor.getInt(2);
						break;
					case 2:
						bookmark = this.cursor.getInt(6);
						break;
					default:
						bookmark = -1;
						break;
				}
			}
			return bookmark;
		}
	}

	/**
	 * Video modes return the row id; favorites keep the video id in column 4.
	 */
	public long getItemId() {
		synchronized (this) {
			long id;
			if (this.empty) {
				id = -1L;
			} else {
				id = -1L;
				switch (this.mode) {
					case 0:
					case 1:
						id = cursorId();
						break;
					case 2:
						id = this.cursor.getLong(4);
						break;
					default:
				}
			}
			return id;
		}
	}

	/**
	 * This is the row count of the cursor, which equals the size of playOrder after a non-empty
	 * load.
	 */
	public int getCount() {
		synchronized (this) {
			int count;
			if (this.empty)
				count = 0;
			else
				count = this.cursor.getCount();

			return count;
		}
	}

	/**
	 * Column 3 for video cursors and column 7 for favorites; 0 when the list is empty or the mode
	 * is unknown.
	 */
	public int getDuration() {
		synchronized (this) {
			int duration;
			if (this.empty) {
				duration = 0;
			} else {
				switch (this.mode) {
					case 0:
					case 1:
						duration = this.cursor.getInt(3);
						break;
					case 2:
						duration = this.cursor.getInt(7);
						break;
					default:
						duration = 0;
						break;
				}
			}
			return duration;
		}
	}

	/**
	 * Column 1 for video cursors and column 2 for favorites; null when the list is empty or the
	 * mode is unknown.
	 */
	public String getFileName() {
		synchronized (this) {
			String str;
			if (this.empty) {
				str = null;
			} else {
				switch (this.mode) {
					case 0:
					case 1:
						str = this.cursor.getString(1);
						break;
					case 2:
						str = this.cursor.getString(2);
						break;
					default:
						str = null;
						break;
				}
			}
			return str;
		}
	}

	/**
	 * Checks only for a null cursor, so a playlist opened with an unknown type also reports
	 * closed.
	 */
	public boolean isClosed() {
		return this.cursor == null;
	}

	/**
	 * Whenever hasCurrentUri is true, this reports last regardless of position, and so does a list
	 * that no load has filled yet.
	 */
	public boolean isLast() {
		synchronized (this) {
			if (MovieUtils.hasCurrentUri()) {
				return true;
			}

			return this.playOrder == null || this.position == this.playOrder.size() - 1;
		}
	}
}
