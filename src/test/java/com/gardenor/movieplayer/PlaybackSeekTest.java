/*
 * Drives the player screen through PlaybackFixture and checks where seeks land. It covers skip
 * buttons, held buttons, the hold levels given to startForwardSeek and startRewindSeek, clamping
 * in seekToPosition, seek-bar drags inside an A-B range, the A-B button's three states and the
 * hardware media keys. Each test moves the fixture's player to a position, triggers a control,
 * then reads back the pending seek or the current position. Checks run before an idle see the
 * requested target; checks after an idle see the settled position. Every test ends with
 * PlaybackFixture.cleanUp.
 */
package com.gardenor.movieplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.CWDrmMetadata;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;
import java.io.File;
import java.io.FileWriter;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.shadows.ShadowNedLMSNative;

/** Moving through the video, the hold-seek stages and the seek bounds. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackSeekTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        PlaybackFixture.cleanUp();
    }


    @Test
    public void skipButtonsMoveByTheIntervalAndHoldSeeksFaster() throws Exception {
        // The interval is stored as a string; with index 1 each click below is expected to move
        // exactly 10 seconds.
        MovieUtils.putIntAsString(app, "pref_key_playmode_skip_interval", 1);
        PlaybackFixture f = PlaybackFixture.playing();
        f.player().setCurrentPosition(60000);
        // The start is read back through the video widget rather than taken as 60000, so the
        // expectations follow whatever position the widget reports.
        int p = f.video.getCurrentTime();

        f.playback.findViewById(R.id.playback_forward_button).performClick();
        assertEquals(p + 10000, f.player().getPendingSeek());
        // Idling lets the forward seek settle, so the rewind starts from p + 10000 and its target
        // lands back on p.
        PlaybackFixture.idle();
        f.playback.findViewById(R.id.playback_rewind_button).performClick();
        assertEquals(p, f.player().getPendingSeek());

        PlaybackFixture.idle();
        CWRepeatingImageButton forward = (CWRepeatingImageButton) f.playback.findViewById(R.id.playback_forward_button);
        // The button must look pressed before the long click, and it must stay pressed through the
        // idle so its repeats keep firing until the ACTION_UP below.
        forward.setPressed(true);
        forward.performLongClick();
        PlaybackFixture.idleFor(300);
        long t = SystemClock.uptimeMillis();
        forward.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        PlaybackFixture.idle();
        // The next test shows a level-0 step of 5000 ms repeating every 150 ms, so start, two
        // repeats and release give four steps (20000 ms); the >= leaves room for one extra repeat.
        assertTrue("hold start, two 150 ms repeats and the release", f.video.getCurrentTime() >= p + 20000);
    }

    @Test
    public void holdStagesSetStepAndRepeatRate() throws Exception {
        PlaybackFixture f = PlaybackFixture.playing();
        CWRepeatingImageButton forward = (CWRepeatingImageButton) f.playback.findViewById(R.id.playback_forward_button);
        // Each step goes from the position the player reports when it is taken.
        int[] levels = {0, 3, 20, 40, -1};
        // Levels 20 and 40 give 2 % and 3 % of the 600000 ms video (12000 and 18000), and level -1
        // behaves like 40.
        int[] steps = {5000, 3000, 12000, 18000, 18000};
        // The expected repeatInterval in ms after each level; it shortens as the hold goes on, so
        // later steps are both larger and more frequent.
        long[] rates = {150, 50, 20, 20, 20};
        for (int i = 0; i < levels.length; i++) {
            int p = f.video.getCurrentTime();
            f.view.startForwardSeek(levels[i], false);
            assertEquals("level " + levels[i], p + steps[i], f.player().getPendingSeek());
            assertEquals("level " + levels[i], rates[i], forward.repeatInterval);
        }
        // Starting at 100000 keeps both rewinds well above the half-second floor, so each target
        // is the plain difference.
        f.player().setCurrentPosition(100000);
        int p = f.video.getCurrentTime();
        f.view.startRewindSeek(0, false);
        assertEquals(p - 5000, f.player().getPendingSeek());
        f.view.startRewindSeek(20, false);
        assertEquals("2 % of the duration back", p - 12000, f.player().getPendingSeek());
    }

    @Test
    public void seeksStayHalfASecondInAndTwoSecondsBeforeTheEnd() throws Exception {
        PlaybackFixture f = PlaybackFixture.playing();
        // The fixture's video is 600000 ms long, so every target is clamped into 500 to 600000 −
        // 2000 = 598000, as the pairs below show for 0, −100, 599900 and 700000.
        f.video.seekToPosition(0);
        assertEquals(500, f.player().getPendingSeek());
        f.video.seekToPosition(-100);
        assertEquals(500, f.player().getPendingSeek());
        f.video.seekToPosition(599900);
        assertEquals(598000, f.player().getPendingSeek());
        f.video.seekToPosition(700000);
        assertEquals(598000, f.player().getPendingSeek());
        // A target inside the bounds passes through exactly, with no rounding.
        f.video.seekToPosition(123456);
        assertEquals(123456, f.player().getPendingSeek());
    }

    @Test
    public void seekBarDragSeeksWithinABAndResyncsSubtitles() throws Exception {
        PlaybackFixture.videos("a.mp4");
        try (FileWriter w = new FileWriter(new File(PlaybackFixture.DIR, "a.srt"))) {
            // The first cue, 04:59 to 05:10, spans the 300000 ms point that the half-way drag
            // lands on.
            w.write("1\n00:04:59,000 --> 00:05:10,000\nHello\n\n2\n00:06:00,000 --> 00:06:05,000\nBye\n");
        }
        PlaybackFixture f = PlaybackFixture.open().play();
        // Gives the subtitle file time to load before isLoaded is checked.
        PlaybackFixture.idleFor(1000);
        assertTrue(f.view.subtitleManager.isLoaded());
        CWSeekBar bar = f.view.seekBar;
        // The bar's maximum equals the duration, so bar units are milliseconds and a drag to 0.5
        // means 300000.
        assertEquals(600000, bar.getMax());

        drag(bar, 0.5f);
        // Dividing and then multiplying by 1000 drops the sub-second part, so a landing a few ms
        // off still matches.
        assertEquals(300000, f.player().getCurrentPositionRaw() / 1000 * 1000);
        // The short idle lets the subtitle view resync to the new position, which shows the first
        // cue's text.
        PlaybackFixture.idleFor(100);
        assertEquals("Hello", f.text(R.id.information_view).trim());

        f.view.abStart = 10000;
        f.view.abEnd = 20000;
        // A drag to 0.9 (540000) falls outside the 10000–20000 A-B range, so the expected landing
        // is B.
        drag(bar, 0.9f);
        assertEquals(20000, f.player().getCurrentPositionRaw() / 1000 * 1000);
    }

    /** A finger put on the bar and lifted at the given fraction of its track. */
    private static void drag(CWSeekBar bar, float fraction) {
        // Maps the fraction onto the track between the left and right padding, so 0 is the left
        // end of the track and 1 is its right end, not the view's edges.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        PlaybackFixture.idleFor(300);
        // The up event is stamped 300 ms after the down, matching the idle between them.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void abButtonSetsALoopsAtBAndReleases() throws Exception {
        PlaybackFixture f = PlaybackFixture.playing();
        ImageButton ab = (ImageButton) f.playback.findViewById(R.id.playback_repeat_mode);
        f.player().setCurrentPosition(10000);
        int a = f.video.getCurrentTime();
        // The first click sets A to the current time and switches to the first loop icon.
        ab.performClick();
        assertEquals(a, f.view.abStart);
        assertEquals(R.drawable.img_ab_loop_1, shadowOf(ab.getDrawable()).getCreatedFromResId());

        f.player().setCurrentPosition(15000);
        ab.performClick();
        // The second click sets B at the new position, 5000 ms after A.
        assertEquals(a + 5000, f.view.abEnd);
        assertEquals(R.drawable.img_ab_loop_2, shadowOf(ab.getDrawable()).getCreatedFromResId());
        PlaybackFixture.idleFor(600);
        // Without the loop, 600 ms of play from 15000 could not bring the position under 12000;
        // only a jump back to A can.
        assertTrue("looped back to A", f.player().getCurrentPositionRaw() < 12000);

        // The third click clears the range back to the whole video, 0 to the 600000 ms duration,
        // and restores the plain icon.
        ab.performClick();
        assertEquals(0, f.view.abStart);
        assertEquals(600000, f.view.abEnd);
        assertEquals(R.drawable.img_ab_loop_0, shadowOf(ab.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void keysStopFadeToggleAndSkipOrSeek() throws Exception {
        PlaybackFixture.videos("a.mp4");
        PlaybackFixture f = PlaybackFixture.open();
        f.audio().setStreamVolume(3, 11, 0);
        f.play();
        // The stream was set to 11, but playback starts the fade-in at 5.
        assertEquals(5, f.audio().getStreamVolume(3));
        key(f, KeyEvent.KEYCODE_VOLUME_UP);
        PlaybackFixture.idleFor(3000);
        // Any volume key ends the fade, so after 3000 ms the volume has not climbed past 5.
        assertEquals("fade-in stopped", 5, f.audio().getStreamVolume(3));

        f.player().setCurrentPosition(60000);
        int p = f.video.getCurrentTime();
        key(f, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("NEXT rewinds at display rotation 0", p - 5000, f.player().getPendingSeek());
        PlaybackFixture.idle();

        // Three KEY_DOWN events with no KEY_UP stand in for a held key's auto-repeat.
        for (int i = 0; i < 3; i++) {
            int previous = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
            f.playback.onKeyDown(previous, new KeyEvent(KeyEvent.ACTION_DOWN, previous));
        }
        // The target is back at p, 5000 ms ahead of where NEXT left it.
        assertEquals("held PREVIOUS seeks forward", p, f.player().getPendingSeek());

        key(f, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(f.video.isPlaying());
        key(f, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(f.video.isPlaying());
    }

    @Test
    public void oneNextPressSkipsOnce() throws Exception {
        PlaybackFixture.videos("c.ned");
        CWDrmMetadata.enableNedLMSFlag = true;
        PlaybackFixture f = PlaybackFixture.open().play();
        // Calls made while opening and starting are cleared, so only the skip's calls are counted.
        ShadowNedLMSNative.calls.clear();

        key(f, KeyEvent.KEYCODE_MEDIA_NEXT);

        // A NEXT press is both a key-down and a key-up, and together they must record exactly one
        // call starting with "stop".
        assertEquals("one skip reports one stop", 1, ShadowNedLMSNative.calls.stream().filter(c -> c.startsWith("stop")).count());
    }

    /**
     * Sends both halves of a press, so handlers acting on either key-down or key-up are exercised.
     */
    private static void key(PlaybackFixture f, int code) {
        f.playback.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        f.playback.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
    }
}
