// Stand-in for the Facebook SDK's Session (sign-in service, not rebuilt here): no server is
// asked; opening for read marks the session open and reports that to the request's callback.
package com.facebook;

import android.app.Fragment;
import android.content.Context;

public class Session {

	private static Session activeSession;
	private SessionState state = SessionState.CREATED;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public SessionState getState() {
		return state;
	}

	public void openForRead(OpenRequest request) {
		state = SessionState.OPENED;
		if (request.callback != null) {
			request.callback.call(this, state, null);
		}
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Fragment fragment) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}
}
