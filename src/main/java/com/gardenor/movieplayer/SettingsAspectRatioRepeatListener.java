package com.gardenor.movieplayer;

import android.view.View;

/**
 * Steps the aspect ratio for the event view's id, but only while that view is shown.
 */
class SettingsAspectRatioRepeatListener implements RepeatListener {
    final CWSettingsItemView settingsView;

    SettingsAspectRatioRepeatListener(final CWSettingsItemView view) {
        settingsView = view;
    }

    @Override
    public void onRepeat(final View eventSource, final long duration,
            final int repeatCount) {
        if (eventSource.isShown()) {
            settingsView.stepAspectRatio(eventSource.getId());
        }
    }
}
