package com.evberio.dailybibleverse.contentprovider;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evberio.dailybibleverse.db.VerseDatabaseHelper;

/**
 * VerseDatabaseAdapter is used as database helper in ViewDailyVerse activity
 */

public class VerseDatabaseAdapter {
	
	private Context mCtx = null;
	
	/**
	 * Stays null until open() is called. Any query made before that fails.
	 */
	private SQLiteDatabase mDb = null;	
	private VerseDatabaseHelper mDbHelper;	

	/**
	 * Database constructor
	 */
	public VerseDatabaseAdapter(Context context) {
		this.mCtx = context;
	}

	/**
	 * Open the db.
	 */
	public VerseDatabaseAdapter open() throws SQLException {		
		mDbHelper = new VerseDatabaseHelper(mCtx);
		mDb  = mDbHelper.getWritableDatabase();		
		return this;
	}
	
	/**
	 * Does nothing if open() was never called.
	 */
	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();			
		}		
	}	
	
	/**
	 * Return a Cursor over the verses whose author matches the filter, or all verses if the filter is empty
	 * @param query filter string
	 * @return Cursor over the matching verses
	 */
	public Cursor FetchVerse(String query) throws SQLException {
		
	Cursor mCursor = null;
	
	// The filter is a substring match on author. For example, "John" matches "1 John 3:16". Any %
	// or _ in the filter also acts as a wildcard.
	if(query != null && query.length()!=0)
		mCursor = mDb.query(true, "verse", new String[] {
				"date","author",
				"description","_id", },
				"author like ?", new String[] { "%" + query + "%" }, null, null, null, null);
	else
		mCursor = mDb.query("verse", new String[] {
				"date","author", 
				"description","_id"},
				null, null, null, null, null);
	
	if (mCursor != null) {
		// The caller receives the cursor already on its first row and is responsible for closing
		// it.
		mCursor.moveToFirst();  // To ensure the cursor points at the first row of the result set.
	}
	return mCursor;

	}
	
	/**
	 * Check if the last verse fetched is saved to database
	 * @return		true/false
	 */
	public Boolean isLastVerseSaved(String verse_author) throws SQLException {	
		
		// Only the newest row, by _id, is checked. An empty table returns false.
		String getquery = "SELECT author from verse order by _id DESC limit 1";		
		Cursor c = mDb.rawQuery(getquery, null);
		
        if (c != null && c.moveToFirst()){            
            String last_verse_author = c.getString(0);
            c.close();
            
            // check for uniqueness			
			return last_verse_author.contentEquals(verse_author);
       } 		
		c.close();
		return false;
	} 
}
