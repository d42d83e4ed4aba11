/*
 * Gives tests the playback activity in a state ready to play: files on storage, rows in the media
 * provider, ShadowMediaPlayer media for each path, and an activity set up by hand instead of
 * through create. The order is fixed: videos comes before open so the screen finds its playlist
 * and the player knows every data source, open comes before play, and prepared follows anything
 * that opens a player. The static settings (duration, size, the made list) and CWDrmMetadata's
 * fields are shared by all tests and put back by cleanUp. covered, uncovered, menu and touch do
 * the lifecycle, menu and touch steps that the framework would do on a device.
 */
package com.gardenor.movieplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.CWDrmMetadata;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import stubs.host.MediaProviderStandIn;

/**
 * The playback screen behind the licence check: video files under /sdcard registered in the
 * media-provider stand-in, the activity built without its onCreate check and set up as onCreate
 * does after it, started and resumed through the controller, and the surface handed to the
 * app's own SurfaceCallback. Protected files: set CWDrmMetadata's fields. Call {@link #cleanUp()}
 * after each test.
 */
public final class PlaybackFixture {
    /** The fixture's own folder: videos left elsewhere on the storage stay out of its playlist. */
    public static final String DIR = "/sdcard/Movies/Test";
    /**
     * App-data folder; videos creates it so files such as the video_recent_capture.bin read by
     * open have a place.
     */
    public static final String DATA = "/data/data/com.gardenor.movieplayer";
    /** Duration of every video made next, 10 minutes unless a test sets another. */
    public static int duration = 600000;
    /**
     * Size given to each new player and reported by prepared; cleanUp restores 640 by 360.
     */
    public static int videoWidth = 640;
    public static int videoHeight = 360;
    /**
     * Files are added at the front and folders at the back, so cleanUp removes files before
     * folders.
     */
    private static final List<File> made = new ArrayList<>();

    public final ActivityController<CWMoviePlayerPlayback> controller;
    public final CWMoviePlayerPlayback playback;
    public final CWMoviePlayerPlaybackView view;
    public final CWMoviePlayerVideoSurfaceView video;

    /**
     * view and video are read once here, so a test works with the objects the activity held when
     * it was opened.
     */
    private PlaybackFixture(ActivityController<CWMoviePlayerPlayback> controller) {
        this.controller = controller;
        this.playback = controller.get();
        this.view = playback.playbackView;
        this.video = playback.videoView;
    }

