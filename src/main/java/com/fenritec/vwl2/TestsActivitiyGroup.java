/*
 * Hosts the Tests tab. On creation it embeds TestsOverview as its first screen and keeps a
 * reference to it, so gotoFirst can refresh the overview's list after returning to it.
 */
package com.fenritec.vwl2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class TestsActivitiyGroup extends TabGroupActivitiy
{
	private static final String TAG = TestsActivitiyGroup.class.getSimpleName();
	private TestsOverview overviewActivity;
	private GlossarApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		app = (GlossarApp) getApplication();

		View decor = getLocalActivityManager()
				.startActivity(
						"Tests",
						new Intent(getApplicationContext(),
								TestsOverview.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();

		replaceView(decor);

		// Read right after the overview is started, while it is the group's current activity.
		overviewActivity = (TestsOverview) getCurrentActivity();
	}

	/**
	 * Only logs, so the back key does nothing in this tab.
	 */
	@Override
	public void onBackPressed()
	{
		Log.d(TAG, "onBackPressed");
	}

	@Override
	public void gotoFirst()
	{
		Log.d(TAG, "gotoFirst");
		super.gotoFirst();
		Log.d(TAG, "gotoFirst");
		overviewActivity.refresh();
	}

}
