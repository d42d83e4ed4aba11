/*
 * Callback contract for CWSeekBar: touch start, progress changes with a from-user flag, and touch
 * end.
 */
package com.gardenor.movieplayer;

public interface SeekBarListener {
    
    void onStartTrackingTouch(CWSeekBar seekbar);
    
    void onProgressChanged  (CWSeekBar seekbar, int progress, boolean fromUser);
    
    void onStopTrackingTouch(CWSeekBar seekbar);
}
