/*
 * Handler that ignores each message's content and answers every one by running syncAll on its
 * FavoritesResolver.
 */
package com.gardenor.movieplayer;

import android.os.Handler;
import android.os.Message;

/*package*/
class OwnerMessageHandler extends Handler {
		final FavoritesResolver owner;

		OwnerMessageHandler(final FavoritesResolver resolver) {
				super();
				owner = resolver;
		}

		@Override
		public void handleMessage(Message msg) {
				owner.syncAll();
		}
}
