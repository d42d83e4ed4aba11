/*
 * Opens the settings popup activity for one preference key at a time and drives it with its
 * minus/plus buttons or the seek bar's left/right keys. Each step checks the text the popup shows,
 * then closes with back and reads the string saved under the key. The popup is expected to return
 * RESULT_OK whenever it is closed with back, to clamp every row to its bounds, and to replace
 * out-of-range stored values with the row's default. The audio-track rows check that a change
 * reaches the playing video.
 */
package com.gardenor.movieplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The settings popup rows, and the bounds, colour and size they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the widget decodes thumbnails when playback pauses
public class SettingsPopupTest {
    /**
     * LEFT and RIGHT go to the seek bar as key presses; any other control is a view id that gets
     * clicked.
     */
    static final int LEFT = KeyEvent.KEYCODE_DPAD_LEFT, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        PlaybackFixture.cleanUp();
    }

    /** The popup CWSettings opens for the key. */
    static ActivityController<CWMoviePlayerSettingsPopupActivity> popup(String key) {
        // The key is passed both as the value and as the title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CWMoviePlayerSettingsPopupActivity.class)
                .putExtra("com.gardenor.movieplayer.settings_key_value", key)
                .putExtra("com.gardenor.movieplayer.settings_key_title", key);
        // setup() runs the activity through to resumed, so the row has read its stored value
        // before any press.
        return Robolectric.buildActivity(CWMoviePlayerSettingsPopupActivity.class, intent).setup();
    }

    /** Presses minus/plus, or a seek-bar key (LEFT/RIGHT), the given times. */
    static void press(Activity popup, int control, int times) {
        for (int i = 0; i < times; i++) {
            if (control == LEFT || control == RIGHT) {
                popup.findViewById(R.id.seekbar).onKeyDown(control, new KeyEvent(KeyEvent.ACTION_DOWN, control));
            } else {
                popup.findViewById(control).performClick();
            }
        }
        PlaybackFixture.idle();
    }

    static String shown(Activity popup) {
        return ((TextView) popup.findViewById(R.id.item_text)).getText().toString();
    }

    /** Closes with back, as the user does. */
    static void close(ActivityController<CWMoviePlayerSettingsPopupActivity> c) {
        c.get().onBackPressed();
        // Closing with back must report RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        c.pause().stop().destroy();
    }

    /** Steps the key's row, closes the popup and returns "shown text=saved string". */
    private String step(String key, int control, int times) {
        ActivityController<CWMoviePlayerSettingsPopupActivity> c = popup(key);
        press(c.get(), control, times);
        String text = shown(c.get());
        close(c);
        // The saved value is read as a string, so "=null" shows that nothing was saved.
        return text + "=" + MovieUtils.getStringPreference(app, key, null);
    }

    @Test
    public void eachRowStepsWithinItsBoundsAndIsSavedAsAStringOnClose() throws Exception {
        PlaybackFixture.videos("a.mp4");
        PlaybackFixture.open().play();
        String[] aspects = app.getResources().getStringArray(R.array.music_aspect_names);

        // Press counts go past each row's range, so every result is a bound or a fixed landing.
        // Colour stops at 7 and 0, font size at 25, position at -5, and three minus presses on
        // sync give -1.5 s, stored as -1500 ms.
        assertEquals("Black=7", step("pref_key_subtitle_color", R.id.plus, 9));
        assertEquals("White=0", step("pref_key_subtitle_color", R.id.minus, 9));
        assertEquals("25px=25", step("pref_key_subtitle_font_size", RIGHT, 9));
        assertEquals("-5=-5", step("pref_key_subtitle_position", LEFT, 9));
        assertEquals("No subtitles=0", step("pref_key_subtitle_lang", R.id.plus, 2));
        assertEquals("-1.5=-1500", step("pref_key_subtitle_time_sync", R.id.minus, 3));
        assertEquals(aspects[2] + "=2", step("pref_key_screen_aspect_ratio", R.id.minus, 1));
        assertEquals("110%=110", step("pref_key_screen_pan_n_scan", RIGHT, 2));
        assertEquals("Track 1=1", step("pref_key_sound_audio_track", R.id.plus, 1));
        assertEquals("60 seconds=4", step("pref_key_playmode_skip_interval", R.id.plus, 9));
        assertEquals("Off=0", step("pref_key_playmode_replay_select", R.id.plus, 1));
    }

    @Test
    public void audioTrackRowStepsToTheSecondStreamAndSelectsIt() throws Exception {
        // The player stub is set to report two audio streams, so the track row can step to a
        // second one.
        stubs.firmware.MediaPlayer.audioStreams = 2;
        PlaybackFixture f = PlaybackFixture.playing();
        assertEquals("Track 2=2", step("pref_key_sound_audio_track", R.id.plus, 1));
        PlaybackFixture.idleFor(500);
        // After the idle, the player has selected stream 2, not just saved the preference.
        assertEquals(2, (int) ReflectionHelpers.getField(f.video.player, "selectedStream"));
    }

    @Test
    public void audioTrackOfAViewedVideoReopensThatVideo() throws Exception {
        stubs.firmware.MediaPlayer.audioStreams = 2;
        PlaybackFixture.videos("a.mp4", "b.mp4");
        Uri b = Uri.parse(MovieUtils.videoContentUri + "/" + PlaybackFixture.idOf("b.mp4"));
        PlaybackFixture f = PlaybackFixture.open(new Intent(Intent.ACTION_VIEW, b)).play();

        step("pref_key_sound_audio_track", R.id.plus, 1);
        PlaybackFixture.idleFor(500);

        // Changing the track of a video opened by uri reopens that same uri and keeps it playing.
        assertEquals(b, f.player().getSourceUri());
        assertEquals(true, f.video.isPlaying());
    }

    @Test
    public void storedValuesOutOfBoundsFallBackAndHoldingStepsSyncUpToTwoMinutes() throws Exception {
        PlaybackFixture.videos("a.mp4");
        PlaybackFixture.open();
        MovieUtils.putIntAsString(app, "pref_key_subtitle_font_size", 40);
        // Both stored values lie outside their rows' ranges.
        MovieUtils.putIntAsString(app, "pref_key_subtitle_time_sync", 130000);
        ActivityController<CWMoviePlayerSettingsPopupActivity> c = popup("pref_key_subtitle_font_size");
        // Font size 40 is out of range, so the popup falls back to 20px.
        assertEquals("20px", shown(c.get()));
        close(c);
        c = popup("pref_key_subtitle_time_sync");
        // The 130000 ms sync falls back to 0.0.
        assertEquals("0.0", shown(c.get()));
        press(c.get(), RIGHT, 9);
        // Nine seek-bar steps give 108.0, or 12 s per key press.
        assertEquals("108.0", shown(c.get()));

        View plus = c.get().findViewById(R.id.plus);
        long t = SystemClock.uptimeMillis();
        plus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Holds plus for the long-press timeout plus 30 × 150 ms. Repeats continue well past the
        // 12 s that remain, but the value stops at 120.0.
        PlaybackFixture.idleFor(ViewConfiguration.getLongPressTimeout() + 150 * 30);
        plus.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));

        assertEquals("120.0", shown(c.get()));
        close(c);
        // The two-minute cap is saved as 120000 ms.
        assertEquals("120000", MovieUtils.getStringPreference(app, "pref_key_subtitle_time_sync", null));
    }
}
