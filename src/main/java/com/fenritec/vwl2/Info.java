/*
 * Shows the app's "info" property as text inside a ScrollView, so that long text scrolls, with 10
 * pixels of padding on each side.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

public class Info extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(10, 10, 10, 10);
		text.setText(((GlossarApp) getApplication()).props.getProperty("info"));
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(text);
		setContentView(scrollView);
	}
}
