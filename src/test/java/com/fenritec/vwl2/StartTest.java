/*
 * Checks how the app comes up. It covers the splash screen's one-second hand-over to the tab host
 * with its extras, and the tab host's seven tabs, the scroll arrows of its tab bar and the first
 * screen behind each tab. It also checks that the database helper replaces a database of an older
 * version. The first test drives SplashScreen alone to time the hand-over; the others start
 * through AppStart.
 */
package com.fenritec.vwl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashStartsTabHostOneSecondLaterWithItsExtras() {
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class)
				.putExtra("Msg", "Neue Begriffe").putExtra("Link", "http://localhost/neu");
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		// At 900 ms nothing has been started yet; peek leaves the queue as it is.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// 100 ms more, 1 s in all, starts TabHost with the launch extras passed on, and the splash
		// is finishing.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TabHost.class.getName(), next.getComponent().getClassName());
		assertEquals("Neue Begriffe", next.getStringExtra("Msg"));
		assertEquals("http://localhost/neu", next.getStringExtra("Link"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void tabHostShowsSevenTabsBegriffeFirstAndEachTabItsFirstScreen() {
		TabHost host = AppStart.start();
		String[] titles = { "Begriffe", "Favoriten", "Lernkarten", "Tests", "Statistik", "Hilfe", "Info" };
		assertEquals(titles.length, host.getTabWidget().getTabCount());
		StringBuilder shown = new StringBuilder("Tabs:");
		for (int i = 0; i < titles.length; i++) {
			// Each title is read from the title view of the tab's indicator.
			CharSequence title = ((TextView) host.getTabWidget().getChildTabViewAt(i).findViewById(R.id.title)).getText();
			assertEquals(titles[i], title.toString());
			shown.append(' ').append(title);
		}
		ListView list = (ListView) AppStart.screen(host).findViewById(R.id.begriffeListView);
		// Twelve terms plus the header row.
		assertEquals(12 + 1, list.getAdapter().getCount());
		for (int i = 1; i <= 5; i++) {
			Cursor row = (Cursor) list.getAdapter().getItem(i);
			shown.append("\nBegriffe ").append(i).append(": ").append(row.getString(row.getColumnIndex("title")))
					.append(" - ").append(row.getString(row.getColumnIndex("definition")));
		}
		// Prints the tabs and the first five terms so they can be looked at in the test output.
		System.out.println(shown);
		Cursor first = (Cursor) list.getAdapter().getItem(1);
		assertEquals("Angebot", first.getString(first.getColumnIndex("title")));

		// the tab bar is wider than the screen: arrows show where it scrolls to
		android.widget.HorizontalScrollView bar = (android.widget.HorizontalScrollView) host.findViewById(R.id.MyHorizontalScrollView);
		assertEquals(android.view.View.INVISIBLE, host.findViewById(R.id.leftArrow).getVisibility());
		// At the left end only the right arrow shows.
		assertEquals(android.view.View.VISIBLE, host.findViewById(R.id.rightArrow).getVisibility());
		// Scrolling by the full content width reaches past the end; scrollTo stops at the right
		// end, where the arrows swap.
		bar.scrollTo(bar.getChildAt(0).getWidth(), 0);
		assertEquals(android.view.View.VISIBLE, host.findViewById(R.id.leftArrow).getVisibility());
		assertEquals(android.view.View.INVISIBLE, host.findViewById(R.id.rightArrow).getVisibility());

		Class<?>[] screens = { BegriffeActivity.class, FavoriteActivity.class, FlashCard.class, TestsOverview.class,
				StatisticOverview.class, Help.class, Info.class };
		// Going from the last tab down, every tap moves to a tab other than the current one,
		// starting away from tab 0.
		for (int i = screens.length - 1; i >= 0; i--) {
			AppStart.tap(host, i);
			assertEquals(i, host.getTabHost().getCurrentTab());
			assertEquals(screens[i], AppStart.screen(host).getClass());
		}
	}

	@Test
	public void aDatabaseOfVersion16IsBuiltAnewFromTheAssets() {
		SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase(DbHelper.DB_NAME, Context.MODE_PRIVATE, null);
		// Writes a database at version 16 with a bare item table holding a single row.
		old.execSQL("create table item (_id int primary key, title text)");
		old.execSQL("insert into item values (1, 'Alt')");
		old.setVersion(16);
		old.close();
		TabHost host = AppStart.start();
		ListView list = (ListView) AppStart.screen(host).findViewById(R.id.begriffeListView);
		// The list holds the twelve asset terms again, not the old row, and the version is raised
		// to DB_VERSION.
		assertEquals(12 + 1, list.getAdapter().getCount());
		assertEquals(DbHelper.DB_VERSION, ((GlossarApp) host.getApplication()).dbHelper.getReadableDatabase().getVersion());
	}
}
