/*
 * Stand-in for the media device's firmware method AudioManager.setVolumeMode(String) (a device
 * part): the framework class can't gain a method here, so the mode is only remembered.
 */
package stubs.firmware;

import android.media.AudioManager;

public final class AudioManagers {
    static String volumeMode = "1";

    private AudioManagers() {
    }

    public static void setVolumeMode(AudioManager audioManager, String mode) {
        volumeMode = mode;
    }
}
