/*
 * Robolectric tests of the folder tab and of DirectoryCursor, the folder tree that the tab lists.
 * Each test calls open() to store the starting folder, host the tab host on tab 0 and get the
 * text-list activity. It then drives that activity through row clicks, header buttons and
 * context-menu items, and reads the results back through the helpers here and those of
 * BrowserBaseTest. The videos under ROOT used here are a/, z/ and top.mp4 at the top; b/, one.avi
 * and two.wmv in a/; c/ in a/b/; and deep.mp4 in c/.
 */
package com.gardenor.movieplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The folder list, and the folder tree it rests on. */
public class BrowserFolderTest extends BrowserBaseTest {

    /**
     * The preference has to be set before hosting, because the tab reads it when it is created;
     * callers pass a folder path ending in "/".
     */
    private CWMoviePlayerFileBrowserListText open(String folder) {
        setFolderPref(folder);
        host(browse(0));
        return tab(CWMoviePlayerFileBrowserListText.class);
    }

    /**
     * Returns the text of each row's first text view, in list order.
     */
    private static java.util.List<String> names(CWMoviePlayerFileBrowserListText list) {
        return rows(list, R.id.music_list_text_1);
    }

    private static int icon(CWMoviePlayerFileBrowserListText list, int position) {
        // Compares drawables by the resource id they were created from, so a test checks which
        // icon was chosen rather than its pixels.
        return shadowOf(((ImageView) row(list, position).findViewById(R.id.music_list_album_image)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Each visible header button adds its text in brackets and hidden buttons add nothing. For
     * example "[][bt][a]" means button 0 shows with empty text, buttons 1 and 2 read "bt" and "a",
     * and the rest are hidden.
     */
    private static String crumbs(CWMoviePlayerFileBrowserListText list) {
        StringBuilder text = new StringBuilder();
        for (Button button : list.headerButtons) {
            text.append(button.getVisibility() == View.VISIBLE ? "[" + button.getText() + "]" : "");
        }
        return text.toString();
    }

    /** The list opens at the last folder, folders before videos, with the breadcrumb of that path. */
    @Test
    public void opensAtLastFolderWithFoldersThenVideos() {
        CWMoviePlayerFileBrowserListText list = open(ROOT + "a/");
        assertEquals(Arrays.asList("b", "one.avi", "two.wmv"), names(list));
        assertEquals(R.drawable.folder_icon, icon(list, 0));
        assertEquals(R.drawable.file_icon_avi, icon(list, 1));
        assertEquals(R.drawable.file_icon_wmv, icon(list, 2));
        // At ROOT/a/ the named crumbs are "bt" for the top level and "a"; here "bt" labels ROOT
        // itself, as the later "[][bt]" at ROOT shows.
        assertEquals("[][bt][a]", crumbs(list));
    }

    /** The breadcrumb: a folder tap enters; header buttons 3, 2, 1 go up 1, 2, 3 levels; widths follow 500 ms later. */
    @Test
    public void folderTapEntersAndHeaderButtonsGoUp() {
        CWMoviePlayerFileBrowserListText list = open(ROOT + "a/");
        // Row 0 is "b", and in b row 0 is "c", so two clicks land in ROOT/a/b/c/.
        click(list, 0);
        click(list, 0);
        assertEquals(Arrays.asList("deep.mp4"), names(list));
        // There are four levels (bt, a, b, c) but only three named buttons show, so "bt" drops off
        // and button 0 turns into the left arrow checked next.
        assertEquals("[][a][b][c]", crumbs(list));
        assertEquals(R.drawable.arrow_left, rootIcon(list));
        // Button 2 reads "b", so this click lists b's contents, one level above c, and "bt" fits
        // back in.
        list.headerButtons[2].performClick();
        assertEquals(Arrays.asList("c"), names(list));
        assertEquals("[][bt][a][b]", crumbs(list));
        assertEquals(R.drawable.home_root_normal, rootIcon(list));
        // The root button is 80 wide, each middle crumb is 120, and the last one takes what is
        // left of 480 plus 10 per visible button: 480 - 80 - 120 - 120 + 40 = 200.
        assertWidths(list, 80, 120, 120, 480 - 80 - 120 - 120 + 40);
        // Button 1 ("bt") returns to ROOT; with two buttons the last one is 480 - 80 + 20 = 420
        // wide.
        list.headerButtons[1].performClick();
        assertEquals(Arrays.asList("a", "z", "top.mp4"), names(list));
        assertWidths(list, 80, 480 - 80 + 20);
        // Three clicks on row 0 go down through a and b to c again, so the left arrow shows.
        click(list, 0);
        click(list, 0);
        click(list, 0);
        // While the arrow shows, button 0 jumps straight to the top level instead of going up one
        // step.
        list.headerButtons[0].performClick();
        assertEquals("[][bt]", crumbs(list));
        click(list, 0);
        list.headerButtons[2].performClick(); // already the last level shown
        assertEquals("[][bt][a]", crumbs(list));
        assertWidths(list, 80, 120, 480 - 80 - 120 + 30);
        // From ROOT/a/, button 1 returns to ROOT, and button 0, now the home icon, goes one step
        // above it, where no named crumb shows and button 0 alone is 480 + 10 wide.
        list.headerButtons[1].performClick();
        list.headerButtons[0].performClick();
        assertEquals("[]", crumbs(list));
        assertWidths(list, 480 + 10);
    }

    private static int rootIcon(CWMoviePlayerFileBrowserListText list) {
        // Index 0 of getCompoundDrawables is the left drawable.
        return shadowOf(list.headerButtons[0].getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private static void assertWidths(CWMoviePlayerFileBrowserListText list, int... widths) {
        // Waits 500 ms on the main looper first so that the delayed width update has run. Only the
        // first widths.length buttons are checked.
        idle(500);
        for (int i = 0; i < widths.length; i++) {
            assertEquals(widths[i], list.headerButtons[i].getLayoutParams().width);
        }
    }

    /** Add to favourites writes a missing duration back, stores the favourite and says "added". */
    @Test
    public void addToFavouritesWritesDurationBack() {
        // Registers a 125000 ms duration for this path with the shadow media player, so a player
        // opened on one.avi reports that duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ROOT + "a/one.avi"), new ShadowMediaPlayer.MediaInfo(125000, 0));
        CWMoviePlayerFileBrowserListText list = open(ROOT + "a/");
        // contextItem takes the menu item id and then the row: item 0 on row 1 (one.avi) adds it
        // to favourites.
        assertTrue(list.onContextItemSelected(contextItem(list, 0, 1)));
        try (Cursor video = MovieUtils.queryVideoDetails(list, mediaId(ROOT + "a/one.avi"));
                Cursor favourite = host.favoriteManager.query(new String[] {"_data", "duration", "media_id"}, null)) {
            assertTrue(video.moveToFirst() && favourite.moveToFirst());
            // Column 4 of the details cursor is read as the duration, which now holds the value
            // measured by the player.
            assertEquals(125000, video.getInt(4));
            assertEquals(ROOT + "a/one.avi", favourite.getString(0));
            assertEquals(125000, favourite.getInt(1));
            assertEquals(mediaId(ROOT + "a/one.avi"), favourite.getLong(2));
        }
        View toast = ShadowToast.getLatestToast().getView();
        // The toast uses a custom view, and its text view is found by a raw id.
        assertEquals(list.getString(R.string.added_to_favorite), ((TextView) toast.findViewById(0x7f060031)).getText().toString());
    }

    /** Delete asks first, then removes the row, the file and the favourite; the list still draws. */
    @Test
    public void deleteRemovesRowFileAndFavourite() {
        CWMoviePlayerFileBrowserListText list = open(ROOT + "a/");
        // Adds a favourite first, so the delete has one to remove.
        host.favoriteManager.addFromUri(MovieUtils.videoContentUri, mediaId(ROOT + "a/one.avi"), 0);
        // Item 1 on row 1 asks to delete one.avi; nothing is removed until the dialog is
        // confirmed.
        list.onContextItemSelected(contextItem(list, 1, 1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.confirm_delete_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the confirm button posted to the main looper.
        idle(0);
        assertFalse(new File(ROOT + "a/one.avi").exists());
        // A media id of -1 means the media store no longer holds a row for the path.
        assertEquals(-1, mediaId(ROOT + "a/one.avi"));
        assertEquals(0, host.favoriteManager.query(new String[] {"_id"}, null).getCount());
        assertEquals(Arrays.asList("b", "two.wmv"), names(list));
        // Lays out and draws the window after the row went away; the test fails if drawing throws.
        draw(list);
    }

    /** Deleting a folder's last video moves the header up with the list; its buttons go up from there. */
    @Test
    public void deletingAFoldersLastVideoMovesTheHeaderUp() {
        // Folder c holds only deep.mp4.
        CWMoviePlayerFileBrowserListText list = open(ROOT + "a/b/c/");
        assertEquals("[][a][b][c]", crumbs(list));
        list.onContextItemSelected(contextItem(list, 1, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // With its only video gone, c and then b vanish from the tree, which is built from video
        // paths, so the list falls back to a's contents.
        assertEquals(Arrays.asList("one.avi", "two.wmv"), names(list));
        assertEquals("[][bt][a]", crumbs(list));
        list.headerButtons[1].performClick();
        assertEquals(Arrays.asList("a", "z", "top.mp4"), names(list));
        assertEquals("[][bt]", crumbs(list));
    }

    /** Lays the activity's window out at 800x480 and draws it; returns the pixels. */
    static Bitmap draw(android.app.Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // EXACTLY specs force the window to 800x480 whatever its layout asks for.
        decor.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 800, 480);
        Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        return screen;
    }

    /** album_info opens the details popup of the video, detail_info the share chooser. */
    @Test
    public void detailsAndShare() {
        CWMoviePlayerFileBrowserListText list = open(ROOT + "a/");
        // Item 2 on row 2 (two.wmv) opens the details popup; item 3 on row 2 (below) shares the
        // same video.
        list.onContextItemSelected(contextItem(list, 2, 2));
        idle(0);
        TextView fileName = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.play_details_file_name_string);
        assertTrue(fileName.getText().toString().startsWith("two"));
        list.onContextItemSelected(contextItem(list, 3, 2));
        idle(0);
        // The chooser is started on the application, so it is read from the application's
        // started-activity queue.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(ContentUris.withAppendedId(MovieUtils.videoContentUri, mediaId(ROOT + "a/two.wmv")), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The tree: folders then files per level, entering and leaving folders, unknown names stay put, an empty query empties it, a name that starts another sorts first. */
    @Test
    public void directoryCursorTree() {
        // The tree is built from the media rows under ROOT, with "_data" as the column that holds
        // each path.
        Cursor videos = MovieUtils.queryByDataPrefix(RuntimeEnvironment.getApplication(), ROOT);
        DirectoryCursor tree = new DirectoryCursor(videos, "_data", ROOT, true);
        assertEquals(3, tree.getCount());
        assertEquals(Arrays.asList("a", "z", "top.mp4"), Arrays.asList(tree.getName(0), tree.getName(1), tree.getName(2)));
        assertTrue(tree.isFolder(0)); // true marks a folder
        assertFalse(tree.isFolder(2));
        // For a file, getPath returns its folder, not the file's full path.
        assertEquals(ROOT, tree.getPath(2));
        tree.openItem(0);
        // The segments start with "/" for ROOT; back at the top level they are null.
        assertEquals(Arrays.asList("/", "a"), tree.getPathSegments());
        assertEquals(Arrays.asList("b", "one.avi", "two.wmv"), Arrays.asList(tree.getName(0), tree.getName(1), tree.getName(2)));
        assertTrue(tree.moveToPosition(1));
        // After moveToPosition the tree reads the underlying row, so column 1 gives the full path
        // of one.avi.
        assertEquals(ROOT + "a/one.avi", tree.getString(1));
        assertTrue(tree.goBack());
        assertEquals(null, tree.getPathSegments());
        // b has no folder named "gone", so navigation stops at the deepest folder that exists,
        // a/b.
        tree.navigateTo(ROOT + "a/b/gone/");
        assertEquals(Arrays.asList("/", "a", "b"), tree.getPathSegments());
        // Removes every row under ROOT, so requery leaves an empty tree in which no position can
        // be reached.
        RuntimeEnvironment.getApplication().getContentResolver().delete(MovieUtils.videoContentUri, "_data LIKE ?", new String[] {ROOT + "%"});
        tree.requery();
        assertEquals(0, tree.getCount());
        assertFalse(tree.moveToPosition(0));
        MatrixCursor rows = new MatrixCursor(new String[] {"_data"});
        // The rows are added with "m.avi" second, and the tree lists it first, ahead of the longer
        // names that start with it.
        for (String name : new String[] {"m.avi.mp4", "m.avi", "m.avi.wmv"}) {
            rows.addRow(new Object[] {ROOT + name});
        }
        tree = new DirectoryCursor(rows, "_data", ROOT, true);
        assertEquals(Arrays.asList("m.avi", "m.avi.mp4", "m.avi.wmv"), Arrays.asList(tree.getName(0), tree.getName(1), tree.getName(2)));
    }
}
