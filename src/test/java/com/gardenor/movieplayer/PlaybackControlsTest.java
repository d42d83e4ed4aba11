/*
 * Robolectric tests of the playback screen, built and run through PlaybackFixture: playing() gives
 * a started video, open() one that is not yet playing, and touch() presses at a point for a given
 * number of milliseconds. They cover the controls' five-second auto-hide and tap toggling, the
 * long press that resets pan-and-scan and steps the aspect ratio, the wrap of the aspect cycle,
 * and pinch zoom with its saved bounds. They also cover the compact speed bar and the time digits
 * and seek bar. Preferences are written and read as strings through MovieUtils.
 */
package com.gardenor.movieplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.widget.ImageView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The control panel and touches on the video, the aspect cycle and the time digits. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackControlsTest {
    /**
     * The application context is used for preferences and resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // JUnit runs this after every test, even a failing one, so fixture state does not reach
        // the next test.
        PlaybackFixture.cleanUp();
    }


    @Test
    public void tapTogglesControlsWhichHideAfterFiveSecondsOfPlay() throws Exception {
        PlaybackFixture f = PlaybackFixture.playing();
        assertTrue(f.controlsShown());
        // Still shown at 4900 ms and hidden at 5000 ms, so the hide fires five seconds after play
        // starts.
        PlaybackFixture.idleFor(4900);
        assertTrue(f.controlsShown());
        PlaybackFixture.idleFor(100);
        assertFalse(f.controlsShown());

        // A 50 ms press at the centre of the 800x480 screen toggles the controls each time.
        f.touch(400, 240, 50);
        assertTrue(f.controlsShown());
        f.touch(400, 240, 50);
        assertFalse(f.controlsShown());
    }

    @Test
    public void stillPressResetsPanScanThenStepsTheAspect() throws Exception {
        MovieUtils.putIntAsString(app, "pref_key_screen_pan_n_scan", 120);
        PlaybackFixture f = PlaybackFixture.playing();
        String[] names = app.getResources().getStringArray(R.array.music_aspect_names);

        // A 500 ms press while pan-and-scan is 120 only resets it to 100 and shows the first
        // aspect name. A 499 ms press is too short to step the aspect. A second 500 ms press steps
        // the ratio from 0 to 1.
        f.touch(400, 240, 500);
        assertEquals(100, MovieUtils.getIntPreferenceFromString(app, "pref_key_screen_pan_n_scan", 0));
        assertEquals(names[0], f.text(R.id.aspect_text));
        f.touch(400, 240, 499);
        assertEquals(0, MovieUtils.getIntPreferenceFromString(app, "pref_key_screen_aspect_ratio", 0));
        f.touch(400, 240, 500);
        assertEquals(1, MovieUtils.getIntPreferenceFromString(app, "pref_key_screen_aspect_ratio", 0));
        assertEquals(names[1], f.text(R.id.aspect_text));
    }

    @Test
    public void aspectCycleWrapsAfterTheThirdRatio() throws Exception {
        // Starting at ratio 2, one cycle wraps to 0, so there are three ratios, 0 to 2.
        MovieUtils.putIntAsString(app, "pref_key_screen_aspect_ratio", 2);
        PlaybackFixture f = PlaybackFixture.playing();

        f.playback.cycleAspectRatio();

        assertEquals(0, MovieUtils.getIntPreferenceFromString(app, "pref_key_screen_aspect_ratio", -1));
        assertEquals(app.getResources().getStringArray(R.array.music_aspect_names)[0], f.text(R.id.aspect_text));
    }

    @Test
    public void aspectSetBeforeTheVideoSizeIsKnownWaitsForThePlay() throws Exception {
        PlaybackFixture.videos("a.mp4");
        PlaybackFixture f = PlaybackFixture.open();

        // Sets the ratio before the video size is known; playback must still start.
        f.video.setAspectRatio(1);
        f.play();

        assertTrue(f.video.isPlaying());
    }

    @Test
    public void pinchSetsPanScanWithinBoundsAndSavesIt() throws Exception {
        PlaybackFixture f = PlaybackFixture.playing();
        // Waits out the auto-hide so the pinch starts with the controls hidden.
        PlaybackFixture.idleFor(5000);
        assertFalse(f.controlsShown());

        pinch(f, 100, 700);

        // A sevenfold widening saves 150 and the reverse pinch saves 50, so the value stays within
        // those bounds instead of following the span ratio.
        assertEquals(150, MovieUtils.getIntPreferenceFromString(app, "pref_key_screen_pan_n_scan", 0));
        // The pinch hides the aspect text and does not bring the controls back.
        assertEquals(View.GONE, f.playback.findViewById(R.id.aspect_text).getVisibility());
        assertFalse(f.controlsShown());
        pinch(f, 700, 100);
        assertEquals(50, MovieUtils.getIntPreferenceFromString(app, "pref_key_screen_pan_n_scan", 0));
    }

    /** Two fingers on a horizontal line, moved from span `from` to span `to` in ten steps. */
    private static void pinch(PlaybackFixture f, float from, float to) {
        long t = SystemClock.uptimeMillis();
        f.playback.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 400 - from / 2));
        // Puts pointer index 1 into the action bits, so the event reads as the second finger going
        // down.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        f.playback.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | second, 400 - from / 2, 400 + from / 2));
        for (int i = 1; i <= 10; i++) {
            // Linear steps: from 100 to 700, step 5 gives a span of 400, with the fingers at 200
            // and 600.
            float span = from + (to - from) * i / 10;
            f.playback.dispatchTouchEvent(event(t + i * 20, MotionEvent.ACTION_MOVE, 400 - span / 2, 400 + span / 2));
        }
        // 20 ms after the last move at t + 200, the second finger lifts and then the first.
        f.playback.dispatchTouchEvent(event(t + 220, MotionEvent.ACTION_POINTER_UP | second, 400 - to / 2, 400 + to / 2));
        f.playback.dispatchTouchEvent(event(t + 240, MotionEvent.ACTION_UP, 400 - to / 2));
        // Runs the work that the gesture posted, including the saved preference.
        PlaybackFixture.idle();
    }

    private static MotionEvent event(long down, int action, float... xs) {
        PointerProperties[] props = new PointerProperties[xs.length];
        PointerCoords[] coords = new PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new PointerCoords();
            coords[i].x = xs[i];
            // Every pointer stays on y = 240, the middle of the 480-high screen, so only the
            // horizontal span changes.
            coords[i].y = 240;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The event time is now and the down time is the gesture's start; meta state, button
        // state, device, edge flags, source and flags are all 0, and precision is 1.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchAreaClickTogglesControls() throws Exception {
        PlaybackFixture f = PlaybackFixture.playing();
        View area = f.playback.findViewById(R.id.playback_touch_area);
        assertTrue(f.controlsShown());

        // Clicking the touch area while the controls show hides them.
        area.performClick();

        assertFalse(f.controlsShown());
    }

    @Test
    public void speedReadoutSwapsToCompactBarAndStopButtonBack() throws Exception {
        PlaybackFixture f = PlaybackFixture.playing();
        View controls = f.playback.findViewById(R.id.controlsLayout);
        View bar = f.playback.findViewById(R.id.playback_controlbar);

        // Tapping the speed readout swaps the full controls for the compact bar, and auto-hide is
        // off while it is up.
        f.playback.findViewById(R.id.item_shown_layout).performClick();
        assertEquals(View.INVISIBLE, controls.getVisibility());
        assertEquals(View.VISIBLE, bar.getVisibility());
        PlaybackFixture.idleFor(6000);
        assertTrue("no auto-hide while the compact bar is up", f.controlsShown());

        f.playback.findViewById(R.id.stop_button).performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void timeDigitsFollowPositionAndDuration() throws Exception {
        // The fixture's media reports 4,000,000 ms, so the later values fit within it.
        PlaybackFixture.duration = 4000000;
        PlaybackFixture f = PlaybackFixture.playing();

        // 3725000 ms is 3725 s = 3600 + 120 + 5, or 1 h 02 min 05 s, which gives the digits 1, 0,
        // 2, 0, 5.
        f.view.setDuration(3725000);
        f.view.updateTimeDisplay(3725000, true);

        assertDigits(f, new int[] {R.id.elapsed_time_hour_ones, R.id.elapsed_time_min_tens, R.id.elapsed_time_min_ones,
                R.id.elapsed_time_sec_tens, R.id.elapsed_time_sec_ones}, 1, 0, 2, 0, 5);
        assertDigits(f, new int[] {R.id.total_time_hour_ones, R.id.total_time_min_tens, R.id.total_time_min_ones,
                R.id.total_time_sec_tens, R.id.total_time_sec_ones}, 1, 0, 2, 0, 5);
        // With a one-digit hour, the elapsed hour-tens digit is GONE, while the total hour group
        // still shows.
        assertEquals(View.GONE, f.playback.findViewById(R.id.elapsed_time_hour_tens).getVisibility());
        assertEquals(View.VISIBLE, f.playback.findViewById(R.id.total_time_hour).getVisibility());
        assertEquals(3725000, f.view.seekBar.getProgress());

        // 4001000 is past the duration set above, so the seek bar keeps 3725000.
        f.view.updateTimeDisplay(4001000, true);
        assertEquals("past the duration is ignored", 3725000, f.view.seekBar.getProgress());
        // A duration under an hour hides the total hour group.
        f.view.setDuration(59000);
        assertEquals(View.GONE, f.playback.findViewById(R.id.total_time_hour).getVisibility());
    }

    private static void assertDigits(PlaybackFixture f, int[] ids, int... digits) {
        for (int i = 0; i < ids.length; i++) {
            // The digit drawables are assumed to have consecutive ids, so digit d maps to
            // ui_rd_b_0 + d.
            assertEquals(R.drawable.ui_rd_b_0 + digits[i],
                    shadowOf(((ImageView) f.playback.findViewById(ids[i])).getDrawable()).getCreatedFromResId());
        }
    }
}
