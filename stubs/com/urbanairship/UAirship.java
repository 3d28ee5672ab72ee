// Stand-in for Urban Airship's UAirship (push service, not rebuilt here): there is no
// push server to take off to.
package com.urbanairship;

import android.app.Application;

public class UAirship {

	public static void takeOff(Application app) {
	}
}
