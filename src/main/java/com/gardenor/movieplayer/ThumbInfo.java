/*
 * Plain data holder for one thumbnail: file path, bitmap, media and favorite ids, bookmark and
 * duration.
 */
package com.gardenor.movieplayer;

import android.graphics.Bitmap;

class ThumbInfo
{
	String path;
	Bitmap bitmap;
	long mediaId;
	long favoriteId;
	int bookmark;
	int duration;
}
