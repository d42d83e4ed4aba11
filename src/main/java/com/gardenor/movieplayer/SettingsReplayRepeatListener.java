/*
 * Held-button handler for the replay setting. Duration and repeat count go unread, so every
 * callback, including the release with -1, makes one step while the view is shown.
 */
package com.gardenor.movieplayer;

import android.view.View;

/**
 * Steps the replay setting for the event view's id. Events from views not currently shown are
 * ignored.
 */
class SettingsReplayRepeatListener implements RepeatListener {
    final CWSettingsItemView settingsView;

    SettingsReplayRepeatListener(final CWSettingsItemView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public void onRepeat(final View view, final long duration,
            final int repeatCount) {
        if (view.isShown()) {
            settingsView.stepReplay(view.getId());
        }
    }
}
