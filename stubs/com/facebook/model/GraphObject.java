// Stand-in for the Facebook Android SDK 3.x (com.facebook.model), which can't be had from a registry.
// Only the members this project calls.
package com.facebook.model;

import org.json.JSONObject;

/** A Graph API result, backed by its JSON. */
public interface GraphObject {
	JSONObject getInnerJSONObject();
}
