/*
 * Robolectric tests for the settings activity laid over the playback screen. Each test drives a
 * row through the list and its dialogs, then checks system settings, app preferences, the playback
 * views and the activities started. settings(playing) builds the scene and fills the f and
 * controller fields the tests read. click and choose are static so SubtitleTest can drive rows the
 * same way, and choose relies on click having opened a list dialog.
 */
package com.gardenor.movieplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The settings list over the playback screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the widget decodes thumbnails when playback pauses
public class SettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();
    /**
     * Set by settings(); tests reach the playback activity, its video view and its controller
     * through it.
     */
    private PlaybackFixture f;
    /**
     * Set by settings(); tests pause and resume it to move the settings activity through its
     * lifecycle.
     */
    private ActivityController<CWSettings> controller;

    @After
    public void tearDown() {
        PlaybackFixture.cleanUp();
    }

    /** Playback of a.mp4 (playing or not), covered by the settings list its menu 6 opens. */
    private CWSettings settings(boolean playing) throws Exception {
        PlaybackFixture.videos("a.mp4");
        f = PlaybackFixture.open();
        if (playing) {
            f.play();
        }
        f.menu(6);
        // Robolectric only records the activities a test starts, so the intent is taken here and
        // launched by hand below.
        Intent intent = shadowOf(f.playback).getNextStartedActivity();
        // The playback screen is paused before the settings activity resumes, the order the system
        // uses when one activity covers another.
        f.controller.pause();
        // setup() takes the activity through create, start and resume, so its rows exist when
        // settings() returns.
        controller = Robolectric.buildActivity(CWSettings.class, intent).setup();
        // The window is on screen, as the system reports to a resumed activity.
        ReflectionHelpers.setField(controller.get(), "mVisibleFromServer", true);
        return controller.get();
    }

    /** A tap on the row of the key, as the list delivers it. */
    static void click(android.preference.PreferenceActivity s, String key) {
        ListView list = s.getListView();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // The match is by identity with the Preference under the key, so rows are found
            // whatever their adapter positions. An unknown key matches nothing, so no click
            // happens and the failure shows at the test's own assertion.
            if (a.getItem(i) == s.findPreference(key)) {
                // performItemClick goes through the list's item click listener, the path a real
                // tap takes, and a disabled row ignores it.
                list.performItemClick(null, i, a.getItemId(i));
            }
        }
        PlaybackFixture.idle();
    }

    /** Opens the list row of the key and picks the entry at index. */
    static void choose(android.preference.PreferenceActivity s, String key, int index) {
        click(s, key);
        // index is the entry's position in the dialog the click opened; for output_select, 1 is
        // Composite.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        PlaybackFixture.idle();
    }

    private String summary(CWSettings s, String key) {
        // A preference without a summary makes this throw instead of returning an empty string.
        return s.findPreference(key).getSummary().toString();
    }

    @Test
    public void outputChoiceSetsSummaryRowsAndOutputModeAfterTwoAndAHalfSeconds() throws Exception {
        CWSettings s = settings(true);
        Settings.System.putInt(cr, "output_mode", 1);
        // Before anything is chosen, output mode 1 must read as HDMI, with the HDMI resolution row
        // enabled.
        assertEquals("HDMI", summary(s, "output_select"));
        assertTrue(s.findPreference("hdmi_resolution").isEnabled());

        choose(s, "output_select", 1);

        assertEquals("Composite", summary(s, "output_select"));
        assertFalse(s.findPreference("hdmi_resolution").isEnabled());
        assertTrue(s.findPreference("composite_mode").isEnabled());
        assertEquals("1", MovieUtils.getStringPreference(app, "output_select", null));
        // The system value lags behind the choice. After 2400 ms it is still 1, and only at 2500
        // ms does it become 2. So Composite is entry 1 in the dialog and in the app preference,
        // but output mode 2 in the system setting.
        PlaybackFixture.idleFor(2400);
        assertEquals(1, Settings.System.getInt(cr, "output_mode", 0));
        PlaybackFixture.idleFor(100);
        assertEquals(2, Settings.System.getInt(cr, "output_mode", 0));
    }

    @Test
    public void hdmiAndCompositeChoicesGoToSystemSettingsAndSummaries() throws Exception {
        CWSettings s = settings(false);
        assertEquals("Auto", summary(s, "hdmi_resolution"));

        choose(s, "hdmi_resolution", 2);
        // Composite output is chosen first because the composite row is disabled under HDMI. A
        // disabled row ignores the tap, leaving no dialog for choose.
        choose(s, "output_select", 1);
        choose(s, "composite_mode", 1);

        // Entry 2 of the resolution dialog becomes system value 1 and reads 720p, while entry 1 of
        // the composite dialog stays 1 and reads PAL.
        assertEquals(1, Settings.System.getInt(cr, "hdmi_resolution", -1));
        assertEquals("720p", summary(s, "hdmi_resolution"));
        assertEquals(1, Settings.System.getInt(cr, "composite_mode", -1));
        assertEquals("PAL", summary(s, "composite_mode"));
    }

    @Test
    public void repeatChoiceGoesToSystemSettingsAppPrefAndTheVideoView() throws Exception {
        CWSettings s = settings(true);

        choose(s, "pref_key_playmode_repeat", 2);

        // Entry 2 reaches all three places unchanged: the system setting, the app preference as
        // the string 2, and the video view's repeatMode field.
        assertEquals(2, Settings.System.getInt(cr, "pref_key_playmode_repeat", -1));
        assertEquals("2", MovieUtils.getStringPreference(app, "pref_key_playmode_repeat", null));
        assertEquals(2, (int) ReflectionHelpers.getField(f.video, "repeatMode"));
        assertEquals("Repeat this video", summary(s, "pref_key_playmode_repeat"));
    }

    @Test
    public void subtitleCheckboxShowsAndHidesTheSubtitleLine() throws Exception {
        CWSettings s = settings(true);
        View line = f.playback.findViewById(R.id.information_view);

        // The checkbox starts on: the first tap hides the subtitle line and the second shows it
        // again.
        click(s, "pref_key_subtitle_enable");
        assertEquals(View.INVISIBLE, line.getVisibility());
        click(s, "pref_key_subtitle_enable");
        assertEquals(View.VISIBLE, line.getVisibility());
    }

    @Test
    public void soundEffectsRowOpensTheVendorSettingsAndHidesTheList() throws Exception {
        CWSettings s = settings(true);

        click(s, "pref_key_sound_jeteffect");

        assertEquals("android.settings.TRANS_JETEFFECT_SETTINGS", shadowOf(s).getNextStartedActivity().getAction());
        assertEquals(View.INVISIBLE, s.getWindow().getDecorView().getVisibility());
    }

    @Test
    public void popupRowOpensThePopupWithKeyAndTitleAndTheListReturnsOnResume() throws Exception {
        CWSettings s = settings(true);

        click(s, "pref_key_screen_pan_n_scan");

        Intent popup = shadowOf(s).getNextStartedActivity();
        assertEquals(CWMoviePlayerSettingsPopupActivity.class.getName(), popup.getComponent().getClassName());
        // The popup gets the row's key and its title as these two extras.
        assertEquals("pref_key_screen_pan_n_scan", popup.getStringExtra("com.gardenor.movieplayer.settings_key_value"));
        assertEquals("Pan and scan", popup.getStringExtra("com.gardenor.movieplayer.settings_key_title"));
        assertEquals(View.INVISIBLE, s.getWindow().getDecorView().getVisibility());
        // Pausing and resuming, as when the popup closes, makes the list visible again without
        // finishing the activity.
        controller.pause().resume();
        assertEquals(View.VISIBLE, s.getWindow().getDecorView().getVisibility());
        assertFalse(s.isFinishing());
    }

    @Test
    public void screenRowsNeedPlaybackAndCoveringTheListStopsVideoInput() throws Exception {
        CWSettings s = settings(false);
        assertFalse(s.findPreference("pref_key_screen_pan_n_scan").isEnabled());
        assertFalse(s.findPreference("pref_key_screen_aspect_ratio").isEnabled());

        // With the video paused, both screen rows are disabled. Pausing the list, as a covering
        // activity would, leaves the video view unfocusable while the list stays open.
        controller.pause();

        assertFalse(f.video.isFocusable());
        assertFalse(s.isFinishing());
    }
}
