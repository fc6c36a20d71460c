/*
 * Posts a toast through a caller-supplied Handler and can cancel the most recently posted one
 * before it runs. Context and handler arrive as Object and are cast, so other types throw
 * ClassCastException.
 */
package com.draviria.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastMessage {
	
	private Runnable r= null;

	
	protected void displayMessage(Object contextObject, Object handlerObject, String message, final int duration){
		if(contextObject == null || handlerObject == null)
			return;
		       
        // Any duration other than LENGTH_SHORT or LENGTH_LONG silently drops the message.
        if(duration != Toast.LENGTH_SHORT && duration != Toast.LENGTH_LONG)
        	return;
		       
        Handler handler= (Handler)handlerObject;
	    final Context context= (Context)contextObject;
		      
	    r = new Runnable() {
		    public void run() {
		      Toast.makeText(context, message, duration).show();
		    }
	    };
	    
	    handler.post(r);
	}
	
	protected void displayMessage(Object contextObject, Object handlerObject, String message){
		displayMessage(contextObject, handlerObject, message, Toast.LENGTH_LONG);
	}
	
	protected void clearToastMessages(Object handlerObject){
		if(handlerObject == null)
			return;
		
		Handler handler= (Handler)handlerObject;
		// Only the runnable stored in r, the last one posted, is removed; earlier pending toasts
		// still run, and a toast already shown stays.
		handler.removeCallbacks(r);
	}
}
