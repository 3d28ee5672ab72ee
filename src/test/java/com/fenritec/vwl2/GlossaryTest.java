/*
 * Exercises the Begriffe and Favoriten tabs of a freshly started app against its twelve asset
 * terms. It covers sorting with separators, search, the detail screen with its favourite button,
 * own terms, back navigation, header taps and the database-update receiver. Row 0 of each list is
 * a header, so titles() and separators() start at 1, and open() adds 1 to a title's index. Screens
 * opened from a list run inside the tab's activity group, and each tab keeps the screen it last
 * showed when another tab is chosen.
 */
package com.fenritec.vwl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlossaryTest {

	private TabHost host;

	@Before
	public void start() {
		host = AppStart.start();
	}

	private ListView list() {
		return (ListView) AppStart.find(host, R.id.begriffeListView);
	}

	/**
	 * The adapter's items are cursors positioned on their row; each title is read from the title
	 * column.
	 */
	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list().getAdapter();
		for (int i = 1; i < adapter.getCount(); i++) {
			Cursor c = (Cursor) adapter.getItem(i);
			titles.add(c.getString(c.getColumnIndex("title")));
		}
		return titles;
	}

	// the separator each row shows, or null where it has none
	private List<String> separators() {
		List<String> separators = new ArrayList<String>();
		ListView list = list();
		// Each row view is built anew; its separator is visible only on a row that opens a new
		// letter or chapter.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			TextView separator = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.separator);
			separators.add(separator.getVisibility() == View.VISIBLE ? separator.getText().toString() : null);
		}
		return separators;
	}

	/**
	 * Setting the text starts the list filter on its own thread; settle waits for its results.
	 */
	private void search(String text) {
		((EditText) AppStart.find(host, R.id.begriffeListViewSearchText)).setText(text);
		AppStart.settle();
	}

	private void open(String title) {
		ListView list = list();
		// indexOf returns -1 for an unknown title, which turns into position 0, the header.
		int position = titles().indexOf(title) + 1;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		AppStart.settle();
	}

	/**
	 * chapterPosition is the spinner position; position 2 files the term under chapter 3, as the
	 * own-terms test shows.
	 */
	private void addTerm(String title, String definition, int chapterPosition) {
		AppStart.click(AppStart.find(host, R.id.addButton));
		Activity add = AppStart.screen(host);
		assertTrue(add instanceof AddScreen);
		((EditText) add.findViewById(R.id.edit1)).setText(title);
		((EditText) add.findViewById(R.id.edit2)).setText(definition);
		// The spinner is found as the first child of its wrapper, not by an id of its own.
		android.widget.Spinner spinner = (android.widget.Spinner) ((android.view.ViewGroup) add.findViewById(R.id.spinnerWrapper)).getChildAt(0);
		spinner.setSelection(chapterPosition);
		// settle lets the selection take effect before Save is pressed.
		AppStart.settle();
		AppStart.click(add.findViewById(R.id.saveButton));
	}

	@Test
	public void begriffeListsAlphabeticallyOrByChapterWithSeparators() {
		assertEquals(List.of("Angebot", "Bedürfnis", "Bruttoinlandsprodukt", "Elastizität", "Geldmenge", "Gleichgewichtspreis",
				"Inflation", "Knappheit", "Konjunktur", "Nachfrage", "Opportunitätskosten", "Produktionsfaktoren"), titles());
		// A separator appears only where the first letter changes, so the second term under B, G
		// and K shows none.
		assertEquals(java.util.Arrays.asList("A", "B", null, "E", "G", null, "I", "K", null, "N", "O", "P"), separators());

		AppStart.click(AppStart.find(host, R.id.buttonChapter));
		assertEquals(List.of("Bedürfnis", "Knappheit", "Opportunitätskosten", "Produktionsfaktoren", "Angebot", "Elastizität",
				"Gleichgewichtspreis", "Nachfrage", "Bruttoinlandsprodukt", "Geldmenge", "Inflation", "Konjunktur"), titles());
		// By chapter, the first of each chapter's four terms carries the chapter's number and
		// title.
		assertEquals(java.util.Arrays.asList("1: Grundlagen der Volkswirtschaftslehre", null, null, null, "2: Markt und Preisbildung", null, null, null,
				"3: Geld und Konjunktur", null, null, null), separators());
		// The default passed is the opposite of the expected value, so the check fails if the key
		// is missing.
		assertFalse(((GlossarApp) host.getApplication()).prefs.getBoolean("isAlphabetical", true));

		AppStart.click(AppStart.find(host, R.id.buttonAlphabetic));
		assertEquals("Angebot", titles().get(0));
		assertTrue(((GlossarApp) host.getApplication()).prefs.getBoolean("isAlphabetical", false));
	}

	@Test
	public void searchNarrowsToTitleOrDefinitionAndClearingShowsAll() {
		search("Preis");
		// Five of the twelve terms match Preis in their title or definition.
		assertEquals(List.of("Angebot", "Elastizität", "Gleichgewichtspreis", "Inflation", "Nachfrage"), titles());
		search("");
		assertEquals(12, titles().size());
	}

	@Test
	public void detailShowsTheTermAndTogglesItAsFavourite() {
		open("Knappheit");
		Activity detail = AppStart.screen(host);
		assertTrue(detail instanceof GlossarDetailActivity);
		// The detail runs inside the tab's activity group, which is its parent.
		assertSame(host.getCurrentActivity(), detail.getParent());
		assertEquals("Knappheit", ((TextView) detail.findViewById(R.id.detailTitle)).getText().toString());
		assertEquals("Die Güter reichen nicht aus, um alle Bedürfnisse zu befriedigen.",
				((TextView) detail.findViewById(R.id.detailDefinition)).getText().toString());

		AppStart.click(detail.findViewById(R.id.favoriteButton));
		AppStart.tap(host, 1);
		// Favoriten lists only the term just marked.
		assertEquals(List.of("Knappheit"), titles());

		// the search in Favoriten stays within the favourites
		search("Preis");
		// The same word finds five terms in Begriffe but nothing here, since Knappheit doesn't
		// match it.
		assertEquals(List.of(), titles());
		search("");

		// Tab 0 still shows the detail, so this button takes the favourite back.
		AppStart.tap(host, 0);
		AppStart.click(AppStart.find(host, R.id.favoriteButton));
		AppStart.tap(host, 1);
		assertEquals(List.of(), titles());
	}

	@Test
	public void ownTermsAreAddedEditedAndDeleted() {
		addTerm("Zins", "Der Preis für überlassenes Kapital.", 2);
		// Twelve asset terms plus Zins, which sorts last.
		assertEquals("Zins", titles().get(12));
		GlossarApp app = (GlossarApp) host.getApplication();
		// The first own term gets id 10000, and spinner position 2 stored chapter 3.
		Cursor zins = app.dbHelper.getItem(10000);
		zins.moveToFirst();
		assertEquals("Zins", zins.getString(zins.getColumnIndex("title")));
		assertEquals(3, zins.getInt(zins.getColumnIndex("chapter")));

		addTerm("", "ohne Titel", 0);
		// An empty title is stored as "-", which sorts ahead of the letters.
		assertEquals("-", titles().get(0));

		AppStart.tap(host, 1);
		AppStart.click(AppStart.find(host, R.id.buttonEigene));
		// Eigene shows only the two own terms.
		assertEquals(List.of("-", "Zins"), titles());
		// search in Eigene stays within the own terms
		search("Preis");
		// Only Zins has Preis in its definition.
		assertEquals(List.of("Zins"), titles());
		search("");

		// the row's detail button opens the term again: edit and save
		ListView list = list();
		// Row 2 is Zins: row 0 is the header and row 1 is "-".
		View row = list.getAdapter().getView(2, null, list);
		AppStart.click(row.findViewById(R.id.detailButton));
		Activity edit = AppStart.screen(host);
		// The detail button opens the add screen filled with the term, and saving overwrites it in
		// place.
		assertEquals("Zins", ((EditText) edit.findViewById(R.id.edit1)).getText().toString());
		((EditText) edit.findViewById(R.id.edit1)).setText("Zinssatz");
		AppStart.click(edit.findViewById(R.id.saveButton));
		assertEquals(List.of("-", "Zinssatz"), titles());

		// cancel goes back without saving
		row = list().getAdapter().getView(2, null, list());
		AppStart.click(row.findViewById(R.id.detailButton));
		((EditText) AppStart.find(host, R.id.edit1)).setText("Zinsen");
		AppStart.click(AppStart.find(host, R.id.cancelButton));
		// Cancel leaves the title as it was last saved.
		assertEquals(List.of("-", "Zinssatz"), titles());

		// delete: gone from both lists
		row = list().getAdapter().getView(2, null, list());
		AppStart.click(row.findViewById(R.id.detailButton));
		// Delete removes the term both from the own terms and from the full list in tab 0.
		AppStart.click(AppStart.find(host, R.id.deleteButton));
		assertEquals(List.of("-"), titles());
		AppStart.tap(host, 0);
		assertFalse(titles().contains("Zinssatz"));
	}

	@Test
	public void backKeyAndSecondTapOnTheTabReturnToTheList() {
		open("Angebot");
		TabGroupActivitiy group = (TabGroupActivitiy) host.getCurrentActivity();
		assertTrue(group.getCurrentActivity() instanceof GlossarDetailActivity);
		group.onBackPressed();
		// After back, the list shown is the very view the Begriffe activity kept, not a new one.
		assertSame(list(), group.getLocalActivityManager().getActivity("Begriffe").findViewById(R.id.begriffeListView));

		open("Angebot");
		// A tap on the tab already shown does the same as back.
		AppStart.tap(host, 0);
		assertSame(list(), group.getLocalActivityManager().getActivity("Begriffe").findViewById(R.id.begriffeListView));
	}

	// a finger's tap on the list's header row
	private void tapHeader() {
		ListView list = list();
		// Child 0 is the header row; a down and an up 50 ms apart at its center make a short tap.
		View header = list.getChildAt(0);
		float x = header.getWidth() / 2f, y = header.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppStart.settle();
	}

	@Test
	public void tappingTheHeaderOfBegriffeOrFavoritenOpensNothing() {
		tapHeader();
		assertTrue(AppStart.screen(host) instanceof BegriffeActivity);
		AppStart.tap(host, 1);
		tapHeader();
		assertTrue(AppStart.screen(host) instanceof FavoriteActivity);
	}

	@Test
	public void aClosedBegriffeListNoLongerListensForDatabaseUpdates() {
		Intent updated = new Intent(GlossarApp.DB_IS_UPDATED_ACTION);
		// Receivers are counted first, so the ones the running tab host registered don't affect
		// the comparison.
		int listening = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(updated).size();
		Robolectric.buildActivity(BegriffeActivity.class).setup().destroy();
		// A Begriffe screen created and destroyed on its own leaves the count unchanged.
		assertEquals(listening, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(updated).size());
	}
}
