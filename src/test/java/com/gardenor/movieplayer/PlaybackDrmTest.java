/*
 * Checks the copy-protection side of the playback screen by setting CWDrmMetadata's static fields
 * before PlaybackFixture opens the screen, so they are in place when c.ned is started. Each test
 * follows the same steps: make the file, set the metadata, open and play, then answer the
 * questions with yes and check overlays, the ShadowNedLMSNative call log or timed text. The
 * metadata and the files are static and shared, so tearDown has to reset them after every test.
 */
package com.gardenor.movieplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.CWDrmMetadata;
import android.provider.Settings;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.shadows.ShadowNedLMSNative;

/** Protected videos: the DRM sides of starting, the menu, the end of media and the automatic work. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackDrmTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Without this, a drmStatus of 3 or a watermark left by one test would reach the next,
        // because CWDrmMetadata's fields are static.
        PlaybackFixture.cleanUp();
    }

    /** c.ned with a limited number of plays, started after its question was answered yes. */
    private PlaybackFixture limited() throws Exception {
        PlaybackFixture.videos("c.ned");
        // With 5 plays available, the start question is expected to show 4, one fewer than the
        // number set here.
        CWDrmMetadata.drmStatus = 3;
        CWDrmMetadata.drmAvailCount = 5;
        PlaybackFixture f = PlaybackFixture.open();
        // Play first raises the question instead of starting, so prepared runs only after yes and
        // the player opens only once the play is confirmed.
        f.playback.findViewById(R.id.playback_pause_play_button).performClick();
        yes(app.getString(R.string.msg_play_start_message, 4));
        f.prepared();
        return f;
    }

    /** Answers the DRM question on screen, which must carry the given message. */
    private static void yes(String message) {
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog returns the newest dialog even if it was closed, so isShowing
        // proves the question is really up.
        assertTrue(question.isShowing());
        assertEquals(message, shadowOf(question).getMessage().toString());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the positive button posts, so callers see the play or exit that
        // follows it.
        PlaybackFixture.idle();
    }

    @Test
    public void limitedPlayIsConfirmedFirstAndReportedToLms() throws Exception {
        // Set before limited() so the flag is in place from the first play.
        CWDrmMetadata.enableNedLMSFlag = true;
        PlaybackFixture f = limited();

        assertTrue(f.video.isPlaying());
        // calls is a plain log of strings, so contains checks only that init with the full path
        // and play 0 happened, not their order.
        assertTrue(ShadowNedLMSNative.calls.contains("init " + PlaybackFixture.DIR + "/c.ned"));
        assertTrue(ShadowNedLMSNative.calls.contains("play 0"));
        f.playback.findViewById(R.id.playback_pause_play_button).performClick();
        assertFalse(f.video.isPlaying());
        // Pausing must be the very last thing reported.
        assertEquals("stop 0", ShadowNedLMSNative.calls.get(ShadowNedLMSNative.calls.size() - 1));
    }

    @Test
    public void browseAsksBeforeEndingALimitedPlay() throws Exception {
        PlaybackFixture f = limited();

        f.menu(0);
        // Browse must not leave while the end question is still open; the activity starts only
        // after yes.
        assertEquals(null, shadowOf(f.playback).getNextStartedActivityForResult());
        yes(app.getString(R.string.msg_play_end_message, 4));

        assertEquals(CWMoviePlayerFileBrowserTabHost.class.getName(),
                shadowOf(f.playback).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeEndingALimitedPlayAndCancelForgetsTheQuestion() throws Exception {
        PlaybackFixture f = limited();

        f.playback.onBackPressed();
        // Cancel rather than a button; idle lets the cancel handling run, and no pending action
        // remains afterwards.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        PlaybackFixture.idle();
        assertFalse(f.view.hasPendingDrmAction());
        assertFalse(f.playback.isFinishing());

        // The second Back raises a fresh question with the same count of 4.
        f.playback.onBackPressed();
        yes(app.getString(R.string.msg_play_end_message, 4));
        assertTrue(f.playback.isFinishing());
    }

    @Test
    public void protectedVideoRefusesOutputAndCapture() throws Exception {
        PlaybackFixture.videos("c.ned");
        CWDrmMetadata.disableAVout = true;
        CWDrmMetadata.disableScreenshot = true;
        PlaybackFixture f = PlaybackFixture.open().play();

        f.menu(2);
        assertEquals(app.getString(R.string.msg_av_out_not_allowed), PlaybackFixture.overlay());
        // 3000 ms outlasts the 2.5 s output switch seen in PlaybackMenuTest, so output_mode
        // staying 0 shows that the switch was never scheduled.
        PlaybackFixture.idleFor(3000);
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "output_mode", 0));
        f.menu(5);
        assertEquals(app.getString(R.string.msg_capture_not_allowed), PlaybackFixture.overlay());
    }

    @Test
    public void licenceErrorShowsItsMessageOnEveryPlayAndDoesNotPlay() throws Exception {
        PlaybackFixture.videos("c.ned");
        // A negative status is a licence error that is reported with msg_error_1.
        CWDrmMetadata.drmStatus = -1;
        PlaybackFixture f = PlaybackFixture.open().play();

        assertFalse(f.video.isPlaying());
        assertEquals(app.getString(R.string.msg_error_1), PlaybackFixture.overlay());
        // Clearing the toasts means the second check can only pass if the message is shown again.
        ShadowToast.reset();
        f.play();
        assertEquals(app.getString(R.string.msg_error_1), PlaybackFixture.overlay());
    }

    @Test
    public void replayQuestionAtTheEndReplaysFromTheStart() throws Exception {
        PlaybackFixture.videos("c.ned");
        CWDrmMetadata.enableReplay = true;
        PlaybackFixture f = PlaybackFixture.open().play();
        // 599000 ms is 1 s before the end of the fixture's default 600000 ms.
        f.player().setCurrentPosition(599000);

        f.player().invokeCompletionListener();
        yes(app.getString(R.string.video_quick_start));
        f.prepared();

        assertTrue(f.video.isPlaying());
        // Below 1000 ms shows the replay started from 0 and not from 599000.
        assertTrue(f.video.getCurrentTime() < 1000);
    }

    @Test
    public void watermarkShowsTenSecondsAfterTenSeconds() throws Exception {
        PlaybackFixture.videos("c.ned");
        CWDrmMetadata.enableWatermark = true;
        CWDrmMetadata.watermark = "WM-123";
        PlaybackFixture f = PlaybackFixture.open().play();

        // Traced: nothing at 9900 ms, the watermark at 10000 ms, gone again at 20000 ms.
        PlaybackFixture.idleFor(9900);
        assertEquals("", f.text(R.id.time_view));
        PlaybackFixture.idleFor(100);
        assertEquals("WM-123", f.text(R.id.time_view));
        PlaybackFixture.idleFor(10000);
        assertEquals("", f.text(R.id.time_view));
    }
}
