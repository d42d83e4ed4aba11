/*
 * Tab activity that builds the three browser tabs from intents, opens the tab chosen by the
 * caller's category kind, and owns what the tabs share: the favorites resolver, the title view and
 * the pick-mode check. Tabs reach it through getParent, so the caller gets one result whichever
 * tab answered. A media-button receiver is registered in onStart and removed in onStop.
 */
package com.gardenor.movieplayer;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * Hosts the browser tabs as vertical tabs: folder list (kind 0), thumbnail list (kind 1) and
 * favorites (kind 2). The tabs set their result on this activity, which returns it to the caller.
 */
public class CWMoviePlayerFileBrowserTabHost extends TabActivity {
	FavoritesResolver favoriteManager;
	CWMoviePlayerFileBrowserListText listTextActivity;
	Activity creatingActivity;
	private TextView titleView;
	private BroadcastReceiver mediaButtonReceiver;

	/**
	 * True when another application asked for a video with PICK or GET_CONTENT; the tabs then
	 * return the video's content URI instead of a category.
	 */
	boolean isPickMode() {
		// A launch with no action gives null, which both equals checks treat as false, so plain
		// browsing is the default.
		String action = getIntent().getAction();
		return Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action);
	}

	/**
	 * Lets an embedded tab replace the shared title; titleView is found in onCreate, so a call
	 * before that throws.
	 */
	void setTitleText(String text) {
		titleView.setText(text);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cw_layout_folder_tabhost);
		titleView = (TextView) findViewById(R.id.tabhost_title);
		// The one favorites database handle shared by all tabs; closed in onDestroy.
		favoriteManager = new FavoritesResolver(this);
		// Toasts from the tabs need an application context when no playback screen set one.
		if (MovieUtils.getAppContext() == null)
			MovieUtils.setAppContext(this);

		TabHost host = getTabHost();
		// Tab order must stay folder, thumbnail, favorites, because setCurrentTab below uses the
		// category kind as the tab index.
		host.addTab(host.newTabSpec("folder").setIndicator("Folders").setContent(new Intent(this, CWMoviePlayerFileBrowserListText.class)));
		host.addTab(host.newTabSpec("thumbnail").setIndicator("Thumbnails").setContent(new Intent(this, CWMoviePlayerFileBrowserListThumb.class)));
		host.addTab(host.newTabSpec("favorites").setIndicator("Favorites").setContent(new Intent(this, CWMoviePlayerFileBrowserFavorites.class)));
		// The tab index is the category kind the caller last used.
		host.setCurrentTab(getIntent().getIntExtra("com.gardenor.movieplayer.category_kind", 0));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Media keys are taken with the highest priority while browsing, as in playback.
		mediaButtonReceiver = new TabHostMediaButtonReceiver(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mediaButtonReceiver, filter);
	}

	@Override
	protected void onStop() {
		// Removes the receiver created in the matching onStart, so each start and stop pair
		// registers exactly one instance.
		unregisterReceiver(mediaButtonReceiver);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The tabs are destroyed by super.onDestroy, before the database they share is closed.
		super.onDestroy();
		favoriteManager.close();
	}
}
