/*
 * Wraps MovieUtils.pauseOtherPlayers as a broadcast callback, holding the activity it acts for.
 */
package com.gardenor.movieplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for SCREEN_ON by the browser tabs. Asks other players to pause, as the playback
 * screen does when the screen comes on.
 */
class TextScreenOnReceiver extends BroadcastReceiver
{
    final Activity owner;

    TextScreenOnReceiver(Activity activity)
    {
        this.owner = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The intent is not inspected, so any action the receiver is registered for triggers the
        // pause.
        MovieUtils.pauseOtherPlayers(this.owner);
    }
}
