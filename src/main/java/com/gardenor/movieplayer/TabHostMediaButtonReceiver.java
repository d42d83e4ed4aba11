package com.gardenor.movieplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Only logs media keys. 79 is KeyEvent.KEYCODE_HEADSETHOOK and is logged as play/pause.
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
		if("android.intent.action.MEDIA_BUTTON".equals(intent.getAction()))
		{
			switch(((KeyEvent)intent.getParcelableExtra("android.intent.extra.KEY_EVENT")).getKeyCode())
			{
				case 79:
				case 85:
					Log.i("CWMoviePlayerFileBrowserTabHost", "onReceive(): KEYCODE_MEDIA_PLAY_PAUSE");
					break;
				case 86:
					Log.i("CWMoviePlayerFileBrowserTabHost", "onReceive(): KEYCODE_MEDIA_STOP");
					break;
				case 87:
					Log.i("CWMoviePlayerFileBrowserTabHost", "onReceive(): KEYCODE_MEDIA_NEXT");
					break;
				case 88:
					Log.i("CWMoviePlayerFileBrowserTabHost", "onReceive(): KEYCODE_MEDIA_PREVIOUS");
					break;
			}
			// Every media button broadcast is aborted, whatever the key, so lower-priority
			// receivers of an ordered broadcast never get it.
			abortBroadcast();
		}
	}
}
