/*
 * Opens ViewDailyVerse with the same date, title and desc extras the main screen passes, then
 * checks save, share, the ads and the remove-ads purchase. Saves go through the real
 * VersesContentProvider and are counted by saved. The IabHelper used here answers unpaid unless
 * setPaidForTest(true) is called and posts its answers to the main looper, so tests idle the
 * looper after a purchase tap. MyVerseListTest also uses open to save its verses.
 */
package com.evberio.dailybibleverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.evberio.dailybibleverse.contentprovider.VersesContentProvider;
import com.evberio.dailybibleverse.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 to 15 on the verse screen, opened as the main screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class VerseScreenTest {

	static ViewDailyVerse open(String date, String title, String desc) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewDailyVerse.class)
				.putExtra("date", date).putExtra("title", title).putExtra("desc", desc);
		// setup runs the activity through create, start and resume, so its views and options menu
		// exist before any click.
		return Robolectric.buildActivity(ViewDailyVerse.class, intent).setup().get();
	}

	private static int saved() {
		// Counts every row in the table; try-with-resources closes the cursor.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(VersesContentProvider.CONTENT_URI, null, null, null, null)) {
			return c.getCount();
		}
	}

	private static boolean adsRemoved(Context context) {
		return MainActivityTest.prefs(context).getBoolean("remove_advertisements", false);
	}

	@After
	public void unpaid() {
		// The paid flag is static, so without this reset it would carry over into the next test.
		IabHelper.setPaidForTest(false);
	}

	@Test
	public void saveStoresTheVerseOnceAndNothingWhenEmpty() {
		ViewDailyVerse verse = open("16 December 2026", "John 3:16", "For God so loved the world");
		shadowOf(verse).clickMenuItem(R.id.save_verse);
		assertEquals("Verse Saved!!!", ShadowToast.getTextOfLatestToast());
		shadowOf(verse).clickMenuItem(R.id.save_verse);
		// A second save of the same verse is refused, and the table still holds one row.
		assertEquals("You have already saved the Verse!!!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, saved());

		// With empty date, title and text, saving stores nothing.
		ViewDailyVerse empty = open("", "", "");
		shadowOf(empty).clickMenuItem(R.id.save_verse);
		assertEquals(1, saved());
	}

	@Test
	public void shareOffersTheReferenceAndText() {
		ViewDailyVerse verse = open("16 December 2026", "Psalm 23:1", "The LORD is my shepherd");
		verse.findViewById(R.id.share_btn).performClick();
		Intent chooser = shadowOf(verse).getNextStartedActivity();
		// Sharing goes through a chooser whose wrapped intent carries the reference as subject
		// and, as text, the verse followed by three spaces and a link.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Psalm 23:1", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("The LORD is my shepherd   http://goo.gl/8dfSS7", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void adsLoadAndBackShowsTheInterstitialOnceThenFinishes() {
		ViewDailyVerse verse = open("16 December 2026", "Psalm 23:1", "The LORD is my shepherd");
		// The "Advertisement" text appears only once loadAd has been called, so this shows the
		// screen requested an ad.
		assertEquals("Advertisement", ((TextView) verse.findViewById(R.id.adView)).getText().toString());

		// The first back shows an interstitial dialog instead of finishing; the second shows no
		// new dialog and finishes with RESULT_OK, the result MainActivityTest's returns feed back.
		verse.onBackPressed();
		assertTrue(verse.getActionBar().isShowing());
		Dialog interstitial = ShadowDialog.getLatestDialog();
		assertTrue(interstitial.isShowing());
		assertFalse(verse.isFinishing());

		verse.onBackPressed();
		assertEquals(interstitial, ShadowDialog.getLatestDialog());
		assertTrue(verse.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(verse).getResultCode());
	}

	@Test
	public void removeAdsNeedsAPurchaseAndThenLaterStartsSkipAds() {
		ViewDailyVerse verse = open("16 December 2026", "Psalm 23:1", "The LORD is my shepherd");
		verse.findViewById(R.id.remove_ads_btn).performClick();
		// The purchase answer is posted to the main looper, so idling delivers it before the
		// checks.
		shadowOf(verse.getMainLooper()).idle();
		// Unpaid, the purchase fails, "remove_advertisements" stays false and the ad stays
		// visible.
		assertFalse(adsRemoved(verse));
		assertEquals(View.VISIBLE, verse.findViewById(R.id.adView).getVisibility());

		IabHelper.setPaidForTest(true);
		verse.findViewById(R.id.remove_ads_btn).performClick();
		shadowOf(verse.getMainLooper()).idle();
		assertTrue(adsRemoved(verse));
		assertEquals(View.INVISIBLE, verse.findViewById(R.id.adView).getVisibility());
		assertEquals(View.INVISIBLE, verse.findViewById(R.id.remove_ads_btn).getVisibility());

		ViewDailyVerse later = open("17 December 2026", "Psalm 46:1", "God is our refuge");
		// A later screen reads the stored preference: the ad is hidden, never loaded (empty text),
		// and back shows no interstitial.
		assertEquals(View.INVISIBLE, later.findViewById(R.id.adView).getVisibility());
		assertEquals("", ((TextView) later.findViewById(R.id.adView)).getText().toString());
		later.onBackPressed();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void inventoryAtStartThatOwnsRemoveAdsHidesThem() {
		// Paid before opening, so the inventory query at start, not a purchase, sets the
		// preference.
		IabHelper.setPaidForTest(true);
		ViewDailyVerse verse = open("16 December 2026", "Psalm 23:1", "The LORD is my shepherd");
		assertTrue(adsRemoved(verse));
		assertEquals(View.INVISIBLE, verse.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void plusOneButtonIsInitialisedWithTheStoreUrl() {
		ViewDailyVerse verse = open("16 December 2026", "Psalm 23:1", "The LORD is my shepherd");
		assertEquals("https://market.android.com/details?id=com.evberio.dailybibleverse",
				verse.findViewById(R.id.plus_one_button).getTag());
	}
}
