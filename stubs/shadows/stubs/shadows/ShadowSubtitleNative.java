package stubs.shadows;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for the device's native subtitle library behind com.gardenor.movieplayer.SubtitleNative:
 * parses SAMI (.smi, .smil) and SRT files into at most 5 tracks of
 * (start ms, text bytes) entries, each track ending in a blank entry. Text is parsed byte for
 * byte (ISO-8859-1 view), so legacy encodings pass through untouched; UTF-16 files are handed out
 * as UTF-8. Lengths are returned as {len / 127, len % 127}.
 */
@Implements(className = "com.gardenor.movieplayer.SubtitleNative")
public class ShadowSubtitleNative {
    static final int MAX_TRACKS = 5, MAX_ENTRIES = 5000, BUF = 1024;
    static final int CI = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
    static final Pattern SYNC = Pattern.compile("<SYNC\\b[^>]*?Start\\s*=\\s*[\"']?(\\d+)[^>]*>", CI);
    static final Pattern P = Pattern.compile("<P\\b([^>]*)>", CI);
    static final Pattern CLASS = Pattern.compile("Class\\s*=\\s*[\"']?([^\"'\\s>]+)", CI);
    static final Pattern END = Pattern.compile("<SYNC\\b|</BODY>|</SAMI>", CI);
    static final Pattern STRIP = Pattern.compile("</P\\s*>|</SYNC\\s*>|<!--.*?-->", CI);
    static final Pattern STYLE = Pattern.compile("<STYLE\\b[^>]*>(.*?)(?:</STYLE>|$)", CI);
    static final Pattern RULE = Pattern.compile("\\.([\\w-]+)\\s*\\{([^}]*)\\}");
    static final Pattern SRT_TIME = Pattern.compile(
            "(\\d+):(\\d+):(\\d+)[,.](\\d{1,3})\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d{1,3})");

    static class Track {
        String name;
        List<Long> times = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        Track(String name) { this.name = name; }
        void add(long ms, String text) { times.add(ms); texts.add(text); }
    }

    static List<Track> tracks = new ArrayList<>();
    static int unicodeType, current, next;

    /**
     * With this empty body, Robolectric skips the static initializer of SubtitleNative itself, so
     * nothing that class would set up when it loads runs in tests.
     */
    @Implementation
    protected static void __staticInitializer__() {}

