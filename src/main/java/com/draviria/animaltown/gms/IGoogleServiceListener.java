/*
 * Callback contract for a sign-in service: implementers get sign-in results, widget clicks and
 * notifications, and report sign-in status.
 */
package com.draviria.animaltown.gms;

import com.draviria.animaltown.ui.common.WidgetId;

public interface IGoogleServiceListener {
	public void notify(Object sender, Object notifier, String message, int type);
	public void onSignInSucceeded();
	public void onSignInFailed();
	public void onClick(WidgetId id);
	public boolean isSignedIn();
}
