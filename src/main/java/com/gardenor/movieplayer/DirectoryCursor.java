/*
 * Shows the rows of a wrapped cursor as a directory tree built from one path column. loadEntries
 * copies each row's path and position into entries and sorts them. populateRange splits one index
 * range of that list into a single level's folders and files. enterFolder and goBack move between
 * levels through the history stack, and navigateTo rebuilds from rootPath down to a given path.
 * onMove maps a visible position to the wrapped cursor's row, which every column getter then
 * reads.
 */
package com.gardenor.movieplayer;

import android.database.AbstractCursor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

public class DirectoryCursor extends AbstractCursor {
    private Cursor mCursor;
    private String pathColumn;
    /**
     * Every row's path and row position, in comparator order; folder and file nodes refer to it by
     * index ranges.
     */
    private ArrayList entries = new ArrayList();
    /**
     * When true, nested paths become folder nodes listed before files; when false, populateRange
     * stops at the first nested path.
     */
    private boolean folderMode;
    private boolean flatMode;
    private String rootPath;
    private String currentPath;
    private PathComparator comparator;
    /**
     * One FileEntry per entered folder, oldest at index 0; empty means the root level is shown.
     */
    private Stack history = new Stack();
    private ArrayList folders = new ArrayList();
    private ArrayList files = new ArrayList();

    public DirectoryCursor(Cursor cursor, String pathColumn, String rootPath, boolean folderMode) {
        super();
        this.mCursor = cursor;
        this.pathColumn = pathColumn;
        // Null becomes "/sdcard/" and a missing trailing slash is added, so "/mnt/media" becomes
        // "/mnt/media/" and prefix stripping yields clean relative paths.
        if (rootPath == null) rootPath = "/sdcard/";
        if (!rootPath.endsWith("/")) rootPath += "/";
        this.rootPath = rootPath;
        this.folderMode = folderMode;
        this.flatMode = false;
        this.currentPath = this.rootPath;
        this.comparator = new PathComparator(this, this.rootPath);
        refresh();
    }

    public void close() {
        mCursor.close();
    }

    public void deactivate() {
        mCursor.deactivate();
    }

    /**
     * Column reads go to whichever row of the wrapped cursor onMove last selected.
     */
    public byte[] getBlob(int column) {
        return mCursor.getBlob(column);
    }

    public String[] getColumnNames() {
        return mCursor != null ? mCursor.getColumnNames() : new String[0];
    }

    public int getCount() {
        return computeCount();
    }

    public double getDouble(int column) {
        return mCursor.getDouble(column);
    }

    public float getFloat(int column) {
        return mCursor.getFloat(column);
    }

    public int getInt(int column) {
        return mCursor.getInt(column);
    }

    public long getLong(int column) {
        return mCursor.getLong(column);
    }

    public boolean isNull(int column) {
        return mCursor.isNull(column);
    }

    public String getName() {
        return getName(mPos);
    }

    /**
     * Rebuilds the folder and file lists for entries[from..to], whose paths all start with path.
     * No entries at all empties both lists. Otherwise an invalid range returns before clearing, so
     * the previous level stays visible; in both cases currentPath is unchanged.
     */
    private void populateRange(ArrayList entries, String path, int from, int to) {
        if (entries != null && entries.size() == 0) {
            this.folders.clear();
            this.files.clear();
        }
        if (entries == null || entries.size() == 0 || entries.size() <= from || from > to)
            return;
        this.folders.clear();
        this.files.clear();
        int prefixLength = path.length();
        for (int i = from; i <= to; i++) {
            // Strips the level's prefix: with path "/sdcard/" the entry "/sdcard/Movies/x.mp4"
            // gives "Movies/x.mp4".
            String relativePath = ((PlaylistEntry) entries.get(i)).mPath.substring(prefixLength);
            // 47 is '/', so a slash in the remainder marks an entry below a subfolder.
            int slashIndex = relativePath.indexOf(47);
            if (slashIndex >= 0) {
                if (!this.folderMode) {
                    // Outside folder mode the first nested entry ends the scan, so only direct
                    // files before it are listed.
                    break;
                }
                // Consecutive entries below the same subfolder share one folder entry
                String folderName = relativePath.substring(0, slashIndex);
                if (this.folders.size() == 0) {
                    this.folders.add(new FileEntry(this, folderName, i, i, -1L, path, from, to));
                } else {
                    // Only the last folder is compared, so a folder's entries must sit next to
                    // each other in the sorted list; entries 3 and 4 under "Movies/" give one node
                    // widened from 3..3 to 3..4.
                    FileEntry folder = (FileEntry) this.folders.get(this.folders.size() - 1);
                    if (folderName.equals(folder.name)) {
                        folder.lastIndex = i;
                    } else {
                        this.folders.add(new FileEntry(this, folderName, i, i, -1L, path, from, to));
                    }
                }
            } else {
                // Folder nodes carry -1L and file nodes 1L; isFolder relies on that marker.
                this.files.add(new FileEntry(this, relativePath, i, i, 1L, path, from, to));
            }
        }
        this.currentPath = path;
    }

    private FileEntry getBrowserNode(int pos) {
        // Positions 0..folders.size()-1 are folders and later ones are files: with 2 folders and 3
        // files, position 3 returns files.get(1).
        if (this.folderMode) {
            if (pos < this.folders.size()) {
                return (FileEntry) this.folders.get(pos);
            }
            if (this.files.size() > 0) {
                return (FileEntry) this.files.get(pos - this.folders.size());
            }
            // Null only when a position past the folders finds no files; other out-of-range
            // positions throw, and callers catch that.
            return null;
        }
        return (FileEntry) this.files.get(pos);
    }

