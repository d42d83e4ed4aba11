/*
 * Starts the playback activity with the launcher intent and checks that it shows a refusal toast,
 * finishes and never sets up its video view.
 */
package com.gardenor.movieplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher intent on a device the licence library refuses. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    // An activity that finishes in onCreate is not started by the host.
    @Test
    public void launcherShowsRefusalAndFinishes() {
        // Only create() runs; start and resume are never reached.
        CWMoviePlayerPlayback playback = Robolectric.buildActivity(CWMoviePlayerPlayback.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create().get();

        // The expected toast text is read from a string resource by its raw id.
        assertEquals(RuntimeEnvironment.getApplication().getString(0x7F0B0048), ShadowToast.getTextOfLatestToast());
        assertTrue(playback.isFinishing());
        // The layout was never inflated, so the video view cannot be found.
        assertNull(playback.findViewById(R.id.video_view));
    }
}
