/*
 * Keeps the icon and label views of one list row for a ThumbnailBrowserAdapter, so a row's views
 * can be held in one object.
 */
package com.gardenor.movieplayer;

import android.widget.ImageView;
import android.widget.TextView;

class ListItemHolder
{
	final ThumbnailBrowserAdapter owner;
	ImageView icon;
	TextView label;
	
	ListItemHolder(ThumbnailBrowserAdapter adapter)
	{
		super();
		owner = adapter;
	}
	
	@Override
	public String toString()
	{
		// label must be assigned before toString is called, otherwise this throws a
		// NullPointerException.
		return label.getText().toString();
	}
}
