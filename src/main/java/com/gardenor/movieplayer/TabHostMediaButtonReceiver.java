/*
 * Media-button receiver for the file browser tab host. It reads the KeyEvent extra, logs the four
 * media keys it knows under the tab host's tag, and then ends the broadcast's delivery.
 */
package com.gardenor.movieplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Only logs media keys; the headset hook is logged as play/pause.
 */
class TabHostMediaButtonReceiver extends BroadcastReceiver
{
	final CWMoviePlayerFileBrowserTabHost host;
	
	TabHostMediaButtonReceiver(CWMoviePlayerFileBrowserTabHost tabhost)
	{
		super();
		host = tabhost;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The constant is compared first, so a null action skips the whole block.
		if("android.intent.action.MEDIA_BUTTON".equals(intent.getAction()))
		{
			// A MEDIA_BUTTON intent without the KEY_EVENT extra makes getKeyCode throw here. The
			// key action is not checked, so the down and the up event of one press are both
			// logged.
			switch(((KeyEvent)intent.getParcelableExtra("android.intent.extra.KEY_EVENT")).getKeyCode())
			{
				case KeyEvent.KEYCODE_HEADSETHOOK:
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					Log.i("CWMoviePlayerFileBrowserTabHost", "onReceive(): KEYCODE_MEDIA_PLAY_PAUSE");
					break;
				case KeyEvent.KEYCODE_MEDIA_STOP:
					Log.i("CWMoviePlayerFileBrowserTabHost", "onReceive(): KEYCODE_MEDIA_STOP");
					break;
				case KeyEvent.KEYCODE_MEDIA_NEXT:
					Log.i("CWMoviePlayerFileBrowserTabHost", "onReceive(): KEYCODE_MEDIA_NEXT");
					break;
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					Log.i("CWMoviePlayerFileBrowserTabHost", "onReceive(): KEYCODE_MEDIA_PREVIOUS");
					// Any other key code matches no case and logs nothing.
					break;
			}
			// Every media button broadcast is aborted, whatever the key, so lower-priority
			// receivers of an ordered broadcast never get it.
			abortBroadcast();
		}
	}
}
