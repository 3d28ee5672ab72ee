/*
 * Drives the Lernkarten tab through Robolectric as a user would, and checks both what the cards
 * show and what lands in the item table. Each test starts the app with AppStart and switches to
 * tab 2. Views are looked up through AppStart.find, so the screen a tab group shows is the one
 * searched, and item() rereads a row by title after every write. Cards are chosen through
 * SelectCards1, which lists chapters, and SelectCards2, which lists the groups of one chapter.
 * Answers go through the right and false buttons, and progress is read back from the database or
 * from the star panel.
 */
package com.fenritec.vwl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FlashCardTest {

	/**
	 * Set anew before every test; app is the same application, kept for direct access to dbHelper.
	 */
	private TabHost host;
	private GlossarApp app;

	/**
	 * Tab 2 is Lernkarten, so every test begins on the card screen with all chapters in
	 * learning-system mode.
	 */
	@Before
	public void start() {
		host = AppStart.start();
		app = (GlossarApp) host.getApplication();
		AppStart.tap(host, 2);
	}

	private View find(int id) {
		return AppStart.find(host, id);
	}

	private String selectCardsText() {
		return ((Button) find(R.id.SelectCards)).getText().toString();
	}

	/**
	 * The front is whatever HTML was last passed to loadData on the flashCard WebView, as the
	 * shadow recorded it.
	 */
	private String front() {
		return shadowOf((WebView) find(R.id.flashCard)).getLastLoadData().data;
	}

	/**
	 * The greedy group spans from the first <b> to the last </b> on one line; with no bold text
	 * the assertion fails and prints the whole front.
	 */
	private String frontTitle() {
		Matcher m = Pattern.compile("<b>(.*)</b>").matcher(front());
		assertTrue(front(), m.find());
		return m.group(1);
	}

	/**
	 * Reread on every call, so a check made after an answer sees the row as that answer left it.
	 */
	private Cursor item(String title) {
		Cursor c = app.dbHelper.getReadableDatabase().rawQuery("select * from item where title = ?", new String[] { title });
		c.moveToFirst();
		return c;
	}

	private int intOf(Cursor c, String column) {
		return c.getInt(c.getColumnIndex(column));
	}

	private ListView chapterList() {
		return (ListView) find(R.id.ChapterListView);
	}

	/**
	 * The row view is built fresh from the adapter and passed with its position as both position
	 * and id; settle lets the started screen and its list filter finish.
	 */
	private void clickRow(int position) {
		ListView list = chapterList();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppStart.settle();
	}

	private String rowText(int position, int id) {
		return ((TextView) chapterList().getAdapter().getView(position, null, chapterList()).findViewById(id)).getText().toString();
	}

	// chooses, through SelectCards1 and SelectCards2, a group of the cards of chapter 1
	private void selectChapterOneGroup(int row) {
		AppStart.click(find(R.id.SelectCards));
		// Row 3 of SelectCards1 is Kapitel 1. In SelectCards2, row 1 is the learning-system group,
		// row 3 holds all four cards of the chapter, and rows 4 and 5 hold the never-known and
		// once-known cards.
		clickRow(3);
		clickRow(row);
	}

	/**
	 * Each click answers the card shown and brings up the next, so n calls answer n cards in
	 * order.
	 */
	private void answerRight(int times) {
		for (int i = 0; i < times; i++) {
			AppStart.click(find(R.id.buttonRight));
		}
	}

	/**
	 * button is a DialogInterface constant such as BUTTON_POSITIVE, pressed on the dialog shown
	 * last.
	 */
	private void answerDialog(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		AppStart.settle();
	}

	@Test
	public void cardTurnsAndRightOrFalseRecordItAndCountsDown() {
		assertEquals("Alle Kapitel (Lernsystem)\nnoch 12 Karten", selectCardsText());
		String title = frontTitle();
		// The answer buttons stay hidden until the card has been turned.
		assertEquals(View.INVISIBLE, find(R.id.buttonRight).getVisibility());

		// A single ACTION_UP on the front turns the card; the back is loaded into the second
		// WebView with loadDataWithBaseURL, not with loadData.
		find(R.id.flashCard).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		String back = shadowOf((WebView) find(R.id.flashCard2)).getLastLoadDataWithBaseURL().data;
		// Only the first 20 characters of the stored definition have to appear in the back's HTML.
		assertTrue(back.contains(item(title).getString(item(title).getColumnIndex("definition")).substring(0, 20)));
		assertFalse(back.contains("<a"));
		assertEquals(1, ((ViewAnimator) find(R.id.viewAnimator)).getDisplayedChild());
		assertEquals(View.VISIBLE, find(R.id.buttonRight).getVisibility());

		AppStart.click(find(R.id.buttonRight));
		assertEquals(1, intOf(item(title), "success"));
		assertEquals("Alle Kapitel (Lernsystem)\nnoch 11 Karten", selectCardsText());
		String second = frontTitle();
		AppStart.click(find(R.id.buttonFalse));
		assertEquals(1, intOf(item(second), "failed"));

		// Worked count: 12 at the start, 11 after the right answer, 10 after the false one (its
		// next try is five minutes away), and 1 after nine more right answers, shown in the
		// singular.
		answerRight(9);
		assertEquals("Alle Kapitel (Lernsystem)\nnoch 1 Karte", selectCardsText());
		answerRight(1);
		// Answering the last due card leaves the message that every card of this category is
		// learned, with the buttons hidden again.
		assertTrue(front().contains("Sie haben alle Karten dieser Kategorie gelernt"));
		assertEquals(View.INVISIBLE, find(R.id.buttonRight).getVisibility());
	}

	@Test
	public void rightAnswerSchedulesByPowersOfTwoWithinBoundsAndFalseInFiveMinutes() {
		// Each row holds success, failed and the expected hours to the next try. A 0 stands for
		// 0.2 h, a 4 for 2^(4 − 1.2) − 3 ≈ 3.96 h, and any other value for itself: 13 h, and 8760
		// h (365 days) for twenty successes.
		int[][] successFailedHours = { { 0, 0, 0 }, { 4, 0, 13 }, { 4, 1, 4 }, { 20, 0, 8760 } };
		for (int[] row : successFailedHours) {
			// Success and failed are set before each call, so no row depends on what the previous
			// call wrote.
			app.dbHelper.getWritableDatabase().execSQL("update item set success = " + row[0] + ", failed = " + row[1] + " where title = 'Angebot'");
			app.dbHelper.flashCardright(item("Angebot"));
			Cursor c = item("Angebot");
			// nextTry and getNowInt count seconds on the same clock, so the difference over 3600
			// gives hours; the tolerance of 0.01 h is 36 s.
			double hours = (intOf(c, "nextTry") - app.dbHelper.getNowInt()) / 3600.0;
			double expected = row[2] == 0 ? 0.2 : row[2] == 4 ? Math.pow(2, 4 - 1.2) - 3 : row[2];
			assertEquals(expected, hours, 0.01);
			assertEquals(row[0] + 1, intOf(c, "success"));
			assertEquals(1, intOf(c, "star"));
		}
		// failed rises from 0 to 1, and the next try lies 300 s ahead, give or take 2 s.
		app.dbHelper.flashCardFalse(item("Angebot"));
		assertEquals(1, intOf(item("Angebot"), "failed"));
		assertEquals(300, intOf(item("Angebot"), "nextTry") - app.dbHelper.getNowInt(), 2);
	}

	@Test
	public void selectionListsChaptersAndGroupsAndLimitsTheCards() {
		AppStart.click(find(R.id.SelectCards2));
		assertTrue(AppStart.screen(host) instanceof SelectCards1);
		assertEquals("Favoriten", rowText(2, R.id.chapter));
		assertEquals("Kapitel 1", rowText(3, R.id.chapter));
		assertEquals("Markt und Preisbildung", rowText(4, R.id.chapterTitle));
		// 3 + 3 + 1: three rows before the chapters (row 2 is Favoriten), one row per chapter, and
		// the reset row at the end.
		assertEquals(3 + 3 + 1, chapterList().getAdapter().getCount());
		// Tapping the current tab again brings the group back to the card screen.
		AppStart.tap(host, 2);

		selectChapterOneGroup(3);
		assertEquals("Kapitel 1 (Alle Karten)\nnoch 4 Karten", selectCardsText());
		answerRight(1);

		AppStart.click(find(R.id.SelectCards));
		clickRow(3);
		assertTrue(AppStart.screen(host) instanceof SelectCards2);
		// After one right answer, 3 of chapter 1's 4 cards are due; row 3 still counts all 4, and
		// row 4 counts the 3 never known.
		assertEquals("Karten jetzt zu repetieren: 3", rowText(1, R.id.chapterTitle));
		assertEquals("4", rowText(3, R.id.count));
		assertEquals("Noch nie gewusst", rowText(4, R.id.title));
		assertEquals("3", rowText(4, R.id.count));
		assertEquals("1-mal gewusst", rowText(5, R.id.title));
		clickRow(5);
		assertEquals("Kapitel 1 (1-mal gewusst)\nnoch 1 Karte", selectCardsText());
	}

	@Test
	public void learningSystemWithNoCardDueShowsTheTimeToTheNextCard() {
		selectChapterOneGroup(3);
		// With all four cards answered right, none is due, so the learning-system group shows a
		// lock message instead of a card.
		answerRight(4);
		selectChapterOneGroup(1);
		assertTrue(front(), front().contains("Gemäss Lernsystem sind momentan alle Karten gesperrt"));
		// The first right answer put the next try 0.2 h = 12 min ahead; the pattern accepts
		// 00:11.xx or 00:12.xx, leaving room for the seconds the test takes.
		assertTrue(front(), Pattern.compile("Es geht noch 00:1[12]\\.\\d\\d bis zur Freigabe").matcher(front()).find());
	}

	@Test
	public void knowingHalfOfAChapterWinsAStarShownUntilWeiter() {
		selectChapterOneGroup(3);
		ViewAnimator panel = (ViewAnimator) find(R.id.InfoViewAnimator);
		answerRight(1);
		// With 1 of 4 cards known there is no star yet; 2 of 4, half the chapter, wins the first
		// star and switches the panel to its second child.
		assertEquals(0, panel.getDisplayedChild());
		answerRight(1);
		assertEquals(1, panel.getDisplayedChild());
		assertEquals("Sie haben einen hep-Stern gewonnen!", ((TextView) find(R.id.header)).getText().toString());
		assertEquals(1, app.dbHelper.getChapter(1, 1).hepStarsFlashcards);
		AppStart.click(find(R.id.weiterButton));
		assertEquals(0, panel.getDisplayedChild());
		// With all four known, the chapter holds 3 stars.
		answerRight(2);
		assertEquals(3, app.dbHelper.getChapter(1, 1).hepStarsFlashcards);
	}

	@Test
	public void resetRowsClearTheProgressOnlyAfterOk() {
		selectChapterOneGroup(3);
		answerRight(2);
		AppStart.click(find(R.id.SelectCards));
		// The reset row is the last row of SelectCards1 and is clicked as a view with
		// performClick; its dialog decides whether anything is cleared.
		int last = chapterList().getAdapter().getCount() - 1;
		View reset = chapterList().getAdapter().getView(last, null, chapterList());
		assertEquals("Alle Karten zurücksetzen", ((TextView) reset.findViewById(R.id.text)).getText().toString());
		reset.performClick();
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		// Cancel keeps the two cards marked; OK then clears them along with the chapter's stars.
		assertEquals(2, app.dbHelper.countMarkedItemForStars(1, 1));
		reset.performClick();
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, app.dbHelper.countMarkedItemForStars(1, 1));
		assertEquals(0, app.dbHelper.getChapter(1, 1).hepStarsFlashcards);

		AppStart.tap(host, 2);
		selectChapterOneGroup(3);
		answerRight(1);
		// Angebot is a chapter-2 term, marked here so the chapter reset in SelectCards2 can be
		// seen to leave it alone.
		app.dbHelper.flashCardright(item("Angebot"));
		AppStart.click(find(R.id.SelectCards));
		clickRow(3);
		last = chapterList().getAdapter().getCount() - 1;
		reset = chapterList().getAdapter().getView(last, null, chapterList());
		// Inside SelectCards2 the last row resets only the chosen chapter: chapter 1 drops to 0,
		// while chapter 2 keeps its 1.
		assertEquals("Karten zurücksetzen", ((TextView) reset.findViewById(R.id.text)).getText().toString());
		reset.performClick();
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, app.dbHelper.countMarkedItemForStars(1, 1));
		assertEquals(1, app.dbHelper.countMarkedItemForStars(2, 1));
	}

	@Test
	public void cardsScreenTellsTheAppWhenItStartsAndStops() {
		final List<String> told = new ArrayList<String>();
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) {}
			public void onActivityStarted(Activity activity) { told.add("started"); }
			public void onActivityResumed(Activity activity) { told.add("resumed"); }
			public void onActivityPaused(Activity activity) { told.add("paused"); }
			public void onActivityStopped(Activity activity) { told.add("stopped"); }
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
			public void onActivityDestroyed(Activity activity) {}
		});
		// setup runs create, start and resume, then pause and stop follow; only the four watched
		// steps are recorded, in order.
		Robolectric.buildActivity(FlashCard.class).setup().pause().stop();
		assertEquals(List.of("started", "resumed", "paused", "stopped"), told);
	}
}
