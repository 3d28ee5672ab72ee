/*
 * Tab group that, on creation, starts FavoriteActivity in its local activity manager under the id
 * Favoriten, shows its decor view and keeps that activity for getOverview. back only logs before
 * delegating to TabGroupActivitiy.
 */
package com.fenritec.vwl2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class FavoriteActivitiyGroup extends TabGroupActivitiy {
	private static final String TAG = FavoriteActivitiyGroup.class.getSimpleName();
	private FavoriteActivity overview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = this.getLocalActivityManager().startActivity("Favoriten",
            new Intent(this.getApplicationContext(), FavoriteActivity.class)).getDecorView();
        this.replaceView(v);
        // getCurrentActivity returns the activity just started, which the cast expects to be
        // FavoriteActivity.
        this.setOverview((FavoriteActivity) this.getCurrentActivity());
    }
    
	@Override
	public void back() {
		Log.d(TAG, "back back"); 
		super.back();
	}

	public FavoriteActivity getOverview() {
		return this.overview;
	}

	private void setOverview(final FavoriteActivity overview) {
		this.overview = overview;
	}

}
