/*
 * A TabWidget that stacks its tabs vertically, and any tab added without its own layout params
 * gets a weight-based one.
 */
package com.gardenor.movieplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabWidget;

public class CWVerticalTabWidget extends TabWidget {

    public CWVerticalTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    
    @Override
    public void addView(View child) {
        // A child that already has layout params keeps them.
        if (child.getLayoutParams() == null) {
            // Full width, tabs share the height evenly
            final LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 0, 1f);

            lp.setMargins(0, 0, 0, 0);
            child.setLayoutParams(lp);
        }
        super.addView(child);
    }
}
