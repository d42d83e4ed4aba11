/*
 * Keeps an ordered list of media entries in a local SQLite table and reconciles it with the
 * Android media provider. addFromUri copies a provider row into the table at the end of the play
 * order. query returns rows sorted by play_order, wrapped in ObservedCursorWrapper. syncAll drops
 * entries whose media and file are both gone and rewrites media ids that changed. Every change
 * runs under a static per-table DataSetObservable used as a lock, and most changes renumber
 * play_order back to 0..n-1 before notifying that observable, so observers across instances see
 * the new state. The public methods work on table 0.
 */
package com.gardenor.movieplayer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

public class FavoritesResolver {
    
    /**
     * Read by position in syncWithMediaProvider: 0 _id, 2 _data, 3 uri, 4 media_id, 5 date_added.
     */
    private static final String[] playOrderColumns = { 
        "_id",
        "play_order", 
        "_data", 
        "uri", 
        "media_id", 
        "date_added" };
    
    
    public static final String[] fullColumns = { 
        "_id", 
        "play_order",
        "_data", 
        "uri", 
        "media_id",
        "date_added", 
        "bookmark", 
        "duration", 
        "resolution", 
        "_size" };
    
    private static final String[] mediaLookupColumns = { "_id", "_data", "date_added" };
    /**
     * Read by position in addFromUri: 1 path, 2 date added, 3 duration, 4 resolution, 5 size.
     */
    private static final String[] mediaDetailColumns = { "_id", "_data", "date_added", "duration", "resolution", "_size" };
    
    private FavoritesDbHelper dbHelper = null;
    private SQLiteDatabase database    = null;
    
    private ContentResolver mResolver;
    private Context context = null;
    private Handler handler;
    private String   dbName;
    
    private EmptyContentObserver observer;
    
    static String[] tableNames = {"com_gardenor_movieplayer_favorites0"};
    
    /**
     * Parallel to tableNames: index i serves table i. Being static, each entry is both the lock
     * every instance takes for that table and the observable whose notifyChanged reaches observers
     * from all instances.
     */
    static DataSetObservable[] dataSetObservables = 
            new DataSetObservable[tableNames.length];
    
    private static int instanceCount = 0;
    
    /**
     * Array elements start null, so each observable is created here before any lock or notify uses
     * it.
     */
    static
    {
        for (int i = 0; i < dataSetObservables.length; i++) 
        {
            dataSetObservables[i] = new DataSetObservable();
        }
    }
    
    private static void notifyTableChanged(int tableIndex)
    {
        dataSetObservables[tableIndex].notifyChanged();
    }
    
    public FavoritesResolver(Context context)
    {
        // Uses context.toString() as the database name.
        this(context, context.toString());
        this.context = context;
    }   
    
    public FavoritesResolver(Context context, String dbName) 
    {
        handler = new OwnerMessageHandler(this);
        this.context = context;
        this.dbName = dbName;
        
        mResolver    = context.getContentResolver ();
        
        dbHelper = new FavoritesDbHelper (context);        
        // Opens the database during construction, so building an instance does disk work and
        // throws if the helper cannot open it.
        database = dbHelper.getWritableDatabase ();
        
        instanceCount++;
    }
    
