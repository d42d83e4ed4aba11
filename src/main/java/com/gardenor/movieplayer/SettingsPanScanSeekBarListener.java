/*
 * Forwards user drags on the pan-scan seek bar to the settings view's stepPanScan; the start and
 * stop of tracking do nothing.
 */
package com.gardenor.movieplayer;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

class SettingsPanScanSeekBarListener implements OnSeekBarChangeListener {
    final CWSettingsItemView settingsView;

    SettingsPanScanSeekBarListener(final CWSettingsItemView view) {
        settingsView = view;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress,
            final boolean fromUser) {
        // Progress set by code is ignored, and an exception from stepPanScan is swallowed.
        if (fromUser) {
            try {
                settingsView.stepPanScan(progress);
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
