/*
 * Applies two column widths to the text browser's first two header buttons, each with wrap-content
 * height. The first button gets plain LinearLayout params and the second gets params from
 * createHeaderLayoutParams, so the widths can be set later from a posted task.
 */
package com.gardenor.movieplayer;

import android.widget.LinearLayout;

class ListTextTwoColumnWidthRunnable implements Runnable
{
    final int columnWidth0;
    final int columnWidth1;
    final CWMoviePlayerFileBrowserListText textBrowser;

    ListTextTwoColumnWidthRunnable(CWMoviePlayerFileBrowserListText browser, int width0, int width1)
    {
        this.textBrowser = browser;
        this.columnWidth0 = width0;
        this.columnWidth1 = width1;
    }

    @Override
    public void run()
    {
        this.textBrowser.headerButtons[0].setLayoutParams(new LinearLayout.LayoutParams(this.columnWidth0, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.textBrowser.headerButtons[1].setLayoutParams(this.textBrowser.createHeaderLayoutParams(this.columnWidth1, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
