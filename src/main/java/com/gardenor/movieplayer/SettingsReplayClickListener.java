/*
 * Click listener that passes the clicked view's id to the settings view's stepReplay, so one
 * instance can serve several buttons.
 */
package com.gardenor.movieplayer;

import android.view.View;
import android.view.View.OnClickListener;

class SettingsReplayClickListener implements OnClickListener {
    final CWSettingsItemView settingsView;

    SettingsReplayClickListener(final CWSettingsItemView view) {
        settingsView = view;
    }

    @Override
    public void onClick(final View view) {
        settingsView.stepReplay(view.getId());
    }
}
