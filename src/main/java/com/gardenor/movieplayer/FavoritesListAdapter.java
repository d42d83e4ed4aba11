/*
 * Builds the rows of the favorites list from ThumbInfo items, reusing row views through a
 * TitleViewHolder kept in each view's tag. A row whose file still exists shows its name, bookmark
 * and duration, and its thumbnail or a shared fallback image. A missing file shows a string
 * resource, zero times and a no-thumbnail image.
 */
package com.gardenor.movieplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class FavoritesListAdapter extends ArrayAdapter {
		final CWMoviePlayerFileBrowserFavorites browser;
		int layoutId;
		private LayoutInflater mInflater;
	
		public FavoritesListAdapter(final CWMoviePlayerFileBrowserFavorites favorites, final Context context, final int layoutResId, final ArrayList paths) {
				super(context, layoutResId, paths);
				browser = favorites;
				layoutId = layoutResId;
				mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(final int position, View view, final ViewGroup parent) {
			// Views are inflated and their child views looked up only when no recycled view is
			// passed in; recycled views reuse the holder from their tag.
			if (null == view) {
				view = mInflater.inflate(layoutId, parent, false);
				TitleViewHolder title = new TitleViewHolder(this);
				title.label = (TextView) view.findViewById(
						R.id.FavoritesListItemTitle);
				title.subtitle = (TextView) view.findViewById(
						R.id.FavoritesListItemPosition);
				title.icon = (ImageView) view
						.findViewById(R.id.FavoritesListItemThumbnail);
				view.setTag(title);
			}

			TitleViewHolder holder = (TitleViewHolder) view.getTag();
			// The guard reads the browser's favoriteList size, so when that list is null or
			// shorter than position the view is returned with whatever it last showed.
			if (browser.favoriteList != null
					&& browser.favoriteList.size() > position) {
				ThumbInfo item = (ThumbInfo) getItem(position);
				if (MovieUtils.fileExists(item.path)) {
					holder.label.setText(MovieUtils.getFileName(item.path));
					holder.subtitle.setText(MovieUtils
							.formatDuration(item.duration / 1000));
					// Replaces the text set just above. Values are milliseconds truncated to
					// seconds: bookmark 65000 and duration 125000 give formatDuration(65) /
					// formatDuration(125).
					holder.subtitle.setText(MovieUtils
							.formatDuration(item.bookmark / 1000)
							+ " / "
							+ MovieUtils.formatDuration(item.duration / 1000));

					Bitmap bitmap = item.bitmap;
					// A null bitmap falls back to the shared thumbnailBackground drawable and logs
					// the miss.
					if (bitmap != null) {
						holder.icon.setImageBitmap(bitmap);
					} else {
						Log.d("TAG+::getView", "getThumbnail fail");
						holder.icon.setImageDrawable(CWMoviePlayerFileBrowserFavorites.thumbnailBackground);
					}
				} else {
					holder.label.setText(browser
							.getResources().getString(R.string.favorites_notexist_file));
					holder.subtitle.setText(MovieUtils.formatDuration(0) + " / "
							+ MovieUtils.formatDuration(0));
					holder.icon.setImageDrawable(CWMoviePlayerFileBrowserFavorites.noThumbnailDrawable);
				}

			}
			return view;
		}
}
