/*
 * Passes itself to the app's Facebook login in onCreate, then finishes at once.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.os.Bundle;

public class FacebookLogin extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((GlossarApp) getApplication()).fbLogIn(this);
		finish();
	}
}
