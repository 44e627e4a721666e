// Stand-in for Google Play services' analytics HitBuilders: builds the parameter map of a hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	// A screen view hit.
	public static class AppViewBuilder {
		private final Map<String, String> params = new HashMap<String, String>();

		public AppViewBuilder() {
			params.put("&t", "appview");
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(params);
		}
	}
}
