/*
 * Shows a splash layout for 1000 milliseconds, then finishes and opens TabHost. It passes on the
 * Link and Msg string extras from its own intent when they are present.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashScreen extends Activity {

	private static final String TAG = SplashScreen.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startTabHost();
			}
		}, 1000);

	}

	private void startTabHost() {
		// finish only asks for the activity to close, so getIntent and startActivity below still
		// work on this instance.
		this.finish();
		Intent i = new Intent(getApplicationContext(), TabHost.class);
		if (getIntent().getExtras()!=null) {
			if (getIntent().getExtras().getString("Link")!=null) {
				i.putExtra("Link", getIntent().getExtras().getString("Link"));
			}
		}
		if (getIntent().getExtras()!=null) {
			if (getIntent().getExtras().getString("Msg")!=null) {
				i.putExtra("Msg", getIntent().getExtras().getString("Msg"));
			}
		}
		startActivity(i);
	}
}
