/*
 * Plays video from a MediaPlaylist item or from a current URI on this SurfaceView, using a
 * firmware MediaPlayer whose callbacks this class receives. initialize must run first, because it
 * creates the player, the DRM state, the audio manager and the playlist. It also loads the
 * preferences and registers the surface callback. startPlayback then reads the bookmark and may
 * ask whether to resume. startOrConfirmPlayback reads the DRM metadata and either waits for
 * confirmation or reaches setupMedia, which builds and prepares a new player. onPrepared and
 * onVideoSizeChanged each set half of a readiness check, and the one that completes it runs
 * startVideoPlayback, which applies the speed, bookmark and start mode. Completion and errors go
 * through handlePlaybackEnd according to repeatMode, and every state change reaches the activity's
 * playback view through broadcastState.
 */
package com.gardenor.movieplayer;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.CWDrmMetadata;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.Metadata;
import android.net.Uri;
import stubs.firmware.Environment;
import android.os.Handler;
import android.os.Parcel;
import android.os.SystemProperties;
import stubs.firmware.MediaStore;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class CWMoviePlayerVideoSurfaceView extends SurfaceView implements MediaPlayer.OnBufferingUpdateListener,
MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {
    /**
     * Posted by finishMediaSetup 500 ms after setup when the fade-in preference is on;
     * cancelPendingRunnables and cancelFadeIn remove it.
     */
    final Runnable fadeInRunnable = new VolumeFadeInRunnable(this);
    /**
     * Posted 150 ms after finishMediaSetup when pendingErrorCode is non-zero;
     * cancelPendingRunnables does not remove it.
     */
    private final Runnable errorRunnable = new VideoSurfaceErrorToastRunnable(this);
    /**
     * Posted by scheduleRetry 500 ms after a media server death reported to onError.
     */
    private final Runnable retryRunnable = new VideoSurfaceRetryRunnable(this);
    AudioManager mAudioManager;
    /**
     * Bound to the looper of the thread that builds the view; all three runnables above run there.
     */
    Handler mHandler = new Handler();
    Context context;
    /**
     * Null between releasePlayer and the next setupMedia or initialize, so most public methods
     * check it before use.
     */
    stubs.firmware.MediaPlayer player;
    /**
     * Created in startVideoPlayback only when the DRM metadata enables it; extractMediaMetaData
     * and finishLms set it back to null.
     */
    public LmsNativeBridge lmsBridge;
    SurfaceHolder surfaceHolder;
    /**
     * isSurfaceReady needs both this flag and a non-null surfaceHolder.
     */
    boolean surfaceReady;
    /**
     * Set by cleanUp just before the view is hidden and shown again.
     */
    boolean cleaningUp;
    AlertDialog dialog;
    MediaMetadataRetriever metadataRetriever;

    /**
     * The last type handed to showDialog while no dialog existed: 1 is the quick-start dialog
     * shown after a replay-enabled completion, 2 is the resume dialog. dismissDialog does not
     * clear it, so restoreDialog can rebuild the same dialog later.
     */
    int dialogType;
    private int videoWidth;
    private int videoHeight;
    /**
     * Start mode given to startPlayback. startVideoPlayback plays at once for 0 and 3, follows the
     * saved recent-status preference for 2, and stays paused for every other value, including the
     * default 1.
     */
    int playState = 1;

    /**
     * Position in milliseconds to resume from. resetPlaybackState and the end of
     * startVideoPlayback both set it back to 0.
     */
    int bookmarkTime;
    /**
     * Copy of bookmarkTime taken when a dialog is dismissed; prepareResetup falls back to it when
     * playback has not started.
     */
    private int lastBookmarkTime;
    /**
     * videoSizeKnown and videoReady are the two halves of isPlaybackSetupSucceed. Each is set by
     * its own callback, and the callback that completes the check clears its flag again so the
     * other callback cannot start playback a second time.
     */
    private boolean videoSizeKnown;
    private boolean videoReady;
    /**
     * The four capability flags are read from the player metadata in onPrepared and are all reset
     * to true by resetPlaybackState.
     */
    private boolean canPause = true;
    private boolean canSeekBackward = true;
    private boolean canSeekForward = true;
    private boolean canSeek = true;
    /**
     * 0 stops after the last playlist item, 1 moves to the next item, 2 replays the same item; any
     * other value only counts and logs the end.
     */
    private int repeatMode = 1;
    /**
     * Percent of normal speed; the player receives it multiplied by 1000, so 50 becomes 50000.
     */
    private int playbackSpeed = 100;
    /**
     * Stream index passed to selectStream; values above 1 make setupMedia select the stream before
     * prepare.
     */
    private int audioTrack = 1;
    private int audioTrackTotal = 1;
    /**
     * Valid range 0 to 2 and panScan 50 to 150; applyCropRegion resets values outside these ranges
     * to 0 and 100.
     */
    private int aspectMode;
    private int panScan = 100;
    MediaPlaylist playlist;
    /**
     * stopped marks that no media is playing from a finished setup. started marks that
     * startVideoPlayback has run for the current item, and playbackSetup that any playback was set
     * up and is kept across restarts.
     */
    private boolean stopped = true;
    private boolean started;
    boolean playbackSetup;
    /**
     * Set by prepareResetup and replayFromStart. It skips the resume dialog and the metadata
     * re-read and keeps DRM-limited content from waiting for confirmation again. Cleared at the
     * end of startVideoPlayback and in release.
     */
    boolean pendingRestart;
    /**
     * Created once in initialize and reset for each item by extractMediaMetaData. licStatus below
     * 0 means an error and 3 means limited content that needs confirmation.
     */
    private DrmState drmState;
    /**
     * True when the path has one of MovieUtils.EXCLUDED_EXTENSIONS; such files are opened by path
     * and have their DRM metadata read.
     */
    boolean encrypted;
    /**
     * A short-lived player that exists only while extractMediaMetaData reads DRM metadata.
     */
    private stubs.firmware.MediaPlayer drmPlayer;
    /**
     * fadeInMaxVolume is the music volume saved before it is lowered, and fadeInStepDelay is the
     * milliseconds between fade steps.
     */
    int fadeInMaxVolume;
    int fadeInStepDelay;
    int fadeInStatus;
    /**
     * Position the next finishMediaSetup seeks to; startPlaybackWithFade also compares the
     * playback position against it while it waits.
     */
    private int pendingSeekPosition;
    private boolean vpuRunning;
    /**
     * True from setupMedia or startPlayback until finishMediaSetup or a failure; while it is set,
     * stopPlayer does not call stop.
     */
    private boolean setupInProgress;
    /**
     * True from setupMedia until finishMediaSetup; it makes startPlaybackWithFade wait for
     * playback to advance and then call finishMediaSetup.
     */
    private boolean mediaSetupProcessing;
    /**
     * Non-zero values make finishMediaSetup post errorRunnable; initialize clears it.
     */
    int pendingErrorCode;
    /**
     * Incremented on every playback end. seekToTime before playback starts keeps a bookmark only
     * while this is 0.
     */
    int autoNextCount;
    private int restartCounter;
    /**
     * Set to the video size in onVideoSizeChanged and zeroed when resetPlaybackState disconnects
     * the display, so the readiness check waits for a new size.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * When true, setupMedia calls sendMediaServerRestart after prepare, and that call clears it.
     */
    private boolean mediaServerRestartNeeded;
    private int bufferPercent;
    /**
     * Dialog listeners built once and shared by every dialog that showDialog creates.
     */
    private DialogInterface.OnKeyListener keyListener = new VideoSurfaceKeyBlocker(this);
    private DialogInterface.OnClickListener okListener = new VideoSurfaceConfirmDialogListener(this);
    private DialogInterface.OnCancelListener cancelListener = new VideoSurfaceCancelListener(this);
    private DialogInterface.OnClickListener resumeClickListener = new SurfaceDialogClickListener(this);
    private DialogInterface.OnCancelListener resumeCancelListener = new SurfaceDialogCancelListener(this);

    /**
     * portrait selects the fixed 800 by 480 layout in onMeasure and applyCropRegion. lastPortrait
     * lets onMeasure notice an orientation change.
     */
    private boolean portrait;
    private boolean lastPortrait;
    /**
     * The last measure specs, reused by startVideoPlayback to re-measure once the video size is
     * known.
     */
    private int lastWidthSpec;
    private int lastHeightSpec;
    CWMoviePlayerAppWidgetProvider appWidgetProvider;
    String currentPath;
    /**
     * Registered on the holder in initialize.
     */
    SurfaceHolder.Callback mSHCallback = new SurfaceCallback(this);


    /**
     * Only sets defaults. The player, the DRM state, the audio manager and the playlist come from
     * initialize, which must run before any playback call.
     */
    public CWMoviePlayerVideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appWidgetProvider = CWMoviePlayerAppWidgetProvider.getInstance();
        currentPath = "";
        lmsBridge = null;
        portrait = true;
        lastPortrait = true;
        lastWidthSpec = 0;
        lastHeightSpec = 0;
        this.context = context;
        player = null;
        lmsBridge = null;
        drmPlayer = null;
        stopped = true;
        playlist = null;
        bookmarkTime = 0;
        lastBookmarkTime = 0;
        metadataRetriever = null;
        started = false;
        playbackSetup = false;
        pendingRestart = false;
        surfaceWidth = 0;
        surfaceHeight = 0;
        fadeInMaxVolume = 0;
        fadeInStatus = 0;
        setupInProgress = false;
        mediaSetupProcessing = false;
        pendingErrorCode = 0;
        vpuRunning = false;
        restartCounter = 0;
        mediaServerRestartNeeded = false;
    }

    private void startPlaybackWithFade(int seekPosition) {
        /* starts the player with lowered volume for the fade-in and finishes a pending media setup */
        int i = 0;
        // fadeInStatus is 0 before any fade, 1 while the fade is running, and 2 after it was
        // cancelled or cut short by release. The volume drops to 5 only when the preference is on
        // and the current volume is above 5.
        if (fadeInStatus == 0) {
            fadeInMaxVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (MovieUtils.getBooleanPreference(context, "pref_key_sound_fadein_volume_enable", true)
            && fadeInMaxVolume > 5) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
            }
            fadeInStatus = 1;
        }
        // startPlayer restores full player volume, so the fade-in works only through the stream
        // volume.
        startPlayer();
        if (mediaSetupProcessing) {
            // Waits up to 100 times 50 ms for playback to run more than 250 ms past
            // pendingSeekPosition. For example, with a pending seek to 10000 the wait ends once
            // the position passes 10250. With a pending seek above 0 and the position still at 0,
            // it ends at once.
            while (true) {
                if (i >= 100) {
                    break;
                }
                if ((pendingSeekPosition <= 0 || player.getCurrentPosition() != 0)
                && pendingSeekPosition + 250 >= player.getCurrentPosition()) {
                    MovieUtils.sleepFor(50, ">> mbIsMediaSetupProcesssing");
                    i += 1;
                } else {
                    break;
                }
            }
            // finishMediaSetup seeks to pendingSeekPosition, schedules the rest of the fade and
            // clears the setup flags.
            MovieUtils.sleepFor(150, ">> mbIsMediaSetupProcesssing");
            finishMediaSetup();
        }
        // reportLmsPlay sends nothing unless playback has started, a bridge exists and the player
        // is playing.
        reportLmsPlay(seekPosition);
    }

    private void showDialog(int dialogType) {
        // Only one dialog exists at a time; while one does, the call changes nothing, not even
        // dialogType.
        if (dialog == null) {
            switch (dialogType) {
                case 1: {
                    dialog = MovieUtils.createDialog(context,
                            R.string.video_quick_start_title,
                            R.string.video_quick_start, okListener, cancelListener, keyListener);
                    // The quick-start dialog is still created and kept while the settings screen
                    // runs, so showDialogIfAny can show it later.
                    if (!((CWMoviePlayerPlayback) context).isSettingsRunning())
                        dialog.show();
                    break;
                }
                case 2:
                    // The message contains bookmarkTime formatted as a time; the resume listeners
                    // continue playback from the user's choice.
                    dialog = MovieUtils.createDialogWithText(context,
                            context.getString(R.string.confirm),
                            String.format(
                                    context.getString(R.string.video_message_ask_to_resume),
                                    MovieUtils.formatTime(context, bookmarkTime)), resumeClickListener,
                                    resumeCancelListener,
                                    keyListener);
                    dialog.show();
                    break;
            }
            // Types other than 1 and 2 create no dialog but are still recorded.
            this.dialogType = dialogType;
        }
    }

    /**
     * Streaming URIs skip the rate change but are still paused and restarted. A playing player is
     * paused, which also mutes it, around the change and then started again.
     */
    private void setPlaybackRate(int playbackRate) {
        boolean isPlaying = player.isPlaying();
        if (isPlaying) {
            pausePlayer();
        }
        if (!MovieUtils.isStreamingUri()) {
            player.setPlayRate(playbackRate);
        }
        if (isPlaying) {
            startPlayer();
        }
    }

    /**
     * Only the fade and retry runnables are removed; errorRunnable stays queued.
     */
    private void cancelPendingRunnables() {
        mHandler.removeCallbacks(fadeInRunnable);
        mHandler.removeCallbacks(retryRunnable);
    }

    /**
     * Maps the status read from the database to a licence status: -1 gives -3, -2 gives -4, -3
     * gives -5, and anything else gives -6. Every result is negative, so callers always end up
     * with an error status.
     */
    private int toErrorCode(int errorType) {
        switch (errorType) {
            case -1:
                return -3;
            case -2:
                return -4;
            case -3:
                return -5;
            default:
                return -6;
        }
    }

    /**
     * Returns 1 only when a frame was written to path. It returns 0 when there is no player, the
     * licence status is negative, no frame came back or the write failed. The media scanner is
     * told only of a successful write with broadcast set.
     */
    private int captureFrameToFile(String path, boolean broadcast) {
        boolean frameCaptured = false;
        if (player == null) {
            return 0;
        } else if (drmState.licStatus < 0) {
            return 0;
        } else {
            byte[] frame = player.CaptureVideoFrame();
            if (frame != null) {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(path);
                    out.write(frame);
                    frameCaptured = true;
                } catch (IOException ie) {
                    // a failed write is not a capture
                } finally {
                    if (out != null) try { out.close(); } catch (Exception e) {}
                }
                if (frameCaptured && broadcast) {
                    context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(path))));
                }
            }
        }
        return (frameCaptured == true)? 1 : 0;
    }

    /**
     * With skipCurrentSource true, only selectStream runs on the source that is already set, which
     * setupMedia uses before its own prepare. Otherwise the player is reset, re-opened, given the
     * stream, prepared synchronously, moved to the saved position and started. audioTrack changes
     * even when no player exists.
     */
    private void openContentWithTrack(Uri uri, int trackIndex, boolean skipCurrentSource) {
        int startPosition = 0;
        audioTrack = trackIndex;
        if (player != null) {
            // Cleared first, so getResumePosition uses the bookmark or the current position rather
            // than an old pending seek.
            pendingSeekPosition = 0;
            try {
                if (!skipCurrentSource) {
                    startPosition = getResumePosition();
                    player.reset();
                    player.setDataSource(context, uri);
                }
                player.selectStream(trackIndex);
                if (!skipCurrentSource) {
                    player.prepare();
                    seek(startPosition);
                    Log.d("PB_Service", "current stream number = " + trackIndex);
                    startPlayer();
                }
            } catch (IOException exception) {
                Log.w("PB_Service", "Unable to open content: " + exception);
            } catch (IllegalArgumentException e2) {
                Log.w("PB_Service", "Unable to open content: " + e2);
            }
        }
    }

    void startOrConfirmPlayback() {
        String fileName = playlist.getFileName();
        // On a restart of a started item the metadata is not re-read, so the DRM state from the
        // first start stays in force.
        if (!(isPendingRestart() && started) && extractMediaMetaData(fileName) < 0) {
            broadcastState("com.gardenor.movieplayer.PLAYSTATE_ERROR");
            stop("");
            releasePlayer(false);
            setupInProgress = false;
            return;
        }
        // Limited content does not reach setupMedia here. It waits when playState is 1, continues
        // directly on a restart, and otherwise asks for confirmation.
        if (isDrmLimited()) {
            if (playState == 1) {
                broadcastState("com.gardenor.movieplayer.PLAYSTATE_DRM_CONFIRM_PLAY_START_WAIT");
            } else if (isPendingRestart() && started) {
                startOrConfirm();
            } else {
                broadcastState("com.gardenor.movieplayer.PLAYSTATE_DRM_CONFIRM_PLAY_START");
            }
            return;
        }
        startOrConfirm();
    }

    private int startPlayer() {
        // Full volume is set on every start because pausePlayer mutes the player.
        player.setVolume(1.0f, 1.0f);
        player.start();
        return 0;
    }

    private int pausePlayer() {
        player.setVolume(0.0f, 0.0f);
        player.pause();
        return 0;
    }

    /**
     * stop is skipped while setup is running. Thumbnail requests paused in setupMedia are resumed
     * here, also after a failed setup.
     */
    private void stopPlayer() {
        // A negative licence status also skips stop.
        if (player != null && drmState.licStatus > -1) {
            if (!isSetupInProgress()) {
                player.stop();
            }
        }
        MediaStore.resumeThumbnailRequest(mContext.getContentResolver());
    }

    /**
     * Priority is bookmark, then pending seek, then the live position, then 0. For example, with
     * bookmark 0 and a pending seek of 12000 it returns 12000.
     */
    private int getResumePosition() {
        int resumePosition = 0;
        if (bookmarkTime > 0) {
            resumePosition = bookmarkTime;
        } else if (pendingSeekPosition > 0) {
            resumePosition = pendingSeekPosition;
        } else if (player != null) {
            resumePosition = player.getCurrentPosition();
        }
        return resumePosition;
    }

    private void moveToNextItem() {
        // Only playlist items advance. The finished item's bookmark is reset to 0 unless the
        // playlist type is 2, and the move is skipped while the activity is busy.
        if (!MovieUtils.hasCurrentUri()) {
            if (playlist.getType() != 2) {
                playlist.storeBookmark(0);
            }
            releaseMetadataRetriever();
            if (!((CWMoviePlayerPlayback) context).isBusy()) {
                playlist.next();
            }
        }
    }

    private void startVideoPlayback() {
        pendingSeekPosition = 0;
        Log.v("PB_Service","startVideoPlayback (miFadeInStatus)=" + fadeInStatus + "::(miFadeInMaxVolume)=" + fadeInMaxVolume);
        // Measures again with the stored specs, because the video size is known only now.
        onMeasure(lastWidthSpec, lastHeightSpec);
        if (drmState.lmsEnabled) {
            lmsBridge = new LmsNativeBridge();
            lmsBridge.initialize(getFilePath());
        }
        playbackSpeed = MovieUtils.getIntPreferenceFromString(context, "pref_key_playmode_speed", 100);
        // VideoInfo must be filled before isHighResolution is asked.
        VideoInfo.setVideoInfo(videoWidth, videoHeight, player.getDuration(), player.getNumAudioStreamsAvail());
        if (playbackSpeed < 100) {
            setPlaybackRate(playbackSpeed * 1000);
        } else if (playbackSpeed > 100) {
            // Speeds above 100 are refused for high-resolution video. The speed falls back to 100
            // in the preference and the display, and pendingErrorCode makes finishMediaSetup
            // report the change.
            if (VideoInfo.isHighResolution()) {
                playbackSpeed = 100;
                pendingErrorCode = 1003;
                MovieUtils.putIntAsString(context, "pref_key_playmode_speed", playbackSpeed);
                ((CWMoviePlayerPlayback) context).playbackView.setSpeedDisplay(playbackSpeed);
            } else {
                setPlaybackRate(playbackSpeed * 1000);
            }
        }
        stopped = false;
        started = false;
        // A bookmark past the duration is dropped, and one inside the last two seconds is pulled
        // back. For example, with a duration of 60000, a bookmark of 61000 becomes 0 and one of
        // 59000 becomes 58000.
        if (bookmarkTime > player.getDuration()) {
            bookmarkTime = 0;
        } else if (bookmarkTime > player.getDuration() - 2000) {
            bookmarkTime = player.getDuration() - 2000;
        }
        // finishMediaSetup seeks to this value after playback has begun.
        pendingSeekPosition = bookmarkTime;


        if (bookmarkTime > 0) {
            if (canSeek) {
                seek(bookmarkTime);
            }
            // Subtitles follow the bookmark so they match the seeked position.
            SubtitleManager subtitles = ((CWMoviePlayerPlayback) context).playbackView.subtitleManager;
            if (subtitles.isLoaded()) {
                subtitles.seekTo(bookmarkTime);
            }
            ((CWMoviePlayerPlayback) context).playbackView.refreshPositionDisplay();
        }
        // Limited content that is not a restart always plays at once, because the confirmation
        // came before setup.
        if (isDrmLimited() && !pendingRestart) {
            playState = 0;
        }
        boolean resumeStart;
        switch (playState) {
            case 0:
            case 3:
                broadcastState("com.gardenor.movieplayer.PLAYSTATE_STARTED");
                started = true;
                startPlaybackWithFade(bookmarkTime);
                resumeStart = true;
                break;
            case 2:
                resumeStart = MovieUtils.getBooleanPreference(context, "com.gardenor.movieplayer.playback_recent_status", false);
                if (resumeStart) {
                    broadcastState("com.gardenor.movieplayer.PLAYSTATE_STARTED");
                    started = true;
                    startPlaybackWithFade(bookmarkTime);
                } else {
                    broadcastState("com.gardenor.movieplayer.PLAYSTATE_PAUSE");
                    setSetupInProgress(false);
                }
                break;
            default:
                broadcastState("com.gardenor.movieplayer.PLAYSTATE_PAUSE");
                setSetupInProgress(false);
                resumeStart = true;
                break;
        }
        MovieUtils.putLongPreference(context, "com.gardenor.movieplayer.video_id", playlist.getItemId());
        if (playlist.getType() == 2) {
            MovieUtils.putLongPreference(context, "com.gardenor.movieplayer.favorite_id", playlist.getFavoriteId());
        }
        Log.i("PB_Service", "startVideoPlayback::[miBookmarkStartPlayTime=" + bookmarkTime +
        "] [bIsResumeStart=" + resumeStart + "]");
        // The bookmark is used up, and the flags mark a completed setup for later restarts.
        bookmarkTime = 0;
        lastBookmarkTime = 0;
        pendingRestart = false;
        playbackSetup = true;
        started = true;
        ((CWMoviePlayerPlayback) context).setMenuEnabled(resumeStart);
        // The view takes the player's duration when the playlist has none or the source is a
        // stream.
        if (playlist.getDuration() < 1 || MovieUtils.isStreamingUri()) {
            ((CWMoviePlayerPlayback) context).playbackView.setDuration(player.getDuration());
        }
    }

    private void releaseMetadataRetriever() {
        // Synchronized on this, so two releases cannot both see the same retriever; errors from
        // release are ignored and the field is cleared anyway.
        synchronized (this) {
            if (metadataRetriever != null) {
                try {
                    metadataRetriever.release();
                } catch (IOException e) {
                }
                metadataRetriever = null;
            }
        }
    }

    private void releaseDrmPlayer() {
        if (drmPlayer != null) {
            drmPlayer.release();
            drmPlayer = null;
        }
    }

    private void handlePlaybackEnd() {
        autoNextCount++;
        // The date and time are only written to the log.
        Calendar c_date = Calendar.getInstance();
        int c_date_y = c_date.get(Calendar.YEAR);
        int c_date_m = c_date.get(Calendar.MONTH) + 1;
        int c_date_d = c_date.get(Calendar.DAY_OF_MONTH);
        String ss = ""+
                String.format("%04d-%02d-%02d ",c_date_y,c_date_m,c_date_d);

        int c_time_h = c_date.get(Calendar.HOUR_OF_DAY);
        int c_time_min = c_date.get(Calendar.MINUTE);
        int c_time_s = c_date.get(Calendar.SECOND);
        ss += String.format("%02d-%02d-%02d ",c_time_h,c_time_min,c_time_s);

        Log.d("PB_Service","AUTO_NEXT_COUNT :: miAutoNextCount="+autoNextCount);
        Log.d("PB_Service","Lastest Time :: strDateNTime="+ss);
        switch (repeatMode) {
            case 0:
                resetPlaybackState(false);
                started = false;
                // On the last item, repeat mode 0 also releases the player, reports the stop and
                // clears playbackSetup so no restart is offered.
                if (playlist.isLast()) {
                    moveToNextItem();
                    releasePlayer(true);
                    broadcastState("com.gardenor.movieplayer.PLAYSTATE_STOPPED");
                    playbackSetup = false;
                    return;
                }
                moveToNextItem();
                broadcastState("com.gardenor.movieplayer.PLAYSTATE_AUTONEXT");
                return;
            case 1:
                resetPlaybackState(false);
                started = false;
                moveToNextItem();
                broadcastState("com.gardenor.movieplayer.PLAYSTATE_AUTONEXT");
                return;
            case 2:
                // Mode 2 restarts the same item without moving the playlist.
                replayFromStart();
                return;
        }
    }

    /**
     * Runs setup again with pendingRestart set. playState becomes 0 afterwards so that
     * startVideoPlayback, when it runs, plays at once.
     */
    final void replayFromStart() {
        resetPlaybackState(false);
        setPendingRestart(true);
        startOrConfirm();
        playState = 0;
    }

    private boolean isPlaybackSetupSucceed() {
        Log.d("PB_Service", "isPlaybackSetupSucceed called2::mSurfaceWidth=" + surfaceWidth + "mSurfaceHeight=" + surfaceHeight);
        Log.d("PB_Service", "isPlaybackSetupSucceed called2::mVideoWidth=" + videoWidth + "mVideoHeight=" + videoHeight);
        Log.d("PB_Service", "isPlaybackSetupSucceed called2::mIsVideoReadyToBePlayed=" + videoReady + "mIsVideoSizeKnown=" + videoSizeKnown);
        // Needs a prepared player, a known video size and a non-zero surface size together.
        return videoReady && videoSizeKnown && surfaceWidth > 0 && surfaceHeight > 0 && videoWidth > 0 && videoHeight > 0;
    }

    /**
     * A target of 0 becomes 500 and anything past two seconds before the end is pulled back. For
     * example, with a duration of 90000, 89500 becomes 88000.
     */
    private void seekWithBounds(int seekPosition, boolean shouldBroadcast) {
        int target = seekPosition;
        if (seekPosition == 0) {
            target = 500;
        } else if (seekPosition > getMediaDuration() - 2000) {
            target = getMediaDuration() - 2000;
        }
        if (player != null) {
            player.seekTo(target);
        }
    }

    /**
     * Clears per-item state without touching the player. With disconnectDisplay set, the surface
     * size goes to zero, so the next start waits for onVideoSizeChanged.
     */
    final void resetPlaybackState(boolean disconnectDisplay) {
        cancelPendingRunnables();
        requestLayout();
        invalidate();
        if (disconnectDisplay) {
            surfaceWidth = 0;
            surfaceHeight = 0;
            if (surfaceHolder != null) {
                surfaceHolder.setFixedSize(0, 0);
            }
        }
        videoWidth = 0;
        videoHeight = 0;
        stopped = true;
        videoReady = false;
        videoSizeKnown = false;
        bookmarkTime = 0;
        mediaSetupProcessing = false;
        // Turns off the vsync mode that setupMedia enables when the device supports it.
        SystemProperties.set("tcc.video.vsync.enable", "0");
        canPause = true;
        canSeekBackward = true;
        canSeekForward = true;
        canSeek = true;
    }

    /**
     * Retriever and DRM player go first. Then the player is stopped and released, and the display
     * state is reset.
     */
    private void closePlayback(boolean freePlayerResources) {
        releaseMetadataRetriever();
        releaseDrmPlayer();
        releasePlayer(freePlayerResources);
        resetPlaybackState(true);
        setupInProgress = false;
        mediaSetupProcessing = false;
        VideoInfo.setVideoInfo(0, 0, 0, 0);
    }

    /**
     * With stopFirst the player is stopped through stopPlayer, which also resumes thumbnail
     * requests. Without it the player is only reset. It is released and set to null either way.
     */
    private void releasePlayer(boolean stopFirst) {
        if (player != null) {
            if (stopFirst) {
                stopPlayer();
            } else {
                player.reset();
            }
            player.release();
            player = null;
        }
    }

    /**
     * Returns the licence status, which startOrConfirmPlayback treats as an error when negative.
     * Files that are not encrypted keep whatever drmState.reset leaves. An exception is logged and
     * the status is returned as it stands.
     */
    private int extractMediaMetaData(String path) {
        audioTrackTotal = 1;
        try {
            CWMoviePlayerPlayback playback = (CWMoviePlayerPlayback)context;
            drmState.reset();
            encrypted = MovieUtils.hasExtension(path, MovieUtils.EXCLUDED_EXTENSIONS);
            releaseMetadataRetriever();
            lmsBridge = null;
            if (encrypted) {
                releaseDrmPlayer();
                // A separate player reads the metadata so the playback player is not touched; it
                // is released as soon as the fields are copied.
                drmPlayer = new stubs.firmware.MediaPlayer();
                drmPlayer.setDataSource(path);
                CWDrmMetadata metadata = drmPlayer.getDrmMetadata();
                drmState.licStatus = metadata.getDrmStatus();
                drmState.availCount = metadata.getDrmAvailCount();
                drmState.limitTime = metadata.getDrmLimitTime();
                drmState.replayEnabled = metadata.isEnableReplay();
                drmState.avOutDisabled = metadata.isDisableAVout();
                drmState.screenshotDisabled = metadata.isDisableScreenshot();
                drmState.watermarkEnabled = metadata.isEnableWatermark();
                if (drmState.watermarkEnabled) {
                    drmState.watermark = metadata.getWatermark();
                }
                drmState.lmsEnabled = metadata.isEnableNedLMSFlag();
                releaseDrmPlayer();
            }
        }  catch (Exception e) {
            Log.e("PB_Service", "Error, " + "extractMediaMetaData" + " FileName: " + path);
            Log.e("PB_Service", "Error, " + "extractMediaMetaData" + " Msg: " + e.getMessage());
        }
        return drmState.licStatus;
    }

    private void broadcastState(String playState) {
        ((CWMoviePlayerPlayback) context).playbackView.handlePlayStateAction(playState);
    }

    private void seek(int miliSec) {
        if (player != null) {
            player.seekTo(miliSec);
        }
    }

    /**
     * An empty playState stops the player without sending any state.
     */
    private void stop(String playState) {
        if (player != null) {
            stopPlayer();
        }
        stopped = true;
        if (playState.length() > 0) {
            broadcastState(playState);
        }
    }

    private void setPendingRestart(boolean pending) {
        pendingRestart = pending;
    }

    /* computes the source crop and the output size for the aspect mode and pan & scan level */
    private int applyCropRegion(boolean isInit) {
        // Available area is 800 by 480 when portrait is set and 480 by 800 otherwise. videoWidth
        // and videoHeight must be non-zero because they divide below.
        int availableWidth = 480;
        int availableHeight;
        if (portrait) {
            availableHeight = 480;
            availableWidth = 800;
        } else {
            availableHeight = 800;
        }
        if (aspectMode < 0 || aspectMode > 2) {
            aspectMode = 0;
        }
        if (panScan < 50 || panScan > 150) {
            panScan = 100;
        }
        int scaledWidth;
        int scaledHeight;
        // Mode 0 fits the whole picture. For example, with 640 by 480 video in portrait the width
        // 800 gives a height of 600, which is above 480, so the size becomes 640 by 480.
        if (aspectMode == 0) {
            scaledWidth = videoWidth * availableWidth / videoWidth;
            scaledHeight = videoHeight * scaledWidth / videoWidth;
            if (scaledHeight > availableHeight) {
                scaledWidth = videoWidth * availableHeight / videoHeight;
                scaledHeight = availableHeight;
            }
        } else if (aspectMode == 1) {
            if (portrait) {
                scaledHeight = availableHeight;
                scaledWidth = availableWidth;
            } else {
                scaledHeight = videoWidth * availableWidth / videoWidth * videoHeight / videoWidth;
                if (scaledHeight > availableHeight) {
                    int limitedWidth = videoWidth * availableHeight / videoHeight;
                    scaledHeight = availableHeight;
                }
                scaledWidth = availableWidth;
            }
        } else if (aspectMode == 2) {
            if (portrait) {
                scaledWidth = availableWidth * 3 / 4;
                scaledHeight = availableHeight;
            } else {
                scaledHeight = videoWidth * availableWidth / videoWidth * videoHeight / videoWidth;
                if (scaledHeight > availableHeight) {
                    int limitedWidth = videoWidth * availableHeight / videoHeight;
                    scaledHeight = availableHeight;
                }
                scaledWidth = availableWidth * 3 / 4;
            }
        } else {
            scaledHeight = 0;
            scaledWidth = 0;
        }
        // Pan and scan enlarges the width always and the height only in portrait. For example, at
        // 150 a scaled size of 640 by 480 becomes 960 by 720.
        int outputWidth = panScan * scaledWidth / 100;
        int outputHeight;
        if (portrait) {
            outputHeight = panScan * scaledHeight / 100;
        } else {
            outputHeight = scaledHeight;
        }
        int cropX;
        int cropWidth;
        // Output wider than the area is cut back by cropping the source around its centre. In the
        // example, 640 times 640 over 960 gives a crop width of 426 at x 107, and the output width
        // becomes 800.
        if (outputWidth > availableWidth) {
            cropWidth = videoWidth * scaledWidth / outputWidth;
            cropX = videoWidth > cropWidth ? (videoWidth - cropWidth) / 2 : 0;
            outputWidth = availableWidth;
        } else {
            cropWidth = videoWidth;
            cropX = videoWidth > cropWidth ? (videoWidth - cropWidth) / 2 : 0;
        }
        int cropY;
        int cropHeight;
        // The same applies vertically: 480 times 480 over 720 gives a crop height of 320 at y 80,
        // and the output height becomes 480.
        if (outputHeight > availableHeight) {
            cropHeight = videoHeight * scaledHeight / outputHeight;
            cropY = videoHeight > cropHeight ? (videoHeight - cropHeight) / 2 : 0;
            outputHeight = availableHeight;
        } else {
            cropHeight = videoHeight;
            cropY = videoHeight > cropHeight ? (videoHeight - cropHeight) / 2 : 0;
        }
        // from here on availableHeight holds the output height
        if (scaledWidth == availableWidth && aspectMode != 1) {
            // When the scaled width fills the area, the crop height is set again so the crop keeps
            // the output's aspect.
            cropHeight = cropWidth * outputHeight / outputWidth;
            cropY = videoHeight > cropHeight ? (videoHeight - cropHeight) / 2 : 0;
            if (outputHeight <= availableHeight) {
                availableHeight = outputHeight;
            }
        } else if (scaledHeight == availableHeight && aspectMode != 1 && aspectMode != 2) {
            // When the scaled height fills the area in mode 0, the crop width is set again from
            // the crop height. In the example this gives 320 times 800 over 480, which is 533, at
            // x 53.
            cropWidth = cropHeight * outputWidth / outputHeight;
            cropX = videoWidth > cropWidth ? (videoWidth - cropWidth) / 2 : 0;
            if (outputWidth > availableWidth) {
                availableHeight = outputHeight;
                outputWidth = availableWidth;
            } else {
                availableHeight = outputHeight;
            }
        } else {
            availableHeight = outputHeight;
        }

        // The crop can never exceed the source picture.
        if (cropWidth > videoWidth) {
            cropWidth = videoWidth;
        }
        if (cropHeight > videoHeight) {
            cropHeight = videoHeight;
        }
        // all values are rounded down to a multiple of 16
        int alignedX = cropX - cropX % 16;
        int alignedY = cropY - cropY % 16;
        int alignedCropWidth = cropWidth - cropWidth % 16;
        int alignedCropHeight = cropHeight - cropHeight % 16;
        int alignedOutputWidth = outputWidth - outputWidth % 16;
        int alignedOutputHeight = availableHeight - availableHeight % 16;
        // Continuing the example: crop 48, 80, 528, 320 and output 800 by 480.
        player.setCropRegion(alignedX, alignedY, alignedCropWidth, alignedCropHeight, alignedOutputWidth, alignedOutputHeight);
        return 0;
    }

    public void startPlayback(int playState) {
        this.playState = playState;
        // MediaStore URIs take their bookmark from the database and store 0 in its place. A
        // bookmark above one second asks whether to resume, unless this is a restart.
        if (MovieUtils.isMediaStoreUri()) {
            setSetupInProgress(true);
            bookmarkTime = MovieUtils.getBookmarkFromDb(context);
            if (MovieUtils.isMediaStoreUri()) {
                MovieUtils.saveBookmark(context, 0, getMediaDuration());
            }
            if ((bookmarkTime > 1000) && (!isPendingRestart())) {
                showDialog(2);
            } else {
                startOrConfirmPlayback();
            }
        } else {
            startOrConfirmPlayback();
        }
    }

    public void seekToPosition(int seekTime) {
        seekToTime(seekTime, true);
    }

    public void setRepeatMode(int repeatmode) {
        repeatMode = repeatmode;
    }

    /**
     * Applied at once when a player exists, without the high-resolution check that
     * startVideoPlayback makes.
     */
    public void setPlaybackSpeed(int playrate) {
        playbackSpeed = playrate;
        if (player != null) {
            setPlaybackRate(playbackSpeed * 1000);
        }
    }

    /**
     * Goes through the full reset-and-prepare path of openContentWithTrack and continues from the
     * resume position.
     */
    public void selectAudioTrack(int index) {
        // The source setupMedia opened: the current URI, the protected file's path, or the item.
        openContentWithTrack(MovieUtils.hasCurrentUri() ? MovieUtils.getCurrentUri()
                : encrypted ? Uri.fromFile(new File(playlist.getFileName()))
                : ContentUris.withAppendedId(MovieUtils.videoContentUri, playlist.getItemId()), index, false);
    }

    /**
     * Applied at once only while a player exists and playback is not stopped; otherwise
     * finishMediaSetup applies it. Always returns 0.
     */
    public int setAspectRatio(int ratio) {
        aspectMode = ratio;
        if (player != null && !isStopped()) {
            applyCropRegion(false);
        }
        return 0;
    }

    public int setPanScan(int scan) {
        panScan = scan;
        if (player != null && !isStopped()) {
            applyCropRegion(false);
        }
        return 0;
    }

    public void updateResumePosition(int progress) {
        if (playlist.getCount() > 0) {
            playlist.saveResumePosition(progress);
        }
    }

    /**
     * The order matters: the position is saved and the player torn down, then the output setting
     * is written, then the view is asked to restart.
     */
    public void changeOutputMode(int mode) {
        prepareResetup();
        setOutputMode(mode);
        restartAfterReset();
    }

    public void setOutputMode(int mode) {
		// Written to the system settings, where getOutputMode and release read it back.
		Settings.System.putInt(context.getContentResolver(), "output_mode", mode);
    }

    public void reportLmsPlay(int time) {
        // Nothing is reported unless playback started, a bridge exists and the player is playing.
        if (started) {
            if (lmsBridge != null) {
	            if (isPlaying()) {
                    lmsBridge.play(time);
                } else {
                    return;
                }
            } else {
                return;
            }
        }
    }

    public void reportLmsStop(int time) {
        if (started) {
            if (lmsBridge != null) {
                lmsBridge.stop(time);
            }
        }
    }

    public void finishLms(int time) {
        if (started) {
            if (lmsBridge != null) {
                lmsBridge.stop(time);
                lmsBridge.finish(time);
            }
        }
        // The bridge is dropped even when playback never started.
        lmsBridge = null;
    }

    public void dismissDialog() {
        if (dialog != null) {
            // Keeps the bookmark that was pending when the dialog closed, for prepareResetup.
            lastBookmarkTime = bookmarkTime;
            dialog.dismiss();
            dialog = null;
        }
    }

    public boolean hasPendingDialog() {
        return dialogType != 0;
    }

    public void restoreDialog() {
        // showDialog builds a dialog only when none exists, so this shows the same type again
        // after dismissDialog.
        if (dialogType != 0) {
            showDialog(dialogType);
        }
    }

    /**
     * Listeners are set before prepare so that no callback is missed. Streaming URIs
     * prepare asynchronously behind the busy indicator; everything else prepares synchronously.
     * The video size read at the end is 0 until a size is known. On failure the licence status
     * becomes negative and PLAYSTATE_ERROR is broadcast.
     */
    public void setupMedia() {
        String path = playlist.getFileName();
        // Both flags stay set until finishMediaSetup, or until the failure path clears
        // setupInProgress.
        setSetupInProgress(true);
        mediaSetupProcessing = true;
        // Vsync is turned on only where the device reports support; resetPlaybackState turns it
        // off.
        if (SystemProperties.getBoolean("tcc.video.vsync.support", false)) {
            SystemProperties.set("tcc.video.vsync.enable", "1");
        }
        try {
            // Thumbnail work is paused during setup; stopPlayer resumes it.
            MediaStore.pauseThumbnailRequest(mContext.getContentResolver());
            // Protected content that forbids AV output turns the output mode off, shows a notice
            // and stores the new choice.
            if (drmState.avOutDisabled && isOutputModeOn()) {
                MovieUtils.showDurationOverlay(1001,
                        -1, MovieUtils.STATE_NONE, 1);
                ((CWMoviePlayerPlayback)context).showOutputItem();
                setOutputMode(0);
                MovieUtils.putIntAsString(context, "output_select", 0);
            }

            // The capture image covers the view during loading; finishMediaSetup hides it.
            if (!MovieUtils.isImageShown()) {
                ((CWMoviePlayerPlayback) context).getCaptureImage().setVisibility(View.VISIBLE);
            }
            // Any old player is reset and released before the new one is built, and listeners are
            // set before a data source.
            releasePlayer(false);
            player = new stubs.firmware.MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnInfoListener(this);
            player.setOnBufferingUpdateListener(this);
            bufferPercent = 0;
            if (MovieUtils.isStreamingUri()) {
                setBusyIndicator(true);
            }
            // A saved track number higher than the number of tracks is clamped, written back to
            // the preference, and pushed to the settings popup if it is open, before the stream
            // is selected below.
            if (audioTrackTotal < audioTrack) {
                CWMoviePlayerSettingsPopupActivity settingsActivity;
                audioTrack = audioTrackTotal;
                MovieUtils.putIntAsString(context, "pref_key_sound_audio_track", audioTrack);
                settingsActivity = (CWMoviePlayerSettingsPopupActivity) MovieUtils.getMainContext();
                if (settingsActivity != null) {
                    settingsActivity.updatePreference("pref_key_sound_audio_track", audioTrack);
                }
            }
            // The source is the current URI, the protected file's path, or the MediaStore item
            // built from the playlist id.
            if (MovieUtils.hasCurrentUri()) {
                player.setDataSource(context, MovieUtils.getCurrentUri());
                path = MovieUtils.getCurrentUri().toString();
            } else {
                Uri videoUri;
                if (encrypted) {
                    // A restart of started, limited content adds a tag string to the path.
                    if (isPendingRestart() && started && isDrmLimited()) {
                        path += VideoInfo.buildTagString(path, 2210);
                    }
                    player.setDataSource(path);
                } else {
                    videoUri = ContentUris.withAppendedId(MovieUtils.videoContentUri, playlist.getItemId());
                    player.setDataSource(context, videoUri);
                    // The stream is chosen on the source just set, before prepare below.
                    if (audioTrack > 1) {
                        openContentWithTrack(videoUri, audioTrack, true);
                    }
                }
            }
            player.setDisplay(surfaceHolder);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setScreenOnWhilePlaying(true);
            if (MovieUtils.isStreamingUri()) {
                player.prepareAsync();
            } else {
                player.prepare();
            }
            // Asked for only once the new player has been prepared.
            if (mediaServerRestartNeeded) {
                sendMediaServerRestart();
            }
            // Read right after prepare; onVideoSizeChanged replaces them when the real size
            // arrives.
            videoWidth = player.getVideoWidth();
            videoHeight = player.getVideoHeight();
            Log.i("PB_Service", "Success, " + "setupMedia" + path);
        } catch (Exception ex) {
            Log.e("PB_Service", "Error, " + "setupMedia" + " FileName: " + path);
            Log.e("PB_Service", "Error, " + "SetupMedia" + " Msg: " + ex.getMessage());
            // The failure status comes from the database and is mapped by toErrorCode, so it is
            // always negative.
            int drmStatus = MovieUtils.readDurationById(context, getDrmId());
            drmState.licStatus = toErrorCode(drmStatus);
            path = "Error, " + "SetupMedia" + " ::: " + "mCWDrmMetaDataHandle.miLicStatus= " + drmState.licStatus;
            Log.e("PB_Service", path);
            stopped = true;
            broadcastState("com.gardenor.movieplayer.PLAYSTATE_ERROR");
            setupInProgress = false;
            ex.getMessage();
        }
    }

    public boolean isSetupInProgress() {
        return setupInProgress;
    }

    public void resumePlayback() {
        resumeWithFade(true);
    }

    public void pausePlaybackWithState() {
        pauseIfPlaying(true);
    }

    /**
     * The flag and counter are cleared before the request, so a failing request is not repeated on
     * the next setup. The request goes through invoke with an empty reply parcel, and the call
     * then blocks for 1.5 s.
     */
    public void sendMediaServerRestart() {
        Parcel rep;
        Parcel req;
        try {
            if (player != null) {
                mediaServerRestartNeeded = false;
                restartCounter = 0;
                Log.d("PB_Service", ">>" + "iMediaServerRestart" + ">>Try");
                req = player.newRequest();
                rep = player.newRequest();
                req.writeInt(2310);
                player.invoke(req, rep);
                MovieUtils.sleepFor(1500, ">> " + "iMediaServerRestart");
            }
        } catch (Exception ie) {
            Log.d("PB_Service", ">>" + "iMediaServerRestart" + ">>Exception");
            ie.printStackTrace();
        }
    }

    public boolean isMediaServerRunning() {
        boolean isMediaServerRunning = false;
        // Without a player nothing is checked and the server counts as running.
        if (player == null) {
            return true;
        }
        try {
            // Lists the media processes and reads the output byte by byte, comparing each complete
            // line, ended by byte 10, against the media server path. The 2 s sleep first gives the
            // new server time to appear.
            Process process = Runtime.getRuntime().exec("ps media");
            InputStream in = process.getInputStream();
            StringBuffer sb = new StringBuffer();
            MovieUtils.sleepFor(2000, ">> " + "restartMediaserverRunnable");
            while (true) {
                int ch = in.read();
                if (ch == -1) {
                    break;
                }
                if (ch != 10) {
                    sb.append((char) ch);
                    continue;
                }
                String strPs = sb.toString();

                if (strPs.contains("/system/bin/mediaserver")) {
                    Log.d("PB_Service", ">>" + "restartMediaServerPolling" + " - "
                    + "FIND_SUCC_MEDIASERVER" + "==" + "strPs" + "=" + strPs);
                    isMediaServerRunning = true;
                    break;
                } else {
					sb = new StringBuffer();
				}
            }
            in.close();
            process.waitFor();
            // When the server is found, the call waits 1.5 s, recreates the surface and ends the
            // current item through handlePlaybackEnd, which moves on according to repeatMode.
            if (!isMediaServerRunning) {
                return isMediaServerRunning;
            }
            Log.d("PB_Service", ">>" + "restartMediaServerPolling" + " - " + "REPLAY_BY_MEDIASERVER");
            MovieUtils.sleepFor(1500, ">> " + "restartMediaserverRunnable");
            cleanUp();
            handlePlaybackEnd();
            return isMediaServerRunning;
        } catch (Exception ex) {
            Log.d("PB_Service", ">>" + "restartMediaserverRunnable" + "=" + "Exception");
            // A failure to list processes counts as running, but does not trigger the cleanup and
            // end handling.
            isMediaServerRunning = true;
        } catch (Throwable t) {
            // errors keep the result found so far
        }
        return isMediaServerRunning;
    }

    public int getBookmarkTime() {
        return bookmarkTime;
    }

    public int getCurrentTime() {
        return getResumePosition();
    }

    public long getDrmId() {
        // A current URI always gives id 1, and no playlist gives -1.
        return MovieUtils.hasCurrentUri() ? 1L : playlist != null ? playlist.getItemId() : -1L;
    }

    public long getFavoriteId() {
        return MovieUtils.hasCurrentUri() ? 1L : playlist != null ? playlist.getFavoriteId() : -1L;
    }

    /**
     * For a current URI the duration comes only from a started, set-up player. For a playlist item
     * the stored duration wins unless it is 0, and then the same player rule applies. Otherwise
     * the result is 0.
     */
    public int getMediaDuration() {
        if (MovieUtils.hasCurrentUri()) {
            return started && playbackSetup && player != null ? player.getDuration() : 0;
        } else {
            return playlist != null ? playlist.getDuration() == 0 ? started && playbackSetup && player != null ? player.getDuration() : 0 : playlist.getDuration() : 0;
        }
    }

    public String getFilePath() {
        // Empty for current URIs, so getDisplayName returns an empty title for them.
        return MovieUtils.hasCurrentUri() ? "" : playlist != null ? playlist.getFileName() : "";
    }

    public String getDisplayName() {
        String strFileName = getFilePath();
        String strContentTitle = "";
        if (strFileName.length() > 0) {
            strContentTitle = MovieUtils.getFileName(strFileName);
        }

        return strContentTitle;
    }

    public boolean isStarted() {
        return started;
    }

    public int getAudioTrackCount() {
        // Encrypted items, and items for which canDeleteVideo is false, keep the cached count.
        // Others read VideoInfo, parsing the file first when the count is below 1.
        if (encrypted || !MovieUtils.canDeleteVideo(context, getDrmId())) {
            Log.d("PB_Service", ">>" + "iGetAudioTrackTotalNum" + "=" + "false" + "=" + "1");
            return audioTrackTotal;
        } else {
            if (VideoInfo.getAudioStreamCount() < 1) {
                try {
                    VideoInfo.prepareVideoInfo(getFilePath());
                    this.audioTrackTotal = VideoInfo.getAudioStreamCount();
                    return this.audioTrackTotal;
                } catch (Exception e) {
                    return this.audioTrackTotal;
                }
            }

            this.audioTrackTotal = VideoInfo.getAudioStreamCount();
            return this.audioTrackTotal;
        }
    }

    public boolean isPendingRestart() {
        return pendingRestart;
    }

    /**
     * The playing state is stored before the player goes away, for startVideoPlayback to read on
     * restart. storeBookmark and saveBookmark must run before resetPlaybackState, because that
     * call zeroes bookmarkTime. The duration is read while the player still exists.
     */
    public void prepareResetup() {
        // Set first, so the next startPlayback skips the resume dialog.
        setPendingRestart(true);
        if (player != null) {
            int mediaDuration = getMediaDuration();
            MovieUtils.putBooleanPreference(context, "com.gardenor.movieplayer.playback_recent_status", isPlaying());
            if (started) {
                // A started item saves its live position. An item that has not started reuses the
                // bookmark from a dismissed dialog.
                if (getResumePosition() > 0) {
                    bookmarkTime = getResumePosition();
                }
            } else if (lastBookmarkTime > 0) {
                bookmarkTime = lastBookmarkTime;
            }
            playlist.storeBookmark(bookmarkTime);
            if (MovieUtils.isMediaStoreUri()) {
                MovieUtils.saveBookmark(context, bookmarkTime, mediaDuration);
            }
            resetPlaybackState(true);
            // Stopped through stop with a state so the view hears of it, then released with only a
            // reset, because it was already stopped.
            stop("com.gardenor.movieplayer.PLAYSTATE_MEDIA_STOP_FOR_PREPARE_RESETUP");
            releasePlayer(false);
        }
        // playbackSetup is cleared only for an item that never started, so restartAfterReset does
        // not offer a restart for it.
        if (!started) {
            playbackSetup = false;
        }
    }

    public void restartAfterReset() {
        // A restart is broadcast only after a set-up playback with a valid item or URI. The 500 ms
        // wait happens in every case.
        if (playbackSetup && (playlist.getItemId() > -1 || MovieUtils.hasCurrentUri())) {
            broadcastState("com.gardenor.movieplayer.PLAYSTATE_MEDIA_RESTART_FOR_PREPARE_RESETUP");
        }
        MovieUtils.sleepFor(500, ">> " + "iMediaRestartForPrepareReSetup");
    }

    public int captureScreenshot() {
        if (player != null) {
            int year;
            int mon_day;
            String fileName = getFilePath();
            if (fileName == null) {
                return -1;
            }
            // The base name is the file name after the last slash, followed by the time as
            // HH-MM-SS and a space.
            int pos = fileName.lastIndexOf('/');
            if (pos != -1) {
                fileName = fileName.substring(pos + 1, fileName.length());
            }
            Calendar now = Calendar.getInstance();
            year = now.get(Calendar.YEAR);
            mon_day = year / 1000;
            year -= (mon_day * 1000) + (((year - (mon_day * 1000)) / 100) * 100);
            fileName += String.format("-%02d-%02d-%02d ", now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
            String targetDir = Environment.getNandStorageDirectory() + "/Recordings/Video Capture/";
            File targetPath = new File(targetDir);
            if (!(targetPath.exists() || targetPath.mkdirs())) {
            }
            String[] name_array = null;
            Cursor cursor = null;
            try {
                // Returns 0 when the query gives no cursor; column 1 of each row is read as an
                // existing file name.
                cursor = MovieUtils.queryImagesByPath(context, targetDir + fileName);
                if (cursor != null) {
                    name_array = new String[cursor.getCount()];
                } else {
                    return 0;
                }
                cursor.moveToFirst();
                for (year = 0; year < cursor.getCount(); year += 1) {
                    if (cursor.isBeforeFirst() || cursor.isAfterLast()) {
                        break;
                    }
                    String file_name_find = cursor.getString(1);
                    if (name_array.length > year) {
                        name_array[year] = file_name_find;
                    }
                    cursor.moveToNext();
                }
            } catch (Exception ex) {
                Log.w("PB_Service", ">>" + "iScreenShot" + ">>Exception" + "=" + "ex" + "=" + ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (name_array != null) {
                boolean exist = false;
                mon_day = 0;
                year = 0;
                // Finds the first existing name that starts with the base and reads the number
                // between the base and the last dot.
                while (year < name_array.length) {
                    String file_name_find = name_array[year];
                    if (file_name_find.length() >= fileName.length() && fileName.compareTo
                            (file_name_find.substring(0, fileName.length())) == 0) {
                        pos = file_name_find.lastIndexOf('.');
                        mon_day = Integer.parseInt(file_name_find.substring(fileName.length(), pos));
                        if (mon_day <= 0) {
                            mon_day = 0;
                        }
                        exist = true;
                        break;
                    }
                    year += 1;
                }
                if (exist) {
                    // Only the run of matching names right after the first match is checked for a
                    // higher number.
                    while (year < name_array.length) {
                        String file_name_find = name_array[year];
                        if (file_name_find.length() < fileName.length() || fileName.compareTo
                                (file_name_find.substring(0, fileName.length())) != 0) {
                            break;
                        }
                        pos = file_name_find.lastIndexOf('.');
                        int temp = Integer.parseInt(file_name_find.substring(fileName.length(),
                                pos));
                        if (temp > mon_day) {
                            mon_day = temp;
                        }
                        year += 1;
                    }
                }
                // The new file takes the highest number plus one. For example, with 001 and 002
                // already taken, the file ends in 003.jpg.
                String finalFileName = fileName + String.format("%03d", mon_day + 1) + ".jpg";
                return captureFrameToFile(targetDir + "/" + finalFileName, true);
            }
            return 0;
        }
        return 0;
    }

    public void saveRecentCapture() {
        if (playlist != null && !MovieUtils.isImageShown()) {
            // With a licence error, no start or an active output mode, the saved capture and its
            // preferences are cleared. Otherwise playback is paused without a state change and the
            // current frame is stored with the item's id and path.
            if (drmState.licStatus < 0 || !isStarted() || isOutputModeOn()) {
                new File("/data/data/com.gardenor.movieplayer/video_recent_capture.bin").delete();
                MovieUtils.putLongPreference(context, "com.gardenor.movieplayer.recent_screen_shot_video_id", -1L);
                MovieUtils.putStringPreference(context, "com.gardenor.movieplayer.recent_screen_shot_video_path", null);
            } else {
                pauseIfPlaying(false);
                captureFrameToFile("/data/data/com.gardenor.movieplayer/video_recent_capture.bin", false);
                MovieUtils.putLongPreference(context, "com.gardenor.movieplayer.recent_screen_shot_video_id", playlist.getItemId());
                MovieUtils.putStringPreference(context, "com.gardenor.movieplayer.recent_screen_shot_video_path", playlist.getFileName());
            }
            // The thumbnail is refreshed in both cases.
            MovieUtils.showThumbnail(context, ((CWMoviePlayerPlayback) context).getCaptureImage(), null);
        }
    }

    public void finishMediaSetup() {
        ((CWMoviePlayerPlayback) context).playbackView.seekToPosition(pendingSeekPosition);
        pendingSeekPosition = 0;
        if (fadeInStatus == 1) {
            if (MovieUtils.getBooleanPreference(context, "pref_key_sound_fadein_volume_enable", true)) {
                // The fade takes about 1.5 s in total. For example, from volume 5 back to 12 there
                // are 7 steps, each 214 ms apart. With no difference the previous step delay
                // stays.
                int stepCount = fadeInMaxVolume - mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (stepCount > 0) {
                    fadeInStepDelay = 1500 / stepCount;
                }
                mHandler.postDelayed(fadeInRunnable, 500);
            }
        }
        ((CWMoviePlayerPlayback) context).showTitle(getDisplayName());
        // Crop settings changed while the player was stopped take effect here.
        applyCropRegion(true);
        mediaSetupProcessing = false;
        setupInProgress = false;
        if (MovieUtils.isStreamingUri()) {
            setBusyIndicator(false);
        }
        if (((CWMoviePlayerPlayback) context).isBusy()) {
            ((CWMoviePlayerPlayback) context).setBusy(
                    R.string.STRID_STR_FILE_LOAD,
                    false);
        }
        // Current URIs always count as having an image shown, so the capture image keeps the
        // thumbnail instead of being hidden.
        if (MovieUtils.hasCurrentUri()) {
            MovieUtils.setImageShown(true);
        }
        if (MovieUtils.isImageShown()) {
            MovieUtils.showThumbnail(context, ((CWMoviePlayerPlayback) context).getCaptureImage(), null);
        } else {
            CWMoviePlayerPlayback playbackActivity = (CWMoviePlayerPlayback) context;
            playbackActivity.getCaptureImage().setVisibility(View.GONE);
            playbackActivity.getSurfaceCover().setVisibility(View.GONE);
        }
        if (pendingErrorCode != 0) {
            mHandler.postDelayed(errorRunnable, 150);
        }
    }

    public void cancelFadeIn() {
        // The volume stays where the fade left it; release restores it only while the status is
        // still 1.
        if (fadeInStatus == 1) {
            fadeInStatus = 2;
            mHandler.removeCallbacks(fadeInRunnable);
        }
    }

    public boolean isReplayEnabled() {
        return drmState.replayEnabled;
    }

    public boolean isAvOutDisabled() {
        return drmState.avOutDisabled;
    }

    public boolean hasWatermark() {
        return drmState.watermarkEnabled;
    }

    public boolean isScreenshotDisabled() {
        return drmState.screenshotDisabled;
    }

    public String getWatermarkText() {
        return drmState.watermark;
    }

    public int getAvailCount() {
        return drmState.availCount;
    }

    public int getDrmStatus() {
        return drmState.licStatus;
    }

    public boolean isDrmLimited() {
        // Status 3 is the limited state that needs confirmation before playing.
        return drmState.licStatus == 3;
    }

    public void startOrConfirm() {
        // Only playState 3 asks to resume here; other modes go straight to setup.
        if (playState == 3 && bookmarkTime > 1000) {
            showDialog(2);
        } else {
            setupMedia();
        }
    }

    public int setCategory(int category, String name, long id) {
        // Returns 0 without a playlist, otherwise the item's bookmark.
        if (playlist == null) {
            Log.d("PB_Service", "*" + "setCategory" + "=" + "mPlayingList" + "=" + "null" + ">" + playlist);
            return 0;
        }
        playlist.open(category, name, id);
        // The value from getBookmark becomes bookmarkTime and is dropped if it lies past the
        // duration.
        bookmarkTime = playlist.getBookmark();
        if (getMediaDuration() < bookmarkTime) {
            bookmarkTime = 0;
        }
        return bookmarkTime;
    }

    public MediaMetadataRetriever getMetadataRetriever() {
        return metadataRetriever;
    }

    public int savePlayingTime() {
        boolean hasVideoInfo = false;
        int savedPosition = 0;
        // A current URI only saves its position for MediaStore URIs with a known duration, and
        // always returns 0.
        if (MovieUtils.hasCurrentUri()) {
            if (MovieUtils.isMediaStoreUri() && getMediaDuration() > 0) {
                 MovieUtils.saveBookmark(context, getResumePosition(), getMediaDuration());
            }
            return 0;
        } else {
            // Not started returns the pending bookmark, and a missing or stopped player returns
            // -1, which stores nothing.
            if (!started) {
                savedPosition = bookmarkTime;
            } else if (player == null || stopped) {
                Log.w("PB_Service", "savePlayingTimeAtDB>>Don't save current time");
                savedPosition = -1;
            } else {
                savedPosition = getResumePosition();
            }
            // saveRecentCapture may pause playback to take its frame.
            saveRecentCapture();
            if (playlist != null && playlist.getCount() > 0) {
                // Playlist type 2 keeps its bookmark, and the widget is told of the position with
                // whether the video size could be read.
                if (playlist.getType() != 2 && savedPosition > -1) {
                    playlist.storeBookmark(savedPosition);
                }
                if (player != null && drmState.licStatus >= 0) {
                    VideoInfo.prepareVideoInfo(getFilePath());
                    if (VideoInfo.getVideoWidth() >= 1) {
                        hasVideoInfo = true;
                    }
                }
                if (savedPosition > -1) {
                    appWidgetProvider.applyCurrentInfo(
                            context,
						    playlist.getItemId(),
                            savedPosition,
                            hasVideoInfo);
                }
            }
			return savedPosition;
        }
    }

    /**
     * Polls the VPU up to 10 times, 100 ms apart. vpuRunning is true only if it is still running
     * after that.
     */
    public void initialize() {
        // Cleared first so no earlier item's size or flags survive.
        resetPlaybackState(false);
        restartCounter = 0;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        vpuRunning = false;
        int loopCount = 0;
        while (loopCount < 10) {
            boolean isVPUrunning = MediaStore.check_vpu_running() == 1;
            if (!isVPUrunning) {
                break;
            }
            MovieUtils.sleepFor(100, ">> " + "iInitialize" + "--sleep");
            loopCount++;
        }

        // Checked once more after the wait, because the loop can also end after ten tries.
        if (MediaStore.check_vpu_running() == 1) {
            vpuRunning = true;
        }

        pendingErrorCode = 0;
        // Preferences are stored as strings and parsed to ints with these defaults.
        repeatMode = MovieUtils.getIntPreferenceFromString(context, "pref_key_playmode_repeat", 1);
        playbackSpeed = MovieUtils.getIntPreferenceFromString(context, "pref_key_playmode_speed", 100);
        audioTrack = MovieUtils.getIntPreferenceFromString(context, "pref_key_sound_audio_track", 1);
        aspectMode = MovieUtils.getIntPreferenceFromString(context, "pref_key_screen_aspect_ratio", 0);
        panScan = MovieUtils.getIntPreferenceFromString(context, "pref_key_screen_pan_n_scan", 100);

        if (player == null) {
            player = new stubs.firmware.MediaPlayer();
        }
        drmPlayer = null;
        // Created only once, so the DRM state survives later initialize calls until
        // extractMediaMetaData resets it.
        if (drmState == null) {
            drmState = new DrmState(this);
        }
        getHolder().addCallback(mSHCallback);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        // Any old playlist is closed before a new one replaces it.
        if (playlist != null) {
            playlist.close();
            playlist = null;
        }
        playlist = new MediaPlaylist(context);
        started = false;
        encrypted = false;
    }

    public void release() {
        // The order matters. The position is saved and the LMS finished while the player still
        // exists, and only then is playback closed with a stop.
        dismissDialog();
        savePlayingTime();
        finishLms(getResumePosition());
        closePlayback(true);
        if (playlist != null) {
            playlist.close();
            playlist = null;
        }
        setPendingRestart(false);
        // A fade still running leaves the volume lowered, so the saved maximum is restored.
        if (fadeInStatus == 1) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, fadeInMaxVolume, 0);
            fadeInStatus = 2;
        }
		// Output mode is always set back to 0 on release.
		if (Settings.System.getInt(context.getContentResolver(), "output_mode", 0) != 0) {
            Settings.System.putInt(context.getContentResolver(), "output_mode", 0);
        }
    }

    public void cleanUp() {
        // Hiding and showing the view makes the surface go through its callbacks again. The loop
        // then polls every 150 ms until isSurfaceReady is true, with no time limit.
        if (isSurfaceReady()) {
            cleaningUp = true;
            setVisibility(View.GONE);
            setVisibility(View.VISIBLE);
            do {
                MovieUtils.sleepFor(150, ">> " + "doCleanUp");
            } while (!isSurfaceReady());
        }
    }

    public void showDialogIfAny() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void handleDialogDismiss() {
        // Ends the item through handlePlaybackEnd and drops the dialog reference without
        // dismissing it; dialogType stays set.
        handlePlaybackEnd();
        dialog = null;
    }

    public void scheduleRetry() {
        mHandler.postDelayed(retryRunnable, 500);
    }

    public boolean wasStarted() {
        return playbackSetup;
    }

    public boolean isSurfaceReady() {
        if (surfaceReady) {
            if (!(surfaceHolder == null)) {
                return true;
            }
        }
        return false;
    }

    public int getOutputMode() {
        return Settings.System.getInt(context.getContentResolver(), "output_mode", 0);
    }

    public boolean isOutputModeOn() {
        return getOutputMode() > 0;
    }

    public int getBufferPercentage() {
        return player != null ? bufferPercent : 0;
    }

    public void seekToTime(int seekTime, boolean shouldBroadcast) {
        // Without a player the time is kept as the bookmark for the next start. Before the start
        // it is kept only while no item has ended yet.
        if (player == null) {
            bookmarkTime = seekTime;
        } else if (started == false) {
            if (autoNextCount == 0) {
                bookmarkTime = seekTime;
            }
        } else {
            // Clamped to whole seconds of the duration and to 0, then clamped again by
            // seekWithBounds. For example, with a duration of 95400, a seek to 99000 becomes 95000
            // and then 93400.
            if (seekTime > ((getMediaDuration()/1000)*1000)) {
                seekTime = (getMediaDuration()/1000)*1000;
            }
            if (seekTime < 0) {
                seekTime = 0;
            }
            seekWithBounds(seekTime, shouldBroadcast);
        }
    }

    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    public boolean isStopped() {
        return stopped;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d("PB_Service", "onCompletion called");
        // The LMS session ends at the full duration.
        finishLms(getMediaDuration());
        // An automatic slow speed is reset to 100 once the item ends.
        if (MovieUtils.getBooleanPreference(context, "com.gardenor.movieplayer.auto_slow_playspeed_enabled", false)) {
            MovieUtils.putBooleanPreference(context, "com.gardenor.movieplayer.auto_slow_playspeed_enabled", false);
            MovieUtils.putIntAsString(context, "pref_key_playmode_speed", 100);
            ((CWMoviePlayerPlayback) context).playbackView.setSpeedDisplay(100);
        }
        CWMoviePlayerPlayback playbackActivity = (CWMoviePlayerPlayback) context;
        playbackActivity.refreshPlaybackView();
        // Replay-enabled content shows the quick-start dialog and does not run end handling here;
        // handleDialogDismiss does that later.
        if (isReplayEnabled()) {
            showDialog(1);
            playbackActivity.playbackView.handlePlayStateAction("com.gardenor.movieplayer.PLAYSTATE_DRM_REPLAY");
            return;
        }
        // The licence status is set to 0 before the end handling.
        drmState.licStatus = 0;
        playbackActivity.playbackView.updateTimeDisplay(getMediaDuration(), true);
        handlePlaybackEnd();
    }

    @Override
    public boolean onError(MediaPlayer mp, int arg1, int arg2) {
        Log.e("PB_Service", "onError called=(arg1=)" + arg1 + "(arg2=)" + arg2);
        // Negative error codes are stored directly as the licence status; others are looked up and
        // mapped, which always gives a negative value.
        if (arg1 < 0) {
            drmState.licStatus = arg1;
        } else {
            int drmStatus = MovieUtils.readDurationById(context, getDrmId());
            drmState.licStatus = toErrorCode(drmStatus);
        }
        // A media server death with extra 0 is retried after 500 ms behind the busy indicator.
        // Every other error ends the item as a completion would.
        if (arg1 == MediaPlayer.MEDIA_ERROR_SERVER_DIED && arg2 == 0) {
            stopped = true;
            ((CWMoviePlayerPlayback) context).setBusy(R.string.STRID_STR_FILE_LOAD, true);
            scheduleRetry();
        } else {
            broadcastState("com.gardenor.movieplayer.PLAYSTATE_ERROR");
            stopped = true;
            handlePlaybackEnd();
            if (MovieUtils.isStreamingUri()) {
                setBusyIndicator(false);
            }
        }
        // Returning true tells the player the error was handled, so it does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.e("PB_Service", "onInfo called=(arg1=)" + what + "(arg2=)" + extra);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        lastWidthSpec = widthMeasureSpec;
        lastHeightSpec = heightMeasureSpec;
        // Portrait always measures 800 by 480. Otherwise the default size is reduced to the
        // video's aspect. For example, with 800 by 480 and 640 by 360 video, 640 times 480 is
        // above 360 times 800, so the height becomes 450.
        if(portrait) {
			height = 480;
			width = 800;
        }else{
			width = getDefaultSize(videoWidth, widthMeasureSpec);
			height = getDefaultSize(videoHeight, heightMeasureSpec);
			if ((videoWidth > 0) && (videoHeight > 0)) {
				if (videoWidth * height > videoHeight * width) {
					height = videoHeight * width / videoWidth;
				} else if (videoWidth * height < videoHeight * width) {
					width = videoWidth * height / videoHeight;
				}
			}
        }
        // Without a known video size the view measures 1 by 1.
        width = videoWidth == 0 ? 1 : width;
        height = videoHeight == 0 ? 1 : height;
        setMeasuredDimension(width, height);
        // The crop is worked out again only when the orientation changed since the last measure
        // and the size is known.
        if (lastPortrait != portrait && videoWidth > 0  && videoHeight > 0) {
            applyCropRegion(false);
        }
        lastPortrait = portrait;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d("PB_Service", "onPrepared called");
        videoReady = true;
        Metadata data = mp.getMetadata(false, false);
        CWMoviePlayerPlayback playbackActivity = (CWMoviePlayerPlayback) context;
        if (data != null) {
            // A capability missing from the metadata counts as available; seeking needs both
            // directions.
            canPause = !data.has(Metadata.PAUSE_AVAILABLE) || data.getBoolean(Metadata.PAUSE_AVAILABLE);
            canSeekBackward = !data.has(Metadata.SEEK_BACKWARD_AVAILABLE) || data.getBoolean(Metadata.SEEK_BACKWARD_AVAILABLE);
            canSeekForward = !data.has(Metadata.SEEK_FORWARD_AVAILABLE) || data.getBoolean(Metadata.SEEK_FORWARD_AVAILABLE);
            canSeek = canSeekBackward && canSeekForward;
            if (!canSeek) {
                // Content that cannot seek makes finishMediaSetup report an error.
                pendingErrorCode = 1004;
            }
        } else {
            canSeek = true;
            canSeekForward = true;
            canSeekBackward = true;
            canPause = true;
        }
        playbackActivity.playbackView.setTrickPlayEnabled(canPause, canSeekBackward, canSeekForward, canSeek);
        if (isPlaybackSetupSucceed()) {
            // Its own flag is cleared first, so a later size change cannot start playback a second
            // time.
            videoReady = false;
            startVideoPlayback();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.v("PB_Service", "onVideoSizeChanged called");
        // Reports with a zero size are ignored. The surface is fixed to the video's size, which
        // completes the surface half of the check.
        if (mp.getVideoWidth() != 0 && mp.getVideoHeight() != 0) {
            videoSizeKnown = true;
            videoWidth = player.getVideoWidth();
            videoHeight = player.getVideoHeight();
            surfaceWidth = videoWidth;
            surfaceHeight = videoHeight;
            getHolder().setFixedSize(surfaceWidth, surfaceHeight);
            if (isPlaybackSetupSucceed()) {
                videoSizeKnown = false;
                startVideoPlayback();
            }
        }
    }

    public void setSetupInProgress(boolean inProgress) {
        setupInProgress = inProgress;
    }

    public void resumeWithFade(boolean shouldBroadcast) {
        // STARTED is sent after a stop and RESUME otherwise.
        if (shouldBroadcast) {
            if (stopped) {
                broadcastState("com.gardenor.movieplayer.PLAYSTATE_STARTED");
            } else {
                broadcastState("com.gardenor.movieplayer.PLAYSTATE_RESUME");
            }
        }
        // startPlaybackWithFade lowers the volume only while fadeInStatus is still 0.
        startPlaybackWithFade(getResumePosition());
        ((CWMoviePlayerPlayback) context).enableMenuItems();
    }

    /**
     * The LMS is told of the stop at the current position before the player is paused.
     */
    public void pauseIfPlaying(boolean shouldBroadcast) {
        // Nothing happens when the player is not playing, so no pause state is sent.
        if (isPlaying()) {
            reportLmsStop(getResumePosition());
            pausePlayer();
            if (shouldBroadcast) {
                broadcastState("com.gardenor.movieplayer.PLAYSTATE_PAUSE");
            }
        }
    }

    /**
     * The video view stops taking input; initialize makes it focusable again.
     */
    public void setInteractive(boolean interactive) {
        setFocusable(interactive);
        setFocusableInTouchMode(interactive);
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public void setPlaybackStarted(boolean started) {
        playbackSetup = started;
    }

    public void setBusyIndicator(boolean isLoading) {
        ((CWMoviePlayerPlayback) context).showOverlayText(2131427409, isLoading);
    }


}
