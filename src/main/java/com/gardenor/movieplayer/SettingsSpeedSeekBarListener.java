/*
 * Forwards user drags on the speed seek bar to the settings view's stepSpeed; the start and stop
 * of tracking do nothing.
 */
package com.gardenor.movieplayer;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

class SettingsSpeedSeekBarListener implements OnSeekBarChangeListener {
    final CWSettingsItemView settingsView;

    SettingsSpeedSeekBarListener(final CWSettingsItemView view) {
        settingsView = view;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress,
            final boolean fromUser) {
        // Progress set by code is ignored, and an exception from stepSpeed is swallowed.
        if (fromUser) {
            try {
                settingsView.stepSpeed(progress);
            } catch (final Exception e) {
            }
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
