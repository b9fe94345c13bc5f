/*
 * Fills the real content provider with three verses by opening each in ViewDailyVerse and pressing
 * its save item, then opens MyVerseList. The tests check the rows, opening a verse by tap,
 * filtering by reference, long-press delete and delete all. The list fills its rows
 * asynchronously, so every count check goes through showing, which polls with
 * MainActivityTest.waitFor and then idles the looper so the row views exist.
 */
package com.evberio.dailybibleverse;

import static com.evberio.dailybibleverse.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 16, and job 10 from a saved verse's URI. */
@RunWith(RobolectricTestRunner.class)
public class MyVerseListTest {

	private MyVerseList list;
	private ListView rows;

	@Before
	public void saveThreeVersesAndOpenTheList() throws Exception {
		String[][] verses = { { "14 December 2026", "John 3:16", "For God so loved the world" },
				{ "15 December 2026", "Psalm 23:1", "The LORD is my shepherd" },
				{ "16 December 2026", "1 John 4:8", "God is love" } };
		for (String[] v : verses) {
			// Saving through the screen also exercises its save path, and the rows later appear in
			// this order, as indexes 0 to 2 below.
			shadowOf(VerseScreenTest.open(v[0], v[1], v[2])).clickMenuItem(R.id.save_verse);
		}
		list = Robolectric.setupActivity(MyVerseList.class);
		rows = list.findViewById(R.id.list);
		showing(3);
	}

	private void showing(int count) throws InterruptedException {
		// getCount is the adapter's count, which falls as the filter or a delete applies.
		waitFor(() -> rows.getCount() == count);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void search(String text) {
		((EditText) list.findViewById(R.id.inputSearch)).setText(text);
	}

	@Test
	public void rowsShowDateAndReferenceAndATapOpensTheVerse() {
		assertEquals("14 December 2026", ((TextView) rows.getChildAt(0).findViewById(R.id.verse_row_date)).getText());
		assertEquals("John 3:16", ((TextView) rows.getChildAt(0).findViewById(R.id.label)).getText());

		// Tapping row 1 must open ViewDailyVerse with that row's saved date, reference and text.
		rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
		Intent intent = shadowOf(list).getNextStartedActivity();
		ViewDailyVerse verse = Robolectric.buildActivity(ViewDailyVerse.class, intent).setup().get();
		assertEquals("15 December 2026", ((TextView) verse.findViewById(R.id.view_date)).getText().toString());
		assertEquals("Psalm 23:1", ((TextView) verse.findViewById(R.id.view_title)).getText().toString());
		assertEquals("The LORD is my shepherd", ((TextView) verse.findViewById(R.id.view_desc)).getText().toString());
	}

	@Test
	public void searchFiltersByReferenceAlsoAfterALongPressDelete() throws Exception {
		// "John" matches both "John 3:16" and "1 John 4:8", hence two rows; empty text shows all
		// three again.
		search("John");
		showing(2);
		search("");
		showing(3);

		// Long-pressing row 1, the Psalm, and picking the dialog's first item deletes it, leaving
		// "1 John 4:8" at index 1.
		rows.getChildAt(1).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		showing(2);
		assertEquals("1 John 4:8", ((TextView) rows.getChildAt(1).findViewById(R.id.label)).getText());

		// "Psalm" now matches nothing, and "8" matches only "1 John 4:8", so the filter runs over
		// the rows left after the delete.
		search("Psalm");
		showing(0);
		search("8");
		showing(1);
	}

	@Test
	public void deleteAllAsksFirstAndEmptiesTheListAlsoAfterASearch() throws Exception {
		search("John");
		showing(2);
		shadowOf(list).clickMenuItem(R.id.delete_all);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// No keeps both filtered rows; Yes then empties the list, even though the filter showed
		// only two of the three.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, rows.getCount());

		shadowOf(list).clickMenuItem(R.id.delete_all);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		showing(0);
	}
}
