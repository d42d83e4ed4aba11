/*
 * Stand-in for the media device's firmware additions to android.provider.MediaStore (a device
 * part): the video processing unit is never busy here and thumbnail requests need no pausing.
 * Everything else is the platform's MediaStore.
 */
package stubs.firmware;

import android.content.ContentResolver;

public final class MediaStore {
    private MediaStore() {
    }

    public static int check_vpu_running() {
        return 0;
    }

    public static void pauseThumbnailRequest(ContentResolver resolver) {
    }

    public static void resumeThumbnailRequest(ContentResolver resolver) {
    }
}