    private void enterFolder(int position) {
        // An out-of-range position throws before the push and is swallowed, so the level stays as
        // it was.
        try {
            FileEntry node = getBrowserNode(position);
            if (node != null) {
                // Keeps the parent's range in parentFirstIndex/parentLastIndex so goBack can rebuild
                // the parent level. The node's firstIndex and lastIndex become the child range.
                this.history.push(new FileEntry(this, node.name, node.firstIndex, node.lastIndex, -1L, node.parentPath, node.parentFirstIndex, node.parentLastIndex));
                populateRange(this.entries, node.parentPath + node.name + "/", node.firstIndex, node.lastIndex);
            }
        } catch (Exception e) {
        }
    }

    public ArrayList getPathSegments() {
        int i = 0;
        ArrayList segments = new ArrayList();
        if (this.history.empty()) {
            return null;
        }
        segments.add("/");
        while (i < this.history.size()) {
            // Stack.get(0) is the first folder entered: after Movies then Kids the list is "/",
            // "Movies", "Kids".
            segments.add(((FileEntry) this.history.get(i)).name);
            i++;
        }
        return segments;
    }

    public String getName(int position) {
        FileEntry node;
        try {
            node = getBrowserNode(position);
            return node == null ? null : node.name;
        } catch (Exception e) {
            return null;
        }
    }

    public short getShort(int column) {
        return mCursor.getShort(column);
    }

    public String getString(int column) {
        return mCursor.getString(column);
    }

    public boolean goBack() {
        if (this.history.empty()) {
            return false;
        }
        FileEntry node = (FileEntry) this.history.pop();
        // The popped record holds the parent's path and range, rebuilding the level shown before
        // enterFolder.
        populateRange(this.entries, node.parentPath, node.parentFirstIndex, node.parentLastIndex);
        return true;
    }

    private boolean loadEntries() {
        if (this.pathColumn == null) {
            return false;
        }
        Cursor cursor = this.mCursor;
        int columnIndexOrThrow;
        try {
            columnIndexOrThrow = cursor.getColumnIndexOrThrow(this.pathColumn);
        } catch (IllegalArgumentException e) {
            return false;
        }
        this.entries.clear();
        this.entries.ensureCapacity(cursor.getCount());
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The row position travels with the path so onMove can map a sorted index back to the
            // wrapped cursor's row.
            this.entries.add(new PlaylistEntry(this, cursor.getPosition(), cursor.getString(columnIndexOrThrow)));
            cursor.moveToNext();
        }
        Collections.sort(this.entries, this.comparator);
        return true;
    }

    public void openItem(int position) {
        if (isFolder(position)) {
            enterFolder(position);
        }
    }

    public boolean isFolder(int index) {
        boolean result = true;
        try {
            FileEntry node = getBrowserNode(index);
            // Only the -1 marker means folder; a null node or out-of-range index ends in the catch
            // and also reports true.
            if (node.mId != -1) {
                result = false;
            }
            return result;
        } catch (Exception e) {
            return true;
        }
    }

    public boolean isCurrentFolder() {
        return isFolder(mPos);
    }

    public String getPath(int index) {
        try {
            FileEntry node = getBrowserNode(index);
            // Gives the directory holding the node, not its own path: file "a.mp4" at level
            // "/sdcard/Movies/" returns "/sdcard/Movies/".
            return node == null ? null : node.parentPath;
        } catch (Exception e) {
            return null;
        }
    }

    private int computeCount() {
        return this.folderMode ? this.folders.size() + this.files.size() : this.flatMode ? this.entries.size() : this.files.size();
    }

    private void refresh() {
        mPos = -1;
        loadEntries();
        navigateTo(this.currentPath);
    }

    public boolean onMove(int oldPosition, int newPosition) {
        try {
            if (this.folderMode) {
                // In folder mode the node's firstIndex entry gives the row. A folder therefore moves
                // the wrapped cursor to the first row inside it.
                return this.mCursor.moveToPosition(((PlaylistEntry) this.entries.get(getBrowserNode(newPosition).firstIndex)).mPosition);
            }
            // Outside folder mode newPosition indexes the sorted entries directly; any failure
            // reports the move as unsuccessful.
            return this.mCursor.moveToPosition(((PlaylistEntry) this.entries.get(newPosition)).mPosition);
        } catch (Exception e) {
            return false;
        }
    }

    public void registerContentObserver(ContentObserver observer) {
        this.mCursor.registerContentObserver(observer);
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        this.mCursor.registerDataSetObserver(observer);
    }

    public boolean requery() {
        this.mPos = -1;
        // Requerying first lets loadEntries read the fresh rows; the wrapped cursor's result is
        // returned.
        boolean result = this.mCursor.requery();
        refresh();
        return result;
    }

    public void navigateTo(String path) {
        this.history.clear();
        populateRange(this.entries, this.rootPath, 0, this.entries.size() - 1);
        // A path shorter than rootPath leaves an empty remainder and stays at the root. For
        // rootPath "/sdcard/" and "/sdcard/Movies/Kids/" the segments are "Movies" and "Kids",
        // since split drops the trailing empty string.
        String remainder = (this.rootPath.length() > path.length() ? this.rootPath : path).substring(this.rootPath.length());
        if (remainder.length() > 0) {
            String[] segments = remainder.split("/");
            for (int i = 0; i < segments.length; i++) {
                // Each segment is searched in the level reached so far; an unmatched segment is
                // skipped and the next one is searched at the same level.
                for (int j = 0; j < computeCount(); j++) {
                    if (segments[i].equals(getName(j))) {
                        enterFolder(j);
                        break;
                    }
                }
            }
        }
    }


    public void unregisterContentObserver(ContentObserver observer) {
        this.mCursor.unregisterContentObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.mCursor.unregisterDataSetObserver(observer);
    }
}
