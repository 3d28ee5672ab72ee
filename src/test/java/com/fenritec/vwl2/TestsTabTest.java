/*
 * Robolectric tests that drive the app's tests tab through the TabHost from AppStart. They cover
 * the chapter overview, the purchase gate on the second chapter, one pass through a chapter with
 * its subtotal and result screens, and the checking of choice and cloze answers. Helpers read the
 * shown screen's current Question by reflection and answer it either by clicking list rows or by
 * handing a URL to the cloze WebView's client. openOnly rewrites the questions table first, so a
 * test can start on one chosen question. The expected strings and counts come from the shipped
 * question data.
 */
package com.fenritec.vwl2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TestsTabTest {

	private TabHost host;
	private GlossarApp app;

	@Before
	public void start() {
		host = AppStart.start();
		app = (GlossarApp) host.getApplication();
		// Each test starts here; openOnly repeats this call after changing the database, before it
		// opens a chapter.
		AppStart.tap(host, 3);
	}

	private View find(int id) {
		return AppStart.find(host, id);
	}

	private String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	/**
	 * Builds a new row with no view to recycle, so the texts reflect what the adapter holds right
	 * now.
	 */
	private View overviewRow(int position) {
		ListView list = (ListView) find(R.id.ChapterListView);
		return list.getAdapter().getView(position, null, list);
	}

	private void openChapter(int position) {
		ListView list = (ListView) find(R.id.ChapterListView);
		// The position is passed as both position and id; settle lets posted work finish before
		// the next assertion.
		list.performItemClick(overviewRow(position), position, position);
		AppStart.settle();
	}

	// opens the test of the question's chapter with all its other questions solved
	private void openOnly(int testId) {
		// Rows whose testid is testId get answeredcorrectly null and every other row gets 0. The
		// chapter then opens on that question, which everyShippedQuestionKindLoads finds as "Frage
		// 5 von 5".
		app.dbHelper.getWritableDatabase().execSQL("update questions set answeredcorrectly = case when testid = " + testId + " then null else 0 end");
		AppStart.tap(host, 3);
		// Ids up to 5 sit behind the first overview row and higher ones behind the second; for
		// example, 7 opens row 1.
		openChapter(testId <= 5 ? 0 : 1);
	}

	private Question question() {
		// Reads the private field "question" of the current screen, so this only works while a
		// screen with that field is shown.
		return (Question) ReflectionHelpers.getField(AppStart.screen(host), "question");
	}

	// what the cloze page reports when its blanks are filled with the given words
	private boolean reportCloze(String... words) {
		// The query numbers the blanks from 0 and URL-encodes each word; for example,
		// reportCloze("Bedürfnis", "Knappheit") appends 0=Bed%C3%BCrfnis&1=Knappheit.
		StringBuilder url = new StringBuilder("file:///android_asset/dndGlossar/DndGlossar.html?");
		for (int i = 0; i < words.length; i++) {
			url.append(i == 0 ? "" : "&").append(i).append('=').append(java.net.URLEncoder.encode(words[i]));
		}
		WebView cloze = (WebView) find(R.id.clozeWebview);
		return cloze.getWebViewClient().shouldOverrideUrlLoading(cloze, url.toString());
	}

	// marks the answers of the shown question: the right ones, or else the first wrong one
	private void answer(boolean right) {
		Question q = question();
		if (q.type.startsWith("Cloze")) {
			// Each {x} placeholder with one word character is matched, in the order of the
			// question text, to the answer that starts with that character and a space. For the
			// right word the first two characters are cut off; otherwise the blank gets "falsch".
			Matcher m = Pattern.compile("\\{(\\w)\\}").matcher(q.question);
			java.util.List<String> words = new java.util.ArrayList<String>();
			while (m.find()) {
				for (Answer a : q.answers) {
					if (a.answer.startsWith(m.group(1) + " ")) words.add(right ? a.answer.substring(2) : "falsch");
				}
			}
			assertTrue(reportCloze(words.toArray(new String[0])));
		} else {
			ListView list = (ListView) find(R.id.TestListView);
			// Choice rows start at adapter position 3, one per answer. Each row's "answerIndex"
			// maps it back into q.answers, so row order is not assumed to match answer order.
			for (int i = 3; i < 3 + q.answers.length; i++) {
				Answer a = q.answers[Integer.parseInt(((java.util.HashMap<String, String>) list.getAdapter().getItem(i)).get("answerIndex"))];
				if (a.istrue == right) {
					list.getAdapter().getView(i, null, list).performClick();
					// For a wrong answer, one wrong mark is enough; for a right answer, every true
					// answer is marked.
					if (!right) break;
				}
			}
		}
		// This first weiter click checks the marks; the callers click weiter again to move on.
		AppStart.click(find(R.id.weiter));
	}

	@Test
	public void overviewListsChaptersAndOnlyThePurchaseUnlocksTheOthers() {
		ListView list = (ListView) find(R.id.ChapterListView);
		assertEquals(2, list.getAdapter().getCount());
		// Before anything is solved, counts(3, 1) is expected to hold three zeros.
		assertArrayEquals(new int[3], app.dbHelper.counts(3, 1));
		assertEquals("Grundlagen der Volkswirtschaftslehre", ((TextView) overviewRow(0).findViewById(R.id.chapter)).getText().toString());
		assertEquals("Noch nie gelöst", ((TextView) overviewRow(0).findViewById(R.id.chapterTitle)).getText().toString());
		assertEquals("Tests kaufen", ((TextView) overviewRow(1).findViewById(R.id.chapterTitle)).getText().toString());

		// With no recorded purchase, the row starts InAppDummy instead of a test. The dummy
		// finishes at once and SKU_TESTS stays unbought.
		openChapter(1);
		assertTrue(AppStart.screen(host) instanceof TestsOverview);
		Intent purchase = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InAppDummy.class.getName(), purchase.getComponent().getClassName());
		Activity dummy = Robolectric.buildActivity(InAppDummy.class, purchase).setup().get();
		assertTrue(dummy.isFinishing());
		assertFalse(app.inventory.hasPurchase(app.SKU_TESTS));
		assertEquals("Tests kaufen", ((TextView) overviewRow(1).findViewById(R.id.chapterTitle)).getText().toString());

		// Once the purchase is recorded, building InAppDummy again with the same intent updates
		// the inventory, and row 1 opens the Test screen for chapter 2.
		app.mHelper.recordPurchase(app.SKU_TESTS);
		Robolectric.buildActivity(InAppDummy.class, purchase).setup();
		assertTrue(app.inventory.hasPurchase(app.SKU_TESTS));
		assertEquals("Noch nie gelöst", ((TextView) overviewRow(1).findViewById(R.id.chapterTitle)).getText().toString());
		openChapter(1);
		// Fully qualified because org.junit.Test is imported.
		assertTrue(AppStart.screen(host) instanceof com.fenritec.vwl2.Test);
		assertEquals(2, question().chapter);
	}

	@Test
	public void freeChapterTestChecksSavesAndEndsWithTheResult() {
		openChapter(0);
		assertEquals("Frage 1 von 5", text(R.id.header));
		// The first question is answered wrong, then questions 2 to 4 right. After question 4,
		// three of the four answered are right, three of five is over 50%, and one question is
		// still open.
		answer(false);
		assertFalse(question().answeredcorrectly);
		AppStart.click(find(R.id.weiter));
		assertEquals("Frage 2 von 5", text(R.id.header));
		for (int i = 2; i <= 4; i++) {
			answer(true);
			AppStart.click(find(R.id.weiter));
		}
		// the fourth answer puts three of five right: a hep-star and the subtotal
		assertTrue(AppStart.screen(host) instanceof TestSubtotal);
		assertEquals("Sie haben mehr als 50% der Fragen richtig beantwortet und einen hep-Stern gewonnen", text(R.id.text2));
		assertEquals("Bis jetzt haben Sie 3 von 4 Fragen richtig beantwortet.\n1 Fragen sind noch offen.", text(R.id.text));
		AppStart.click(find(R.id.weiter));
		assertEquals("Frage 5 von 5", text(R.id.header));
		// Answering question 5 right makes 4 of 5. The result is saved to chapter 1 and shown on
		// the overview row.
		answer(true);
		AppStart.click(find(R.id.weiter));
		assertEquals("Ergebnis", text(R.id.header));
		assertEquals("Sie haben 4 von 5 Fragen richtig beantwortet.", text(R.id.text));
		assertEquals(2, app.dbHelper.getChapter(1, 1).hepStarsTests);
		AppStart.click(find(R.id.weiter));
		assertEquals("Gelöst mit 4 von 5 richtigen Antworten", ((TextView) overviewRow(0).findViewById(R.id.chapterTitle)).getText().toString());
	}

	@Test
	public void choiceAnswersAreMarkedOnceOrSeveralTimesAndCheckedPerAnswer() {
		openOnly(1);
		assertEquals("single", question().type);
		ListView list = (ListView) find(R.id.TestListView);
		// Two clicks on a single-choice question leave only one answer marked.
		list.getAdapter().getView(3, null, list).performClick();
		list.getAdapter().getView(4, null, list).performClick();
		int marked = 0;
		for (Answer a : question().answers) marked += a.givenAnswer ? 1 : 0;
		assertEquals(1, marked);
		AppStart.click(find(R.id.weiter));
		ImageButton button = (ImageButton) list.getAdapter().getView(4, null, list).findViewById(R.id.button);
		// Row 4 is the second answer, so its button turns green or red according to
		// answers[1].istrue.
		assertEquals(question().answers[1].istrue ? R.drawable.buttonongreen : R.drawable.buttononred, shadowOf(button.getDrawable()).getCreatedFromResId());
		assertEquals("Güter reichen nicht für alle Bedürfnisse.", ((TextView) list.getAdapter().getView(6, null, list).findViewById(R.id.text)).getText().toString());

		openOnly(2);
		assertEquals("multiple", question().type);
		list = (ListView) find(R.id.TestListView);
		// On a multiple-choice question, all four clicks stay marked.
		for (int i = 3; i < 7; i++) list.getAdapter().getView(i, null, list).performClick();
		marked = 0;
		for (Answer a : question().answers) marked += a.givenAnswer ? 1 : 0;
		assertEquals(4, marked);
	}

	@Test
	public void clozePagesAreLoadedAndTheirAnswersChecked() {
		openOnly(4);
		String url = shadowOf((WebView) find(R.id.clozeWebview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file:///android_asset/dndGlossar/DndGlossar.html?question="));
		assertTrue(url, java.net.URLDecoder.decode(url).contains("bORDERAus einem bORDERbORDERBedürfnisbORDERbORDER entsteht"));
		assertTrue(url, url.endsWith("&length=9&color=E6EEF5"));
		assertEquals("Grundbegriffe", text(R.id.title));
		// Both blanks are filled right. After weiter, the checker page receives check=1,1, and the
		// question counts toward stars.
		assertTrue(reportCloze("Bedürfnis", "Knappheit"));
		AppStart.click(find(R.id.weiter));
		url = shadowOf((WebView) find(R.id.clozeWebview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file:///android_asset/dndchecker/DndChecker.html?check=1,1,&question="));
		assertTrue(question().answeredcorrectly);
		assertEquals(1, app.dbHelper.countMarkedForStars(1, 1));

		openOnly(5);
		assertEquals("Cloze2", question().type);
		url = shadowOf((WebView) find(R.id.clozeWebview)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("&type=cloze2"));
		// The single Cloze2 blank gets a wrong word, so check starts with 0 and the question is
		// stored as wrong.
		assertTrue(reportCloze("Geld"));
		AppStart.click(find(R.id.weiter));
		assertTrue(shadowOf((WebView) find(R.id.clozeWebview)).getLastLoadedUrl().contains("check=0,"));
		assertFalse(question().answeredcorrectly);
	}

	@Test
	public void everyShippedQuestionKindLoads() {
		// Recording the purchase and refreshing lets openOnly reach the second chapter's questions
		// directly.
		app.mHelper.recordPurchase(app.SKU_TESTS);
		app.refreshInApp();
		Set<String> kinds = new HashSet<String>();
		for (int id = 1; id <= 10; id++) {
			openOnly(id);
			assertEquals(id, question().testID);
			assertEquals("Frage 5 von 5", text(R.id.header));
			kinds.add(question().type);
		}
		// Ten tests together hold exactly these five question types.
		assertEquals(Set.of("single", "multiple", "wrightWrong", "Cloze", "Cloze2"), kinds);
		// Question 7 is loaded straight from the database to check its two image names.
		Question withImages = new Question(7, app.dbHelper);
		assertEquals("nachfrage1", withImages.image1);
		assertEquals("nachfrage2", withImages.image2);
	}
}
