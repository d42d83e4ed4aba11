/*
 * Holds a favorites row's icon, label and subtitle views for a FavoritesListAdapter; toString
 * returns the label text, so label must be assigned first.
 */
package com.gardenor.movieplayer;

import android.widget.ImageView;
import android.widget.TextView;

class TitleViewHolder
{
	final FavoritesListAdapter owner;
	ImageView icon;
	TextView label;
	TextView subtitle;
	
	TitleViewHolder(FavoritesListAdapter listadapter)
	{
		super();
		owner = listadapter;
	}
	@Override
	public String toString()
	{
		return label.getText().toString();
	}
}
