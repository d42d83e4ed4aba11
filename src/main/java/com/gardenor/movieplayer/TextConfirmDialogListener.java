/*
 * Handles the buttons of the text browser's delete confirmation. Positive deletes the video whose
 * id is in pendingId and dismisses the dialog, negative cancels the dialog, and any other button
 * only clears pendingId.
 */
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
        // deleteVideo reads pendingId, so the reset to -1 must come after it.
        switch(which)
        {
        default:
        	this.textBrowser.pendingId = -1L;
            return;
        case DialogInterface.BUTTON_POSITIVE:
        	this.textBrowser.deleteVideo(this.textBrowser.pendingId);
            dialog.dismiss();
            this.textBrowser.pendingId = -1L;
            return;
        // Negative has no statements of its own and falls out of the switch into the cancel below.
        case DialogInterface.BUTTON_NEGATIVE:
        }
        dialog.cancel();
        this.textBrowser.pendingId = -1L;
    }
}
