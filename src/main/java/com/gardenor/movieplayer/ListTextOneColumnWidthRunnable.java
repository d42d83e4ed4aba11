/*
 * Runnable that sets only the first header button's width and leaves the other buttons' layout
 * params as they are.
 */
package com.gardenor.movieplayer;

import android.widget.LinearLayout;

/**
 * One-column form of the header width update: only the root button is shown.
 */
class ListTextOneColumnWidthRunnable implements Runnable
{
    final int columnWidth0;
    final CWMoviePlayerFileBrowserListText textBrowser;

    ListTextOneColumnWidthRunnable(CWMoviePlayerFileBrowserListText browser, int width0)
    {
        this.textBrowser = browser;
        this.columnWidth0 = width0;
    }

    @Override
    public void run()
    {
        // Height stays WRAP_CONTENT; only the width changes.
        this.textBrowser.headerButtons[0].setLayoutParams(new LinearLayout.LayoutParams(this.columnWidth0, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
