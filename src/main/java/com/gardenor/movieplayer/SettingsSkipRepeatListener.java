package com.gardenor.movieplayer;

import android.view.View;

/**
 * Steps the skip setting for the event view's id, but only while that view is shown.
 */
class SettingsSkipRepeatListener implements RepeatListener {
    final CWSettingsItemView settingsView;

    SettingsSkipRepeatListener(final CWSettingsItemView view) {
        settingsView = view;
    }

    @Override
    public void onRepeat(final View eventSource, final long duration,
            final int repeatCount) {
        if (eventSource.isShown()) {
            settingsView.stepSkip(eventSource.getId());
        }
    }
}
