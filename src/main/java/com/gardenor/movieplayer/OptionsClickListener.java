/*
 * Dialog listener that, on confirm, deletes every favorite one id at a time and then rebuilds the
 * tab's list; the negative button only cancels.
 */
package com.gardenor.movieplayer;

import android.content.DialogInterface;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * Answers the favorites tab's remove-all dialog.
 */
class OptionsClickListener implements DialogInterface.OnClickListener
{
    final CWMoviePlayerFileBrowserFavorites browser;

    OptionsClickListener(CWMoviePlayerFileBrowserFavorites favorites)
    {
        this.browser = favorites;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            // The ids are collected first, because each delete requeries the open favorites
            // cursors.
            ArrayList ids = new ArrayList();
            Cursor cursor = this.browser.tabHost.favoriteManager.query(new String[] { "_id" }, null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
                ids.add(Long.valueOf(cursor.getLong(0)));
            cursor.close();
            // Example: favorites 4, 7 and 9 give three removeById calls, all after the cursor is
            // closed; an empty table makes no calls.
            for (int i = 0; i < ids.size(); i++)
                this.browser.tabHost.favoriteManager.removeById(((Long) ids.get(i)).longValue());
            // The list is rebuilt once, after all deletes, not once per row.
            this.browser.refreshList(false);
            this.browser.adapter.notifyDataSetChanged();
            dialog.dismiss();
        }
        else if (which == DialogInterface.BUTTON_NEGATIVE)
        {
            dialog.cancel();
        }
    }
}
