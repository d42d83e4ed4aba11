/*
 * Tests the favourites tab end to end. Each test adds favourites through the host's
 * favoriteManager, builds the tab under the host and lets its delayed row loading run. It then
 * checks rows, menus, dialogs, result intents or the favourites store itself. Durations come from
 * ShadowMediaPlayer or MovieUtils.updateDuration, because the test files hold no real media.
 */
package com.gardenor.movieplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The favourites tab, and its rules: play order and the missing-file row. */
public class BrowserFavoritesTest extends BrowserBaseTest {

    /** Adds the videos as favourites (bookmark 65 s) and opens the favourites tab with its rows built. */
    private CWMoviePlayerFileBrowserFavorites open(String... names) {
        // Favourites are added before the tab is built, so its first load sees all of them.
        host(browse(2));
        for (String name : names) {
            // 65000 ms is the bookmark, shown as 00:01:05 in the position column.
            host.favoriteManager.addFromUri(MovieUtils.videoContentUri, mediaId(ROOT + name), 65000);
        }
        CWMoviePlayerFileBrowserFavorites favorites = tab(CWMoviePlayerFileBrowserFavorites.class);
        // Allows 100 ms per favourite, so three favourites get 300 ms.
        idle(100 * names.length);
        return favorites;
    }

    private static List<String> titles(CWMoviePlayerFileBrowserFavorites favorites) {
        return rows(favorites, R.id.FavoritesListItemTitle);
    }

    /** One row per 100 ms with thumbnail and bookmark / duration; a missing duration is measured and written back. */
    @Test
    public void rowsFillEvery100msWithBookmarkAndDuration() {
        // one.avi's 125 s duration is known only to the media player, so the tab must measure it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ROOT + "a/one.avi"), new ShadowMediaPlayer.MediaInfo(125000, 0));
        // top.mp4 gets 3725000 ms in the provider: 3725 s is 1 h 2 min 5 s, printed as 01:02:05
        // below.
        MovieUtils.updateDuration(RuntimeEnvironment.getApplication(), mediaId(ROOT + "top.mp4"), 3725000);
        host(browse(2));
        host.favoriteManager.addFromUri(MovieUtils.videoContentUri, mediaId(ROOT + "a/one.avi"), 65000);
        host.favoriteManager.addFromUri(MovieUtils.videoContentUri, mediaId(ROOT + "top.mp4"), 0);
        CWMoviePlayerFileBrowserFavorites favorites = tab(CWMoviePlayerFileBrowserFavorites.class);
        // Right after setup, only the first row has been built.
        assertEquals(1, favorites.favoriteList.size());
        idle(100);
        assertEquals(Arrays.asList("one.avi", "top.mp4"), titles(favorites));
        // Each row is bookmark / duration: 65000 ms prints 00:01:05 and 125000 ms prints 00:02:05;
        // top.mp4's bookmark of 0 prints 00:00:00.
        assertEquals(Arrays.asList("00:01:05 / 00:02:05", "00:00:00 / 01:02:05"), rows(favorites, R.id.FavoritesListItemPosition));
        // A BitmapDrawable, not a resource drawable, shows that a thumbnail was decoded from the
        // file.
        assertTrue(((ImageView) row(favorites, 0).findViewById(R.id.FavoritesListItemThumbnail)).getDrawable() instanceof BitmapDrawable);
        // The first row by play order is one.avi, and its measured 125000 ms has been written to
        // the store.
        try (Cursor c = host.favoriteManager.query(new String[] {"duration"}, null)) {
            c.moveToFirst();
            assertEquals(125000, c.getInt(0));
        }
    }

    /** A tap on a missing file only toasts; on a present one it returns kind 2 and the favourite's id. */
    @Test
    public void tapReturnsKind2OrToastsMissingFile() {
        CWMoviePlayerFileBrowserFavorites favorites = open("a/one.avi", "top.mp4");
        // The file is deleted after loading, so the check happens at tap time.
        new File(ROOT + "a/one.avi").delete();
        click(favorites, 0);
        // The toast is two string resources joined by a blank line.
        assertEquals(favorites.getString(0x7f0b0014) + "\n\n" + favorites.getString(0x7f0b0015), ShadowToast.getTextOfLatestToast());
        // A missing file sets no result on the host.
        assertEquals(null, shadowOf(host).getResultIntent());
        click(favorites, 1);
        Intent result = shadowOf(host).getResultIntent();
        assertEquals(2, result.getIntExtra(KIND, -1));
        // NAME is empty, and ID carries the favourite's own id rather than the media id.
        assertEquals("", result.getStringExtra(NAME));
        assertEquals(((ThumbInfo) favorites.favoriteList.get(1)).favoriteId, result.getLongExtra(ID, -1));
        // The result lands on the host, the tab's parent, while the tab itself finishes.
        assertTrue(favorites.isFinishing());
    }

