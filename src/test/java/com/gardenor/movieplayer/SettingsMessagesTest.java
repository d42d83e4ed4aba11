/*
 * Checks two kinds of message. The details popup shows a video's name, size and format. The
 * overlay, shown by showDurationOverlay as a toast, displays a text and an optional icon picked by
 * code, index and type. Text is read from the toast's view through a resource id, and the icon
 * from the TextView's compound drawables.
 */
package com.gardenor.movieplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The details popup and the overlay messages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // thumbnails are decoded for real
public class SettingsMessagesTest {
    @After
    public void tearDown() {
        PlaybackFixture.cleanUp();
    }

    @Test
    public void detailPopupShowsNameSizeAndFormat() throws Exception {
        PlaybackFixture.videos("holiday.avi");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The popup is built from the video's id, with a plain activity as host.
        new DetailInfoPopup(activity, PlaybackFixture.idOf("holiday.avi"), null).show();

        View v = ShadowDialog.getLatestDialog().findViewById(R.id.video_preview).getRootView();
        assertEquals("holiday", text(v, R.id.play_details_file_name_string));
        // The expected size is the formatted form of 1024 bytes, the size of the fixture's file.
        // The name is shown without its extension, and the format as the upper-case extension.
        assertEquals(Formatter.formatFileSize(activity, 1024), text(v, R.id.play_details_file_size_string));
        assertEquals("AVI", text(v, R.id.play_details_format_type_string));
    }

    @Test
    public void overlayShowsTheTextOfEachCodeWithItsIcon() {
        Application app = RuntimeEnvironment.getApplication();
        MovieUtils.setAppContext(app);
        // The overlay needs the application context and its own setup before showDurationOverlay
        // is called.
        MovieUtils.initOverlay(app);

        MovieUtils.showDurationOverlay(3, -1, 1, 0);
        assertEquals(app.getString(0x7F0B002F), overlayText());
        // Index 1 of the compound drawables is the top one, where the icon is placed.
        assertNotNull(overlayView().getCompoundDrawables()[1]);

        // A non-negative index picks the output's entry of the output messages.
        MovieUtils.showDurationOverlay(1, 1, MovieUtils.STATE_NONE, 1);
        assertEquals(app.getResources().getStringArray(0x7F0A0002)[1], overlayText());

        // Type 2 shows no icon; an unmapped negative code shows its number.
        MovieUtils.showDurationOverlay(-6, -1, 2, 0);
        assertEquals(app.getString(R.string.unkown_res_id) + " (-6)", overlayText());
        assertNull(overlayView().getCompoundDrawables()[1]);
    }

    private static TextView overlayView() {
        // The overlay is the latest toast, and its text sits in the TextView under this id.
        return (TextView) ShadowToast.getLatestToast().getView().findViewById(0x7F060031);
    }

    private static String overlayText() {
        return overlayView().getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
