/*
 * Runnable that applies three stored widths to the first three header buttons; a fourth button, if
 * present, keeps its current params.
 */
package com.gardenor.movieplayer;

import android.widget.LinearLayout;

/**
 * Three-column form of the header width update. headerButtons must hold at least three buttons.
 */
class ListTextThreeColumnWidthRunnable implements Runnable
{
    /**
     * Captured at construction, so the widths applied are those from when the runnable was built.
     */
    final int columnWidth0;
    final int columnWidth1;
    final int columnWidth2;
    final CWMoviePlayerFileBrowserListText textBrowser;

    ListTextThreeColumnWidthRunnable(CWMoviePlayerFileBrowserListText browser, int width0, int width1, int width2)
    {
        this.textBrowser = browser;
        this.columnWidth0 = width0;
        this.columnWidth1 = width1;
        this.columnWidth2 = width2;
    }

    @Override
    public void run()
    {
        this.textBrowser.headerButtons[0].setLayoutParams(new LinearLayout.LayoutParams(this.columnWidth0, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Buttons 1 and 2 take their params from the browser, so any extra settings it adds apply
        // to them but not to button 0.
        this.textBrowser.headerButtons[1].setLayoutParams(this.textBrowser.createHeaderLayoutParams(this.columnWidth1, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.textBrowser.headerButtons[2].setLayoutParams(this.textBrowser.createHeaderLayoutParams(this.columnWidth2, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
