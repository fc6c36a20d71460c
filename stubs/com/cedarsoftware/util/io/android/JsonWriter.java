// Stand-in for the Android port of json-io (com.cedarsoftware.util.io.android), which can't be had
// from a registry. Only the members this project calls; the work is handed on to the served
// json-io (com.cedarsoftware:json-io, com.cedarsoftware.util.io).
package com.cedarsoftware.util.io.android;

/** Writes Java objects as JSON that JsonReader reads back (each object typed by "@type"). */
public class JsonWriter {

	public static String toJson(Object object) {
		return com.cedarsoftware.util.io.JsonWriter.objectToJson(object);
	}
}
