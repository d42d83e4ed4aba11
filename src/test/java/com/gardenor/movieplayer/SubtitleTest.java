/*
 * Robolectric tests for the subtitle line under the video. Each test writes a subtitle file beside
 * a.mp4 in a chosen charset and opens or plays it through PlaybackFixture. It then steps the clock
 * in 33 ms ticks with at() before reading the information view. Track, sync, encoding and style
 * changes go through SettingsPopupTest's popup, press and close helpers, or through
 * SettingsTest.choose. tearDown deletes the written file and restores the default locale.
 */
package com.gardenor.movieplayer;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Subtitles beside the video, and the SRT, track, sync and style rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the widget decodes thumbnails when playback pauses
public class SubtitleTest {
    /** Two tracks: lines at 2 s and 6 s, each cleared 2 s later. */
    static final String SAMI = "<SAMI><HEAD><STYLE TYPE=\"text/css\"><!--\n"
            + ".ENCC { Name:English; lang:en-US; }\n.FRCC { Name:Français; lang:fr-FR; }\n--></STYLE></HEAD><BODY>\n"
            + "<SYNC Start=2000><P Class=ENCC>Hello<br>there\n<P Class=FRCC>Bonjour\n"
            + "<SYNC Start=4000><P Class=ENCC>&nbsp;\n<P Class=FRCC>&nbsp;\n"
            + "<SYNC Start=6000><P Class=ENCC>Bye\n<P Class=FRCC>Salut\n"
            + "<SYNC Start=8000><P Class=ENCC>&nbsp;<P Class=FRCC>&nbsp;\n</BODY></SAMI>\n";
    /**
     * Saved when the test object is made, so tearDown can undo the Locale.setDefault that
     * autoEncoded makes.
     */
    private final Locale locale = Locale.getDefault();
    private File subtitle;
    private PlaybackFixture f;

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        if (subtitle != null) {
            subtitle.delete();
        }
        PlaybackFixture.cleanUp();
    }

    /** a.mp4 with the named subtitle file beside it, opened. */
    private PlaybackFixture open(String name, String text, String charset) throws Exception {
        PlaybackFixture.videos("a.mp4");
        // The first test writes A.SMI and still expects its lines beside a.mp4, so the name match
        // ignores case.
        subtitle = new File(PlaybackFixture.DIR, name);
        try (FileOutputStream out = new FileOutputStream(subtitle)) {
            // The text is stored in the given charset, so tests can hand the player ISO8859-5,
            // MS949 or windows-1252 bytes instead of UTF-8.
            out.write(text.getBytes(Charset.forName(charset)));
        }
        return f = PlaybackFixture.open();
    }

    private PlaybackFixture play(String name, String text, String charset) throws Exception {
        return open(name, text, charset).play();
    }

    /** Lets the video play until the position, then one 33 ms tick, and returns the subtitle line. */
    private String at(int ms) {
        // Steps 33 ms at a time until the player reports the position, then one tick more so the
        // line for that time is shown. For example, at(2000) from 0 takes about 61 steps, then one
        // more. The video must be playing and must last past ms, or the loop never ends.
        while (f.video.getCurrentTime() < ms) {
            PlaybackFixture.idleFor(33);
        }
        PlaybackFixture.idleFor(33);
        return line();
    }

    private String line() {
        // trim() keeps non-breaking spaces, so they become plain spaces first and a &nbsp; line
        // reads as empty.
        return f.text(R.id.information_view).replace('\u00a0', ' ').trim();
    }

    @Test
    public void samiBesideTheVideoShowsEachLineOnTimeAndFollowsASkip() throws Exception {
        play("A.SMI", SAMI, "UTF-8");

        assertEquals("", at(1900));
        assertEquals("Hello\nthere", at(2000));
        // The forward skip from just past 2 s lands within the 6 to 8 s cues, so two ticks later
        // Bye shows without waiting for that cue's start.
        f.playback.findViewById(R.id.playback_forward_button).performClick();
        PlaybackFixture.idleFor(66);
        assertEquals("Bye", line());
        assertEquals("", at(8000));
    }

    @Test
    public void srtCueShowsAndClearsAtItsEnd() throws Exception {
        play("a.srt", "1\r\n00:00:02,000 --> 00:00:03,500\r\nFirst\r\n\r\n2\r\n00:00:05,000 --> 00:00:06,000\r\nNext\r\n", "UTF-8");

        assertEquals("First", at(2000));
        // At 3.3 s the first cue still shows. It clears at its own end, 3.5 s, not when the next
        // cue starts at 5 s.
        assertEquals("First", at(3300));
        assertEquals("", at(3500));
        assertEquals("Next", at(5000));
    }

    @Test
    public void trackAndSyncRowsChangeTheNextLinesShown() throws Exception {
        play("a.smi", SAMI, "UTF-8");
        assertEquals("Hello\nthere", at(2000));

        ActivityController<CWMoviePlayerSettingsPopupActivity> lang = SettingsPopupTest.popup("pref_key_subtitle_lang");
        assertEquals("English", SettingsPopupTest.shown(lang.get()));
        // Two plus presses move from English to Français, which is stored below as track 1.
        SettingsPopupTest.press(lang.get(), R.id.plus, 2);
        assertEquals("Français", SettingsPopupTest.shown(lang.get()));
        PlaybackFixture.idleFor(500);
        SettingsPopupTest.close(lang);

        ActivityController<CWMoviePlayerSettingsPopupActivity> sync = SettingsPopupTest.popup("pref_key_subtitle_time_sync");
        // Two plus presses store a sync of 1000, so each press is 500 ms. The cue written for 6000
        // ms then shows at 7000 ms and not yet at 6900 ms.
        SettingsPopupTest.press(sync.get(), R.id.plus, 2);
        SettingsPopupTest.close(sync);
        assertEquals("", at(6900));
        assertEquals("Salut", at(7000));
        assertEquals("1", MovieUtils.getStringPreference(f.playback, "pref_key_subtitle_lang", null));
        assertEquals("1000", MovieUtils.getStringPreference(f.playback, "pref_key_subtitle_time_sync", null));
    }

    @Test
    public void encodingChoiceRedecodesTrackNamesAndTheNextLines() throws Exception {
        play("a.smi", "<SAMI><STYLE>.RUCC { Name:Русский; }</STYLE><BODY><SYNC Start=6000><P Class=RUCC>Привет"
                + "<SYNC Start=8000><P Class=RUCC>Пока</BODY></SAMI>", "ISO8859-5");
        at(5100); // the controls hide
        SubtitleManager subtitles = f.view.subtitleManager;
        // Before an encoding is chosen, the ISO8859-5 bytes do not come out as the Cyrillic name.
        assertEquals(false, "Русский".equals(subtitles.getTrackName(0)));
        // Built with no intent while playback stays open, so the choice reaches the running
        // player.
        CWSettings s = Robolectric.buildActivity(CWSettings.class).setup().get();

        SettingsTest.choose(s, "pref_key_subtitle_text_encoding", 7);

        assertEquals("Cyrillic (ISO 8859-5)", s.findPreference("pref_key_subtitle_text_encoding").getSummary());
        // The choice re-reads the same file: both the track name and the 8 s cue now come out in
        // Cyrillic.
        assertEquals("Русский", subtitles.getTrackName(0));
        assertEquals("Пока", at(8000));
    }

    /** Plays a one-track SAMI file in the charset under the locale; returns "track name|line at 1 s". */
    private String autoEncoded(Locale locale, String name, String line, String charset) throws Exception {
        // Set before the file is opened, since the automatic encoding follows the default locale.
        Locale.setDefault(locale);
        play("a.smi", "<SAMI><STYLE>.XXCC { Name:" + name + "; }</STYLE><BODY><SYNC Start=1000><P Class=XXCC>" + line
                + "<SYNC Start=3000><P Class=XXCC>&nbsp;</BODY></SAMI>", charset);
        return f.view.subtitleManager.getTrackName(0) + "|" + at(1000);
    }

    @Test
    public void autoEncodingFollowsTheLocaleForLegacyBytes() throws Exception {
        assertEquals("한국어|안녕하세요", autoEncoded(Locale.KOREA, "한국어", "안녕하세요", "MS949"));
    }

    @Test
    public void autoEncodingReadsWesternBytesForOtherLocales() throws Exception {
        assertEquals("Deutsch für alle|Grüße", autoEncoded(Locale.GERMANY, "Deutsch für alle", "Grüße", "windows-1252"));
    }

    @Test
    public void playerPushesTheResetTrackIntoAnOpenLanguagePopup() throws Exception {
        // Opened without playing, the popup shows No subtitles. Starting playback loads the file,
        // and the player pushes track 0, English, into the popup that is already open.
        open("a.smi", SAMI, "UTF-8");
        ActivityController<CWMoviePlayerSettingsPopupActivity> lang = SettingsPopupTest.popup("pref_key_subtitle_lang");
        assertEquals("No subtitles", SettingsPopupTest.shown(lang.get()));

        f.play();

        assertEquals("English", SettingsPopupTest.shown(lang.get()));
        SettingsPopupTest.close(lang);
        assertEquals("0", MovieUtils.getStringPreference(f.playback, "pref_key_subtitle_lang", null));
    }

    @Test
    public void styleRowsRestyleTheLoadedLine() throws Exception {
        play("a.smi", SAMI, "UTF-8");
        TextView line = (TextView) f.playback.findViewById(R.id.information_view);
        int padding = line.getPaddingBottom();

        ActivityController<CWMoviePlayerSettingsPopupActivity> c = SettingsPopupTest.popup("pref_key_subtitle_color");
        // Seven plus presses give black text with a white shadow. Nine right presses on the size
        // reach 25, and nine left presses on the position cut the bottom padding by 25 pixels.
        SettingsPopupTest.press(c.get(), R.id.plus, 7);
        SettingsPopupTest.close(c);
        c = SettingsPopupTest.popup("pref_key_subtitle_font_size");
        SettingsPopupTest.press(c.get(), SettingsPopupTest.RIGHT, 9);
        SettingsPopupTest.close(c);
        c = SettingsPopupTest.popup("pref_key_subtitle_position");
        SettingsPopupTest.press(c.get(), SettingsPopupTest.LEFT, 9);
        SettingsPopupTest.close(c);

        assertEquals(0xFF000000, line.getCurrentTextColor());
        assertEquals(0xFFFFFFFF, line.getShadowColor());
        // getTextSize() is in pixels, so dividing by scaledDensity gives the size in sp, 25.
        assertEquals(25f, line.getTextSize() / line.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        assertEquals(padding - 25, line.getPaddingBottom());
    }
}
