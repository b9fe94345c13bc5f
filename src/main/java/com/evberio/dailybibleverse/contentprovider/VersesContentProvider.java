/*
 * Maps content URIs onto the single SQLite table "verse" that VerseDatabaseHelper opens. The
 * UriMatcher sorts each URI into the whole table or one row by numeric id, and query, insert and
 * delete turn that into SQL on the helper's database. Cursors register for change notices, and
 * every insert or delete sends one, so open cursors refresh after any write. Update is always
 * refused.
 */
package com.evberio.dailybibleverse.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evberio.dailybibleverse.db.VerseDatabaseHelper;

/**
 * Serves the saved verses: CONTENT_URI for all of them, CONTENT_URI/<id> for one. Every change is
 * notified on CONTENT_URI, so loaders on the list refresh.
 */
public class VersesContentProvider extends ContentProvider {

	private static final String AUTHORITY = "com.evberio.dailybibleverse.contentprovider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/verses");

	private static final int VERSES = 1;
	private static final int VERSE_ID = 2;
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(AUTHORITY, "verses", VERSES);
		// The # wildcard matches only a numeric segment, so verses/abc matches neither code and is
		// rejected as unknown.
		sURIMatcher.addURI(AUTHORITY, "verses/#", VERSE_ID);
	}

	private VerseDatabaseHelper database;

	@Override
	public boolean onCreate() {
		// The database is opened per request through getReadableDatabase or getWritableDatabase,
		// so the file and table are created on first access, not here.
		database = new VerseDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		if (sURIMatcher.match(uri) == VERSE_ID) {
			// A caller's selection and arguments are replaced, not combined: verses/7 always
			// queries _id = 7, whatever selection was passed.
			selection = "_id = ?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		} else if (sURIMatcher.match(uri) != VERSES) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		Cursor cursor = database.getReadableDatabase().query("verse", projection,
				selection, selectionArgs, null, null, sortOrder);
		// The cursor registers on the whole-table URI even for a single-row query, so a row cursor
		// is also told of inserts and deletes of other rows.
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (sURIMatcher.match(uri) != VERSES) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		long id = database.getWritableDatabase().insert("verse", null, values);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		// The new autoincrement id is appended to the table URI: row 5 gives CONTENT_URI followed
		// by /5.
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = database.getWritableDatabase();
		int rows;
		switch (sURIMatcher.match(uri)) {
		case VERSES:
			// With a null selection, SQLite deletes every row of the table.
			rows = db.delete("verse", selection, selectionArgs);
			break;
		case VERSE_ID:
			rows = db.delete("verse", "_id = ?", new String[] { uri.getLastPathSegment() });
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// The notice is sent even when no row was deleted.
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return rows;
	}

	@Override
	public String getType(Uri uri) {
		// Only VERSE_ID gives the item type; every other URI, unknown ones included, gets the
		// directory type with no exception, unlike the other methods.
		return sURIMatcher.match(uri) == VERSE_ID ? "vnd.android.cursor.item/verse"
				: "vnd.android.cursor.dir/verse";
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Saved verses are never edited.
		throw new UnsupportedOperationException("Saved verses are not updated");
	}
}
