/*
 * Click listener that passes the clicked view's id to the settings view's stepSkip, so one
 * instance can serve several buttons.
 */
package com.gardenor.movieplayer;

import android.view.View;
import android.view.View.OnClickListener;

class SettingsSkipClickListener implements OnClickListener {
    final CWSettingsItemView settingsView;

    SettingsSkipClickListener(final CWSettingsItemView view) {
        settingsView = view;
    }

    @Override
    public void onClick(final View view) {
        settingsView.stepSkip(view.getId());
    }
}
