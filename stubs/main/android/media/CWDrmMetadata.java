/*
 * Stand-in for the media device's firmware class android.media.CWDrmMetadata (a device part):
 * every file reads as not protected (status 0, all flags off) unless a test sets other values.
 */
package android.media;

public class CWDrmMetadata {
    public static int drmStatus;
    public static int drmAvailCount;
    public static int drmLimitTime;
    public static boolean enableReplay;
    public static boolean disableAVout;
    public static boolean disableScreenshot;
    public static boolean enableWatermark;
    public static boolean enableNedLMSFlag;
    public static String watermark;

    public int getDrmStatus() { return drmStatus; }
    public int getDrmAvailCount() { return drmAvailCount; }
    public int getDrmLimitTime() { return drmLimitTime; }
    public boolean isEnableReplay() { return enableReplay; }
    public boolean isDisableAVout() { return disableAVout; }
    public boolean isDisableScreenshot() { return disableScreenshot; }
    public boolean isEnableWatermark() { return enableWatermark; }
    public boolean isEnableNedLMSFlag() { return enableNedLMSFlag; }
    public String getWatermark() { return watermark; }
}
