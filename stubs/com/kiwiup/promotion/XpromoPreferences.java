// Stand-in for the maker's cross-promotion library (com.kiwiup.promotion), which can't be had from
// a registry. Only the members this project calls or implements; it contacts no promotion server.
package com.kiwiup.promotion;

/** Implemented by the game activity: stores cross-promotion values in its shared preferences. */
public interface XpromoPreferences {

	void putSharedPreferences(String key, String value);
}
