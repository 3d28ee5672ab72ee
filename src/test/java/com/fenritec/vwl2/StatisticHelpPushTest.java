/*
 * Covers the Statistik tab with its star overview, card and test details and resets, along with
 * the Hilfe and Info tabs. It also covers push notifications that open the app and the Facebook
 * login buttons. Each test starts its own tab host; the push test does so twice, from the launch
 * intent the receiver built. Star counts are written straight through dbHelper and read back as
 * text, drawables and progress on the screens. Dialogs are answered through the latest shadowed
 * AlertDialog.
 */
package com.fenritec.vwl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StatisticHelpPushTest {

	private TabHost host;

	private String text(int id) {
		return ((TextView) AppStart.find(host, id)).getText().toString();
	}

	/**
	 * Drawables are compared by the resource id the shadow recorded when each was created.
	 */
	private int drawable(View view, int id) {
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Built fresh on each call, so the row reflects the data at that moment.
	 */
	private View detailRow(int position) {
		ListView list = (ListView) AppStart.find(host, R.id.ChapterListView);
		return list.getAdapter().getView(position, null, list);
	}

	private void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.settle();
	}

	/**
	 * Takes the intent off the queue, so the next call returns the one started after it.
	 */
	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void statisticShowsStarsAndDetailsAndResetsThem() {
		host = AppStart.start();
		GlossarApp app = (GlossarApp) host.getApplication();
		for (int chapter = 1; chapter <= 3; chapter++) {
			// The third argument is the star count: three per chapter gives 9, plus 3 test stars
			// in chapter 1, the 12 shown below.
			app.dbHelper.setHepStarsItems(chapter, 1, 3);
		}
		app.dbHelper.setHepStarsQuestions(1, 1, 3);
		// Two chapter-1 terms marked known give the 2 of 4 in the first detail row.
		app.dbHelper.getWritableDatabase().execSQL("update item set star = 1 where title in ('Knappheit', 'Bedürfnis')");
		AppStart.tap(host, 4);
		assertEquals("67% - 12 hep-Sterne", text(R.id.starInfo));
		View overview = (View) AppStart.find(host, R.id.starInfo).getParent();
		assertEquals(R.drawable.star10gold, drawable(overview, R.id.bigStar1));
		assertEquals(R.drawable.star10grey, drawable(overview, R.id.bigStar2));
		assertEquals(R.drawable.stargold, drawable(overview, R.id.star2));
		assertEquals(R.drawable.stargrey, drawable(overview, R.id.star3));
		assertEquals("Schon ganz gut!", text(R.id.starComment));

		AppStart.click(AppStart.find(host, R.id.lernkartenButton));
		assertEquals("Lernkarten", text(R.id.header));
		View row = detailRow(0);
		assertEquals("Grundlagen der Volkswirtschaftslehre", ((TextView) row.findViewById(R.id.chapter)).getText().toString());
		assertEquals("2 von 4 gewusst", ((TextView) row.findViewById(R.id.subTitle)).getText().toString());
		assertEquals(R.drawable.stargold, drawable(row, R.id.star3));
		assertEquals(2, ((ProgressBar) row.findViewById(R.id.progressBar)).getProgress());
		// back on the details after learning elsewhere, they show the new stars
		app.dbHelper.setHepStarsItems(1, 1, 1);
		AppStart.tap(host, 2);
		AppStart.tap(host, 4);
		assertEquals(R.drawable.stargrey, drawable(detailRow(0), R.id.star2));
		// Row 3 resets the card progress, so chapter 1 falls to 0 of 4. Of the 1 + 3 + 3 card
		// stars and 3 test stars, only the 3 test stars remain.
		detailRow(3).performClick();
		ok();
		assertEquals("0 von 4 gewusst", ((TextView) detailRow(0).findViewById(R.id.subTitle)).getText().toString());
		assertEquals(3, app.dbHelper.countStars());

		AppStart.tap(host, 4);
		AppStart.click(AppStart.find(host, R.id.testsButton));
		assertEquals("Tests", text(R.id.header));
		// Two rows plus the reset row.
		assertEquals(2 + 1, ((ListView) AppStart.find(host, R.id.ChapterListView)).getAdapter().getCount());
		assertEquals("Alle Tests zurücksetzen", ((TextView) detailRow(2).findViewById(R.id.text)).getText().toString());
		detailRow(2).performClick();
		ok();
		// Resetting all tests removes the last 3 stars.
		assertEquals(0, app.dbHelper.countStars());

		app.dbHelper.setHepStarsItems(2, 1, 1);
		AppStart.tap(host, 4);
		// The overview's delete button resets everything, including the card star just set.
		AppStart.click(AppStart.find(host, R.id.deleteButton));
		ok();
		assertEquals("0% - 0 hep-Sterne", text(R.id.starInfo));
		assertEquals("Aller Anfang ist schwer.", text(R.id.starComment));
	}

	@Test
	public void helpListsItsEntriesAndScrollsUpOnASecondTapAndInfoShowsTheAppInfo() {
		host = AppStart.start();
		AppStart.tap(host, 5);
		Help help = (Help) host.getCurrentActivity();
		assertEquals(5, help.listView.getAdapter().getCount());
		help.listView.setSelection(4);
		AppStart.settle();
		assertEquals(4, help.listView.getSelectedItemPosition());
		// A second tap on the Hilfe tab selects the first entry again.
		AppStart.tap(host, 5);
		assertEquals(0, help.listView.getSelectedItemPosition());

		AppStart.tap(host, 6);
		ViewGroup content = (ViewGroup) host.getCurrentActivity().findViewById(android.R.id.content);
		// Info's text is the first child of the first view in its content.
		TextView info = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertTrue(info.getText().toString().startsWith("VWL Glossar\n\nBegriffe der Volkswirtschaftslehre"));
	}

	// hands the notification to the receiver the app set with the push service, as that does
	private void deliver(Intent notification) throws Exception {
		// The receiver class set with PushManager is built through its no-argument constructor and
		// handed the intent directly.
		PushManager.shared().getIntentReceiver().getDeclaredConstructor().newInstance().onReceive(RuntimeEnvironment.getApplication(), notification);
	}

	@Test
	public void openedPushNotificationStartsTheAppWithItsMessageAndLink() throws Exception {
		Intent opened = new Intent(PushManager.ACTION_NOTIFICATION_OPENED)
				.putExtra(PushManager.EXTRA_ALERT, "Neue Tests!").putExtra("Link", "http://localhost/tests");
		deliver(opened);
		Intent launch = nextStarted();
		assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
		// Android requires this flag when an activity is started from outside an activity, as here
		// from a receiver.
		assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		host = AppStart.start(launch);
		// The tab host shows the alert as a dialog, and its OK button opens the link through a
		// view intent.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Neue Tests!", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.settle();
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://localhost/tests", browser.getDataString());

		// Without a link the OK button is gone, and the negative button only closes the dialog.
		opened.removeExtra("Link");
		deliver(opened);
		host = AppStart.start(nextStarted());
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppStart.settle();
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void facebookButtonsOpenTheLoginThatOpensASession() {
		host = AppStart.start();
		AppStart.tap(host, 2);
		AppStart.click(AppStart.find(host, R.id.faceBookLogin));
		Intent login = nextStarted();
		assertEquals(FacebookLogin.class.getName(), login.getComponent().getClassName());
		Robolectric.buildActivity(FacebookLogin.class, login).setup();
		// Running FacebookLogin opens the active session and logs "call" under the GlossarApp tag.
		assertEquals(SessionState.OPENED, Session.getActiveSession().getState());
		assertTrue(ShadowLog.getLogsForTag("GlossarApp").stream().anyMatch(log -> log.msg.equals("call")));

		((GlossarApp) host.getApplication()).dbHelper.getWritableDatabase()
				.execSQL("update questions set answeredcorrectly = case when testid = 3 then null else 0 end");
		AppStart.tap(host, 3);
		ListView chapters = (ListView) AppStart.find(host, R.id.ChapterListView);
		// After the SQL set test 3's answers to null and all others to 0, the first chapter row is
		// opened; two Weiter clicks then reach TestSubtotal, whose own button starts FacebookLogin
		// as well.
		chapters.performItemClick(chapters.getAdapter().getView(0, null, chapters), 0, 0);
		AppStart.settle();
		AppStart.click(AppStart.find(host, R.id.weiter));
		AppStart.click(AppStart.find(host, R.id.weiter));
		assertTrue(AppStart.screen(host) instanceof TestSubtotal);
		AppStart.click(AppStart.find(host, R.id.faceBookLogin));
		assertEquals(FacebookLogin.class.getName(), nextStarted().getComponent().getClassName());
	}
}
