/*
 * Stand-in for the media device's firmware additions to android.os.Environment (a device part):
 * the NAND storage is /sdcard, the removable SD card a folder under it, and a storage counts as
 * "mounted" while its folder exists.
 */
package stubs.firmware;

import java.io.File;

public final class Environment {
    private Environment() {
    }

    public static File getNandStorageDirectory() {
        return new File("/sdcard");
    }

    public static File getSdcardStorageDirectory() {
        return new File("/sdcard/external_sd");
    }

    public static String getStorageState(String path) {
        return new File(path).isDirectory() ? android.os.Environment.MEDIA_MOUNTED : android.os.Environment.MEDIA_REMOVED;
    }
}