    /**
     * Makes the storage and app-data folders and the named files in {@link #DIR}, scans them into
     * the provider, saves DIR as the last browsed folder, and gives the player stand-in a medium of
     * the fixture's duration and size for each.
     */
    public static void videos(String... names) throws IOException {
        mkdirs(new File(DATA));
        mkdirs(new File(DIR));
        for (String name : names) {
            File file = new File(DIR, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Only the file's existence matters; duration and size come from the
                // ShadowMediaPlayer entries below.
                out.write(new byte[1024]);
            }
            made.add(0, file);
        }
        // The provider is queried afterwards to learn the ids it gave the files.
        MediaProviderStandIn.register();
        // The folder browser was last left in DIR.
        MovieUtils.putStringPreference(RuntimeEnvironment.getApplication(), "com.gardenor.movieplayer.category_name", DIR + "/");
        // Runs for every new player and reads videoWidth and videoHeight at that moment, so a
        // later change reaches only players made after it; tests change a live player through its
        // shadow instead.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", videoWidth);
            ReflectionHelpers.setField(shadow, "videoHeight", videoHeight);
            // The decoder is a little way in by the time the app polls it after start (the app
            // waits up to 5 s for that).
            shadow.setCurrentPosition(300);
        });
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MovieUtils.videoContentUri, new String[] {"_id", "_data"}, null, null, null)) {
            while (c.moveToNext()) {
                // duration is read here, so a test must set it before calling videos; the zero
                // preparation delay lets prepare finish on the next idle.
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 0);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MovieUtils.videoContentUri + "/" + c.getLong(0)), info);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.getString(1)), info);
                // Protected files are probed with a tag appended to the path.
                String tagged = c.getString(1) + VideoInfo.buildTagString(c.getString(1), 2210);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tagged), info);
            }
        }
    }

    /** The media-store id of a file in {@link #DIR}. */
    public static long idOf(String name) {
        // The file must have been made by videos; otherwise moveToFirst fails and getLong throws.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MovieUtils.videoContentUri,
                new String[] {"_id"}, "_data=?", new String[] {DIR + "/" + name}, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /** Makes the videos, launches without data and plays the first. */
    public static PlaybackFixture playing(String... names) throws IOException {
        // With no names given, a single a.mp4 is used.
        videos(names.length == 0 ? new String[] {"a.mp4"} : names);
        return open().play();
    }

    /** Launches without data. */
    public static PlaybackFixture open() {
        return open(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Builds the activity for the intent and runs what onCreate runs after the licence check, then
     * starts, resumes and shows it and hands the surface to the app.
     */
    public static PlaybackFixture open(Intent intent) {
        // These flags are static and outlive an activity, so they are reset before every open.
        VideoInfo.setVideoInfo(0, 0, 0, 0);
        MovieUtils.setImageShown(false);
        // buildActivity only constructs the activity and create is never called, so the lines
        // below do that setup by hand.
        ActivityController<CWMoviePlayerPlayback> controller = Robolectric.buildActivity(CWMoviePlayerPlayback.class, intent);
        CWMoviePlayerPlayback p = controller.get();
        // onCreate from here on, the licence check left out.
        p.context = p;
        MovieUtils.setAppContext(p);
        MovieUtils.requestAudioFocus(p, ReflectionHelpers.getField(p, "audioFocusListener"));
        // Cleared first so a URI left by an earlier open does not remain when the intent has no
        // data.
        MovieUtils.setCurrentUri(null);
        MovieUtils.setCurrentUri(intent.getData());
        p.setContentView(2130903054);
        p.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        call(p, "bindViews");
        // setPlayMode is private and is reached through reflection.
        ReflectionHelpers.callInstanceMethod(p, "setPlayMode",
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, true));
        MovieUtils.putBooleanPreference(p, "com.gardenor.movieplayer.playback_recent_status", false);
        MovieUtils.putIntAsString(MovieUtils.getAppContext(), "pref_key_subtitle_time_sync", 0);
        call(p, "checkStorageState");
        // Only in resume state 1 does the screen look for the last video; findPlayableVideo
        // returns a negative id when none can be played.
        if ((Integer) ReflectionHelpers.getField(p, "resumeState") == 1) {
            long videoId = ReflectionHelpers.getField(p, "videoId");
            long checkId = ReflectionHelpers.callInstanceMethod(p, "findPlayableVideo", ClassParameter.from(long.class, videoId));
            if (checkId > -1) {
                ReflectionHelpers.setField(p, "videoId", checkId);
                if (p.isRecentCaptureValid()) {
                    // A valid recent capture is shown as the thumbnail; otherwise the thumbnail is
                    // taken from the video id.
                    MovieUtils.showThumbnail(p, p.getCaptureImage(), DATA + "/video_recent_capture.bin");
                } else {
                    MovieUtils.resetImageShown(p, p.getCaptureImage(), checkId);
                }
                ReflectionHelpers.callInstanceMethod(p, "saveSelection", ClassParameter.from(long.class, checkId));
                p.showTitle(p.videoView.getDisplayName());
            }
            // Deliberately a second if: only a negative id shows the storage error and the status
            // text.
            if (checkId < 0) {
                call(p, "showStorageError");
                p.findViewById(R.id.status_text).setVisibility(View.VISIBLE);
            }
        }
        // visible attaches the window, which isShown checks such as controlsShown depend on.
        controller.start().resume().visible();
        PlaybackFixture f = new PlaybackFixture(controller);
        // The surface callback is called directly, so the video view has its holder before any
        // play.
        f.video.mSHCallback.surfaceCreated(f.video.getHolder());
        return f;
    }

    /** Presses Play and lets the media open. */
    public PlaybackFixture play() {
        playback.findViewById(R.id.playback_pause_play_button).performClick();
        prepared();
        return this;
    }

    /**
     * Runs what the platform does once the player was set up: the prepared callback and the video
     * size report.
     */
    public void prepared() {
        // The first idle completes prepare; if setup is still running, the size report finishes
        // it, and the second idle runs what it posts.
        idle();
        if (video.player != null && video.isSetupInProgress()) {
            video.onVideoSizeChanged(video.player, videoWidth, videoHeight);
            idle();
        }
    }

    /**
     * The host's part when another screen covers this one: pause, and for an opaque one also
     * stop and take the surface away.
     */
    public void covered(boolean opaque) {
        // Only a translucent cover stops at pause; an opaque one also stops the activity and then
        // destroys the surface, in that order.
        controller.pause();
        if (opaque) {
            controller.stop();
            video.mSHCallback.surfaceDestroyed(video.getHolder());
        }
    }

    /** The host's part when the covering screen goes: restart if stopped, resume, a new surface. */
    public void uncovered(boolean opaque) {
        if (opaque) {
            // restart is needed only after a stop, and the surface comes back after resume,
            // mirroring covered in reverse.
            controller.restart();
        }
        controller.resume();
        if (opaque) {
            video.mSHCallback.surfaceCreated(video.getHolder());
        }
        idle();
    }

    /** Selects an options-menu item as the framework does. */
    public void menu(int id) {
        // The item carries only its id, which is all onOptionsItemSelected is given here.
        playback.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    /** The text of the overlay message last shown. */
    public static String overlay() {
        // Reads the message view inside the custom toast; if no toast has been shown since the
        // last reset this fails with an exception.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
    }

    public String text(int id) {
        return ((TextView) playback.findViewById(id)).getText().toString();
    }

    /** A finger put down on the video at (x, y), held for the given time, and lifted. */
    public void touch(float x, float y, long holdMs) {
        long t = android.os.SystemClock.uptimeMillis();
        // Down and up share the down time t, and idleFor between them moves the clock so the hold
        // length is seen.
        playback.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idleFor(holdMs);
        playback.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    public boolean controlsShown() {
        return playback.findViewById(R.id.control_panel_layout).isShown();
    }

    public ShadowMediaPlayer player() {
        // The shadow of whichever player the video view holds now; a reopen gives a new one.
        return shadowOf(video.player);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper (and the player stand-in's clock). */
    public static void idleFor(long ms) {
        // Runs, in time order, every task that falls due within ms.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    public AudioManager audio() {
        return (AudioManager) playback.getSystemService(android.content.Context.AUDIO_SERVICE);
    }

    /** Deletes the files and folders the fixture made, newest first. */
    public static void cleanUp() {
        MovieUtils.setCurrentUri(null);
        MediaProviderStandIn.scanningVolume = null;
        // The value must match the field's initial 600000 so each test starts with a 10-minute
        // video.
        duration = 600000;
        CWDrmMetadata.drmStatus = CWDrmMetadata.drmAvailCount = CWDrmMetadata.drmLimitTime = 0;
        CWDrmMetadata.enableReplay = CWDrmMetadata.disableAVout = CWDrmMetadata.disableScreenshot = false;
        CWDrmMetadata.enableWatermark = CWDrmMetadata.enableNedLMSFlag = false;
        CWDrmMetadata.watermark = null;
        // The firmware MediaPlayer's audio stream count is put back to 1.
        stubs.firmware.MediaPlayer.audioStreams = 1;
        videoWidth = 640;
        videoHeight = 360;
        for (File f : made) {
            delete(f);
        }
        // Cleared so nothing is deleted twice and the list does not grow from test to test.
        made.clear();
    }

    /** Records a folder the test makes so cleanUp removes it. */
    public static void mkdirs(File dir) {
        File top = dir;
        // Climbs to the highest folder that does not yet exist. Example: with /sdcard present and
        // /sdcard/Movies missing, DIR records /sdcard/Movies, and cleanUp removes the whole chain.
        while (top.getParentFile() != null && !top.getParentFile().exists()) {
            top = top.getParentFile();
        }
        // Records only when this call created the folder, so folders that were already there are
        // never deleted.
        if (!dir.exists() && dir.mkdirs()) {
            made.add(top);
        }
    }

    private static void delete(File f) {
        // listFiles is null for a plain file, which ends the recursion; children go first so the
        // folder is empty when it is deleted.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    private static void call(Object o, String name) {
        // Calls a private method that takes no arguments, by name.
        ReflectionHelpers.callInstanceMethod(o, name);
    }
}
