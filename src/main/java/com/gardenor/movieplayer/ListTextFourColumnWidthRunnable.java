/*
 * Runnable that applies four stored widths to the text browser's header buttons. The widths are
 * captured at construction and applied whenever it runs, with heights left to wrap content.
 */
package com.gardenor.movieplayer;

import android.widget.LinearLayout;

/**
 * Sets four header column widths on the text browser. headerButtons must hold at least four
 * buttons.
 */
class ListTextFourColumnWidthRunnable implements Runnable
{
    /**
     * Final fields, so a posted runnable applies the widths from when it was built, even if the
     * layout changed since.
     */
    final int columnWidth0;
    final int columnWidth1;
    final int columnWidth2;
    final int columnWidth3;
    final CWMoviePlayerFileBrowserListText textBrowser;

    ListTextFourColumnWidthRunnable(CWMoviePlayerFileBrowserListText browser, int width0, int width1, int width2, int width3)
    {
        this.textBrowser = browser;
        this.columnWidth0 = width0;
        this.columnWidth1 = width1;
        this.columnWidth2 = width2;
        this.columnWidth3 = width3;
    }

    @Override
    public void run()
    {
        // Column 0 gets plain LinearLayout params, and the other columns go through
        // createHeaderLayoutParams.
        this.textBrowser.headerButtons[0].setLayoutParams(new LinearLayout.LayoutParams(this.columnWidth0, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.textBrowser.headerButtons[1].setLayoutParams(this.textBrowser.createHeaderLayoutParams(this.columnWidth1, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.textBrowser.headerButtons[2].setLayoutParams(this.textBrowser.createHeaderLayoutParams(this.columnWidth2, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.textBrowser.headerButtons[3].setLayoutParams(this.textBrowser.createHeaderLayoutParams(this.columnWidth3, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
