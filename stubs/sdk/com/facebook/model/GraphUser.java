// Stand-in for the old Facebook SDK's GraphUser: a Facebook user as the /me request returns it.
package com.facebook.model;

import java.util.Map;

public interface GraphUser {
	Map<String, Object> asMap();

	Object getProperty(String propertyName);

	String getId();

	String getName();

	String getFirstName();

	String getLastName();

	String getBirthday();
}
