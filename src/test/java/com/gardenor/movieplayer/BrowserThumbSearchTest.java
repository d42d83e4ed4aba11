/*
 * Robolectric tests of the thumbnail tab and of the search results activity. The thumbnail test
 * lets the main looper run long enough for every row's timed load, then checks the rows and the
 * result of a tap. The search test starts CWMoviePlayerQueryBrowser directly, waits in real time
 * for its worker-thread query and thumbnail loader, adds a video through a scan and a scanner
 * broadcast, and checks the requery and the playback it starts. ours() keeps the checks to this
 * test's own titles.
 */
package com.gardenor.movieplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The thumbnail tab and the search results. */
public class BrowserThumbSearchTest extends BrowserBaseTest {

    /** Every video by title with its thumbnail, one per 100 ms; a tap returns kind 1 and the media id. */
    @Test
    public void thumbnailTabListsEveryVideo() {
        host(browse(1));
        CWMoviePlayerFileBrowserListThumb thumbs = tab(CWMoviePlayerFileBrowserListThumb.class);
        // Right after start, thumbList holds a single entry, before the timed loading has run.
        assertEquals(1, thumbs.thumbList.size());
        // 100 ms of main-looper time per cursor row lets every load step run; with five rows that
        // is 500 ms.
        idle(100 * thumbs.mCursor.getCount());
        List<String> rows = rows(thumbs, R.id.listview_text);
        // Rows come sorted by title; ours() drops any other videos on the storage.
        assertEquals(Arrays.asList("deep.mp4", "one.avi", "top.mp4", "two.wmv", "zed.mkv"), ours(rows));
        assertTrue(((ImageView) row(thumbs, rows.indexOf("zed.mkv")).findViewById(R.id.listview_image)).getDrawable() instanceof BitmapDrawable);
        click(thumbs, rows.indexOf("top.mp4"));
        Intent result = shadowOf(host).getResultIntent();
        assertEquals(1, result.getIntExtra(KIND, -1));
        assertEquals(mediaId(ROOT + "top.mp4"), result.getLongExtra(ID, -1));
    }

    /** SEARCH lists the matching titles with cached thumbnails; a scanner broadcast requeries and loads the new row's thumbnail; a tap plays. */
    @Test
    public void searchListsMatchingTitles() throws Exception {
        // "o" matches one, top and two, but not deep or zed.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "o");
        CWMoviePlayerQueryBrowser results = Robolectric.buildActivity(CWMoviePlayerQueryBrowser.class, search).setup().get();
        waitFor(results, 3);
        assertEquals(Arrays.asList("one", "top", "two"), ours(rows(results, R.id.listview_text)));
        assertTrue(thumbShown(results, ROOT + "a/two.wmv", "two"));

        // The file is written and scanned into the provider first, and only then is the
        // scanner-finished broadcast sent, so the requery finds the new row.
        write(ROOT + "otto.mp4");
        provider.scan();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard")));
        waitFor(results, 4);
        List<String> rows = rows(results, R.id.listview_text);
        assertEquals(Arrays.asList("one", "otto", "top", "two"), ours(rows));
        assertTrue(thumbShown(results, ROOT + "otto.mp4", "otto"));

        click(results, rows.indexOf("otto"));
        // A tap starts playback with the video's content uri instead of setting a result.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CWMoviePlayerPlayback.class.getName(), play.getComponent().getClassName());
        assertEquals(ContentUris.withAppendedId(MovieUtils.videoContentUri, mediaId(ROOT + "otto.mp4")), play.getData());
    }

    /** The rows of this test's videos; other videos on the storage are left out. */
    private static List<String> ours(List<String> rows) {
        List<String> ours = new ArrayList<String>(rows);
        // The thumbnail tab shows file names and search shows titles, so both sets are listed.
        ours.retainAll(Arrays.asList("deep.mp4", "one.avi", "top.mp4", "two.wmv", "zed.mkv", "one", "otto", "top", "two"));
        return ours;
    }

    /** Whether the titled row shows the file's thumbnail once the loader thread has cached it (2 s at most). */
    private static boolean thumbShown(CWMoviePlayerQueryBrowser results, String path, String title) throws Exception {
        String key = mediaId(path) + "";
        // Polls the static cache, keyed by the media id as text, up to 100 times at 20 ms, which
        // is 2 s.
        for (int i = 0; i < 100 && CWMoviePlayerQueryBrowser.thumbnailCache.get(key) == null; i++) {
            Thread.sleep(20);
        }
        // Lets the main thread apply the cached bitmap to the row.
        idle(0);
        Drawable shown = ((ImageView) row(results, rows(results, R.id.listview_text).indexOf(title)).findViewById(R.id.listview_image)).getDrawable();
        // Checks for the same Bitmap object as the one in the cache, not just an equal image.
        return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() == CWMoviePlayerQueryBrowser.thumbnailCache.get(key);
    }

    /** The query runs on a worker thread; its answer arrives on the main looper. */
    private static void waitFor(CWMoviePlayerQueryBrowser results, int count) throws Exception {
        // Up to 250 rounds of 20 ms, 5 s in all; each round idles the looper so the posted answer
        // is delivered. It returns quietly on timeout and leaves the failure to the caller's
        // assertions.
        for (int i = 0; i < 250 && ours(rows(results, R.id.listview_text)).size() != count; i++) {
            Thread.sleep(20);
            idle(0);
        }
    }
}
