// Stand-in for the maker's cross-promotion library (com.kiwiup.promotion), which can't be had from
// a registry. Only the members this project calls or implements; it contacts no promotion server.
package com.kiwiup.promotion;

/** Implemented by the game activity: downloads a cross-promotion image into the game's storage. */
public interface XpromoInterface {

	void downloadXpromoImage(String gameStoragePath, int downloadId, String url, String relativePath,
			String subFolder, String finalFileName);
}
