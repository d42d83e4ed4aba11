/*
 * Opens a versioned SQLite database holding one table per name in FavoritesResolver.tableNames,
 * all with the same columns. onCreate builds every table. onUpgrade drops them all and rebuilds
 * them, so a version change discards stored favorites.
 */
package com.gardenor.movieplayer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class FavoritesDbHelper extends SQLiteOpenHelper {
	FavoritesDbHelper(final Context ctx) {
		// Version 2: a database stored with a lower version goes through onUpgrade.
		super(ctx, "com_gardenor_movieplayer_favorites.db", null, 2);
	}

	private static String createTableSql(final String table) {
		final StringBuilder sql = new StringBuilder();
		// IF NOT EXISTS leaves a table that already exists untouched.
		sql.append("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
		sql.append("_id INTEGER PRIMARY KEY,");
		sql.append("play_order INTEGER NOT NULL,");
		sql.append("_data TEXT NOT NULL,");
		sql.append("uri TEXT,");
		sql.append("media_id INTEGER,");
		sql.append("date_added INTEGER,");
		sql.append("bookmark INTEGER,");
		sql.append("duration INTEGER,");
		sql.append("resolution TEXT,");
		sql.append("_size INTEGER");
		sql.append(");");
		return sql.toString();
	}

	private static String dropTableSql(final String table) {
		final StringBuilder sql = new StringBuilder();
		sql.append("DROP TABLE IF EXISTS ").append(table).append(";");
		return sql.toString();
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		for (int i = 0; i < FavoritesResolver.tableNames.length; ++i) {
			db.execSQL(createTableSql(FavoritesResolver.tableNames[i]));
		}
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {
		for (int i = 0; i < FavoritesResolver.tableNames.length; ++i) {
			db.execSQL(dropTableSql(FavoritesResolver.tableNames[i]));
		}
		// Recreates the just-dropped tables with the current column set.
		onCreate(db);
	}
}
