/*
 * Shows the favorites tab as a list of videos with thumbnails, built one row at a time from a
 * favorites cursor. onResume calls refreshList, which reopens the cursor through the tab host's
 * favoriteManager and starts createThumbList. createThumbList reads the current row, adds a
 * ThumbInfo to favoriteList and, until the last row, advances the cursor and posts thumbnailTask
 * after 100 ms. Media ids whose thumbnail came back null are kept in a static list, stored as a
 * semicolon-joined preference and cleared on each refresh. onStop and onDestroy cancel pending
 * thumbnail work through clearList.
 */
package com.gardenor.movieplayer;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class CWMoviePlayerFileBrowserFavorites extends ListActivity
{

    /**
     * Parent activity, assigned in onCreate. It supplies favoriteManager, pick mode, the title and
     * the result.
     */
    CWMoviePlayerFileBrowserTabHost tabHost;
    /**
     * Cursor position of the row to reselect once the list is built. startCreateFavoriteList
     * resets it to 0.
     */
    private int selection;
    private MessageToast loader;
    /**
     * Rows built so far, shared with the adapter. It becomes null after clearList(true).
     */
    ArrayList favoriteList;
    /**
     * Starts at -1. The delete menu item sets it to the favorite id of the row whose deletion
     * awaits confirmation.
     */
    long pendingDeleteId;
    FavoritesListAdapter adapter;
    Cursor favoriteCursor;
    Handler mHandler;
    Context context;
    /**
     * When true, createThumbList records the row matching the stored favorite_id and scrolls to it
     * after the last row.
     */
    boolean restoreSelection;
    private static ContentResolver contentResolver = null;
    /**
     * Static, so it is shared by all instances and recreated in each onCreate. Holds media ids for
     * which the MediaStore thumbnail lookup returned null.
     */
    private static ArrayList noThumbnailIds;
    private String sdcardPath;
    int selectedPosition;
    Runnable thumbnailTask;
    static Drawable thumbnailBackground;
    static Drawable noThumbnailDrawable;
    private DialogInterface.OnKeyListener deleteKeyListener;
    private DialogInterface.OnClickListener deleteClickListener;
    private DialogInterface.OnKeyListener optionsKeyListener;
    private DialogInterface.OnClickListener optionsClickListener;
    private BroadcastReceiver screenReceiver;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    public CWMoviePlayerFileBrowserFavorites()
    {
        sdcardPath = "/sdcard";
        favoriteCursor = null;
        pendingDeleteId = -1L;
        mHandler = new Handler();
        context = null;
        selection = 0;
        restoreSelection = true;
        thumbnailTask = new FavoritesRefreshRunnable(this);
        favoriteList = null;
        deleteKeyListener = new TextKeyBlocker(this);
        deleteClickListener = new DeleteClickListener(this);
        optionsKeyListener = new TextKeyBlocker(this);
        optionsClickListener = new OptionsClickListener(this);
        screenReceiver = new TextScreenOnReceiver(this);
        audioFocusListener = new AudioFocusLogListener(this);

    }

    /**
     * mHandler was created in the constructor without a looper argument, so posted work runs on
     * the thread that constructed this activity.
     */
    final void postThumbnailTask(int delayMillis)
    {
        mHandler.postDelayed(thumbnailTask, delayMillis);
    }

    // Adds the entry at the cursor position, then schedules the next one until the cursor is exhausted
    final void createThumbList()
    {
        if(favoriteCursor == null)
            return;
        if(favoriteList == null)
        {
            Log.w("CWMoviePlayerFileBrowserFavorites", ">>doCreateThumbList>>mArrayFavoriteList==null");
            return;
        }
        if(favoriteCursor.getCount() < 1)
            return;
        // Stops once every cursor row has an entry, which keeps a late run from adding duplicates.
        if(favoriteCursor.getCount() == favoriteList.size())
        {
            Log.w("CWMoviePlayerFileBrowserFavorites", ">>doCreateThumbList>>Already full");
            return;
        }
        ThumbInfo thumbinfo = new ThumbInfo();
        // mediaId (column 4) is what gets used as the MediaStore video id. favoriteId (column
        // 0) is compared with the stored favorite_id.
        thumbinfo.bookmark = favoriteCursor.getInt(6);
        thumbinfo.mediaId = favoriteCursor.getInt(4);
        thumbinfo.favoriteId = favoriteCursor.getInt(0);
        thumbinfo.path = favoriteCursor.getString(2);
        thumbinfo.bitmap = MediaStore.Video.Thumbnails.getThumbnail(contentResolver, thumbinfo.mediaId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
        thumbinfo.duration = favoriteCursor.getInt(7);
        // Ids already known to lack a thumbnail skip the lookup and get no bitmap.
        if(noThumbnailIds.indexOf(thumbinfo.mediaId) == -1)
        {
            thumbinfo.bitmap = MediaStore.Video.Thumbnails.getThumbnail(contentResolver, thumbinfo.mediaId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
            if(thumbinfo.bitmap == null)
                noThumbnailIds.add(thumbinfo.mediaId);
            else
            if(thumbinfo.bitmap.getWidth() != 96 || thumbinfo.bitmap.getHeight() != 96)
                thumbinfo.bitmap = null;
        } else
        {
            thumbinfo.bitmap = null;
        }
        // duration 0 means no duration is stored. It is then read from the file and written to both
        // the media store and favoritesDb, but only for entries that got a thumbnail.
        if(thumbinfo.duration == 0 && thumbinfo.bitmap != null)
        {
            Uri uri = MovieUtils.videoContentUri;
            thumbinfo.duration = MovieUtils.getVideoDuration(thumbinfo.path);
            MovieUtils.updateDuration(context, thumbinfo.mediaId, thumbinfo.duration);
            tabHost.favoriteManager.updateColumn(uri, thumbinfo.favoriteId, thumbinfo.duration, "duration");
        }
        // The adapter is notified after every row, so rows appear one by one.
        favoriteList.add(thumbinfo);
        adapter.notifyDataSetChanged();
        // If, for example, the stored favorite_id matches the row at cursor position 7, selection
        // becomes 7.
        if(restoreSelection && MovieUtils.getLongPreference(context, "com.gardenor.movieplayer.favorite_id", -1L) == thumbinfo.favoriteId)
            selection = favoriteCursor.getPosition();
        if(favoriteCursor.isLast())
        {
            // On the last row, scrollbar fading (turned off when the build started) is turned back
            // on and the progress indicator is hidden.
            getListView().setScrollbarFadingEnabled(true);
            MovieUtils.showProgress(context, 0x7f0b0054, false);
            if(restoreSelection)
            {
                // Selection 3, for example, becomes 0 and shows the top of the list, while
                // selection 7 stays 7.
                if(selection < 4)
                    selection = 0;
                getListView().setSelection(selection);
            }
        } else
        {
            // The cursor advances before the post, so the next run reads the following row. The
            // 100 ms gap lets other messages on the handler's thread run between rows.
            favoriteCursor.moveToNext();
            postThumbnailTask(100);
        }
    }

    private void loadPref()
    {
        // Parses the string savePref writes, so "12;40" gives Long values 12 and 40. A part that
        // is not a number makes Long.parseLong throw, and nothing here catches it.
        String storedIds = MovieUtils.getStringPreference(this, "com.gardenor.movieplayer.video_id_which_no_thumbnail", null);
        if(storedIds != null && storedIds.length() > 0)
        {
            Log.i("CWMoviePlayerFileBrowserFavorites", "::loadPref strThumbnail_NA_List = " + storedIds);
            String ids[] = storedIds.split(";");
            for(int i = 0; i < ids.length; i++)
            {
                noThumbnailIds.add(Long.valueOf(Long.parseLong(ids[i])));
                Log.i("CWMoviePlayerFileBrowserFavorites", "::loadPref_VideoIdWhichNoThumbnail [i] = " + noThumbnailIds.get(i));
            }

            Log.i("CWMoviePlayerFileBrowserFavorites", "::loadPref strThumbnail_NA_List = " + storedIds);
        } else
        {
            Log.i("CWMoviePlayerFileBrowserFavorites", "::loadPref strThumbnail_NA_List = none");
        }
    }

    /**
     * Also writes the now empty list to preferences, so the cleared state survives a restart.
     */
    final void clearNoThumbnailList()
    {
        noThumbnailIds.clear();
        savePref();
    }

    /**
     * Ids 12 and 40 give "12;40", for example. An empty list writes a zero-length string, which
     * loadPref treats as none.
     */
    private void savePref()
    {
        String joined = "";
        for(int i = 0; i < noThumbnailIds.size(); i++)
        {
            if(i > 0)
                joined = joined + ";";
            joined = joined + noThumbnailIds.get(i);
        }

        MovieUtils.putStringPreference(this, "com.gardenor.movieplayer.video_id_which_no_thumbnail", joined);
        Log.i("CWMoviePlayerFileBrowserFavorites", "::savePref strToSavePref = " + joined);
    }

    /**
     * Registers for SCREEN_ON, and onStop unregisters the receiver.
     */
    private void registerScreenOnReceiver()
    {
        if(screenReceiver != null)
        {
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("android.intent.action.SCREEN_ON");
            registerReceiver(screenReceiver, intentfilter);
        }
    }

    /**
     * Resets selection tracking, empties the list and starts building from the first cursor row.
     * Any exception is logged and the build does not start.
     */
    final void startCreateFavoriteList()
    {
        try
        {
            selection = 0;
            restoreSelection = true;
            if(favoriteCursor == null)
            {
                Log.w("CWMoviePlayerFileBrowserFavorites", ">>startCreateFavoriteList>>mTotalFavoriteCursor==null");
                return;
            }
            if(favoriteList == null)
            {
                Log.w("CWMoviePlayerFileBrowserFavorites", ">>startCreateFavoriteList>>mArrayFavoriteList==null");
                return;
            }
            favoriteList.clear();
            if(favoriteList.size() < 1)
            {
                getListView().setScrollbarFadingEnabled(false);
                // Needed because createThumbList reads the current row without moving the cursor
                // first.
                favoriteCursor.moveToFirst();
                createThumbList();
            }
        }
        catch(Exception exception)
        {
            Log.w("CWMoviePlayerFileBrowserFavorites", ">>startCreateFavoriteList>>Exception=ex=" + exception);
        }
    }

    private Cursor getCursor()
    {
        // The managed cursor is later released by refreshList, which stops managing it before
        // closing it.
        Cursor cursor = tabHost.favoriteManager.query(FavoritesResolver.fullColumns, null);
        startManagingCursor(cursor);
        return cursor;
    }

    /**
     * Cancels any pending thumbnail tick. dropList true also drops the list, so a tick that still runs
     * stops at its null check.
     */
    public void clearList(boolean dropList)
    {
        // Hides the progress indicator, since the build that would have hidden it is being
        // cancelled.
        if(MovieUtils.isProgressShowing())
            MovieUtils.showProgress(context, 0x7f0b0054, false);
        mHandler.removeCallbacks(thumbnailTask);
        if(favoriteList != null)
        {
            favoriteList.clear();
            if(dropList)
                favoriteList = null;
        }
    }

    /**
     * Forgets all known-missing thumbnails before rebuilding. Only skipReopen false reopens the cursor.
     */
    public void refreshList(boolean skipReopen)
    {
        Log.d("CWMoviePlayerFileBrowserFavorites::refreshList", "enter");
        clearNoThumbnailList();
        if(favoriteCursor != null)
        {
            // Management is stopped before close so the activity no longer acts on this cursor.
            stopManagingCursor(favoriteCursor);
            favoriteCursor.close();
        }
        if(!skipReopen)
            favoriteCursor = getCursor();
        if(favoriteCursor != null)
            startCreateFavoriteList();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuitem)
    {
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)menuitem.getMenuInfo();
        // The menu position indexes favoriteList directly, which relies on list rows matching
        // adapter positions.
        ThumbInfo thumbinfo = (ThumbInfo)favoriteList.get(adaptercontextmenuinfo.position);
        long favoriteId = thumbinfo.favoriteId;
        long mediaId = thumbinfo.mediaId;
        switch(menuitem.getItemId())
        {
        // Delete keys on the favorite id (favoriteId). The confirm listeners read
        // pendingDeleteId and selectedPosition.
        case 0:
            pendingDeleteId = favoriteId;
            selectedPosition = adaptercontextmenuinfo.position;
            // The delete happens only when deleteClickListener receives the confirmation.
            MovieUtils.showConfirmDialog(this, 0x7f0b000a, 0x7f0b000b, deleteClickListener, null, deleteKeyListener);
            return true;
        case 1:
            // Items 1 and 2 pass the video id (mediaId), not the favorite id.
            mHandler.post(new ShowFavoriteDialogRunnable(this, this, mediaId));
            return true;
        case 2:
            mHandler.post(new TextUriActionRunnable(this, mediaId, this));
            return true;
        default:
            return super.onContextItemSelected(menuitem);
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        Log.d("CWMoviePlayerFileBrowserFavorites::onCreate", "enter");
        super.onCreate(bundle);
        context = this;
        // Focus is abandoned in onDestroy with the same listener.
        MovieUtils.requestAudioFocus(context, audioFocusListener);
        setContentView(0x7f030001);
        // Requires that this activity is hosted in CWMoviePlayerFileBrowserTabHost. onStart sets
        // creatingActivity back to null.
        tabHost = (CWMoviePlayerFileBrowserTabHost)getParent();
        tabHost.creatingActivity = this;
        noThumbnailDrawable = getResources().getDrawable(0x7f020066);
        LayoutInflater.from(this);
        registerForContextMenu(getListView());
        thumbnailBackground = getResources().getDrawable(0x7f020065);
        favoriteList = new ArrayList();
        adapter = new FavoritesListAdapter(this, this, 0x7f030003, favoriteList);
        setListAdapter(adapter);
        // Created before loadPref fills it, replacing any list from an earlier instance.
        noThumbnailIds = new ArrayList();
        loadPref();
        loader = new MessageToast(this);
        // Static resolver used by createThumbList for thumbnail lookups.
        contentResolver = getContentResolver();
        getListView().setOnScrollListener(new FavoritesScrollListener(this));
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        // The header uses the clicked row view's tag. A row whose file no longer exists offers
        // only item 0, the delete.
        contextmenu.setHeaderTitle(adaptercontextmenuinfo.targetView.getTag().toString());
        String path = ((ThumbInfo)favoriteList.get(adaptercontextmenuinfo.position)).path;
        if(MovieUtils.fileExists(path))
        {
            contextmenu.add(0, 0, 0, 0x7f0b0009);
            contextmenu.add(0, 1, 0, 0x7f0b001d);
            contextmenu.add(0, 2, 0, 0x7f0b0021);
        } else
        {
            contextmenu.add(0, 0, 0, 0x7f0b0009);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 0, 0, 0x7f0b0019).setIcon(0x7f020038);
        menu.add(0, 1, 1, android.R.string.search_go).setIcon(0x7f02003b);
        return true;
    }

    @Override
    public void onDestroy()
    {
        Log.i("CWMoviePlayerFileBrowserFavorites", "onDestroy start");
        super.onDestroy();
        // Drops the list so that a thumbnail run already queued stops at its null check.
        clearList(true);
        if(favoriteCursor != null)
        {
            favoriteCursor.close();
            favoriteCursor = null;
        }
        ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
    }

    @Override
    protected void onListItemClick(ListView listview, View view, int position, long id)
    {
        Log.i("onListItemClick", "Click pos:" + position + ", id:" + id);
        // Thumbnail building stops before the tab is left.
        mHandler.removeCallbacks(thumbnailTask);
        ThumbInfo thumbinfo = (ThumbInfo)favoriteList.get(position);
        if(!MovieUtils.fileExists(thumbinfo.path))
        {
            MovieUtils.showToast(getResources().getString(0x7f0b0014) + "\n\n" + getResources().getString(0x7f0b0015), Toast.LENGTH_LONG);
        } else
        {
            // Pick mode returns the video's content URI, plus a thumbnail under "data" when
            // "return-data" is set.
            if(tabHost.isPickMode())
            {
                long mediaId = thumbinfo.mediaId;
                Bundle bundle = tabHost.getIntent().getExtras();
                Uri uri = ContentUris.withAppendedId(MovieUtils.videoContentUri, mediaId);
                Intent intent = new Intent(null, uri);
                if(bundle != null && bundle.getBoolean("return-data"))
                {
                    Bitmap bitmap = MovieUtils.getVideoThumbnail(this, mediaId);
                    if(bitmap != null)
                        intent.putExtra("data", bitmap);
                }
                tabHost.setResult(RESULT_OK, intent);
            } else
            {
                long favoriteId = thumbinfo.favoriteId;
                Intent intent = new Intent();
                // Kind 2 matches the value onResume stores for this tab.
                intent.putExtra("com.gardenor.movieplayer.category_kind", 2);
                intent.putExtra("com.gardenor.movieplayer.category_name", "");
                // The favorite id, not the media id, is sent under the video_id key.
                intent.putExtra("com.gardenor.movieplayer.video_id", favoriteId);
                tabHost.setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        super.onOptionsItemSelected(menuitem);
        switch(menuitem.getItemId())
        {
        case 0:
            MovieUtils.showConfirmDialog(this, 0x7f0b0016, 0x7f0b0017, optionsClickListener, null, optionsKeyListener);
            break;
        case 1:
            onSearchRequested();
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Item 0 is enabled only when isAnyStorageReady is true and the list is non-empty.
        // Item 1 follows that same check alone.
        boolean storageReady = MovieUtils.isAnyStorageReady(context);
        boolean canDeleteAll = false;
        if(storageReady)
        {
            int count = getListView().getCount();
            canDeleteAll = false;
            if(count > 0)
                canDeleteAll = true;
        }
        menu.findItem(0).setEnabled(canDeleteAll);
        menu.findItem(1).setEnabled(MovieUtils.isAnyStorageReady(context));
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        tabHost.setTitleText("Favorites");
        // Records this tab, category kind 2, as the last category shown.
        MovieUtils.putIntPreference(this, "com.gardenor.movieplayer.category_kind", 2);
        // Each resume reopens the cursor and rebuilds the whole list, since onStop emptied it.
        refreshList(false);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        registerScreenOnReceiver();
        tabHost.creatingActivity = null;
        MovieUtils.pauseOtherPlayers(context);
    }

    @Override
    protected void onStop()
    {
        // The receiver is kept, so the next onStart registers it again.
        if(screenReceiver != null)
        {
            unregisterReceiver(screenReceiver);
        }
        // clearList(false) keeps favoriteList non-null, which startCreateFavoriteList needs on the
        // next resume.
        clearList(false);
        super.onStop();
    }

}
