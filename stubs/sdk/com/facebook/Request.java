// Stand-in for the old Facebook SDK's Request (3.x), /me only. Nothing goes over the network: the
// answer is the account set with Session.setUser, when the session is open (null otherwise),
// handed to the callback on the main thread as the SDK does.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.Map;

public class Request {
	private final Session session;
	private final GraphUserCallback callback;

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Map<String, Object> me = Session.getUser();
				GraphUser user = null;
				if (session.isOpened() && me != null) {
					user = new MeUser(me);
				}
				callback.onCompleted(user, new Response());
			}
		});
	}

	/** The /me answer: the user's fields under their Graph API names. */
	private static class MeUser implements GraphUser {
		private final Map<String, Object> fields;

		MeUser(Map<String, Object> fields) {
			this.fields = fields;
		}

		public Map<String, Object> asMap() {
			return fields;
		}

		public Object getProperty(String name) {
			return fields.get(name);
		}

		public String getId() {
			return (String) fields.get("id");
		}

		public String getName() {
			return (String) fields.get("name");
		}

		public String getFirstName() {
			return (String) fields.get("first_name");
		}

		public String getLastName() {
			return (String) fields.get("last_name");
		}

		public String getBirthday() {
			return (String) fields.get("birthday");
		}
	}
}
