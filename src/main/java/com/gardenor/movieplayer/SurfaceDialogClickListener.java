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
        case -2:
            // negative button: start from the beginning instead of the bookmark
            surfaceView.bookmarkTime = 0;
            dialog.dismiss();
            break;
        // -1 is BUTTON_POSITIVE, which keeps the stored bookmarkTime.
        case -1:
            dialog.dismiss();
            break;
        default:
            break;
        }
        // This runs for every button code, so the player opens whichever button closed the dialog.
        surfaceView.startOrConfirmPlayback();
        surfaceView.dialog = null;
        surfaceView.dialogType = 0;
    }
}
