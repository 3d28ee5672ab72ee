/*
 * Tab group whose first embedded screen is BegriffeActivity, started with the isFavorite extra
 * this group received (false if absent). The started activity's decor view is passed to
 * replaceView, and the activity is kept as the overview. AddScreen reads this overview to call
 * onResume or scrollTo after an item is deleted or saved.
 */
package com.fenritec.vwl2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class BegriffeActivitiyGroup extends TabGroupActivitiy {

    private static final String TAG = BegriffeActivitiyGroup.class.getSimpleName();
    private BegriffeActivity overview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        View view = this.getLocalActivityManager().startActivity("Begriffe", new Intent(getApplicationContext(), BegriffeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("isFavorite", getIntent().getBooleanExtra("isFavorite", false))).getDecorView();
        replaceView(view);
        setOverview((BegriffeActivity) getCurrentActivity());
	}

    @Override
	public void back() {
        Log.d(TAG, "back back");
		super.back();
	}

    public BegriffeActivity getOverview() {
        return overview;
    }

    private void setOverview(BegriffeActivity overview) {
        this.overview = overview;
    }
}
