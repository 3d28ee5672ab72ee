// Stand-in for Urban Airship's PushManager (push service, not rebuilt here): it keeps the
// receiver the app sets; a notification that is opened reaches that receiver as a broadcast
// with ACTION_NOTIFICATION_OPENED, the alert in EXTRA_ALERT and the payload's own extras.
package com.urbanairship.push;

import android.content.BroadcastReceiver;

public class PushManager {

	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
	public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

	private static final PushManager instance = new PushManager();
	private Class<? extends BroadcastReceiver> intentReceiver;

	public static void enablePush() {
	}

	public static PushManager shared() {
		return instance;
	}

	public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
		intentReceiver = receiver;
	}

	public Class<? extends BroadcastReceiver> getIntentReceiver() {
		return intentReceiver;
	}
}
