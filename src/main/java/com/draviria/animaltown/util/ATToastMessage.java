/*
 * A static front end to ToastMessage with one lazily created instance and the platform handler
 * object it needs. Every display call runs initialize first. disposeOnFinish clears pending toasts
 * and drops both references, so the next display builds them again.
 */
package com.draviria.animaltown.util;

import com.draviria.animaltown.KiwiGame;
import com.draviria.util.ToastMessage;

public class ATToastMessage extends ToastMessage {
	private static ATToastMessage toastMessageHandler; 
	private static Object handlerObject;
	
	private ATToastMessage() {
		super();
	}
	
	private static void initialize() {
		// Guard so that repeated display calls reuse the same instance and handler object.
		if(toastMessageHandler != null) {
			return;
		}
		toastMessageHandler = new ATToastMessage();
		handlerObject = KiwiGame.deviceApp.getHandlerObject();
	}
	
	public static void displayMessage(String Message){
		initialize();
		toastMessageHandler.displayMessage(KiwiGame.deviceApp.getContextObject(), handlerObject, Message);
    }
	
	public static void displayMessage(String Message, int ToastLength){
		initialize();
		// anything other than short (0) or long (1) falls back to long
		if(ToastLength != 0 && ToastLength != 1){
			ToastLength = 1;
		}
		toastMessageHandler.displayMessage(KiwiGame.deviceApp.getContextObject(), handlerObject, Message, ToastLength);
    }
	
	public static void disposeOnFinish() {
		if (toastMessageHandler != null) {
			toastMessageHandler.clearToastMessages(handlerObject);
		}
		// The references are nulled even when no instance existed, which leaves the class ready
		// for a clean re-initialize.
		toastMessageHandler = null;
		handlerObject = null;
	}
}
