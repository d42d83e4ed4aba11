/*
 * Handles the bookmark dialog of a CWMoviePlayerVideoSurfaceView. The negative button resets
 * bookmarkTime to 0 and the positive one keeps it. Every click then starts playback and clears the
 * view's dialog and dialogType.
 */
package com.gardenor.movieplayer;

import android.content.DialogInterface;

class SurfaceDialogClickListener implements DialogInterface.OnClickListener
{
    final CWMoviePlayerVideoSurfaceView surfaceView;

    SurfaceDialogClickListener(CWMoviePlayerVideoSurfaceView videosurfaceview)
    {
        surfaceView = videosurfaceview;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch(which)
        {
        case DialogInterface.BUTTON_NEGATIVE:
            // negative button: start from the beginning instead of the bookmark
            surfaceView.bookmarkTime = 0;
            dialog.dismiss();
            break;
        // BUTTON_POSITIVE keeps the stored bookmarkTime.
        case DialogInterface.BUTTON_POSITIVE:
            dialog.dismiss();
            break;
        default:
            break;
        }
        // Playback starts only after bookmarkTime is settled, so it sees 0 when the negative
        // button was chosen.
        surfaceView.startOrConfirmPlayback();
        surfaceView.dialog = null;
        surfaceView.dialogType = 0;
    }
}
