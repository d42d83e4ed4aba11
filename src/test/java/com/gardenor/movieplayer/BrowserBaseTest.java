/*
 * Base class of the browser tests. Before each test it writes five 64-byte files, resets the
 * MovieUtils and VideoInfo statics and registers a fresh provider; after each test it deletes the
 * tree. Helpers start the tab host, build a tab child under it and advance the main looper. Others
 * read, click or long-press list rows through the adapter rather than through laid-out views.
 */
package com.gardenor.movieplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import stubs.host.MediaProviderStandIn;

/** Shared fixture of the browser tests: five videos under /sdcard/bt/, scanned by the media provider. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // thumbnails are decoded for real
public abstract class BrowserBaseTest {
    static final String ROOT = "/sdcard/bt/";
    /**
     * Extra keys of the browse intent and of the result intents that the tests read back.
     */
    static final String KIND = "com.gardenor.movieplayer.category_kind";
    static final String NAME = "com.gardenor.movieplayer.category_name";
    static final String ID = "com.gardenor.movieplayer.video_id";
    MediaProviderStandIn provider;
    /**
     * Set by host(); tab() builds each child with host.getIntent(), so the child gets the same
     * extras as the host.
     */
    ActivityController<CWMoviePlayerFileBrowserTabHost> hostController;
    CWMoviePlayerFileBrowserTabHost host;

    @Before
    public void createVideos() throws Exception {
        // The paths span three folder depths, from a/b/c/deep.mp4 down to top.mp4 at the root,
        // with four different extensions.
        for (String name : new String[] {"a/b/c/deep.mp4", "a/one.avi", "a/two.wmv", "z/zed.mkv", "top.mp4"}) {
            write(ROOT + name);
        }
        MovieUtils.setCurrentUri(null); // static state other tests may leave behind
        VideoInfo.setVideoInfo(0, 0, 0, 0);
        // Registered after the files exist, so its scan can find all five.
        provider = MediaProviderStandIn.register();
    }

    @After
    public void deleteVideos() {
        delete(new File(ROOT));
    }

    static void write(String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // 64 zero bytes give each file a size but no playable content; the tests supply
            // durations separately.
            out.write(new byte[64]);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        // Children go first because File.delete fails on a non-empty folder; a failed delete is
        // not reported.
        file.delete();
    }

    /** The extras the playback screen puts on its browse intent (Pb:650-652). */
    static Intent browse(int kind) {
        // kind fills the category_kind extra; the favourites tests, for example, start the host
        // with browse(2).
        return new Intent().putExtra(KIND, kind).putExtra(NAME, "/sdcard/").putExtra(ID, -1L);
    }

    /** Starts the tab host; its Intent tabs are built by tab() as the host would. */
    CWMoviePlayerFileBrowserTabHost host(Intent intent) {
        hostController = Robolectric.buildActivity(CWMoviePlayerFileBrowserTabHost.class, intent);
        // setup runs create, start, postCreate, resume and visible in one call.
        return host = hostController.setup().get();
    }

    <T extends Activity> T tab(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type, host.getIntent());
        // The parent is set before setup so the child's onCreate sees the host.
        shadowOf(controller.get()).setParent(host);
        T activity = controller.setup().get();
        // idle(0) runs only what is already due, so work delayed by 100 ms waits. For example, the
        // favourites tab has one row after tab() and its second only after idle(100).
        idle(0);
        return activity;
    }

    static void idle(int ms) {
        // Runs everything already queued, then advances the clock by ms so delayed messages due
        // within that window also run.
        ShadowLooper.idleMainLooper();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void setFolderPref(String path) {
        // commit writes synchronously, so the folder browser's next read sees the path.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("com.gardenor.movieplayer.lastest_folder_path_folder_browser/", path).commit();
    }

    static long mediaId(String path) {
        // Finds a video by its _data path and returns -1 when no row matches, as after the
        // provider row is deleted.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MovieUtils.videoContentUri,
                new String[] {"_id"}, "_data=?", new String[] {path}, null)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /** The text of view textId in each row the list's adapter draws. */
    static List<String> rows(ListActivity activity, int textId) {
        List<String> rows = new ArrayList<String>();
        // getView builds each row from the adapter without layout, so rows that would be off
        // screen are counted too.
        for (int i = 0; i < activity.getListAdapter().getCount(); i++) {
            rows.add(((TextView) row(activity, i).findViewById(textId)).getText().toString());
        }
        return rows;
    }

    static View row(ListActivity activity, int position) {
        // convertView is null, so each call builds a fresh row that reflects the adapter's current
        // data.
        return activity.getListAdapter().getView(position, null, activity.getListView());
    }

    static void click(ListActivity activity, int position) {
        ListView list = activity.getListView();
        // performItemClick makes the list's OnItemClickListener run with the same position and id
        // a tap would give.
        list.performItemClick(row(activity, position), position, list.getItemIdAtPosition(position));
    }

    /** A context-menu item as chosen on the row at position. */
    static MenuItem contextItem(ListActivity activity, int itemId, int position) {
        // The same menu info the list builds for a long-press, so handlers can read the position
        // and id from it.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row(activity, position),
                position, activity.getListView().getItemIdAtPosition(position));
        // getMenuInfo is overridden so that the item carries that info.
        return new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }
}
