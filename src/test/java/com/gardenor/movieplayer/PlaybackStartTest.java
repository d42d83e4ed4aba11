/*
 * Checks how the player screen picks its video and later releases it. It covers the saved video id
 * used when the launch intent has no data, a VIEW uri that prompts to resume at its bookmark,
 * results from the file browser after a pick and after back, the full-screen layout with the
 * capture image, and audio focus abandoned on destroy. Each test seeds files and preferences,
 * opens the screen through PlaybackFixture, and checks titles, the player's source uri and
 * position, and Robolectric shadows of dialogs, started activities and the audio manager.
 */
package com.gardenor.movieplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;

/** Starting and ending a session, and the screen itself. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the widget decodes thumbnails when playback pauses
public class PlaybackStartTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        PlaybackFixture.cleanUp();
    }

    @Test
    public void noDataShowsSavedVideoAndPlaysOnPlay() throws Exception {
        PlaybackFixture.videos("a.mp4", "b.mp4");
        long b = PlaybackFixture.idOf("b.mp4");
        // With no data in the launch intent, the screen is expected to show the video whose id is
        // stored under this key.
        MovieUtils.putLongPreference(app, "com.gardenor.movieplayer.video_id", b);
        PlaybackFixture f = PlaybackFixture.open();
        assertEquals("b.mp4", f.text(R.id.title_view));
        // Opening only shows the title; playback waits for play().
        assertFalse(f.video.isPlaying());

        f.play();

        assertTrue(f.video.isPlaying());
        // The source is the content uri with the video id appended.
        assertEquals(MovieUtils.videoContentUri + "/" + b, f.player().getSourceUri().toString());
    }

    @Test
    public void viewUriAsksToResumeAtBookmarkAndFinishesOnStop() throws Exception {
        PlaybackFixture.videos("a.mp4");
        Uri uri = Uri.parse(MovieUtils.videoContentUri + "/" + PlaybackFixture.idOf("a.mp4"));
        ContentValues bookmark = new ContentValues();
        bookmark.put("bookmark", 30000);
        // Writes a 30000 ms bookmark into the video's row, which the prompt is expected to show as
        // 00:30.
        app.getContentResolver().update(uri, bookmark, null, null);
        PlaybackFixture f = PlaybackFixture.open(new Intent(Intent.ACTION_VIEW, uri));
        // A screen opened from a VIEW uri hides the button that opens the browser.
        assertEquals(View.INVISIBLE, f.playback.findViewById(R.id.toggle_button).getVisibility());

        f.playback.findViewById(R.id.playback_pause_play_button).performClick();
        AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.video_message_ask_to_resume, "00:30"),
                shadowOf(resume).getMessage().toString());
        // Accepting the prompt starts the video at the bookmark instead of at 0.
        resume.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        f.prepared();

        assertTrue(f.video.isPlaying());
        assertEquals(uri, f.player().getSourceUri());
        // Dividing and then multiplying by 1000 drops the sub-second part, so the check holds at
        // 30000 even after a few ms of play.
        assertEquals(30000, f.player().getCurrentPositionRaw() / 1000 * 1000);
        // Opened from a VIEW uri, the screen finishes itself once it is stopped.
        f.controller.pause().stop();
        assertTrue(f.playback.isFinishing());
    }

    @Test
    public void browserResultIsSavedAndPlaysAfterAPickAndAfterBack() throws Exception {
        PlaybackFixture f = PlaybackFixture.playing("a.mp4", "b.mp4");
        long b = PlaybackFixture.idOf("b.mp4");

        Intent browse = browse(f);
        assertEquals(CWMoviePlayerFileBrowserTabHost.class.getName(), browse.getComponent().getClassName());
        // The extras carry the category kind, the folder with a trailing slash, and the chosen id.
        back(f, browse, Activity.RESULT_OK, new Intent()
                .putExtra("com.gardenor.movieplayer.category_kind", 1)
                .putExtra("com.gardenor.movieplayer.category_name", PlaybackFixture.DIR + "/")
                .putExtra("com.gardenor.movieplayer.video_id", b));

        // The picked category and video id are kept in preferences, so a later launch without data
        // shows b.mp4.
        assertEquals(1, MovieUtils.getIntPreference(app, "com.gardenor.movieplayer.category_kind", 0));
        assertEquals(b, MovieUtils.getLongPreference(app, "com.gardenor.movieplayer.video_id", -1));
        assertEquals("b.mp4", f.text(R.id.title_view));
        f.play();
        assertTrue(f.video.isPlaying());
        assertEquals(MovieUtils.videoContentUri + "/" + b, f.player().getSourceUri().toString());

        // A cancelled browser returns no data, and the screen keeps showing the video picked
        // before.
        back(f, browse(f), Activity.RESULT_CANCELED, null);
        assertEquals("b.mp4", f.text(R.id.title_view));
        f.play();
        assertTrue(f.video.isPlaying());
    }

    /** Opens the browser with toggle_button, which covers the screen whole. */
    private static Intent browse(PlaybackFixture f) {
        f.playback.findViewById(R.id.toggle_button).performClick();
        // toggle_button starts the browser for a result, which is read back from the activity
        // shadow.
        Intent browse = shadowOf(f.playback).getNextStartedActivityForResult().intent;
        f.covered(true);
        return browse;
    }

    /** The browser's result, then the host uncovers the screen. */
    private static void back(PlaybackFixture f, Intent browse, int result, Intent data) {
        // The result is delivered before the screen is uncovered, the same order the host uses.
        shadowOf(f.playback).receiveResult(browse, result, data);
        f.uncovered(true);
    }

    @Test
    public void screenFillsTheDisplayAndShowsTheRecentCaptureAboveItsCover() throws Exception {
        PlaybackFixture.videos("a.mp4");
        PlaybackFixture f = PlaybackFixture.open();
        File capture = new File(PlaybackFixture.DATA, "video_recent_capture.bin");
        Bitmap red = Bitmap.createBitmap(80, 48, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(capture)) {
            // Writes an 80×48 red JPEG where the screen looks for its recent capture.
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MovieUtils.showThumbnail(f.playback, f.playback.getCaptureImage(), capture.getPath());
        // The file is gone before drawing, so the red pixel checked below must come from the image
        // already decoded into the view.
        capture.delete();

        Bitmap screen = BrowserFolderTest.draw(f.playback);

        View root = (View) f.video.getParent();
        int[] at = new int[2];
        root.getLocationInWindow(at);
        // The video's container starts at the top of the window, with no title bar above it.
        assertEquals("no title bar above the video", 0, at[1]);
        assertEquals(480, root.getHeight());
        int pixel = screen.getPixel(400, 200);
        // The limits red > 200 and green < 60 allow for JPEG colour drift while still requiring a
        // red pixel.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60);
    }

    @Test
    public void audioFocusIsAbandonedOnDestroy() throws Exception {
        PlaybackFixture.videos("a.mp4");
        PlaybackFixture f = PlaybackFixture.open();
        // The private listener is read by reflection so the same object can be matched in both the
        // request and the abandon.
        Object listener = ReflectionHelpers.getField(f.playback, "audioFocusListener");
        ShadowAudioManager audio = shadowOf(f.audio());
        assertEquals(listener, audio.getLastAudioFocusRequest().listener);

        f.controller.pause().stop().destroy();

        assertEquals(listener, audio.getLastAbandonedAudioFocusListener());
    }
}
