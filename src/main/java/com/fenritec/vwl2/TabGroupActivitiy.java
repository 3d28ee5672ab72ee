/*
 * Keeps a stack of views for one tab. replaceView pushes a view and shows it. back goes to the
 * previous view, or finishes the group when only one is left, and gotoFirst drops all views but
 * the bottom one.
 */
package com.fenritec.vwl2;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

public class TabGroupActivitiy extends ActivityGroup {

	// the group itself, as every child reaches it through getParent()
	public TabGroupActivitiy group;
	private ArrayList<View> history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		history = new ArrayList<View>();
		group = this;
	}

	public void replaceView(View view) {
		history.add(view);
		setContentView(view);
	}

	public void back() {
		if (history.size() > 1) {
			history.remove(history.size() - 1);
			setContentView(history.get(history.size() - 1));
		} else {
			finish();
		}
	}

	public void gotoFirst() {
		// Needs at least one view pushed first, because with an empty history subList(1, 0)
		// throws.
		history.subList(1, history.size()).clear();
		setContentView(history.get(0));
	}

	@Override
	public void onBackPressed() {
		back();
	}
}
