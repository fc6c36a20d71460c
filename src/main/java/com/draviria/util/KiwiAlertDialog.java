/*
 * Stores a title, a message and an optional positive button label and listener, then builds and
 * shows an AlertDialog on the UI thread of the activity passed to a show method. The builder uses
 * the activity given to the constructor, so the two should be the same live activity. The plain
 * variant shows a single Close button; the other adds a positive button.
 */
package com.draviria.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * Handles Alert Dialog
 *
 */
public class KiwiAlertDialog {
	
	//alert box attributes
	Activity mActivity 		 = null;
	String	 mTitle          = "";
	String	 mMessage        = "";
	String	 mPositiveAction = null;
	OnClickListener	 mPositiveActionListener = null;

	/**
	 * Leaves the positive label and listener null, so showAlertDialogWithPositiveAction does
	 * nothing for instances built this way.
	 */
	public KiwiAlertDialog (Activity activity, String title, String message)
	{
		mActivity 		= activity;
		mTitle    		= title;
		mMessage  		= message;
	}
	
	public KiwiAlertDialog (Activity activity, String title, String message, String positiveAction, OnClickListener listener)
	{
		mActivity 		        = activity;
		mTitle    		        = title;
		mMessage  		        = message;
		mPositiveAction 		= positiveAction;
		mPositiveActionListener = listener;		
	}
	
	public void showAlertDialog (Activity activity)
	{
		// runOnUiThread runs the block at once when already on the UI thread and otherwise queues
		// it there, where dialogs must be created.
		activity.runOnUiThread(new Runnable() { public void run() {
		new AlertDialog.Builder(mActivity).setTitle(mTitle).setNeutralButton("Close", new OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		}).setMessage(mMessage).show();
	}});
	}

	public void showAlertDialogWithPositiveAction (Activity activity)
	{
		// Both the label and the listener must be set; if either is null, the method returns
		// without showing anything.
		if (mPositiveAction != null && mPositiveActionListener != null) {
			activity.runOnUiThread(new Runnable() { public void run() {
			new AlertDialog.Builder(mActivity).setTitle(mTitle).setMessage(mMessage).setNegativeButton("Close", new OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			}).setPositiveButton(mPositiveAction ,mPositiveActionListener).show();
		}});
		}
	}
}