    @Implementation
    protected static int initNative(String path) {
        closeNative();
        byte[] raw;
        try {
            raw = Files.readAllBytes(new File(path).toPath());
        } catch (Exception e) {
            return -1;
        }
        String text = new String(toUtf8(raw), StandardCharsets.ISO_8859_1)
                .replace("\r\n", "\n").replace('\r', '\n');
        List<Track> parsed = path.toLowerCase().endsWith(".srt") ? parseSrt(text) : parseSami(text);
        for (Track t : parsed) {
            if (t.times.isEmpty() || tracks.size() == MAX_TRACKS) continue;
            // stable sort by time, cut so the blank end entry is the 5000th
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < t.times.size(); i++) order.add(i);
            order.sort((a, b) -> Long.compare(t.times.get(a), t.times.get(b)));
            Track s = new Track(t.name);
            for (int i : order.subList(0, Math.min(order.size(), MAX_ENTRIES - 1))) s.add(t.times.get(i), t.texts.get(i));
            s.add(s.times.get(s.times.size() - 1) + 1, "");
            tracks.add(s);
        }
        return tracks.size();
    }

    /** Sets unicodeType from the BOM or content and returns the bytes as UTF-8 (type 0: as they are). */
    static byte[] toUtf8(byte[] b) {
        int n = b.length;
        if (n >= 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE) {
            unicodeType = 2;
            return new String(b, 2, n - 2, StandardCharsets.UTF_16LE).getBytes(StandardCharsets.UTF_8);
        }
        if (n >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF) {
            unicodeType = 3;
            return new String(b, 2, n - 2, StandardCharsets.UTF_16BE).getBytes(StandardCharsets.UTF_8);
        }
        if (n >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF) {
            unicodeType = 1;
            return java.util.Arrays.copyOfRange(b, 3, n);
        }
        boolean ascii = true;
        for (byte x : b) ascii &= x >= 0;
        try {
            StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b));
            unicodeType = ascii ? 0 : 1;
        } catch (CharacterCodingException e) {
            unicodeType = 0;
        }
        return b;
    }

    static List<Track> parseSami(String s) {
        Map<String, Track> byClass = new LinkedHashMap<>();
        Matcher st = STYLE.matcher(s);
        if (st.find()) {
            Matcher r = RULE.matcher(st.group(1));
            while (r.find()) {
                String name = null, lang = null;
                for (String decl : r.group(2).split(";")) {
                    String[] kv = decl.split(":", 2);
                    if (kv.length < 2) continue;
                    if (kv[0].trim().equalsIgnoreCase("name")) name = kv[1].trim();
                    if (kv[0].trim().equalsIgnoreCase("lang")) lang = kv[1].trim();
                }
                byClass.putIfAbsent(r.group(1).toUpperCase(),
                        new Track(name != null ? name : lang != null ? lang : r.group(1)));
            }
        }
        List<Track> list = new ArrayList<>(byClass.values());
        Matcher sync = SYNC.matcher(s);
        while (sync.find()) {
            long ms = Long.parseLong(sync.group(1));
            Matcher end = END.matcher(s);
            int stop = end.find(sync.end()) ? end.start() : s.length();
            String body = s.substring(sync.end(), stop);
            Matcher p = P.matcher(body);
            List<int[]> parts = new ArrayList<>();   // {tag start, text start}
            while (p.find()) parts.add(new int[] {p.start(), p.end()});
            if (parts.isEmpty() && STRIP.matcher(body).replaceAll("").trim().isEmpty()) continue;
            if (parts.isEmpty()) parts.add(new int[] {0, 0});
            for (int i = 0; i < parts.size(); i++) {
                int to = i + 1 < parts.size() ? parts.get(i + 1)[0] : body.length();
                String text = STRIP.matcher(body.substring(parts.get(i)[1], to)).replaceAll("").trim();
                Matcher c = CLASS.matcher(body.substring(parts.get(i)[0], parts.get(i)[1]));
                Track t;
                if (c.find()) {
                    String key = c.group(1).toUpperCase();
                    t = byClass.get(key);
                    if (t == null) {
                        byClass.put(key, t = new Track(c.group(1)));
                        list.add(t);
                    }
                } else {
                    if (list.isEmpty()) list.add(new Track("SAMI"));
                    t = list.get(0);
                }
                t.add(ms, text);
            }
        }
        return list;
    }

    static List<Track> parseSrt(String s) {
        List<long[]> cues = new ArrayList<>();   // {start, end, text index}
        List<String> texts = new ArrayList<>();
        for (String block : s.split("\n\\s*\n")) {
            String[] lines = block.trim().split("\n");
            for (int i = 0; i < lines.length && i < 2; i++) {
                Matcher m = SRT_TIME.matcher(lines[i]);
                if (!m.find()) continue;
                StringBuilder text = new StringBuilder();
                for (int k = i + 1; k < lines.length; k++) text.append(k > i + 1 ? "<br>" : "").append(lines[k].trim());
                cues.add(new long[] {ms(m, 1), ms(m, 5), texts.size()});
                texts.add(text.toString());
                break;
            }
        }
        cues.sort((a, b) -> Long.compare(a[0], b[0]));
        Track t = new Track("SRT");
        for (int i = 0; i < cues.size(); i++) {
            long[] c = cues.get(i);
            t.add(c[0], texts.get((int) c[2]));
            if (i + 1 == cues.size() || cues.get(i + 1)[0] > c[1]) t.add(c[1], "&nbsp;");
        }
        List<Track> list = new ArrayList<>();
        list.add(t);
        return list;
    }

    static long ms(Matcher m, int g) {
        String frac = (m.group(g + 3) + "00").substring(0, 3);
        return ((Long.parseLong(m.group(g)) * 60 + Long.parseLong(m.group(g + 1))) * 60
                + Long.parseLong(m.group(g + 2))) * 1000 + Long.parseLong(frac);
    }

    /** Copies at most 1024 bytes, not splitting a UTF-8 character, and writes the length. */
    static void put(String text, byte[] buf, byte[] len) {
        byte[] b = text.getBytes(StandardCharsets.ISO_8859_1);
        int n = Math.min(b.length, Math.min(buf.length, BUF));
        if (n < b.length && unicodeType != 0) {
            while (n > 0 && (b[n] & 0xC0) == 0x80) n--;
        }
        System.arraycopy(b, 0, buf, 0, n);
        len[0] = (byte) (n / 127);
        len[1] = (byte) (n % 127);
    }

    @Implementation
    protected static int getTotalTrackNative() {
        return tracks.size();
    }

    @Implementation
    protected static void getTrackNameNative(int track, byte[] nameBuffer, byte[] extraBuffer) {
        put(track >= 0 && track < tracks.size() ? tracks.get(track).name : "", nameBuffer, extraBuffer);
    }

    @Implementation
    protected static void setTrackNative(int track) {
        current = track;
        next = 0;
    }

    @Implementation
    protected static int getNextTextNative(byte[] textBuffer, byte[] extraBuffer) {
        if (current < 0 || current >= tracks.size() || next >= tracks.get(current).times.size()) {
            extraBuffer[0] = extraBuffer[1] = 0;
            return -2;
        }
        Track t = tracks.get(current);
        put(t.texts.get(next), textBuffer, extraBuffer);
        return (int) (long) t.times.get(next++);
    }

    @Implementation
    protected static int getUnicodeTypeNative() {
        return unicodeType;
    }

    @Implementation
    protected static void closeNative() {
        tracks.clear();
        current = next = 0;
    }

    @Resetter
    public static void reset() {
        closeNative();
        unicodeType = 0;
    }
}
