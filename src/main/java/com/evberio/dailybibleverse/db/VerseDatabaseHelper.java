/*
 * Creates the verse table on first open through SQLiteOpenHelper and recreates it when
 * DATABASE_VERSION is raised, so VersesContentProvider always finds the table in place.
 */
package com.evberio.dailybibleverse.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the saved-verse database, whose table "verse" holds _id, date, author (the reference) and
 * description (the verse text).
 */
public class VerseDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "verses.db";
	private static final int DATABASE_VERSION = 1;

	public VerseDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table verse (_id integer primary key autoincrement, "
				+ "date text, author text, description text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops the table and every saved verse in it; nothing is carried over to the
		// new version.
		db.execSQL("drop table if exists verse");
		onCreate(db);
	}
}
