/*
 * Calls the button's repeat step, then reposts itself after repeatInterval while the button stays
 * pressed, so releasing it ends the loop.
 */
package com.gardenor.movieplayer;

class RepeatRunnable implements Runnable {
    
    final CWRepeatingImageButton button;
    
    RepeatRunnable(CWRepeatingImageButton b) {
        button = b;
    }
    
    @Override
    public void run() {
        
        button.doRepeat(false);
        
        if (button.isPressed()) {
            
            button.postDelayed(this, button.repeatInterval);
        }
    }
}