    private void syncWithMediaProvider(int tableIndex)
    {
        
        
        // Each guard only logs and returns; after close() the database is null, so a sync does
        // nothing.
        if (dataSetObservables == null)
        {
            Log.d("CWFavoritesResolver", "*syncWithMediaProviderAtomic=mDataSetObservables=null>"+dataSetObservables);
        } else if (database == null) {
            Log.d("CWFavoritesResolver", "*syncWithMediaProviderAtomic=mDb=null>"+database);
        } else {
            // The lock is held for the whole pass, so other inserts, updates, deletes and queries
            // on this table wait until renumbering and notify are done.
            synchronized (dataSetObservables[tableIndex])
            {
                
                Cursor cursor = database.query(tableNames[tableIndex], playOrderColumns, null, null, null, null, "play_order");
                
                cursor.moveToFirst();
                
                String path = null;
                Cursor tmpCursor = null;
                
                // Media id stored for recent playback, -1 when unset. Deleting a row with this
                // media id resets recent playback.
                long  recentVideoId  = MovieUtils.getLongPreference(context, "com.gardenor.movieplayer.recent_screen_shot_video_id", -1L);
                
                // Set for each row: true only when its media and its file are both gone
                boolean removeRow  = true;
                
                boolean dirty = false;
                
                while (cursor.isAfterLast() == false)
                {  
                    // Rows without a uri are skipped entirely and do not mark the table dirty.
                    String uriStr = cursor.getString(3);
                    
                    if(uriStr != null)
                    {    
                        removeRow = false;
                        long  dbId  = cursor.getLong(0);    
                        long  mediaId = cursor.getLong(4);
                        int nowDate = cursor.getInt(5);
                        
                        path = cursor.getString(2);
                        
                        // Looks up the stored path in the provider named by the row's own uri; the
                        // result decides what happens to the row.
                        tmpCursor = mResolver.query(Uri.parse(uriStr), mediaLookupColumns, "_data=?", new String[] {path}, null);
                        
                        if(tmpCursor != null)
                        {
                            tmpCursor.moveToFirst();
                            
                            // No provider row: the entry is removed only if the file is gone too,
                            // so a file still on disk keeps its row.
                            if (tmpCursor.getCount() < 1)
                            {
                                if (MovieUtils.fileExists(path) == false)
                                {
                                    removeRow = true;
                                }
                            } else {
                                // The path now maps to another provider id, so media_id is
                                // rewritten to it and the row stays.
                                int newMediaId = tmpCursor.getInt(0);
                                
                                if (newMediaId == mediaId)
                                {
                                    removeRow = false;
                                } else {
                                    ContentValues values = new ContentValues();
                                    
                                    String where = "_id=" + dbId;
                                    
                                    values.put("media_id", newMediaId);
                                    
                                    database.update(tableNames[tableIndex], values, where, null);
                                } 
                            }
                            
                            tmpCursor.close();
                        } else {
                            // A null provider cursor keeps the row.
                            removeRow = false;
                        }
                        
                        if (removeRow == true)
                        {
                            database.delete(tableNames[tableIndex], "_id=" + dbId, null);
                            
                            if(mediaId == recentVideoId)
                            {
                                MovieUtils.resetRecentPlayback        (true);                        
                            }
                        }
                        
                        // Every row with a uri sets dirty, so one such row is enough to renumber
                        // and notify even when nothing changed.
                        dirty = true;
                    }
                    cursor.moveToNext();
                }
                
                cursor.close();
                
                if (dirty == true)
                {    
                    renumberPlayOrder(tableIndex);
                    FavoritesResolver.notifyTableChanged(tableIndex);
                }
            }
        }
        
    }
    
    static final private String[] orderColumn  = new String[] { "play_order" };
    
    /**
     * Rewrites play_order to each row's position in play_order order and returns how many values
     * changed. For example, orders 0, 2, 5 become 0, 1, 2 with a return of 2. Callers hold the
     * table lock.
     */
    private int renumberPlayOrder(int tableIndex)
    {
        
        Cursor cursor = database.query(tableNames[tableIndex], orderColumn, null, null, null, null, "play_order");
        
        cursor.moveToFirst();
        
        ContentValues values = new ContentValues();        
        
        int total = 0;
        
        while (cursor.isAfterLast() == false)
        { 
            int order = cursor.getInt(0);
            int newOrder = cursor.getPosition();
            
            if (order != newOrder)
            {                   
                // The match is by old value, so rows sharing one play_order are all moved
                // together.
                String where = "play_order=" + order;        
                values.put("play_order", newOrder);
                
                database.update(tableNames[tableIndex], values, where, null); 
                
                total++;
            }
            cursor.moveToNext();
        }
        
        cursor.close();
        
        return total;
    }
    /**
     * Sets one integer column on row dbId, then renumbers and notifies, returning update's row
     * count. If the column is play_order, renumbering turns the value into a position. For
     * example, rows 0, 1, 2 with row 0 set to 5 hold 1, 2, 5 and end as 0, 1, 2 with that row
     * last.
     */
    private int updateColumn (int tableIndex, long dbId, int value, String column)
    {        
        
        synchronized (dataSetObservables[tableIndex])
        {
            
            ContentValues values = new ContentValues();
            
            String where = "_id=" + dbId;
            
            values.put(column, value);
            
            int resultId = database.update(tableNames[tableIndex], values, where, null);
            
            renumberPlayOrder (tableIndex);
            FavoritesResolver.notifyTableChanged(tableIndex);           
            return resultId;
        }
    }
    
    private long addFromUri(int tableIndex, Uri uri, long mediaId, int bookmark)
    {   
        // A null uri returns -1, the same value insert gives on failure.
        if(uri == null)
        {
            return -1;
        } else {
        
            Cursor cursor = null;
            // Precondition: the provider must return a row for mediaId. The cursor is read without
            // checking moveToFirst's result, so an empty or null result throws.
            cursor = mResolver.query(uri, mediaDetailColumns, "_id=" + mediaId, null, null);
            cursor.moveToFirst();
            
            String path = cursor.getString(1);
            int createDate   = cursor.getInt(2);
            int duration     = cursor.getInt(3);
            String resolution= cursor.getString(4);
            long mediaSize   = cursor.getLong(5);
            
            cursor.close();
            
            long dbId = insertEntry(tableIndex, path, uri.toString(), mediaId, createDate, bookmark, duration, resolution, mediaSize);
            
            return dbId;
        }
    }
    
