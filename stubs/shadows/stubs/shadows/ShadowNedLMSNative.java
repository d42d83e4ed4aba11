package stubs.shadows;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for the device's native LMS library behind com.gardenor.movieplayer.NedLMSNative,
 * which reports play, stop and finish times of protected videos to the licence server. Here the
 * calls are only recorded, e.g. "play 12", for tests to read.
 */
@Implements(className = "com.gardenor.movieplayer.NedLMSNative")
public class ShadowNedLMSNative {
    public static final List<String> calls = new ArrayList<>();

    @Resetter
    public static void reset() {
        calls.clear();
    }

    /**
     * With this empty body, Robolectric skips the static initializer of NedLMSNative itself, so
     * nothing that class would set up when it loads runs in tests.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int LMSInitializeNative(String path) {
        calls.add("init " + path);
        return 0;
    }

    @Implementation
    protected static void LMSFinalizeNative(int seconds) {
        calls.add("finish " + seconds);
    }

    @Implementation
    protected static void LMSPlayNative(int seconds) {
        calls.add("play " + seconds);
    }

    @Implementation
    protected static void LMSStopNative(int seconds) {
        calls.add("stop " + seconds);
    }
}
