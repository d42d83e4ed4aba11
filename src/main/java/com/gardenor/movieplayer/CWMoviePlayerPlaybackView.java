/*
 * Drives the movie player's on-screen controls. It turns play/pause, skip, press-and-hold seek,
 * A-B marks and speed into calls on the video surface view, and draws elapsed time, total time and
 * speed as digit images. Player and DRM events arrive as action strings through
 * handlePlayStateAction. That method opens media and subtitles, maps states to playState and the
 * play/pause icon, saves status preferences and raises DRM confirmation dialogs. A Handler carries
 * the delayed position, subtitle and watermark messages and a separate 1 s progress ticker; these
 * are started when playback starts and cancelled on pause, stop and hold-seek. Call order matters:
 * initViews binds widgets and fetches videoView, initPlayerSession creates subtitleManager, and
 * setDuration sets the bounds that seeks clamp and wrap against.
 */
package com.gardenor.movieplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Main playback control view that manages all playback controls including
 * play/pause, seek, repeat, and drag-to-seek functionality. Extends LinearLayout
 * to provide a composite view structure.
 */
public class CWMoviePlayerPlaybackView extends LinearLayout {

    /**
     * The four SEEK_REPEAT_DELAY_ values are level codes switched on by stepSeek and
     * seekRepeatByDirection. In stepSeek each picks the held button's repeat interval, and a
     * higher code gives a shorter one: 0 → 150 ms, 3 → 100 ms, 20 → 50 ms, 40 → 20 ms.
     */
    private static final int SEEK_REPEAT_DELAY_ACCEL_MED = 20;
    private static final int SEEK_REPEAT_DELAY_ACCEL_MAX = 3;
    private static final int SEEK_REPEAT_DELAY_NORMAL = 0;
    private static final int SEEK_REPEAT_DELAY_ACCEL_MIN = 40;
    /**
     * Message ids posted on mHandler; because sendDelayedMessage removes queued copies first, at
     * most one of each id it posts is queued.
     */
    private static final int MSG_UPDATE_POSITION = 1;
    private static final int MSG_UPDATE_SUBTITLE = 2;
    private static final int MSG_SHOW_WATERMARK = 3;
    private static final int MSG_HIDE_WATERMARK = 4;
    private static final int MSG_SHOW_WATERMARK_AGAIN = 5;

    /**
     * Preference keys: the speed is read as an int with default 100, the skip interval index with
     * default 0, and the recent-status boolean is written on start, pause, resume, stop, auto-next
     * and error.
     */
    private static final String KEY_SETTING_SPEED = "pref_key_playmode_speed";
    private static final String KEY_SETTING_SKIP_INTERVAL = "pref_key_playmode_skip_interval";
    private static final String KEY_PLAYBACK_STATUS = "com.gardenor.movieplayer.playback_recent_status";
    /**
     * Id and delay of the watermark message that restartWatermarkTimer posts; both stay -1 until
     * resetWatermarkTimer sets them.
     */
    int pendingMessageId = -1;
    long hideDelayMs = -1;
    Animation slideOutAnimation;
    private CWRepeatingImageButton rewindButton;
    private CWRepeatingImageButton forwardButton;
    private LinearLayout modeLayout;
    private LinearLayout secondarySpeedLayout;
    private ImageView speedTensSecondary;
    private ImageView speedOnesSecondary;
    private ImageView speedTensImage;
    private ImageView speedOnesImage;
    LinearLayout controlsLayout;
    LinearLayout controlBar;
    private View dividerView;
    private ImageButton speedDownButton;
    private ImageButton speedUpButton;
    CWSeekBar seekBar;
    ImageButton repeatModeButton;
    private ImageView elapsedHourTens;
    private ImageView elapsedHourOnes;
    private ImageView elapsedMinTens;
    private ImageView elapsedMinOnes;
    private ImageView elapsedSecTens;
    private ImageView elapsedSecOnes;
    private ImageView totalHourLabel;
    private ImageView totalHourTens;
    private ImageView totalHourOnes;
    private ImageView totalMinTens;
    private ImageView totalMinOnes;
    private ImageView totalSecTens;
    private ImageView totalSecOnes;
    private ImageView totalColon;
    private ImageButton playPauseButton;
    Animation fadeOutAnimation;
    private ImageButton backButton;
    CWMoviePlayerPlayback playbackActivity;
    CWMoviePlayerVideoSurfaceView videoView;
    public SubtitleManager subtitleManager;
    /**
     * Pause after each hold-seek step when sleep is requested; seekRepeatByDirection sets it to
     * 75, 25 or 10 ms by level.
     */
    private long seekDelayMs = 0;
    /**
     * playState codes as this code sets them: 4 while playing (pause icon), 5 after a pause, 3
     * after a stop, 1 for incoming state codes 4 and 6, 7 while a DRM start confirmation is
     * pending, and -1 after an error.
     */
    int playState = 0;
    /**
     * Button and callback of the seek being held. startForwardSeek and startRewindSeek set them
     * before any seek, because both seek paths call setRepeatListener on them.
     */
    private CWRepeatingImageButton currentRepeatButton = null;
    private RepeatListener currentRepeatCallback = null;
    private int[] speedDigitResIds = null;
    /**
     * Skip step values loaded from resources in initViews and indexed by skipIntervalIndex.
     */
    private int[] seekStepValues;
    /**
     * Action string of the DRM dialog last raised. retryPendingDrmAction replays it, and
     * dismissDrmDialog acts only while it is set.
     */
    String pendingDrmAction = null;
    /**
     * Position in ms that hold-seek steps build on; refreshPositionDisplay overwrites it with the
     * player's time after each step.
     */
    int currentPosition = 0;
    /**
     * Signed jump in ms applied by each hold-seek step.
     */
    private int seekOffset = 0;
    /**
     * Cap for the level-3 hold-seek step, set in setDuration: 10000 ms for media longer than
     * 1,000,000 ms, 3000 ms otherwise.
     */
    private int seekLimit = 0;
    /**
     * resumeOnSeek and wasPlaying are recorded by prepareSeek at the start of a hold-seek.
     */
    boolean resumeOnSeek = false;
    private int durationMs = 0;
    Animation fadeInAnimation;
    Animation slideInAnimation;
    /**
     * Passed to videoView.startPlayback through openMediaAndSubtitle. It is 0 for a user start or
     * auto-next, 1 after a stop or error, and 2 when restarting after a re-setup; 2 also tells
     * initPlayerSession to keep the time display.
     */
    private int openMode = 1;
    /**
     * Digit drawable ids for indexes 0-9, filled in initViews.
     */
    private int[] elapsedDigitResIds = null;
    private int[] totalDigitResIds = null;
    /**
     * Gates the one-time setup in initPlayerSession and the teardown in resetPlaybackView.
     */
    private boolean playerInitialized = false;
    /**
     * A-B repeat bounds in ms. abStart defaults to 0, and abEnd to the duration via setDuration
     * and resetAbRange.
     */
    int abStart = 0;
    int abEnd = 0;
    /**
     * Dialog shown for a pending DRM confirmation; while it is non-null, no second dialog is
     * created.
     */
    AlertDialog drmDialog = null;
    long lastActionTime = 0;
    boolean wasPlaying = false;
    /**
     * Dialog and repeat listeners are built once, with this view as owner, and reused for every
     * dialog and button binding.
     */
    private DialogInterface.OnCancelListener cancelListener = new CancelListener(this);