    private long insertEntry(int tableIndex,
                             String mediaData, 
                             String uri, 
                             long mediaId, 
                             int dateAdded, 
                             int bookmark, 
                             int duration, 
                             String resolution, 
                             long mediaSize)
    {
        synchronized (dataSetObservables[tableIndex])
        {
            // Compute the play order and index
            ContentValues values = new ContentValues();
            
            // New entries go last: with 3 rows at orders 0..2, count(*) is 3 and the new row gets
            // play_order 3. Insert does not renumber, so this relies on orders already being
            // 0..n-1.
            values.put("play_order", getSize(tableIndex));
            
            values.put("_data" , mediaData);
            
            // Null strings and negative numbers are left out, so those columns keep their table
            // defaults; passing -1 skips a numeric column.
            if(uri != null){
                values.put("uri", uri);
            }
            
            if(mediaId >= 0){
                values.put("media_id", mediaId);
            }
            
            if(dateAdded >= 0){
                values.put("date_added", dateAdded);
            }
            
            if(bookmark >= 0){
                values.put("bookmark", bookmark);
            }
            
            if(duration >= 0){
                values.put("duration", duration);
            }
            
            if(resolution != null){
                values.put("resolution", resolution);
            }
            
            if(mediaSize >= 0){
                values.put("_size", mediaSize);
            }
            
            // SQLiteDatabase.insert returns the new row id, or -1 on error; observers are notified
            // in both cases.
            long dbId = database.insert(tableNames[tableIndex], null, values);   
            
            FavoritesResolver.notifyTableChanged(tableIndex);       
            
            return dbId;
        }
    }
    
    private Cursor queryEntries(int tableIndex, String[] columns, String selection)
    {
        synchronized (dataSetObservables[tableIndex])
        {
            // Sorted by play_order. The selection is raw SQL with no bound arguments.
            Cursor cursor = database.query(tableNames[tableIndex], columns, selection, null, null, null, "play_order");
            
            // The caller gets a wrapper built with this resolver and the table index, and is
            // responsible for closing it.
            ObservedCursorWrapper cursorWrapper = new ObservedCursorWrapper(this, cursor, tableIndex);
            
            return cursorWrapper;
        }
    }  
    
    private int deleteById(int tableIndex, long id)
    {
        int deleteCount =0;        
        
        synchronized (dataSetObservables[tableIndex])
        {
            // Renumbers and notifies even when no row matched.
            deleteCount = database.delete(tableNames[tableIndex], "_id=" + id, null);
            
            renumberPlayOrder  (tableIndex);
            
            FavoritesResolver.notifyTableChanged(tableIndex);
        }
        return deleteCount;
    }
    
    private int deleteByPath(int tableIndex, String dataPath)
    {
        int deleteCount =0;
        
        synchronized (dataSetObservables[tableIndex])
        {
            // The path is bound as an argument, so quotes in it need no escaping; every row with
            // that path is removed.
            deleteCount = database.delete(tableNames[tableIndex], "_data=?", new String[] {dataPath});
            
            renumberPlayOrder  (tableIndex);
            
            FavoritesResolver.notifyTableChanged(tableIndex);
        }
        return deleteCount;
    }
    
    /**
     * Row count of the table, which under the 0..n-1 invariant is also the next free play_order.
     * It takes no lock itself; insertEntry calls it while holding one.
     */
    private int getSize(int tableIndex)
    {
        // Compute the play order and index
        String[] columns = new String[] { "count(*)" };
        
        int order = 0;
        
        Cursor cursor = database.query(tableNames[tableIndex], columns, null, null, null, null, null);
        
        cursor.moveToFirst();
        
        order = cursor.getInt(0);
        
        cursor.close();
        
        return order;
    }
    
    // Default table

    public long addFromUri(Uri uri, long mediaId, int bookmark)
    {
        return addFromUri(0, uri, mediaId, bookmark);
    }
    
    public long updateColumn (Uri uri, long dbId, int value, String column)
    {        
        // Only table 0 is edited.
        return updateColumn(0, dbId, value, column);
    }
    
    public Cursor query(String[] columns, String selection)
    {
        return queryEntries(0, columns, selection);
    }
    
    public void syncAll()
    {
        // Syncs only when MovieUtils reports storage ready and isMediaScannerExternal is false;
        // otherwise the call does nothing.
        if (MovieUtils.isAnyStorageReady(context) && MovieUtils.isMediaScannerExternal(context) == false)
        {
            for(int i = 0; i < tableNames.length; i++)
            { 
                syncWithMediaProvider(i);    
            }
        }
    }
    
    /**
     * Call last. The helper and the database are closed and cleared, and afterwards only
     * syncWithMediaProvider checks for a null database.
     */
    public void close()
    {        
        if (observer != null)
        {
            mResolver.unregisterContentObserver(observer);
        }
        if (dbHelper != null)
        {
            dbHelper.close ();
            dbHelper = null;
        }
        if (database != null)
        {
            database.close();
            database = null;
        }  
    }
    
    public int removeById (long id)
    {
        return deleteById(0, id);
    }    
    
    public int removeByPath (String fullPath)
    {
        return deleteByPath(0, fullPath);
    }
}
