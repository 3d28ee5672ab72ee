/*
 * Tab group whose onCreate starts StatisticOverview through the local activity manager under the
 * id Statistik and shows its window by replacing the group's view.
 */
package com.fenritec.vwl2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class StatisticActivitiyGroup extends TabGroupActivitiy {

	private static final String TAG = StatisticActivitiyGroup.class
			.getSimpleName();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = new Intent(getApplicationContext(), StatisticOverview.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		View view = getLocalActivityManager().startActivity("Statistik", i)
				.getDecorView();

		replaceView(view);
	}

	@Override
	protected void onResume() {
		// Logs the resume before delegating to TabGroupActivitiy.
		Log.d(TAG, "onResume");

		super.onResume();
	}

}
