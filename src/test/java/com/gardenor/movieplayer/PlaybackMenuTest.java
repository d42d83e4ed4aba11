/*
 * Exercises the playback screen's options menu and Back through PlaybackFixture. Items are chosen
 * by id with f.menu, and the results are read from overlays, dialogs, the output_mode setting,
 * files under /sdcard/Recordings, the favourites store and started activities. Some tests build a
 * RoboMenu first with menu(f) so they can watch item titles and visibility change. tearDown runs
 * cleanUp because the fixture's files and metadata are static.
 */
package com.gardenor.movieplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.media.CWDrmMetadata;
import android.net.Uri;
import android.provider.Settings;
import android.view.Menu;
import java.io.File;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The options menu and Back. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackMenuTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        PlaybackFixture.cleanUp();
    }


    @Test
    public void backExitsWhenNothingIsLimited() throws Exception {
        PlaybackFixture f = PlaybackFixture.playing();

        // With nothing limited, Back asks no question, finishes the activity and releases the
        // player.
        f.playback.onBackPressed();

        assertTrue(f.playback.isFinishing());
        assertNull(f.video.player);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the popup decodes the video's thumbnail
    public void detailPausesShowsPopupAndClosingResumes() throws Exception {
        PlaybackFixture f = PlaybackFixture.playing();

        // Item 1 pauses playback and shows the details popup; its neutral button closes it and
        // playback resumes.
        f.menu(1);

        assertFalse(f.video.isPlaying());
        assertTrue(f.playback.menuDialog.isShown());
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.media_info), shadowOf(popup).getTitle().toString());
        popup.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        PlaybackFixture.idle();
        assertTrue(f.video.isPlaying());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a wrongly built popup decodes a thumbnail
    public void detailOfAUriThatNamesNoStoredVideoSaysNotOpened() throws Exception {
        // Each URI below points at no stored video even though it reports id 1, so the popup must
        // say the file was not opened; toasts are cleared each round, and the URI names the
        // failing case.
        PlaybackFixture.videos("a.mp4"); // id 1, the id a viewed URI reports
        for (String uri : new String[] {"content://com.android.externalstorage.documents/document/primary%3Av.mp4",
                "file:///sdcard/Download/v.mp4"}) {
            MovieUtils.setCurrentUri(Uri.parse(uri));
            ShadowToast.reset();

            new DetailInfoPopup(app, 1, null).show();

            assertEquals(uri, app.getString(R.string.media_info_not_opened), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void screenOutputSwitchesAfterTwoAndAHalfSeconds() throws Exception {
        PlaybackFixture f = PlaybackFixture.playing();
        // Built before the switch, so the title change on item 2 can be watched.
        Menu menu = menu(f);

        f.menu(2);
        assertEquals(app.getResources().getStringArray(0x7F0A0002)[0], PlaybackFixture.overlay());
        assertEquals(app.getString(0x7F0B001C), menu.findItem(2).getTitle().toString());
        // Traced: output_mode is still 0 at 2499 ms and becomes 1 at 2500 ms; prepared then lets
        // the reopened video play.
        PlaybackFixture.idleFor(2499);
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "output_mode", 0));
        PlaybackFixture.idleFor(1);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "output_mode", 0));
        f.prepared();
        assertTrue("restarted on the output", f.video.isPlaying());

        f.menu(2);
        assertEquals(app.getString(0x7F0B001B), menu.findItem(2).getTitle().toString());
        PlaybackFixture.idleFor(2500);
        // A default of -1 shows the setting was written back as 0, not removed.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "output_mode", -1));
    }

    @Test
    public void screenOutputRestartOfAStoreUriKeepsThePosition() throws Exception {
        PlaybackFixture.videos("a.mp4");
        Uri uri = Uri.parse(MovieUtils.videoContentUri + "/" + PlaybackFixture.idOf("a.mp4"));
        PlaybackFixture f = PlaybackFixture.open(new Intent(Intent.ACTION_VIEW, uri)).play();
        // 42000 ms plus the 2500 ms wait gives 44500 ms raw, which is 44000 when rounded down to
        // seconds; this proves the reopen resumes where the switch happened.
        f.player().setCurrentPosition(42000);

        f.menu(2);
        PlaybackFixture.idleFor(2500);
        f.prepared();

        assertTrue(f.video.isPlaying());
        assertEquals("where the switch came, 2.5 s on", 44000, f.player().getCurrentPositionRaw() / 1000 * 1000);
    }

    @Test
    public void capturesInOneSecondAreNumberedJpegsAndShowDone() throws Exception {
        PlaybackFixture f = PlaybackFixture.playing();
        File recordings = new File("/sdcard/Recordings");
        PlaybackFixture.mkdirs(recordings);
        // Waits for the next second boundary so both names share the same time and differ only in
        // 001 and 002.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000); // both within one second

        f.menu(5);
        f.menu(5);

        String[] shots = new File(recordings, "Video Capture").list();
        Arrays.sort(shots);
        assertEquals(2, shots.length);
        assertTrue(shots[0], shots[0].matches("a\\.mp4-\\d\\d-\\d\\d-\\d\\d 001\\.jpg"));
        assertEquals(shots[0].replace(" 001", " 002"), shots[1]);
        File shot = new File(recordings, "Video Capture/" + shots[0]);
        // JPEG data begins with the byte 0xFF.
        assertEquals(0xFF, Byte.toUnsignedInt(java.nio.file.Files.readAllBytes(shot.toPath())[0]));
        assertEquals(app.getString(R.string.msg_capture_done), PlaybackFixture.overlay());
    }

    @Test
    public void captureWithoutAFrameOrAWritableFolderFails() throws Exception {
        PlaybackFixture f = PlaybackFixture.playing();
        File recordings = new File("/sdcard/Recordings");
        PlaybackFixture.mkdirs(recordings);
        // With a width of 0 there is no frame to take, so capture fails and leaves no file,
        // although the folder exists.
        ReflectionHelpers.setField(f.player(), "videoWidth", 0);

        f.menu(5);
        assertEquals(app.getString(R.string.msg_error_2), PlaybackFixture.overlay());
        assertEquals(0, new File(recordings, "Video Capture").list().length);

        ReflectionHelpers.setField(f.player(), "videoWidth", 640);
        new File(recordings, "Video Capture").delete();
        // A plain file where the folder belongs makes creating the folder fail, giving the same
        // error.
        new File(recordings, "Video Capture").createNewFile(); // a file where the folder goes
        f.menu(5);
        assertEquals(app.getString(R.string.msg_error_2), PlaybackFixture.overlay());
    }

    @Test
    public void jumpAddsVideoAndPositionToFavourites() throws Exception {
        PlaybackFixture f = PlaybackFixture.playing();
        f.player().setCurrentPosition(42000);
        // Read through the app's own getter so the bookmark is compared in the same units.
        int position = f.video.getCurrentTime();

        f.menu(3);

        assertEquals(app.getString(R.string.msg_jump), PlaybackFixture.overlay());
        FavoritesResolver favourites = new FavoritesResolver(app);
        // Exactly one row, holding the video's store id, the position and the path.
        try (Cursor c = favourites.query(FavoritesResolver.fullColumns, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(PlaybackFixture.idOf("a.mp4"), c.getLong(c.getColumnIndexOrThrow("media_id")));
            assertEquals(position, c.getInt(c.getColumnIndexOrThrow("bookmark")));
            assertEquals(PlaybackFixture.DIR + "/a.mp4", c.getString(c.getColumnIndexOrThrow("_data")));
        } finally {
            favourites.close();
        }
    }

    @Test
    public void settingsReturnShowsControlsAndTheHeldBackDialog() throws Exception {
        PlaybackFixture.videos("c.ned");
        // With replay enabled, reaching the end raises a question, which this test holds back.
        CWDrmMetadata.enableReplay = true;
        PlaybackFixture f = PlaybackFixture.open().play();

        f.menu(6);
        Intent settings = shadowOf(f.playback).getNextStartedActivityForResult().intent;
        assertEquals(CWSettings.class.getName(), settings.getComponent().getClassName());
        assertFalse(f.controlsShown());
        // Whether the cover is opaque follows CWSettings' manifest theme, so covered takes the
        // steps the platform would take.
        boolean opaque = !translucent(settings);
        f.covered(opaque);
        assertTrue("the player outlives Settings", f.video.player != null);
        // The end of media is reached while Settings is open: the dialog exists but is not
        // showing.
        f.player().invokeCompletionListener();
        AlertDialog replay = (AlertDialog) f.video.dialog;
        assertFalse("held back while settings are open", replay.isShowing());

        // The result is delivered before uncovered, as it comes before resume on a device.
        shadowOf(f.playback).receiveResult(settings, Activity.RESULT_CANCELED, null);
        f.uncovered(opaque);

        assertTrue(f.controlsShown());
        assertTrue(replay.isShowing());
        assertEquals(app.getString(R.string.video_quick_start), shadowOf(replay).getMessage().toString());
    }

    /** Whether the activity the intent names has a translucent window, as its manifest theme says. */
    private boolean translucent(Intent intent) throws Exception {
        Resources.Theme theme = app.getResources().newTheme();
        theme.applyStyle(app.getPackageManager().getActivityInfo(intent.getComponent(), 0).getThemeResource(), true);
        // False if the theme does not set windowIsTranslucent.
        TypedArray a = theme.obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        try {
            return a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }

    @Test
    public void menuItemsFollowStartUriStreamAndOutput() throws Exception {
        PlaybackFixture.videos("a.mp4");
        PlaybackFixture f = PlaybackFixture.open();
        Menu menu = menu(f);
        // Before play, output and capture are disabled.
        assertFalse(menu.findItem(2).isEnabled());
        assertFalse(menu.findItem(5).isEnabled());
        assertTrue(menu.findItem(0).isVisible() && menu.findItem(1).isVisible() && menu.findItem(3).isVisible());

        f.play();
        assertTrue(menu.findItem(2).isEnabled());
        assertTrue(menu.findItem(5).isEnabled());
        Settings.System.putInt(app.getContentResolver(), "output_mode", 1);
        // Once output_mode is 1, capture is hidden.
        f.playback.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(5).isVisible());
        // The first activity is destroyed before the next open so the two do not overlap.
        f.controller.pause().stop().destroy();

        Uri video = Uri.parse(MovieUtils.videoContentUri + "/" + PlaybackFixture.idOf("a.mp4"));
        menu = menu(PlaybackFixture.open(new Intent(Intent.ACTION_VIEW, video)));
        // A store URI from ACTION_VIEW hides items 0 and 3 but keeps the details.
        assertFalse(menu.findItem(0).isVisible() || menu.findItem(3).isVisible());
        assertTrue(menu.findItem(1).isVisible());
        menu = menu(PlaybackFixture.open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/v.mp4"))));
        assertFalse("no details for a stream", menu.findItem(1).isVisible());
    }

    private static Menu menu(PlaybackFixture f) {
        Menu menu = new RoboMenu(f.playback);
        // Create and prepare are run in the same order the framework uses.
        f.playback.onCreateOptionsMenu(menu);
        f.playback.onPrepareOptionsMenu(menu);
        return menu;
    }
}
