/*
 * Shows the saved verses as a searchable list with delete actions. Rows come from
 * VersesContentProvider through a CursorLoader, while search text is sent as a query to
 * VerseDatabaseAdapter.FetchVerse. onCreate opens the database helper, which onDestroy closes, and
 * then calls fillData. fillData builds a fresh adapter and restarts loader 0, and onLoadFinished
 * puts the loaded cursor into whichever adapter the field holds at that moment. Tapping a row
 * opens ViewDailyVerse for that row's URI. A long press deletes one row, and the options menu
 * deletes all rows after a confirmation; both paths call fillData again to reload the list.
 */
package com.evberio.dailybibleverse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;

import com.evberio.dailybibleverse.contentprovider.VerseDatabaseAdapter;
import com.evberio.dailybibleverse.contentprovider.VersesContentProvider;

public class MyVerseList extends FragmentActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Opened in onCreate and closed in onDestroy; search queries go through this helper directly
	 * rather than through the content provider, so it must stay open while the filter can run.
	 */
	private VerseDatabaseAdapter mDatabaseHelper;
	private SimpleCursorAdapter adapter;
	/**
	 * Menu.FIRST is 1, so this context-menu item id is 2; onContextItemSelected matches on the
	 * same constant.
	 */
	private static final int DELETE_ID = Menu.FIRST + 1;
	private ListView verselist;
	String mCurFilter;
	private EditText inputSearch;

	private static final int ACTIVITY_CREATE = 0;
	private static final int ACTIVITY_EDIT = 1;

	/**
	 * The id handed to onItemClick is the row's _id column, because a cursor adapter reports that
	 * column as the item id.
	 */
	private AdapterView.OnItemClickListener gridlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {
			System.gc();
			startViewIntent(id);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_verse_list);
		mDatabaseHelper = new VerseDatabaseAdapter(this);
		mDatabaseHelper.open();

		verselist = (ListView) findViewById(R.id.list);
		verselist.setFastScrollEnabled(true);
		verselist.setTextFilterEnabled(true);
		inputSearch = (EditText) findViewById(R.id.inputSearch);

		fillData();

		// Filter the list as the search text changes
		inputSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {

			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			public void afterTextChanged(Editable s) {
				// Each text change reruns the query through the provider set in fillData; the filter
				// runs that query on a worker thread, not the UI thread.
				adapter.getFilter().filter(s.toString());
			}
		});

		// Without this registration a long press never reaches onCreateContextMenu, and the delete
		// item is never offered.
		registerForContextMenu(verselist);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDatabaseHelper.close();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case DELETE_ID:
			// info.id is the _id of the long-pressed row, so a row with _id 7 is deleted through
			// CONTENT_URI + "/7".
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			Uri uri = Uri.parse(VersesContentProvider.CONTENT_URI + "/"
					+ info.id);
			getContentResolver().delete(uri, null, null);
			// Reloads the list by rebuilding the adapter and restarting the loader, so the deleted
			// row disappears.
			fillData();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, DELETE_ID, 0, R.string.menu_delete);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.my_verse_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.delete_all:
			deleteAll();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void fillData() {
		// Columns shown in each row
		String[] from = new String[] { "date", "author" };
		// A fresh load each time: the search filter's changeCursor closes the loader's cursor, and
		// a closed cursor no longer hears the provider's changes.
		getSupportLoaderManager().restartLoader(0, null, this);
		adapter = new SimpleCursorAdapter(this, R.layout.verse_row, null, from,
				new int[] { R.id.verse_row_date, R.id.label }, 0);
		// Every adapter built here, also after a delete, filters through the search box.
		adapter.setFilterQueryProvider(new FilterQueryProvider() {
			public Cursor runQuery(CharSequence constraint) {
				// Empty search text arrives here as "", so FetchVerse decides what an empty filter
				// returns.
				return mDatabaseHelper.FetchVerse(constraint.toString());
			}
		});
		// The new adapter starts with a null cursor, so the list stays empty until onLoadFinished
		// supplies rows.
		verselist.setAdapter(adapter);
		verselist.setOnItemClickListener(gridlistener);
	}

	/**
	 * Passes the row's content URI under the extra key "vnd.android.cursor.item/verse"; whatever
	 * reads the URI must use the same key.
	 */
	private void startViewIntent(long id) {

		Intent i = new Intent(this, ViewDailyVerse.class);
		Uri verseUri = Uri.parse(VersesContentProvider.CONTENT_URI + "/" + id);
		i.putExtra("vnd.android.cursor.item/verse", verseUri);

		// Activity returns an result if called with startActivityForResult
		startActivityForResult(i, ACTIVITY_EDIT);
	}

	private void deleteAll() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		// Setting Dialog Title
		alertDialog.setTitle("Confirmation");

		// Setting Cancelable
		alertDialog.setCancelable(false);

		// Setting Dialog Message
		alertDialog.setMessage("Do you want to delete all Verses saved?");

		// Setting OK Button
		alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Deletes through the provider's base URI with no selection, and then rebuilds the
				// list as a single-row delete does.
				MyVerseList.this.getContentResolver().delete(
						VersesContentProvider.CONTENT_URI, null, null);
				fillData();
			}

		});

		// Setting Cancel "No" Button
		alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
			// "No" only closes the dialog; because the dialog is not cancelable, these two buttons
			// are the only way out of it.
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Must include the _id column for the adapter to work
		String[] projection = { "_id", "author", "date" };

		CursorLoader cursorLoader = new CursorLoader(this,
				VersesContentProvider.CONTENT_URI, projection, null, null, null);

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor does not close the old cursor, which is correct here because the loader owns
		// its cursors and closes them itself.
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The loader is about to close its cursor, so the adapter has to let go of it first.
		adapter.swapCursor(null);
	}

}
