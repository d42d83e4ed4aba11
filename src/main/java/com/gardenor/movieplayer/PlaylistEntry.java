/*
 * Holds a playlist item's position and path, tied to its owning DirectoryCursor.
 */
package com.gardenor.movieplayer;

class PlaylistEntry
{
	int mPosition;

	String mPath;

	/**
	 * Final, so an entry always points back to the same cursor.
	 */
	final DirectoryCursor owner;

	PlaylistEntry(DirectoryCursor playlist, int position, String path)
	{
		owner = playlist;
		mPosition = position;
		mPath = path;
	}
}
