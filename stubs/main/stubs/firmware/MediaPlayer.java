/*
 * Stand-in for the media device's firmware MediaPlayer (a device part): the platform player with
 * the firmware's play-rate, stream-selection, crop, frame-capture and DRM calls. There is no
 * video decoder here, so a captured frame is a blank JPEG of the video's size. Every medium has
 * one audio stream unless a test sets another count.
 */
package stubs.firmware;

import android.graphics.Bitmap;
import android.media.CWDrmMetadata;
import java.io.ByteArrayOutputStream;

public class MediaPlayer extends android.media.MediaPlayer {
    int playRate = 100000;
    int selectedStream = 1;
    public static int audioStreams = 1;

    public void setPlayRate(int rate) {
        playRate = rate;
    }

    public byte[] CaptureVideoFrame() {
        int width = getVideoWidth();
        int height = getVideoHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        frame.recycle();
        return out.toByteArray();
    }

    public void selectStream(int stream) {
        selectedStream = stream;
    }

    public int getNumAudioStreamsAvail() {
        return audioStreams;
    }

    public void setCropRegion(int x, int y, int width, int height, int outputWidth, int outputHeight) {
    }

    public CWDrmMetadata getDrmMetadata() {
        return new CWDrmMetadata();
    }
}
