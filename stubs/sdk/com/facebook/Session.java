// Stand-in for the old Facebook SDK's Session (3.x). There is no Facebook app or network here:
// the account on the device is the one a run or test sets with setUser (its /me fields), and
// opening a session for read signs it in, or fails when none is set. As the SDK does, the state
// changes reach the callback on the main thread, OPENING first.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;

public class Session {
	private static Session activeSession;
	private static Map<String, Object> user;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private SessionState state = SessionState.CREATED;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Session build() {
			return new Session();
		}
	}

	/** The account that signs in: its /me fields (id, name, first_name, last_name, email, gender, birthday...), or null for none. */
	public static void setUser(Map<String, Object> me) {
		user = me;
	}

	static Map<String, Object> getUser() {
		return user;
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

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public void openForRead(OpenRequest openRequest) {
		StatusCallback callback = openRequest.callback;
		postState(SessionState.OPENING, null, callback);
		if (user != null) {
			postState(SessionState.OPENED, null, callback);
		} else {
			postState(SessionState.CLOSED_LOGIN_FAILED,
					new Exception("No Facebook account to sign in with"), callback);
		}
	}

	/** No login activity is started here, so there is no result to take. */
	public boolean onActivityResult(Activity currentActivity, int requestCode,
			int resultCode, Intent data) {
		return false;
	}

	private void postState(final SessionState newState, final Exception exception,
			final StatusCallback callback) {
		handler.post(new Runnable() {
			public void run() {
				state = newState;
				if (callback != null) {
					callback.call(Session.this, newState, exception);
				}
			}
		});
	}
}
