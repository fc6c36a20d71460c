// Stand-in for the Android port of json-io (com.cedarsoftware.util.io.android), which can't be had
// from a registry. Only the members this project calls; the work is handed on to the served
// json-io (com.cedarsoftware:json-io, com.cedarsoftware.util.io).
package com.cedarsoftware.util.io.android;

import java.util.HashMap;
import java.util.Map;

/** Reads JSON written by JsonWriter (typed by "@type") back into Java objects. */
public class JsonReader {

	/**
	 * Returns the object the JSON text describes, or null when the text is null or can't be
	 * read; debug adds the text and the stack trace to the error output.
	 */
	public static Object toJava(String json, boolean debug) {
		if (json == null) {
			return null;
		}
		Map<String, Object> args = new HashMap<String, Object>();
		// Resolve the named classes with the loader that sees the game's classes.
		args.put(com.cedarsoftware.util.io.JsonReader.CLASSLOADER, JsonReader.class.getClassLoader());
		// A class named in "@type" that does not exist fails the read instead of becoming a map.
		args.put(com.cedarsoftware.util.io.JsonReader.FAIL_ON_UNKNOWN_TYPE, Boolean.TRUE);
		try {
			return com.cedarsoftware.util.io.JsonReader.jsonToJava(json, args);
		} catch (Exception e) {
			System.err.println("JsonReader: could not read JSON: " + e);
			if (debug) {
				System.err.println("JsonReader: input was: " + json);
				e.printStackTrace();
			}
			return null;
		}
	}
}
