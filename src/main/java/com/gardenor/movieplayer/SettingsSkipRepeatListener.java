/*
 * Held-button handler for the skip setting. Duration and count go unread, so each callback,
 * including the release with -1, makes one step while the button is shown.
 */
package com.gardenor.movieplayer;

import android.view.View;

/**
 * Steps the skip setting for the event view's id, but only while that view is shown.
 */
class SettingsSkipRepeatListener implements RepeatListener {
    final CWSettingsItemView settingsView;

    SettingsSkipRepeatListener(final CWSettingsItemView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public void onRepeat(final View view, final long duration,
            final int repeatCount) {
        if (view.isShown()) {
            settingsView.stepSkip(view.getId());
        }
    }
}