    /** Long-press offers remove, details and share (only remove for a missing file); each does its part. */
    @Test
    public void longPressRemovesShowsDetailsAndShares() {
        CWMoviePlayerFileBrowserFavorites favorites = open("a/one.avi", "top.mp4", "z/zed.mkv");
        // zed.mkv is the third row; deleting its file changes only its own menu.
        new File(ROOT + "z/zed.mkv").delete();
        ContextMenuBuilder menu = new ContextMenuBuilder(favorites);
        // contextItem is used here only for its menu info; row 0's file exists, so all three items
        // appear.
        favorites.onCreateContextMenu(menu, favorites.getListView(), contextItem(favorites, 0, 0).getMenuInfo());
        assertEquals(3, menu.size());
        menu = new ContextMenuBuilder(favorites);
        // Row 2 is zed.mkv, whose file is gone.
        favorites.onCreateContextMenu(menu, favorites.getListView(), contextItem(favorites, 0, 2).getMenuInfo());
        assertEquals(favorites.getString(0x7f0b0009), menu.getItem(0).getTitle().toString());
        assertEquals(1, menu.size());

        // Item 1 on row 1, which is top.mp4 by play order, shows a dialog.
        favorites.onContextItemSelected(contextItem(favorites, 1, 1));
        idle(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        favorites.onContextItemSelected(contextItem(favorites, 2, 1));
        idle(0);
        // The share is wrapped in a chooser, so the intent is read from EXTRA_INTENT.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream is the provider content Uri for the media id, not a file Uri.
        assertEquals(ContentUris.withAppendedId(MovieUtils.videoContentUri, mediaId(ROOT + "top.mp4")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Item 0 on row 0, one.avi, asks for confirmation before removing.
        favorites.onContextItemSelected(contextItem(favorites, 0, 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(favorites.getString(0x7f0b000a), shadowOf(dialog).getTitle().toString());
        // The positive button confirms, and the list reloads on the next idle.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // What remains is top.mp4, then zed.mkv, which shows the missing-file title.
        assertEquals(Arrays.asList("top.mp4", favorites.getString(0x7f0b0014)), titles(favorites));
        // Two of the three favourites remain in the store.
        assertEquals(2, host.favoriteManager.query(new String[] {"_id"}, null).getCount());
        // Only the favourite is removed; the video file stays on disk.
        assertTrue(new File(ROOT + "a/one.avi").exists());
    }

    /** Options item 0 asks, then removes every favourite; the list empties and still draws. */
    @Test
    public void removeAllEmptiesFavourites() {
        CWMoviePlayerFileBrowserFavorites favorites = open("a/one.avi", "top.mp4", "a/two.wmv");
        BrowserFolderTest.draw(favorites);
        favorites.onOptionsItemSelected(new RoboMenuItem(0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(favorites.getString(0x7f0b0016), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 100 ms lets the reload after the removal run.
        idle(100);
        assertEquals(0, host.favoriteManager.query(new String[] {"_id"}, null).getCount());
        BrowserFolderTest.draw(favorites);
        // Drawing the emptied list succeeds and produces no child rows.
        assertEquals(0, favorites.getListView().getChildCount());
    }

    /** Rules: rows follow play order, which closes up after a removal; an open cursor keeps its row across writes; a missing file shows the fixed label. */
    @Test
    public void playOrderAndMissingFileLabel() {
        CWMoviePlayerFileBrowserFavorites favorites = open("top.mp4", "a/one.avi", "a/two.wmv");
        // Rows follow the order the favourites were added, not names or paths.
        assertEquals(Arrays.asList("top.mp4", "one.avi", "two.wmv"), titles(favorites));
        // The cursor is opened before the removal, so the assertions show how a cursor already in
        // use sees the write.
        try (Cursor c = host.favoriteManager.query(new String[] {"_id", "play_order"}, null)) {
            c.moveToPosition(1);
            // Removes the middle favourite, one.avi.
            host.favoriteManager.removeById(c.getLong(0));
            // The cursor still sits at position 1 but now has 2 rows. That row is two.wmv, whose
            // play_order moved from 2 to 1.
            assertEquals(1, c.getPosition());
            assertEquals(2, c.getCount());
            assertEquals(1, c.getInt(1));
        }
        // top.mp4 loses its file after it has been loaded.
        new File(ROOT + "top.mp4").delete();
        favorites.refreshList(false);
        // Two rows at 100 ms each need 200 ms.
        idle(200);
        assertEquals(Arrays.asList(favorites.getString(0x7f0b0014), "two.wmv"), titles(favorites));
        // A missing file shows a zero bookmark and a zero duration.
        assertEquals("00:00:00 / 00:00:00", rows(favorites, R.id.FavoritesListItemPosition).get(0));
        ImageView icon = (ImageView) row(favorites, 0).findViewById(R.id.FavoritesListItemThumbnail);
        // The icon is the fixed resource 0x7f020066, not a decoded thumbnail.
        assertEquals(0x7f020066, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** Rules of the rows taken from the provider: a 3 GB size is kept whole; a sync keeps a video whose id changed, under its new id, and drops one whose media and file are gone. */
    @Test
    public void sizeAndSyncFollowTheProvider() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        // 3000000000 exceeds Integer.MAX_VALUE (2147483647), so it survives only if it is carried
        // as a long throughout.
        values.put("_size", 3000000000L);
        resolver.update(MovieUtils.videoContentUri, values, "_data=?", new String[] {ROOT + "top.mp4"});
        // The size is set before open, so each favourite is created from a provider row that
        // already holds the large value.
        open("top.mp4", "a/one.avi");
        values.clear();
        // top.mp4's provider row changes _id to 999 but keeps its _data, so the sync can match it
        // only by path.
        values.put("_id", 999);
        resolver.update(MovieUtils.videoContentUri, values, "_data=?", new String[] {ROOT + "top.mp4"});
        // one.avi's provider row is deleted while its file stays on disk, and the sync still drops
        // that favourite.
        resolver.delete(MovieUtils.videoContentUri, "_data=?", new String[] {ROOT + "a/one.avi"});
        host.favoriteManager.syncAll();
        try (Cursor c = host.favoriteManager.query(new String[] {"_data", "media_id", "_size"}, null)) {
            // Only top.mp4 remains, now under media id 999, with its size intact.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(ROOT + "top.mp4", c.getString(0));
            assertEquals(999, c.getLong(1));
            assertEquals(3000000000L, c.getLong(2));
        }
    }
}
