/*
 * Held-button handler for the aspect ratio. Duration and count are never read, so every callback,
 * including the release with -1, gives one step while the button is shown.
 */
package com.gardenor.movieplayer;

import android.view.View;

/**
 * Steps the aspect ratio for the event view's id, but only while that view is shown.
 */
class SettingsAspectRatioRepeatListener implements RepeatListener {
    final CWSettingsItemView settingsView;

    SettingsAspectRatioRepeatListener(final CWSettingsItemView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public void onRepeat(final View view, final long duration,
            final int repeatCount) {
        if (view.isShown()) {
            settingsView.stepAspectRatio(view.getId());
        }
    }
}
