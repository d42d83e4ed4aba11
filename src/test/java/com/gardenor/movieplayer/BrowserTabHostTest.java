/*
 * Robolectric tests of the tab host activity, started through the host() and browse() helpers of
 * BrowserBaseTest. They check the three tabs the host builds and its vertical tab widget, and the
 * result it sets when a video is tapped during a normal browse or a PICK from another app. They
 * also check the search menu of two tabs and where ACTION_SEARCH resolves. Finally they check the
 * pause broadcasts sent at tab start and on screen-on, and that media-button logging follows the
 * host's start and stop.
 */
package com.gardenor.movieplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTabHost;

/** The tab host, its results and what it receives while browsing. */
public class BrowserTabHostTest extends BrowserBaseTest {

    /** The playback's browse intent opens three vertical tabs; a video tap returns kind 0, its folder and its id. */
    @Test
    public void browseShowsThreeTabsAndReturnsTheTappedVideo() {
        setFolderPref(ROOT + "a/");
        host(browse(2));
        ShadowTabHost tabs = shadowOf(host.getTabHost());
        // browse(n) makes tab n current; each tab spec is then found by its tag and checked for
        // the activity class it launches.
        assertEquals(2, host.getTabHost().getCurrentTab());
        assertEquals(CWMoviePlayerFileBrowserListText.class.getName(), shadowOf(tabs.getSpecByTag("folder")).getContentAsIntent().getComponent().getClassName());
        assertEquals(CWMoviePlayerFileBrowserListThumb.class.getName(), shadowOf(tabs.getSpecByTag("thumbnail")).getContentAsIntent().getComponent().getClassName());
        assertEquals(CWMoviePlayerFileBrowserFavorites.class.getName(), shadowOf(tabs.getSpecByTag("favorites")).getContentAsIntent().getComponent().getClassName());
        assertEquals(LinearLayout.VERTICAL, ((CWVerticalTabWidget) host.getTabWidget()).getOrientation());

        CWMoviePlayerFileBrowserListText folders = tab(CWMoviePlayerFileBrowserListText.class);
        click(folders, 1); // b, one.avi, two.wmv
        Intent result = shadowOf(host).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        // The result goes on the host, not the tab activity. Kind 0 marks the folder tab, and NAME
        // is the folder path with its trailing "/".
        assertEquals(0, result.getIntExtra(KIND, -1));
        assertEquals(ROOT + "a/", result.getStringExtra(NAME));
        assertEquals(mediaId(ROOT + "a/one.avi"), result.getLongExtra(ID, -1));
        // The tapped tab finishes itself once the result is set.
        assertTrue(folders.isFinishing());
    }

    /** Another app's PICK gets the video's content uri and no category. */
    @Test
    public void pickReturnsTheVideoUri() {
        setFolderPref(ROOT + "a/");
        // A PICK for the video directory type replaces the browse intent; row 2 in a/ is two.wmv.
        host(new Intent(Intent.ACTION_PICK).setType("vnd.android.cursor.dir/video"));
        click(tab(CWMoviePlayerFileBrowserListText.class), 2);
        Intent result = shadowOf(host).getResultIntent();
        assertEquals(ContentUris.withAppendedId(MovieUtils.videoContentUri, mediaId(ROOT + "a/two.wmv")), result.getData());
        // The PICK result carries only the data uri, so the KIND lookup falls back to its default
        // of -1.
        assertNull(result.getAction());
        assertEquals(-1, result.getIntExtra(KIND, -1));
    }

    /** Search is offered while the storage is mounted, and the SEARCH it raises goes to the query browser. */
    @Test
    public void searchMenuLeadsToTheQueryBrowser() {
        host(browse(0));
        Activity[] tabs = {tab(CWMoviePlayerFileBrowserListText.class), tab(CWMoviePlayerFileBrowserFavorites.class)};
        for (Activity tab : tabs) {
            RoboMenu menu = new RoboMenu(tab);
            tab.onCreateOptionsMenu(menu);
            tab.onPrepareOptionsMenu(menu);
            // findItem looks items up by id, and the favourites tab uses id 1 for search where the
            // folder tab uses 0.
            int search = tab instanceof CWMoviePlayerFileBrowserFavorites ? 1 : 0;
            assertEquals(tab.getString(android.R.string.search_go), menu.findItem(search).getTitle().toString());
            assertTrue(menu.findItem(search).isEnabled());
            assertTrue(tab.onOptionsItemSelected(menu.findItem(search)));
        }
        // Which activity handles ACTION_SEARCH in this package comes from the package manager, so
        // the check covers the declaration rather than a started activity.
        Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(host.getPackageName());
        assertEquals(CWMoviePlayerQueryBrowser.class.getName(),
                host.getPackageManager().resolveActivity(search, 0).activityInfo.name);
    }

    /** Starting a tab and SCREEN_ON both ask other players to pause. */
    @Test
    public void startAndScreenOnPauseOtherPlayers() {
        Application app = RuntimeEnvironment.getApplication();
        host(browse(0));
        tab(CWMoviePlayerFileBrowserListText.class);
        tab(CWMoviePlayerFileBrowserFavorites.class);
        // Every started tab broadcasts at least once; the ">=" allows for more.
        assertTrue(pauses().size() >= 2);
        // Clears the earlier broadcasts so that only those caused by SCREEN_ON are counted below.
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(0);
        assertEquals(4, pauses().size()); // two tabs, two players each
        assertEquals("pause", pauses().get(0).getStringExtra("command"));
    }

    private static List<Intent> pauses() {
        List<Intent> pauses = new ArrayList<Intent>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Matches on the end of the action only, so any prefix in front of
            // "musicservicecommand" is accepted.
            if (intent.getAction().endsWith("musicservicecommand")) {
                pauses.add(intent);
            }
        }
        return pauses;
    }

    /** Media keys are logged while the browser is started, not after it stops. */
    @Test
    public void mediaButtonIsLoggedWhileBrowsing() {
        host(browse(0));
        sendKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("onReceive(): KEYCODE_MEDIA_NEXT", ShadowLog.getLogsForTag("CWMoviePlayerFileBrowserTabHost").get(0).msg);
        // Pausing and stopping the host ends the logging, so the next key adds no entry and the
        // count stays at one.
        hostController.pause().stop();
        sendKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(1, ShadowLog.getLogsForTag("CWMoviePlayerFileBrowserTabHost").size());
    }

    private static void sendKey(int code) {
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        // Sent as an ordered broadcast with no permission, the way media-button intents are
        // usually delivered; idle(0) then runs the receivers.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(key, null);
        idle(0);
    }
}
