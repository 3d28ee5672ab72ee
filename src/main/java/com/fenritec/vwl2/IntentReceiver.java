/*
 * When a push notification is opened, starts SplashScreen in a new task and passes on the alert as
 * "Msg" and the "Link" extra as "Link". Any other broadcast is ignored.
 */
package com.fenritec.vwl2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.PushManager;

public class IntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PushManager.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent launch = new Intent(context, SplashScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launch.putExtra("Msg", intent.getStringExtra(PushManager.EXTRA_ALERT));
			launch.putExtra("Link", intent.getStringExtra("Link"));
			context.startActivity(launch);
		}
	}
}
