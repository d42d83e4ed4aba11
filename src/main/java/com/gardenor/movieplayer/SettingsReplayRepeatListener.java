package com.gardenor.movieplayer;

import android.view.View;

/**
 * Steps the replay setting for the event view's id. Events from views not currently shown are
 * ignored.
 */
class SettingsReplayRepeatListener implements RepeatListener {
    final CWSettingsItemView settingsView;

    SettingsReplayRepeatListener(final CWSettingsItemView view) {
        settingsView = view;
    }

    @Override
    public void onRepeat(final View eventSource, final long duration,
            final int repeatCount) {
        if (eventSource.isShown()) {
            settingsView.stepReplay(eventSource.getId());
        }
    }
}
