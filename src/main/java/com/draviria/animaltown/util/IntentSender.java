/*
 * Platform hooks for launching packages, email, URIs, other games and app rating.
 */
package com.draviria.animaltown.util;

public interface IntentSender {
	void launchPackage(String packageName);
	void launchEmailClient(String email, String subject, String message);
	void launchUri(String uri);
	void goToGame(String gamePackage);
	void rateApp();
}
