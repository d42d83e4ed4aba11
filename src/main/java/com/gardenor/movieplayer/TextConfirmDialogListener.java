package com.gardenor.movieplayer;

import android.content.DialogInterface;

class TextConfirmDialogListener
    implements DialogInterface.OnClickListener
{
    final CWMoviePlayerFileBrowserListText textBrowser;

    TextConfirmDialogListener(CWMoviePlayerFileBrowserListText browser)
    {
        this.textBrowser = browser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // which -1 is BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE. deleteVideo reads pendingId,
        // so the reset to -1 must come after it.
        switch(which)
        {
        default:
        	this.textBrowser.pendingId = -1L;
            return;
        case -1:
        	this.textBrowser.deleteVideo(this.textBrowser.pendingId);
            dialog.dismiss();
            this.textBrowser.pendingId = -1L;
            return;
        // Negative leaves the switch and cancels the dialog.
        case -2:
        }
        dialog.cancel();
        this.textBrowser.pendingId = -1L;
    }
}