    private DialogInterface.OnKeyListener keyListener = new DialogKeyBlocker(this);

    private DialogInterface.OnClickListener drmStartListener = new PlaybackDrmStartDialogListener(
            this);
    private DialogInterface.OnClickListener drmBrowserListener = new PlaybackConfirmDialogListener(
            this);
    private DialogInterface.OnClickListener drmBackListener = new PlaybackDrmExitDialogListener(
            this);
    private RepeatListener rewindCallback = new PlaybackRewindRepeatListener(
            this);

    private RepeatListener forwardCallback = new PlaybackForwardRepeatListener(
            this);
    /**
     * Posted 1000 ms after each startProgressTicker call.
     */
    private Runnable progressTicker = new PlaybackUpdateTask(this);

    private SeekBarListener seekBarListener = new PlaybackSeekBarListener(this);
    /**
     * Raw code last passed to setPlayState, before it is mapped to playState.
     */
    private int playbackState = 0;
    /**
     * Handler that the MSG_ ids and progressTicker are posted to.
     */
    private final Handler mHandler = new PlaybackMessageHandler(this);
    private int skipIntervalIndex;

    /**
     * The cast requires this view to be inflated with a CWMoviePlayerPlayback activity as its
     * context; any other context throws ClassCastException here.
     */
    public CWMoviePlayerPlaybackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        abStart = 0;
        abEnd = 0;
        currentPosition = 0;
        seekOffset = 0;
        seekLimit = 0;
        skipIntervalIndex = 0;
        playerInitialized = false;
        openMode = 1;
        playbackActivity = (CWMoviePlayerPlayback) context;
        pendingDrmAction = null;
    }

    private void removeMessage(int what) {
        mHandler.removeMessages(what);
    }

    /**
     * Arms the 10 s hide delay for MSG_SHOW_WATERMARK. restartWatermarkTimer and cancelUpdateMessages
     * then use pendingMessageId.
     */
    private void resetWatermarkTimer() {
        // All three watermark ids are removed before re-arming, so no earlier watermark message
        // survives a restart.
        removeMessage(MSG_SHOW_WATERMARK);
        removeMessage(MSG_HIDE_WATERMARK);
        removeMessage(MSG_SHOW_WATERMARK_AGAIN);
        pendingMessageId = MSG_SHOW_WATERMARK;
        hideDelayMs = 10000;
    }

    private void stopProgressTicker() {
        mHandler.removeCallbacks(progressTicker);
    }

    final void startProgressTicker() {
        // Removing before posting keeps one pending tick, so repeated calls push the next tick 1 s
        // out instead of stacking ticks.
        mHandler.removeCallbacks(progressTicker);
        mHandler.postDelayed(progressTicker, 1000L);
    }

    private void stopTicker() {
        stopProgressTicker();
    }

    private void tryPlayVideo() {
        // Player failures are swallowed; the icon does not change here, only when a later state
        // action reaches setPlayState.
        try {
            videoView.resumePlayback();
        } catch (Exception e) {
        }
    }

    private void tryPauseVideo() {
        try {
            videoView.pausePlaybackWithState();
        } catch (Exception e) {
        }
    }

    /**
     * The watermark timer is only used when the video has a watermark.
     */
    private void restartWatermarkTimer() {
        if (videoView.hasWatermark()) {
            resetWatermarkTimer();
            sendDelayedMessage(pendingMessageId, hideDelayMs);
        }
    }

    /**
     * Step seek used when not playing, or on each repeat of a held button. The target starts from
     * the bookmark time, not the current time, and is clamped to 0..durationMs only on the side it
     * moves toward. Nothing happens while playState is -1 or 3. Example: bookmark 8000, direction
     * -1, step 10000 gives -2000, clamped to 0, when adjustPosition leaves 8000 unchanged.
     */
    private void stepSeek(int level, int direction, int step) {
        if (playState != -1 && playState != 3) {
            int target = adjustPosition(direction, videoView.getBookmarkTime())
                    + (direction * step);
            if (direction == -1) {
                if (target < 0)
                    target = 0;
            } else {
                if (target > durationMs) {
                    target = durationMs;
                }
            }
            // Skip buttons pass level -1 and bypass this block, so currentRepeatButton can still
            // be null on that path.
            if (level > -1) {
                switch (level) {
                    default:
                        break;

                    case SEEK_REPEAT_DELAY_ACCEL_MAX:
                        currentRepeatButton.setRepeatListener(currentRepeatCallback, 100L);
                        break;

                    case SEEK_REPEAT_DELAY_NORMAL:
                        currentRepeatButton.setRepeatListener(currentRepeatCallback, 150L);
                        break;

                    case SEEK_REPEAT_DELAY_ACCEL_MED:
                        currentRepeatButton.setRepeatListener(currentRepeatCallback, 50L);
                        break;

                    case SEEK_REPEAT_DELAY_ACCEL_MIN:
                        currentRepeatButton.setRepeatListener(currentRepeatCallback, 20L);
                        break;
                }
            }
            // The time display and seek bar are drawn from the computed target, not read back from
            // the player.
            videoView.seekToPosition(target);
            updateTimeDisplay(target, true);
            seekBar.setProgress(target);
        }
    }

    /**
     * Obtain, then remove queued messages with this id, then send: a new call replaces any queued
     * message with the same id and restarts its delay.
     */
    void sendDelayedMessage(int what, long delay) {
        Message message = mHandler.obtainMessage(what);
        mHandler.removeMessages(what);
        mHandler.sendMessageDelayed(message, delay);
    }

    /**
     * Returns how far in ms a hold-seek may go, chosen by the mode code from
     * MovieUtils.getLastPosition. Mode 0 gives the whole duration. Mode 1 gives the gap back to
     * abStart, or forward to the end. Mode 2 gives the gap to the A or B mark, or 1 when the A-B
     * span is under 6000 ms; any other code gives 0. Example: mode 2, A 10000, B 70000, current
     * 40000, forward → 30000.
     */
    private int computeSeekTarget(int type, int direction, int current) {
        int target = 0;
        switch (type) {
            default:
                break;

            case 0:
                target = durationMs;
                break;

            case 2:
                if (Math.abs(abEnd - abStart) < 6000)
                    target = 1;
                else if (direction == -1)
                    target = Math.abs(current - abStart);
                else
                    target = Math.abs(abEnd - current);
                break;

            case 1:
                if (direction == -1)
                    target = current - abStart;
                else
                    target = durationMs - current;
                break;
        }
        return target;
    }

    /**
     * Hold-seek while playing, driven by level. Level 0 starts the hold: it stops updates, reports
     * stop, clears subtitles through prepareSeek and takes the current time. A negative level ends
     * it by reporting play and restarting update messages. Levels 3, 20 and 40 widen the step and
     * shorten the repeat interval. Every call, including the ending one, then adds seekOffset to
     * currentPosition and seeks there.
     */
    private void seekRepeatByDirection(int level, int direction,
            boolean sleepEnabled) {
        if (videoView == null)
            return;
        int lastPosition = MovieUtils.getLastPosition();
        try {
            int baseStep;
            // The base step is 3000 ms when the mode code is nonzero and 5000 ms in mode 0.
            if (lastPosition > 0)
                baseStep = 3000;
            else
                baseStep = 5000;
            if (level == SEEK_REPEAT_DELAY_NORMAL) {
                cancelUpdateMessages();
                videoView.reportLmsStop(videoView.getCurrentTime());
                prepareSeek(true);
                seekOffset = baseStep * direction;
                currentPosition = videoView.getCurrentTime();
                currentRepeatButton.setRepeatListener(currentRepeatCallback, 150L);
                seekDelayMs = 75L;
            } else if (level < 0) {
                videoView.reportLmsPlay(videoView.getCurrentTime());
                restartWatermarkTimer();
                startUpdateMessages();
            } else {
                // The 1 s ticker is re-armed on every accelerated step, so it does not fire while
                // steps come faster than a second apart.
                startProgressTicker();
                switch (level) {
                    default:
                        break;

                    case SEEK_REPEAT_DELAY_ACCEL_MAX:
                        // The step is seekLimit unless seekLimit exceeds the allowed distance,
                        // then baseStep. Example: 2,000,000 ms media in mode 0 gives seekLimit
                        // 10000 and limit 2,000,000, so the step is 10000.
                        int limit = computeSeekTarget(lastPosition, direction, currentPosition);
                        if (seekLimit > limit)
                            seekOffset = baseStep * direction;
                        else
                            seekOffset = seekLimit * direction;
                        currentRepeatButton.setRepeatListener(currentRepeatCallback, 50L);
                        seekDelayMs = 25L;
                        break;

                    case SEEK_REPEAT_DELAY_ACCEL_MED:
                        limit = computeSeekTarget(lastPosition, direction, currentPosition);
                        // The step is 2% of the allowed distance, at least baseStep, and falls
                        // back to baseStep when it would overshoot. Example: mode 0 with 600000 ms
                        // of media gives 12000. Mode 2 with a span under 6000 ms gives limit 1, so
                        // the step is 3000.
                        seekOffset = (limit * 2) / 100;
                        if (seekOffset < baseStep)
                            seekOffset = baseStep;
                        if (seekOffset > limit)
                            seekOffset = baseStep;
                        seekOffset *= direction;
                        currentRepeatButton.setRepeatListener(currentRepeatCallback, 20L);
                        seekDelayMs = 10L;
                        break;

                    case SEEK_REPEAT_DELAY_ACCEL_MIN:
                        limit = computeSeekTarget(lastPosition, direction, currentPosition);
                        // Same rule with 3%: 600000 ms of allowed distance gives 18000 ms.
                        seekOffset = (limit * 3) / 100;
                        if (seekOffset < baseStep)
                            seekOffset = baseStep;
                        if (seekOffset > limit)
                            seekOffset = baseStep;
                        seekOffset *= direction;
                        currentRepeatButton.setRepeatListener(currentRepeatCallback, 20L);
                        seekDelayMs = 10L;
                        break;
                }
            }
            // adjustPosition can first wrap the position to the A mark or one second before B; the
            // offset is added after that wrap.
            currentPosition = adjustPosition(direction, currentPosition);
            currentPosition += seekOffset;
            videoView.seekToTime(currentPosition, false);
            // This also replaces currentPosition with the player's reported time, so the next step
            // starts where the player actually landed.
            refreshPositionDisplay();
            // The sleep blocks the calling thread for seekDelayMs.
            if (sleepEnabled)
                MovieUtils.sleepFor((int) seekDelayMs,
                        ">> seekRepatByDirection-sleep");
        } catch (Exception e) {
        }
    }

    /**
     * Prepares for seeking: subtitles are cleared and the 1 s ticker stops. MSG_UPDATE_SUBTITLE is
     * dropped only when playState is 4 and resume is requested.
     */
    final void prepareSeek(boolean resume) {
        resumeOnSeek = resume;
        wasPlaying = playState == 4;
        subtitleManager.clearText();
        if (wasPlaying && resumeOnSeek)
            removeMessage(MSG_UPDATE_SUBTITLE);
        stopProgressTicker();
    }

    // Wraps the position around the A-B range (or the end of the media) before a seek step.
    private int adjustPosition(int direction, int position) {
        int lastPosition = MovieUtils.getLastPosition();
        int positionSec = position / 1000;
        int abStartSec = abStart / 1000;
        int abEndSec = abEnd / 1000;
        // Comparisons use whole seconds. In mode 0, only a forward step from the last second moves
        // back to abEnd - 1000. Example: duration 125400, position 125200 are both 125 s, so the
        // position becomes 124400 when abEnd equals the duration.
        if (lastPosition == 0) {
            if (direction == 1 && positionSec == durationMs / 1000)
                position = abEnd - 1000;
        } else {
            if (direction == 1 && positionSec >= abEndSec)
                position = abStart;
            if (direction == -1 && positionSec <= abStartSec)
                position = abEnd - 1000;
        }
        // Subtitles move to the adjusted position before the caller adds its step.
        if (subtitleManager.isLoaded())
            subtitleManager.seekTo(position);
        return position;
    }

    /**
     * Skip while playing: report stop, seek from the current time plus direction × step, report
     * play, then redraw from the player's new time and re-arm the watermark.
     */
    private void seekRelative(int direction, int step) {
        int current = videoView.getCurrentTime();
        videoView.reportLmsStop(videoView.getCurrentTime());
        int adjusted = adjustPosition(direction, current);
        videoView.seekToPosition(adjusted + (direction * step));
        videoView.reportLmsPlay(videoView.getCurrentTime());
        refreshPositionDisplay();
        restartWatermarkTimer();
    }

    /**
     * startPlayback runs in finally, so playback state is applied even when title or
     * subtitle loading throws. A path without a dot makes substring throw, and that is logged
     * here.
     */
    private void openMediaAndSubtitle(int resumeState) {
        try {
            // While this flag is set, togglePlayPause, the skips and the hold-seeks return early.
            videoView.setSetupInProgress(true);
            // Title and subtitle loading run only when MovieUtils reports no current URI. The
            // subtitle track is looked up by the path without its extension, e.g. movie.mp4 →
            // movie.
            if (!MovieUtils.hasCurrentUri()) {
                String path = videoView.getFilePath();
                String fileName = MovieUtils.getFileName(path);
                playbackActivity.showTitle(fileName);
                String pathNoExt = path.substring(0, path.lastIndexOf("."));
                subtitleManager.loadTrack(pathNoExt);
            }
        } catch (Exception e) {
            Log.e(
                    "PlaybackView",
                    "Exception--openFile or Subtitle:=>String="
                            + e.toString());
            e.printStackTrace();
        } finally {
            videoView.startPlayback(resumeState);
        }
    }

    /**
     * Maps an incoming state code to playState, the play/pause icon and the update messages: -1 →
     * -1, 0 → 3 with the time reset to 0, 3 → 5, 2 → 4 with updates started, 4 and 6 → 1. Other
     * codes only change playbackState.
     */
    private void setPlayState(int state) {
        playbackState = state;
        switch (state) {
            case -1:
                playState = -1;
                playPauseButton
                        .setImageResource(R.drawable.ic_player_play_sign);
                cancelUpdateMessages();
                break;

            case 0:
            case 3:
                // Codes 0 and 3 share the icon and the cancel; code 0 then resets the time and
                // overrides playState to 3.
                playState = 5;
                playPauseButton
                        .setImageResource(R.drawable.ic_player_play_sign);
                cancelUpdateMessages();
                if (state == 0) {
                    updateTimeDisplay(0, true);
                    playState = 3;
                }
                break;

            case 2:
                playState = 4;
                playPauseButton
                        .setImageResource(R.drawable.ic_player_pause_sign);
                startUpdateMessages();
                break;

            case 4:
                // Code 4 changes playState only, leaving the icon and messages as they are.
                playState = 1;
                break;

            case 6:
                playState = 1;
                playPauseButton
                        .setImageResource(R.drawable.ic_player_play_sign);
                cancelUpdateMessages();
                break;
        }
    }

    public void setSkipIntervalIndex(int skipIntervalIndex) {
        this.skipIntervalIndex = skipIntervalIndex;
    }

    public void seekToPosition(int position) {
        if (subtitleManager.isLoaded()) {
            subtitleManager.seekTo(position);
            subtitleManager.setSubtitleReady(true);
        }
    }

    /**
     * Not a pure query: when the video has not started and playState is not 3, it rewrites
     * playState to 0 before answering. It returns true for every code except -1, 0, 3 and 7, so
     * the paused code 5 still routes skips and seeks down the playing paths.
     */
    public boolean isPlayingState() {
        if (!videoView.isStarted()
                && playState != 3) {
            playState = 0;
        }
        boolean result;
        switch (playState) {
            default:
                result = true;
                break;

            case -1:
            case 0:
            case 3:
            case 7:
                result = false;
                break;
        }
        return result;

    }

    /**
     * The icon follows the same mode code that computeSeekTarget and adjustPosition use; codes
     * other than 0, 1 and 2 leave the icon unchanged.
     */
    public void updateModeIcon() {
        switch (MovieUtils.getLastPosition()) {
            default:
                break;
            case 0:
                repeatModeButton.setImageResource(R.drawable.ic_player_speed_normal);
                break;

            case 1:
                repeatModeButton.setImageResource(R.drawable.ic_player_random);
                break;

            case 2:
                repeatModeButton.setImageResource(R.drawable.ic_player_speed_media);
                break;
        }
    }

    public boolean isControlBarShown() {
        return controlBar.isShown();
    }

    /**
     * Because of the initialized flag, a repeated call only stops the ticker and resets playState.
     * initPlayerSession must run again before the video or a new subtitleManager is used.
     */
    public void resetPlaybackView() {
        stopTicker();
        if (playerInitialized) {
            subtitleManager.clearText();
            videoView.release();
            playerInitialized = false;
        }
        playState = 0;
    }

    /**
     * Code 3 gives playState 5 and the play icon.
     */
    public void showPausedState() {
        setPlayState(3);
    }

    /**
     * Code 2 gives playState 4, the pause icon and the update messages.
     */
    public void showPlayingState() {
        setPlayState(2);
    }

    /**
     * Player exceptions are ignored, leaving the last display in place; nothing happens before
     * initViews sets videoView.
     */
    public void refreshPositionDisplay() {
        if (videoView != null) {
            try {
                currentPosition = videoView.getCurrentTime();
                updateTimeDisplay(currentPosition, true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Passing -1, -1 clears both marks on the seek bar; the stored range becomes 0..duration, so
     * the wrap logic covers the whole media.
     */
    public void resetAbRange() {
        abStart = 0;
        abEnd = durationMs;
        seekBar.setAbRange(-1, -1);
    }

    /**
     * Refreshes the position after 500 ms and, when subtitles exist, the subtitle time after 33 ms.
     */
    public void startUpdateMessages() {
        sendDelayedMessage(MSG_UPDATE_POSITION, 500L);
        if (subtitleManager.isLoaded())
            sendDelayedMessage(MSG_UPDATE_SUBTITLE, 33L);
        restartWatermarkTimer();
    }

    /**
     * Positions past the media duration are ignored. Example: 3725000 ms → 3725 s → 1 h 2 min 5 s,
     * drawn as the digit images 01 02 05.
     */
    public void updateTimeDisplay(int position, boolean updateSeekBar) {
        if (position <= videoView.getMediaDuration()) {
            int totalSeconds = position / 1000;
            int hours = totalSeconds / 3600;
            int minutes = (totalSeconds / 60) % 60;
            int seconds = totalSeconds % 60;
            elapsedHourTens.setImageResource(elapsedDigitResIds[hours / 10]);
            elapsedHourOnes.setImageResource(elapsedDigitResIds[hours % 10]);
            elapsedMinTens.setImageResource(elapsedDigitResIds[minutes / 10]);
            elapsedMinOnes.setImageResource(elapsedDigitResIds[minutes % 10]);
            elapsedSecTens.setImageResource(elapsedDigitResIds[seconds / 10]);
            elapsedSecOnes.setImageResource(elapsedDigitResIds[seconds % 10]);
            if (updateSeekBar) {
                seekBar.setProgress(position);
                // For streaming URIs, the secondary bar shows the buffered length: buffer
                // percentage × durationMs / 100, e.g. 40% of 600000 → 240000. It is 0 while the
                // position is 0 or 1.
                if (MovieUtils.isStreamingUri()) {
                    int secondary = 0;
                    if (position > 1)
                        secondary = (videoView.getBufferPercentage() * durationMs) / 100;
                    seekBar.setSecondaryProgress(secondary);
                }
            }
        }
    }

    public void setTrickPlayEnabled(boolean canPause, boolean canSeekBack,
            boolean canSeekForward, boolean canSeek) {
        // Both the repeat mode button and the seek bar follow canSeek.
        Log.i("PlaybackView",
                "setTrickPlayCtrlWidget>>bCanPause=["
                        + canPause
                        + "]=bCanSeekBack=["
                        + canSeekBack
                        + "]=bCanSeekForward=["
                        + canSeekForward + "]");
        playPauseButton.setEnabled(canPause);
        repeatModeButton.setEnabled(canSeek);
        seekBar.setEnabled(canSeek);
        rewindButton.setEnabled(canSeekBack);
        forwardButton.setEnabled(canSeekForward);
    }

    /**
     * pendingMessageId is -1 until resetWatermarkTimer first runs.
     */
    public void cancelUpdateMessages() {
        removeMessage(MSG_UPDATE_POSITION);
        removeMessage(MSG_UPDATE_SUBTITLE);
        if (videoView.hasWatermark())
            removeMessage(pendingMessageId);
    }

    /**
     * Acts only while a DRM action is pending. pendingDrmAction stays set and drmDialog becomes
     * null, so retryPendingDrmAction can raise the same dialog again.
     */
    public void dismissDrmDialog() {
        if (pendingDrmAction != null) {
            drmDialog.dismiss();
            drmDialog = null;
        }
    }

    public boolean hasPendingDrmAction() {
        return pendingDrmAction != null;
    }

    public void retryPendingDrmAction() {
        if (pendingDrmAction != null) {
            handlePlayStateAction(pendingDrmAction);
        }
    }

    /**
     * Controls are shown and their hide timer re-armed even when the toggle itself is ignored.
     * Before the first start, it begins setup with openMode 0 and a READY action. Later, unless a
     * restart is pending, it does one of four things. It re-raises the DRM start dialog when
     * playState is 7, or reports an error for a negative DRM status. Otherwise it pauses when
     * playState is 4 and resumes for other playing states.
     */
    public void togglePlayPause() {
        playbackActivity.showControls();
        playbackActivity.scheduleHideControls();
        if (!videoView.isSurfaceReady() || videoView.isSetupInProgress()) {
            return;
        }
        if (!videoView.wasStarted()) {
            videoView.setSetupInProgress(true);
            openMode = 0;
            handlePlayStateAction("com.gardenor.movieplayer.PLAYSTATE_READY");
        } else if (!videoView.isPendingRestart()) {
            if (playState == 7) {
                handlePlayStateAction("com.gardenor.movieplayer.PLAYSTATE_DRM_CONFIRM_PLAY_START");
            } else if (videoView.getDrmStatus() < 0) {
                handlePlayStateAction("com.gardenor.movieplayer.PLAYSTATE_ERROR");
            } else if (isPlayingState()
                    && playState != 6) {
                if (playState == 4) {
                    tryPauseVideo();
                } else {
                    tryPlayVideo();
                }
            }
        }
    }

    /**
     * The step size is seekStepValues[skipIntervalIndex]. While playing, it seeks from the current
     * time. Otherwise stepSeek works from the bookmark time with level -1, and does nothing when
     * playState is -1 or 3.
     */
    public void skipForward() {
        playbackActivity.showControls();
        playbackActivity.scheduleHideControls();

        if (!videoView.isSetupInProgress()) {
            if (isPlayingState())
                seekRelative(1, seekStepValues[skipIntervalIndex]);
            else
                stepSeek(-1, 1, seekStepValues[skipIntervalIndex]);
        }
    }

    /**
     * Mirror of skipForward with direction -1; on the stepSeek path, the result is clamped at 0.
     */
    public void skipBackward() {
        playbackActivity.showControls();
        playbackActivity.scheduleHideControls();

        if (!videoView.isSetupInProgress()) {
            if (isPlayingState())
                seekRelative(-1, seekStepValues[skipIntervalIndex]);
            else
                stepSeek(-1, -1, seekStepValues[skipIntervalIndex]);
        }
    }

    /**
     * The value returned by setCategory is drawn as the current position after the duration is
     * re-read and the total time redrawn.
     */
    public void updateSubtitleTrack(int category, String id, long index) {
        int count = videoView.setCategory(category, id, index);
        setDuration(videoView.getMediaDuration());
        updateTimeDisplay(count, true);
    }

    /**
     * Ignored for streaming URIs and during setup. The forward button and callback are stored
     * first, because both seek paths change the repeat interval. While playing, the level drives
     * the hold-seek in seekRepeatByDirection; otherwise each repeat steps 1000 ms from the
     * bookmark time.
     */
    public void startForwardSeek(int level, boolean sleepEnabled) {
        playbackActivity.showControls();
        playbackActivity.scheduleHideControls();
        if (!videoView.isSetupInProgress() && !MovieUtils.isStreamingUri()) {
            currentRepeatButton = forwardButton;
            currentRepeatCallback = forwardCallback;
            if (isPlayingState())
                seekRepeatByDirection(level, 1, sleepEnabled);
            else
                stepSeek(level, 1, 1000);
        }
    }

    /**
     * Mirror of startForwardSeek using the rewind button and direction -1.
     */
    public void startRewindSeek(int level, boolean sleepEnabled) {
        playbackActivity.showControls();
        playbackActivity.scheduleHideControls();
        if (!videoView.isSetupInProgress() && !MovieUtils.isStreamingUri()) {
            currentRepeatButton = rewindButton;
            currentRepeatCallback = rewindCallback;
            if (isPlayingState())
                seekRepeatByDirection(level, -1, sleepEnabled);
            else
                stepSeek(level, -1, 1000);
        }
    }

    /**
     * Widths are LayoutParams pixels: every control gets 133 when the URI is streaming or wide is
     * requested, and 80 otherwise. Both branches set the same ten widgets.
     */
    public void setControlWidths(boolean wide) {
        if (MovieUtils.isStreamingUri() || wide) {
            ViewGroup.LayoutParams layoutParams = repeatModeButton.getLayoutParams();
            layoutParams.width = 133;
            repeatModeButton.setLayoutParams(layoutParams);
            layoutParams = rewindButton.getLayoutParams();
            layoutParams.width = 133;
            rewindButton.setLayoutParams(layoutParams);
            layoutParams = playPauseButton.getLayoutParams();
            layoutParams.width = 133;
            playPauseButton.setLayoutParams(layoutParams);
            layoutParams = forwardButton.getLayoutParams();
            layoutParams.width = 133;
            forwardButton.setLayoutParams(layoutParams);
            layoutParams = modeLayout.getLayoutParams();
            layoutParams.width = 133;
            modeLayout.setLayoutParams(layoutParams);
            layoutParams = dividerView.getLayoutParams();
            layoutParams.width = 133;
            dividerView.setLayoutParams(layoutParams);
            layoutParams = speedDownButton.getLayoutParams();
            layoutParams.width = 133;
            speedDownButton.setLayoutParams(layoutParams);
            layoutParams = secondarySpeedLayout.getLayoutParams();
            layoutParams.width = 133;
            secondarySpeedLayout.setLayoutParams(layoutParams);
            layoutParams = speedUpButton.getLayoutParams();
            layoutParams.width = 133;
            speedUpButton.setLayoutParams(layoutParams);
            layoutParams = backButton.getLayoutParams();
            layoutParams.width = 133;
            backButton.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = repeatModeButton.getLayoutParams();
            layoutParams.width = 80;
            repeatModeButton.setLayoutParams(layoutParams);
            layoutParams = rewindButton.getLayoutParams();
            layoutParams.width = 80;
            rewindButton.setLayoutParams(layoutParams);
            layoutParams = playPauseButton.getLayoutParams();
            layoutParams.width = 80;
            playPauseButton.setLayoutParams(layoutParams);
            layoutParams = forwardButton.getLayoutParams();
            layoutParams.width = 80;
            forwardButton.setLayoutParams(layoutParams);
            layoutParams = modeLayout.getLayoutParams();
            layoutParams.width = 80;
            modeLayout.setLayoutParams(layoutParams);
            layoutParams = dividerView.getLayoutParams();
            layoutParams.width = 80;
            dividerView.setLayoutParams(layoutParams);
            layoutParams = speedDownButton.getLayoutParams();
            layoutParams.width = 80;
            speedDownButton.setLayoutParams(layoutParams);
            layoutParams = secondarySpeedLayout.getLayoutParams();
            layoutParams.width = 80;
            secondarySpeedLayout.setLayoutParams(layoutParams);
            layoutParams = speedUpButton.getLayoutParams();
            layoutParams.width = 80;
            speedUpButton.setLayoutParams(layoutParams);
            layoutParams = backButton.getLayoutParams();
            layoutParams.width = 80;
            backButton.setLayoutParams(layoutParams);
        }
    }

    /**
     * Must run before the other setup calls. It binds every widget, fetches videoView from the
     * activity and fills the digit tables that setSpeedDisplay, updateTimeDisplay and setDuration
     * index into.
     */
    public void initViews() {
        fadeInAnimation = AnimationUtils.loadAnimation(playbackActivity,
                R.anim.drop_in_popup);
        fadeOutAnimation = AnimationUtils.loadAnimation(playbackActivity,
                R.anim.rise_out_popup);
        slideOutAnimation = AnimationUtils.loadAnimation(playbackActivity,
                R.anim.fall_down_popup);
        slideInAnimation = AnimationUtils.loadAnimation(playbackActivity,
                R.anim.rise_up_popup);
        repeatModeButton = (ImageButton) findViewById(R.id.playback_repeat_mode);
        modeLayout = (LinearLayout) findViewById(R.id.item_shown_layout);
        speedTensImage = (ImageView) findViewById(R.id.tens_speed);
        speedOnesImage = (ImageView) findViewById(R.id.ones_speed);
        controlsLayout = (LinearLayout) findViewById(R.id.controlsLayout);
        controlBar = (LinearLayout) findViewById(R.id.playback_controlbar);
        dividerView = findViewById(R.id.divider_view);
        secondarySpeedLayout = (LinearLayout) findViewById(R.id.chapter_layout);
        speedDownButton = (ImageButton) findViewById(R.id.prev_chapter_button);
        speedUpButton = (ImageButton) findViewById(R.id.next_chapter_button);
        backButton = (ImageButton) findViewById(R.id.stop_button);
        speedTensSecondary = (ImageView) findViewById(R.id.tens_speed_s);
        speedOnesSecondary = (ImageView) findViewById(R.id.ones_speed_s);
        // INVISIBLE rather than GONE keeps the space of the mode controls for non-local media, so
        // the rest of the bar does not shift.
        if (!MovieUtils.isLocalMedia()) {
            repeatModeButton.setVisibility(View.INVISIBLE);
            modeLayout.setVisibility(View.INVISIBLE);
        } else {
            repeatModeButton.setVisibility(View.VISIBLE);
            modeLayout.setVisibility(View.VISIBLE);
        }
        // Digit ids are computed as base + index, which needs the ten digit drawables to have
        // consecutive resource ids. This table is filled before setSpeedDisplay reads it just
        // below.
        speedDigitResIds = new int[10];
        for (int index = 0; index < 10; index++) {
            speedDigitResIds[index] = R.drawable.ic_player_num_0 + index;
        }
        setSpeedDisplay(MovieUtils.getIntPreferenceFromString(playbackActivity, KEY_SETTING_SPEED, 100));
        playPauseButton = (ImageButton) findViewById(R.id.playback_pause_play_button);
        rewindButton = (CWRepeatingImageButton) findViewById(R.id.playback_rewind_button);
        // Both seek buttons start with the 150 ms repeat interval that level 0 also restores.
        rewindButton.setRepeatListener(rewindCallback, 150L);
        forwardButton = (CWRepeatingImageButton) findViewById(R.id.playback_forward_button);
        forwardButton.setRepeatListener(forwardCallback, 150L);
        seekBar = (CWSeekBar) findViewById(R.id.playback_cw_seekbar);
        seekBar.setSeekBarListener(seekBarListener);
        seekBar.setSeekEnabled(true);
        videoView = playbackActivity.getVideoView();
        repeatModeButton.setOnClickListener(new PlaybackAbRepeatClickListener(this));
        modeLayout
                .setOnClickListener(new PlaybackHideControlsClickListener(this));
        speedDownButton
                .setOnClickListener(new PlaybackSpeedDownClickListener(this));
        speedUpButton
                .setOnClickListener(new PlaybackSpeedUpClickListener(this));
        backButton.setOnClickListener(new PlaybackShowControlsClickListener(
                this));
        playPauseButton.setOnClickListener(new PlaybackPlayPauseClickListener(
                this));
        rewindButton.setOnClickListener(new PlaybackSkipBackwardClickListener(this));
        forwardButton.setOnClickListener(new PlaybackSkipForwardClickListener(this));
        elapsedHourTens = (ImageView) findViewById(R.id.elapsed_time_hour_tens);
        elapsedHourOnes = (ImageView) findViewById(R.id.elapsed_time_hour_ones);
        elapsedMinTens = (ImageView) findViewById(R.id.elapsed_time_min_tens);
        elapsedMinOnes = (ImageView) findViewById(R.id.elapsed_time_min_ones);
        elapsedSecTens = (ImageView) findViewById(R.id.elapsed_time_sec_tens);
        elapsedSecOnes = (ImageView) findViewById(R.id.elapsed_time_sec_ones);
        totalHourLabel = (ImageView) findViewById(R.id.total_time_hour);
        totalHourTens = (ImageView) findViewById(R.id.total_time_hour_tens);
        totalHourOnes = (ImageView) findViewById(R.id.total_time_hour_ones);
        totalMinTens = (ImageView) findViewById(R.id.total_time_min_tens);
        totalMinOnes = (ImageView) findViewById(R.id.total_time_min_ones);
        totalSecTens = (ImageView) findViewById(R.id.total_time_sec_tens);
        totalSecOnes = (ImageView) findViewById(R.id.total_time_sec_ones);
        totalColon = (ImageView) findViewById(R.id.total_time_colon);
        elapsedDigitResIds = new int[10];
        totalDigitResIds = new int[10];
        seekStepValues = getResources().getIntArray(R.array.skip_interval_sec_values);
        for (int index = 0; index < 10; index++) {
            elapsedDigitResIds[index] = R.drawable.ui_rd_b_0 + index;
        }
        for (int index = 0; index < 10; index++) {
            totalDigitResIds[index] = R.drawable.ui_rd_b_0 + index;
        }
    }

    /**
     * Dispatches playback broadcast actions. Callers must have run initViews and initPlayerSession
     * first, because subtitleManager is created there.
     */
    public void handlePlayStateAction(String action) {
        // READY opens media only when getDrmId is not negative. The total time is set here only
        // for paths without a current URI.
        if (action.equals("com.gardenor.movieplayer.PLAYSTATE_READY")) {
            playbackActivity.getTimeText().setText("");
            if (videoView.getDrmId() > -1L) {
                openMediaAndSubtitle(openMode);
                if (!MovieUtils.hasCurrentUri()) {
                    setDuration(videoView.getMediaDuration());
                }
            }
        } else if (action.equals("com.gardenor.movieplayer.PLAYSTATE_STARTED")) {
            // STARTED, PAUSE and RESUME save the recent-status flag and switch the icon through
            // setPlayState.
            showPlayingState();
            MovieUtils.putBooleanPreference(playbackActivity, KEY_PLAYBACK_STATUS, true);
        } else if (action.equals("com.gardenor.movieplayer.PLAYSTATE_PAUSE")) {
            MovieUtils.putBooleanPreference(playbackActivity, KEY_PLAYBACK_STATUS, false);
            showPausedState();
        } else if (action.equals("com.gardenor.movieplayer.PLAYSTATE_RESUME")) {
            MovieUtils.putBooleanPreference(playbackActivity, KEY_PLAYBACK_STATUS, true);
            showPlayingState();
        } else if (action.equals("com.gardenor.movieplayer.PLAYSTATE_STOPPED")) {
            // STOPPED resets the subtitle offset to 0 and releases subtitles, saves the video id
            // (and the favorite id for category kind 2), shows the GUI, then applies code 0:
            // playState 3 and time 0.
            subtitleManager.applyTimeOffset(0, true);
            subtitleManager.finalize();
            String fileName = MovieUtils.getFileName(videoView.getFilePath());
            playbackActivity.showTitle(fileName);
            MovieUtils.putBooleanPreference(playbackActivity, KEY_PLAYBACK_STATUS, false);
            openMode = 1;
            MovieUtils.putLongPreference(playbackActivity, "com.gardenor.movieplayer.video_id", videoView.getDrmId());
            if (playbackActivity.getCategoryKind() == 2) {
                MovieUtils.putLongPreference(playbackActivity,
                        "com.gardenor.movieplayer.favorite_id",
                        videoView.getFavoriteId());
            }
            playbackActivity.showAllGUI();
            setPlayState(0);
            playbackActivity.getTimeText().setText("");
            if (videoView.getDrmId() > -1L) {
                setDuration(videoView.getMediaDuration());
            }
        } else if (action.equals("com.gardenor.movieplayer.PLAYSTATE_MEDIA_STOP_FOR_PREPARE_RESETUP")) {
            // Code 1 has no case in setPlayState, so only playbackState changes here. The RESTART
            // action below re-enters READY with openMode 2.
            setPlayState(1);
            subtitleManager.finalize();
            MovieUtils.putLongPreference(playbackActivity, "com.gardenor.movieplayer.video_id", videoView.getDrmId());
            if (playbackActivity.getCategoryKind() == 2) {
                MovieUtils.putLongPreference(playbackActivity,
                        "com.gardenor.movieplayer.favorite_id",
                        videoView.getFavoriteId());
            }
        } else if (action.equals("com.gardenor.movieplayer.PLAYSTATE_MEDIA_RESTART_FOR_PREPARE_RESETUP")) {
            openMode = 2;
            handlePlayStateAction("com.gardenor.movieplayer.PLAYSTATE_READY");
        } else if (action.equals("com.gardenor.movieplayer.PLAYSTATE_AUTONEXT")) {
            // AUTONEXT drops the watermark message, applies code 3 (playState 5), releases
            // subtitles and re-enters READY with openMode 0.
            if (videoView.hasWatermark())
                removeMessage(pendingMessageId);
            setPlayState(3);
            subtitleManager.applyTimeOffset(0, true);
            subtitleManager.finalize();
            openMode = 0;
            MovieUtils.putBooleanPreference(playbackActivity, KEY_PLAYBACK_STATUS, true);
            handlePlayStateAction("com.gardenor.movieplayer.PLAYSTATE_READY");
        } else if (action.equals("com.gardenor.movieplayer.PLAYSTATE_ERROR")) {
            // setPlayState(0) leaves playState 3. Overwriting it with -1 makes stepSeek ignore
            // input and isPlayingState answer false.
            setPlayState(0);
            playState = -1;
            subtitleManager.finalize();
            if (playbackActivity.isBusy())
                MovieUtils.showBusyError();
            else {
                openMode = 1;
                MovieUtils.putBooleanPreference(playbackActivity, KEY_PLAYBACK_STATUS, false);
                MovieUtils.showDurationOverlay(videoView.getDrmStatus(), -1, MovieUtils.STATE_NONE, 1);
            }
        } else if (action.equals("com.gardenor.movieplayer.between_ab_release")) {
            resetAbRange();
        } else if (action.equals("com.gardenor.movieplayer.between_ab_set_a")) {
            // set_a stores A at the current time and draws only the A mark. set_ab then stores B,
            // which adjustPosition and computeSeekTarget use until a release or setDuration resets
            // it.
            abStart = videoView.getCurrentTime();
            seekBar.setAbRange(abStart, -1);
        } else if (action.equals("com.gardenor.movieplayer.between_ab_set_ab")) {
            abEnd = videoView.getCurrentTime();
            seekBar.setAbRange(abStart, abEnd);
        } else if (action.equals("com.gardenor.movieplayer.PLAYSTATE_DRM_REPLAY")) {
            startUpdateMessages();
        } else if (action.equals("com.gardenor.movieplayer.PLAYSTATE_DRM_CONFIRM_PLAY_START_WAIT")) {
            playState = 7;
        } else if (action.equals("com.gardenor.movieplayer.PLAYSTATE_DRM_CONFIRM_PLAY_START")) {
            // The message shows getAvailCount() - 1. playState 7 makes togglePlayPause raise this
            // dialog again. While a dialog is showing, repeating this action only updates
            // playState and the time display.
            int remaining = videoView.getAvailCount() - 1;
            playState = 7;
            updateTimeDisplay(0, true);
            if (drmDialog == null) {
                pendingDrmAction = "com.gardenor.movieplayer.PLAYSTATE_DRM_CONFIRM_PLAY_START";
                String title = getResources().getString(
                        R.string.msg_play_start_title);
                String message = getResources().getString(
                        R.string.msg_play_start_message, remaining);
                drmDialog = MovieUtils
                        .createDialogWithText(
                                playbackActivity,
                                title,
                                message,
                                drmStartListener, cancelListener,
                                keyListener);
                drmDialog.show();
            }
        } else if (action.equals("com.gardenor.movieplayer.PLAYSTATE_DRM_CONFIRM_PLAY_END_BROWSER")) {
            videoView.setPlaybackStarted(true);
            subtitleManager.finalize();
            // When the video has not started or is not DRM-limited, the view is reset and the
            // browser opened at once; otherwise the user confirms first through
            // drmBrowserListener.
            if (!videoView.isStarted() || !videoView.isDrmLimited()) {
                resetPlaybackView();
                playbackActivity.openFileBrowser();
            } else {
                int remaining = videoView.getAvailCount() - 1;
                if (drmDialog == null) {
                    pendingDrmAction = "com.gardenor.movieplayer.PLAYSTATE_DRM_CONFIRM_PLAY_END_BROWSER";
                    String title = getResources().getString(
                            R.string.msg_play_start_title);
                    String message = getResources().getString(
                            R.string.msg_play_end_message, remaining);
                    drmDialog = MovieUtils
                            .createDialogWithText(
                                    playbackActivity,
                                    title,
                                    message,
                                    drmBrowserListener,
                                    cancelListener,
                                    keyListener);
                    drmDialog.show();
                }
            }
        } else if (action.equals("com.gardenor.movieplayer.PLAYSTATE_DRM_CONFIRM_PLAY_END_BACK")) {
            // Same check as END_BROWSER: playback exits at once, or after confirmation through
            // drmBackListener.
            if (!videoView.isStarted() || !videoView.isDrmLimited()) {
                playbackActivity.exitPlayback();
            } else {
                int remaining = videoView.getAvailCount() - 1;
                if (drmDialog == null) {
                    pendingDrmAction = "com.gardenor.movieplayer.PLAYSTATE_DRM_CONFIRM_PLAY_END_BACK";
                    String title = getResources().getString(
                            R.string.msg_play_start_title);
                    String message = getResources().getString(
                            R.string.msg_play_end_message, remaining);
                    drmDialog = MovieUtils
                            .createDialogWithText(
                                    playbackActivity,
                                    title,
                                    message,
                                    drmBackListener, cancelListener,
                                    keyListener);
                    drmDialog.show();
                }
            }
        }
    }

    /**
     * Draws a speed as two digits, the hundreds then the tens, and drops the ones digit. Examples:
     * 150 → 1 5, 100 → 1 0, 75 → 0 7. Both speed displays get the same digits.
     */
    public void setSpeedDisplay(int speed) {
        int hundreds = speed / 100;
        int tens = speed;
        if (hundreds > 0)
            tens = speed - hundreds * 100;
        tens /= 10;
        speedTensImage.setImageResource(speedDigitResIds[hundreds]);
        speedOnesImage.setImageResource(speedDigitResIds[tens]);
        speedTensSecondary.setImageResource(speedDigitResIds[hundreds]);
        speedOnesSecondary.setImageResource(speedDigitResIds[tens]);
    }

    /**
     * Mode 2 keeps the current time display; other modes reset it to 0. The one-time setup creates
     * the SubtitleManager that handlePlayStateAction, seeks and update messages need, and reads
     * the skip interval index. Every call shows controlsLayout and hides controlBar.
     */
    public void initPlayerSession(int openMode) {
        this.openMode = openMode;
        if (this.openMode != 2)
            updateTimeDisplay(0, true);
        if (!playerInitialized) {
            videoView.initialize();
            subtitleManager = new SubtitleManager();
            subtitleManager.attach();
            subtitleManager.setBottomPadding(true);
            skipIntervalIndex = MovieUtils.getIntPreferenceFromString(playbackActivity,
                    KEY_SETTING_SKIP_INTERVAL, 0);
            playerInitialized = true;
            playPauseButton
                    .setImageResource(R.drawable.ic_player_play_sign);
        }
        controlsLayout.setVisibility(View.VISIBLE);
        controlBar.setVisibility(View.INVISIBLE);
    }

    public void setDuration(int duration) {
        durationMs = duration;
        // abEnd is reset to the new duration while abStart is kept.
        abEnd = duration;
        // Example: 2,000,000 ms → 10000; 600,000 ms → 3000.
        seekLimit = (durationMs > 1000000) ? 10000 : 3000;
        try {
            int totalSec = durationMs / 1000;
            int hours = totalSec / 3600;
            int minutes = (totalSec / 60) % 60;
            int seconds = totalSec % 60;
            // Hour digits appear only for media of one hour or more, and the tens digit only from
            // 10 h; the elapsed hour digits get the same visibility. Example: 5430000 ms → 1 h 30
            // min 30 s, shown as 1:30:30 with the hour tens hidden.
            if (hours > 0) {
                totalHourLabel.setVisibility(View.VISIBLE);
                totalColon.setVisibility(View.VISIBLE);
                if (hours < 10) {
                    elapsedHourTens.setVisibility(View.GONE);
                    totalHourTens.setVisibility(View.GONE);
                } else {
                    elapsedHourTens.setVisibility(View.VISIBLE);
                    totalHourTens.setVisibility(View.VISIBLE);
                    totalHourTens.setImageResource(totalDigitResIds[hours / 10]);
                }
                elapsedHourOnes.setVisibility(View.VISIBLE);
                totalHourOnes.setVisibility(View.VISIBLE);
                totalHourOnes
                        .setImageResource(totalDigitResIds[hours % 10]);
            } else {
                elapsedHourTens.setVisibility(View.GONE);
                totalHourLabel.setVisibility(View.GONE);
                elapsedHourOnes.setVisibility(View.GONE);
                totalHourTens.setVisibility(View.GONE);
                totalColon.setVisibility(View.GONE);
                totalHourOnes.setVisibility(View.GONE);
            }
            totalMinTens
                    .setImageResource(totalDigitResIds[minutes / 10]);
            totalMinOnes.setImageResource(totalDigitResIds[minutes % 10]);
            totalSecTens.setImageResource(totalDigitResIds[seconds / 10]);
            totalSecOnes
                    .setImageResource(totalDigitResIds[seconds % 10]);
            // The seek bar max is set last inside the try, so an exception while drawing digits
            // leaves the old max in place.
            seekBar.setMax(durationMs);
        } catch (Exception exception) {
        }
    }
}
