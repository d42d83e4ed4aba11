/*
 * Robolectric tests for the home-screen widget. One test places a widget through
 * ShadowAppWidgetManager, plays a video to a quarter of its length and pauses. It then reads the
 * re-rendered widget's views by resource id and taps it. The other test sends the enable and
 * disable broadcasts straight to the provider's onReceive.
 */
package com.gardenor.movieplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the capture is decoded and scaled for real
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Removes the capture file a pause may leave in the data folder before the fixture cleanup
        // runs.
        new File(PlaybackFixture.DATA, "video_recent_capture.bin").delete();
        PlaybackFixture.cleanUp();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void pauseShowsTheLastVideoInTheWidgetWhoseTapOpensPlayback() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(CWMoviePlayerAppWidgetProvider.class, 0x7F030000);
        // Before any playback the name field reads File.
        assertEquals("File", text(widgets.getViewFor(id), 0x7F060005));
        // The video is two minutes long. Stepping the clock by what is left up to 30000 ms puts
        // the position at 30 s, and 30000 / 120000 gives the 25% asserted below.
        PlaybackFixture.duration = 120000;
        PlaybackFixture.videos("holiday.mp4");
        PlaybackFixture f = PlaybackFixture.open().play();
        PlaybackFixture.idleFor(30000 - f.video.getCurrentTime());

        // After the pause, the last-played name is stored and the widget shows it.
        f.controller.pause();

        assertEquals("holiday.mp4", MovieUtils.getStringPreference(app, "com.gardenor.movieplayer.video_last_played_filename", null));
        View widget = widgets.getViewFor(id);
        assertEquals("holiday.mp4", text(widget, 0x7F060005));
        assertEquals("25%", text(widget, 0x7F060006));
        // The date is three two-digit groups joined by dots, and the time is AM or PM followed by
        // hh:mm.
        assertTrue(text(widget, 0x7F060007).matches("\\d\\d\\.\\d\\d\\.\\d\\d"));
        assertTrue(text(widget, 0x7F060008).matches("(AM|PM) \\d\\d:\\d\\d"));
        // The capture, scaled to cover the 275x100 area (a missing one leaves a 3x3 blank).
        assertEquals(275, ((BitmapDrawable) ((ImageView) widget.findViewById(0x7F060003)).getDrawable()).getBitmap().getWidth());

        // A tap on the widget starts the playback activity.
        widget.findViewById(0x7F060004).performClick();
        assertEquals(CWMoviePlayerPlayback.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The first widget placed and the last one removed each leave the provider's component enabled. */
    @Test
    public void enabledAndDisabledBroadcastsEnableTheProvider() {
        ComponentName provider = new ComponentName(app, CWMoviePlayerAppWidgetProvider.class);
        PackageManager packages = app.getPackageManager();
        for (String action : new String[] {AppWidgetManager.ACTION_APPWIDGET_ENABLED, AppWidgetManager.ACTION_APPWIDGET_DISABLED}) {
            // Reset before each action, so ENABLED afterwards can only come from this broadcast.
            packages.setComponentEnabledSetting(provider, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
            // onReceive is called directly, with no broadcast dispatched.
            new CWMoviePlayerAppWidgetProvider().onReceive(app, new Intent(action));
            // The action names the failing broadcast in the assertion message.
            assertEquals(action, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packages.getComponentEnabledSetting(provider));
        }
    }
}
