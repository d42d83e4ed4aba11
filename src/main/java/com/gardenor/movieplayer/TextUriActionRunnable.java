/*
 * Builds a content URI by appending mediaId to the video content URI. It passes that URI to
 * MovieUtils.shareVideo, together with a text resource loaded from the first context.
 */
package com.gardenor.movieplayer;

import android.content.Context;
import android.net.Uri;

class TextUriActionRunnable implements Runnable
{
    final Context context;
    final long mediaId;
    /**
     * Used only to load the text resource; the context field is the one handed to shareVideo.
     */
    final Context textBrowser;

    TextUriActionRunnable(Context browser, long id, Context ctx)
    {
        this.textBrowser = browser;
        this.mediaId = id;
        this.context = ctx;
    }

    @Override
    public void run()
    {
        Uri uri = Uri.withAppendedPath(MovieUtils.videoContentUri, Long.toString(this.mediaId));
        MovieUtils.shareVideo(this.context, this.textBrowser.getText(2131427410), uri);
    }
}
