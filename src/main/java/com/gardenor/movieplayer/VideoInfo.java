/*
 * Static store for one video's width, height, duration and audio stream count, shared by every
 * caller. setVideoInfo sets them directly. prepareVideoInfo probes the file with a stubs.firmware
 * MediaPlayer, but only while width or height is below 1.
 */
package com.gardenor.movieplayer;

import stubs.firmware.MediaPlayer;
import android.util.Log;

public class VideoInfo {

    private static String tag;
    private static MediaPlayer player;

    private static int width = 0;
    private static int height = 0;
    private static int duration = 0;
    private static int audioStreams = 0;

    static {
    	tag = null;
    	player = null;
    }

    public static void setVideoInfo(final int width, final int height, final int duration, final int audioStreams) {
        VideoInfo.width = width;
        VideoInfo.height = height;
        VideoInfo.duration = duration;
        VideoInfo.audioStreams = audioStreams;
    }

    public static boolean isHighResolution() {
        // Compares the pixel count: 1920×1080 = 2073600 exceeds 921600 and returns true; a product
        // equal to the limit returns false.
        if (VideoInfo.width * VideoInfo.height > 921600) return true;
        else return false;
    }

    public static int getDuration() {
        return VideoInfo.duration;
    }

    public static int getAudioStreamCount() {
        return VideoInfo.audioStreams;
    }

    private static void releasePlayer() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }

    public static String buildTagString(String filePath, int durationMs) {
        int checksum = 0;
        tag = "*?:<" + durationMs + ">:?*";
        char[] chars = filePath.toCharArray();
        // Sums the codes of characters below 128 only: "ab" gives 97 + 98 = 195. The static tag is
        // overwritten as a side effect.
        for (int i = 0; i < filePath.length(); i++) {
            char c = chars[i];
            if (c < 128) {
                checksum += c;
            }
        }
        return "?*:|" + checksum + "|:*?" + tag;
    }

    public static int getVideoHeight() {
        return VideoInfo.height;
    }

    public static int getVideoWidth() {
        return VideoInfo.width;
    }

    public static boolean prepareVideoInfo(String filePath) {
        boolean mMoviePrepared = false;

        // True for an empty path or after a probe, even a failed one; false when width and height
        // are already known, leaving them as set.
        if (filePath == null || filePath.length() < 1) {
            mMoviePrepared = true;
        } else if (width < 1 || height < 1) {
            loadVideoInfo(filePath);
            mMoviePrepared = true;
        }

        return mMoviePrepared;
    }

    private static void loadVideoInfo(String filePath) {
        String mediaUri;
        try {
            // Any earlier player is released first. finally releases again after an exception,
            // while on success the player is already null there.
            releasePlayer();
            player = new MediaPlayer();
            if (MovieUtils.hasExtension(filePath, MovieUtils.EXCLUDED_EXTENSIONS)) {
                mediaUri = filePath + buildTagString(filePath, 2210);
            } else {
                mediaUri = filePath;
            }
            player.setDataSource(mediaUri);
            player.prepare();
            width = player.getVideoWidth();
            height = player.getVideoHeight();
            duration = player.getDuration();
            audioStreams = player.getNumAudioStreamsAvail();
            releasePlayer();
        } catch (Exception ex) {
            Log.w("CWMoviePlayerVideoInfo", ">>setupMediaPlayer >> Exception>>ex=" + ex);
            ex.printStackTrace();
            // Duration and audio stream count keep their previous values on failure.
            width = height = 0;
        } finally {
            releasePlayer();
        }
    }
}
