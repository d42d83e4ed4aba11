/*
 * Handles the buttons of the thumbnail browser's delete confirmation. Positive removes the entry
 * at position from both thumbList and the adapter, deletes the video whose id is in pendingId and
 * dismisses the dialog. Negative cancels the dialog, and any other button only clears pendingId.
 */
package com.gardenor.movieplayer;

import android.content.DialogInterface;
import android.util.Log;

class ThumbDeleteDialogListener
    implements DialogInterface.OnClickListener
{
    final CWMoviePlayerFileBrowserListThumb thumbBrowser;

    ThumbDeleteDialogListener(CWMoviePlayerFileBrowserListThumb browser)
    {
        this.thumbBrowser = browser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Every path resets pendingId to
        // -1, except the null-list return.
        switch(which)
        {
        default:
            this.thumbBrowser.pendingId = -1L;
            return;
        case DialogInterface.BUTTON_POSITIVE:
            FileItem item;
            if (this.thumbBrowser.thumbList == null)
            {
                Log.w("CWMoviePlayerFileBrowserListThumb", ">>mDeletePopupListener>>mArrayThumbList==null");
                return;
            }
            // The item is read before removal because the adapter is then updated by that object
            // rather than by index.
            item = (FileItem)this.thumbBrowser.thumbList.get(this.thumbBrowser.position);
            this.thumbBrowser.thumbList.remove(this.thumbBrowser.position);
            // deleteVideo reads pendingId, so it must run before the reset below.
            this.thumbBrowser.deleteVideo(this.thumbBrowser.pendingId);
            this.thumbBrowser.adapter.remove(item);
            this.thumbBrowser.adapter.notifyDataSetChanged();
            dialog.dismiss();
            this.thumbBrowser.pendingId = -1L;
            return;
        case DialogInterface.BUTTON_NEGATIVE:
        }
        dialog.cancel();
        this.thumbBrowser.pendingId = -1L;
    }
}
