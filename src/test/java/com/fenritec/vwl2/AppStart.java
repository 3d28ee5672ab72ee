package com.fenritec.vwl2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// Starts the app as its launcher does: SplashScreen, and 1 s later the TabHost it starts.
final class AppStart {

	private AppStart() {
	}

	static TabHost start() {
		return start(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class));
	}

	static TabHost start(Intent launch) {
		Robolectric.buildActivity(SplashScreen.class, launch).setup();
		// SplashScreen starts the TabHost only after 1 s, so the main looper is idled that long
		// for the delayed start to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The started intent carries SplashScreen's extras on to the TabHost.
		TabHost host = Robolectric.buildActivity(TabHost.class, next).setup().get();
		settle();
		return host;
	}

	// lets the list filters (own thread, results on the main looper) finish
	static void settle() {
		// Ten rounds of idling with 30 ms sleeps, about 300 ms, give a filter thread time to post
		// its result; the last idle runs what arrived during the final sleep.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the screen shown in the current tab: a group's current child, or the tab's own activity
	static Activity screen(TabHost host) {
		Activity tab = host.getCurrentActivity();
		return tab instanceof ActivityGroup ? ((ActivityGroup) tab).getCurrentActivity() : tab;
	}

	// a view of the screen the current tab shows: after a group's back() that is no longer
	// the group's current activity, so it is looked up in the view the group shows
	static View find(TabHost host, int id) {
		Activity tab = host.getCurrentActivity();
		if (!(tab instanceof ActivityGroup)) {
			return tab.findViewById(id);
		}
		// The group's content holds the view of the screen it shows as its first child.
		return ((ViewGroup) tab.findViewById(android.R.id.content)).getChildAt(0).findViewById(id);
	}

	static void tap(TabHost host, int tab) {
		// Tabs count from 0: Begriffe, Favoriten, Lernkarten, Tests, Statistik, Hilfe, Info.
		host.getTabWidget().getChildAt(tab).performClick();
		settle();
	}

	static void click(View view) {
		view.performClick();
		settle();
	}
}
