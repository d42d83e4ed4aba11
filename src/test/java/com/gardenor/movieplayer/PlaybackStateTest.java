/*
 * Exercises the player screen's reaction to system broadcasts and its own automatic work. It
 * covers screen off and on, media buttons, media-scanner start and finish, the play/pause button,
 * speed steps on the chapter buttons, end of media with repeat modes, the volume fade-in and load
 * errors. Broadcasts go through the application with an idle afterwards, so receivers have run
 * before anything is checked. Completion and error are raised straight on the fixture's player
 * through its invoke methods. Every test ends with PlaybackFixture.cleanUp.
 */
package com.gardenor.movieplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.ImageView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Broadcasts, play/pause, speed, end of media and the automatic work. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackStateTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        PlaybackFixture.cleanUp();
    }


    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Without this idle, the receivers would not have run when the caller's assertions
        // execute.
        PlaybackFixture.idle();
    }

    @Test
    public void screenAndMediaBroadcastsReachTheirReceivers() throws Exception {
        PlaybackFixture f = PlaybackFixture.playing("a.mp4");

        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Screen off drops the player and marks the video for a restart rather than pausing it.
        assertNull("stopped for a restart", f.video.player);
        assertTrue(f.video.isPendingRestart());
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        f.controller.windowFocusChanged(true);
        // After screen on and regained focus, the video is not restarted on its own; the controls
        // are shown instead.
        assertFalse(f.video.wasStarted());
        assertTrue(f.controlsShown());

        // Clears earlier logs so the match below can only come from this broadcast.
        ShadowLog.clear();
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)), null);
        PlaybackFixture.idle();
        // The media-button receiver is checked only through the line it logs under the "Playback"
        // tag.
        assertTrue(ShadowLog.getLogsForTag("Playback").stream().anyMatch(l -> l.msg.equals("onReceive(): KEYCODE_MEDIA_NEXT")));
    }

    @Test
    public void scannerProgressDialogExitOrCancelFinishes() throws Exception {
        PlaybackFixture.videos("a.mp4");
        PlaybackFixture f = PlaybackFixture.open();

        broadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, Uri.parse("file:///sdcard")));
        ProgressDialog scan = f.playback.progressDialog;
        assertTrue(scan.isShowing());
        assertEquals(app.getString(0x7F0B0049), shadowOf(scan).getTitle().toString());
        // The neutral button on the scanner dialog finishes the screen.
        scan.getButton(Dialog.BUTTON_NEUTRAL).performClick();
        PlaybackFixture.idle();
        assertTrue(f.playback.isFinishing());

        // A second screen checks that cancelling the dialog finishes it too.
        PlaybackFixture g = PlaybackFixture.open();
        broadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, Uri.parse("file:///sdcard")));
        g.playback.progressDialog.cancel();
        PlaybackFixture.idle();
        assertTrue(g.playback.isFinishing());
    }

    @Test
    public void scannerFinishedClosesTheDialogAndKeepsTheVideo() throws Exception {
        PlaybackFixture.videos("a.mp4");
        PlaybackFixture f = PlaybackFixture.open();
        broadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, Uri.parse("file:///sdcard")));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        broadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard")));

        // When the scan finishes, the dialog field is cleared to null and the same video stays
        // loaded.
        assertNull(f.playback.progressDialog);
        assertEquals(PlaybackFixture.idOf("a.mp4"), f.video.getDrmId());
        assertEquals("a.mp4", f.text(R.id.title_view));
    }

    @Test
    public void playButtonOpensTheMediaThenPausesAndResumes() throws Exception {
        PlaybackFixture f = PlaybackFixture.playing("a.mp4");
        ImageButton button = (ImageButton) f.playback.findViewById(R.id.playback_pause_play_button);
        assertEquals(MovieUtils.videoContentUri + "/" + PlaybackFixture.idOf("a.mp4"), f.player().getSourceUri().toString());
        assertEquals(R.drawable.ic_player_pause_sign, shadowOf(button.getDrawable()).getCreatedFromResId());

        button.performClick();
        assertFalse(f.video.isPlaying());
        assertEquals(R.drawable.ic_player_play_sign, shadowOf(button.getDrawable()).getCreatedFromResId());
        // The lookup defaults to true, so reading false proves that pausing stored the status.
        assertFalse(MovieUtils.getBooleanPreference(app, "com.gardenor.movieplayer.playback_recent_status", true));
        button.performClick();
        assertTrue(f.video.isPlaying());
        assertEquals(R.drawable.ic_player_pause_sign, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void chapterButtonsStepTheSpeed() throws Exception {
        PlaybackFixture f = PlaybackFixture.playing("a.mp4");

        f.playback.findViewById(R.id.next_chapter_button).performClick();
        // One press raises the speed from 100 to 110. The player's rate is the percentage times
        // 1000, and the digit images show 1 and 1.
        assertEquals(110, MovieUtils.getIntPreferenceFromString(app, "pref_key_playmode_speed", 0));
        assertEquals(110000, (int) ReflectionHelpers.getField(f.video.player, "playRate"));
        assertSpeedDigits(f, 1, 1);
        // Eight steps of 10 from 110 would reach 30; the speed stops at the floor of 50.
        for (int i = 0; i < 8; i++) {
            f.playback.findViewById(R.id.prev_chapter_button).performClick();
        }
        assertEquals("never below 50", 50, MovieUtils.getIntPreferenceFromString(app, "pref_key_playmode_speed", 0));
        assertEquals(50000, (int) ReflectionHelpers.getField(f.video.player, "playRate"));
        assertSpeedDigits(f, 0, 5);
    }

    @Test
    public void highResolutionVideoStaysAtNormalSpeed() throws Exception {
        // With a 1920×1080 video, the speed stays at 100 and a toast explains why.
        PlaybackFixture.videoWidth = 1920;
        PlaybackFixture.videoHeight = 1080;
        PlaybackFixture f = PlaybackFixture.playing("a.mp4");

        f.playback.findViewById(R.id.next_chapter_button).performClick();

        assertEquals(100, MovieUtils.getIntPreferenceFromString(app, "pref_key_playmode_speed", 0));
        assertEquals(app.getString(R.string.msg_speed_limited_high_res), ShadowToast.getTextOfLatestToast());
        assertSpeedDigits(f, 1, 0);
    }

    private static void assertSpeedDigits(PlaybackFixture f, int tens, int ones) {
        int[] ids = {R.id.tens_speed, R.id.ones_speed, R.id.tens_speed_s, R.id.ones_speed_s};
        for (int i = 0; i < ids.length; i++) {
            // Even indexes are tens digits and odd ones are ones digits. The expected image is
            // num_0 plus the digit, so this relies on num_0 to num_9 having consecutive ids.
            assertEquals(R.drawable.ic_player_num_0 + (i % 2 == 0 ? tens : ones),
                    shadowOf(((ImageView) f.playback.findViewById(ids[i])).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void endOfMediaPlaysTheNextVideo() throws Exception {
        PlaybackFixture f = PlaybackFixture.playing("a.mp4", "b.mp4");
        assertEquals(PlaybackFixture.DIR + "/a.mp4", f.video.getFilePath());

        // Completing a.mp4 moves on to the next file in the folder.
        f.player().invokeCompletionListener();
        f.prepared();

        assertEquals(PlaybackFixture.DIR + "/b.mp4", f.video.getFilePath());
        assertTrue(f.video.isPlaying());
        assertEquals("b.mp4", f.text(R.id.title_view));
    }

    @Test
    public void repeatModeDecidesStopOrReplayAtTheEnd() throws Exception {
        MovieUtils.putIntAsString(app, "pref_key_playmode_repeat", 0);
        PlaybackFixture f = PlaybackFixture.playing("a.mp4");
        f.player().invokeCompletionListener();
        f.prepared();
        // In repeat mode 0, the end of the only video stops playback and leaves the video not
        // started.
        assertFalse("stopped after the last video", f.video.isPlaying());
        assertFalse(f.video.wasStarted());
        // Mode 2 is expected to replay the same file after completion.
        f.video.setRepeatMode(2);

        f.play();
        f.player().invokeCompletionListener();
        f.prepared();
        assertTrue("replays the same video", f.video.isPlaying());
        assertEquals(PlaybackFixture.DIR + "/a.mp4", f.video.getFilePath());
    }

    @Test
    public void aListOpenedOnAFolderWithoutVideosIsAtItsLast() throws Exception {
        PlaybackFixture.videos();
        MediaPlaylist list = new MediaPlaylist(app);

        // An empty folder opens no list, yet the list reports itself at its last entry, so
        // end-of-media logic treats it as finished.
        assertFalse(list.open(0, PlaybackFixture.DIR + "/", -1));
        assertTrue(list.isLast());
    }

    @Test
    public void volumeFadesInAfterTheStart() throws Exception {
        PlaybackFixture.videos("a.mp4");
        PlaybackFixture f = PlaybackFixture.open();
        f.audio().setStreamVolume(3, 11, 0);
        f.play();
        // The fade-in starts below the set volume of 11.
        assertEquals(5, f.audio().getStreamVolume(3));

        PlaybackFixture.idleFor(500);
        // It reaches 7 after 500 ms and the full 11 after 1000 ms.
        assertEquals(7, f.audio().getStreamVolume(3));
        PlaybackFixture.idleFor(500);
        assertEquals(11, f.audio().getStreamVolume(3));
    }

    @Test
    public void errorWhileLoadingClosesTheBusyDialogWithTheStatus() throws Exception {
        PlaybackFixture f = PlaybackFixture.playing("a.mp4");

        f.player().invokeErrorListener(100, 0);
        // Error 100 keeps a busy dialog open, with the file-load message.
        assertTrue(f.playback.isBusy());
        assertEquals(app.getString(R.string.STRID_STR_FILE_LOAD),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // A second error closes the dialog and shows the status toast, including the -6 code.
        f.player().invokeErrorListener(1, 0);

        assertFalse(f.playback.isBusy());
        assertEquals("the licence status of an unknown failure", app.getString(R.string.unkown_res_id) + " (-6)",
                ShadowToast.getTextOfLatestToast());
    }
}
