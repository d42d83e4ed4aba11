/*
 * List adapter for the thumbnail browser. Each row is inflated once, and its label and image views
 * are cached in a holder stored as the view's tag. The row is then filled with the file name and
 * thumbnail of the FileItem at that position. A missing bitmap falls back to the browser's shared
 * default thumbnail.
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

class ThumbnailBrowserAdapter extends ArrayAdapter {
	final CWMoviePlayerFileBrowserListThumb browser;
	int layoutId;
	private LayoutInflater mInflater;

	public ThumbnailBrowserAdapter(CWMoviePlayerFileBrowserListThumb thumbBrowser,
			Context context, int resource, ArrayList items) {
		super(context, resource, items);
		browser = thumbBrowser;
		layoutId = resource;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View view, ViewGroup parent) {
		// Recycled rows already carry a holder, so findViewById runs only for newly inflated rows.
		if (view == null) {
			view = mInflater.inflate(layoutId, parent, false);
			ListItemHolder newHolder = new ListItemHolder(this);
			newHolder.label = ((TextView) view
					.findViewById(R.id.listview_text));
			newHolder.icon = ((ImageView) view
					.findViewById(R.id.listview_image));
			view.setTag(newHolder);
		}
		ListItemHolder holder = (ListItemHolder) view.getTag();

		// When thumbList is null or the position is at or past its size, the row is returned
		// without binding any item.
		if ((browser.thumbList == null) || (browser.thumbList.size() <= position))
		{
			return view;
		}
		FileItem fileItem = (FileItem) getItem(position);
		holder.label.setText(MovieUtils.getFileName(fileItem.path));
		Bitmap thumbnail = fileItem.thumbnail;
		if (thumbnail != null) {
			holder.icon.setImageBitmap(thumbnail);
		} else {
			Log.d("TAG+::getView", "getThumbnail fail");
			holder.icon.setImageDrawable(CWMoviePlayerFileBrowserListThumb.defaultThumbnail);
		}

		Log.i("CWThumbnailBrowserAdapter", "getView end");
		return view;
	}
}
