// Stand-in for the Fiksu app tracking SDK (com.fiksu.asotracking), which can't be had from a
// registry. Only the members this project calls; nothing is sent to Fiksu.
package com.fiksu.asotracking;

/** Thrown by FiksuTrackingManager.initialize when the app is not set up for Fiksu. */
public class FiksuIntegrationError extends Exception {

	private static final long serialVersionUID = 1L;
}
