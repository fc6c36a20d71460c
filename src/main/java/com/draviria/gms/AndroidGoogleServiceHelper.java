/*
 * Android-specific Google services helper. Its dialogs, alerts and progress indicators appear only
 * while the game is in the foreground. It fills in localized sign-in messages and maps UI widget
 * clicks to sign-in, sign-out, popups or achievements. It forwards game notifications to the
 * achievements or leaderboard manager.
 */
package com.draviria.gms;

import android.app.Dialog;

import com.draviria.Log.Log;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.gms.IGoogleServiceListener;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GoogleSignInPopUp;
import com.draviria.enemylines.AndroidGame;

public class AndroidGoogleServiceHelper extends GoogleServiceHelper
{
	
	public AndroidGoogleServiceHelper(AndroidGame activity) {
		super(activity);
	}
	
	public void showDialog(Dialog dialog)
	{
		// While the game is in the background the dialog is dropped, not queued.
		if(AndroidGame.isForeground)
			super.showDialog(dialog);
	}
	
	public void setup(IGoogleServiceListener listener)
	{
		// Base setup runs first; the message texts are read from UiText once, here.
		super.setup(listener);
		setSigningInMessage(UiText.SIGNING_IN.getText());
		setSigningOutMessage(UiText.SIGNING_OUT.getText());
		setUnknownErrorMessage(UiText.GOOGLE_SERVICE_ERROR_TEXT.getText());
	}
	
	public void showAlert(String title, String message)
	{
		if(AndroidGame.isForeground)
			super.showAlert(title, message);
	}
	
	public void showErrorDialog(int code)
	{
		if(AndroidGame.isForeground)
			super.showErrorDialog(code);
	}
	
	void showProgressDialog(boolean isCancellable)
	{
		if(AndroidGame.isForeground)
			super.showProgressDialog(isCancellable);
	}
	
	public void onClick(WidgetId widget) {
		switch(widget)
		{
		case GOOGLE_SIGN_IN:
			beginUserInitiatedSignIn();
			break;
		case GOOGLE_SIGN_OUT:
			signOut();
			break;
		// Signed in shows the sign-out popup. Otherwise it shows the sign-in popup, or the error
		// dialog if an earlier sign-in failed.
		case GOOGLE_SIGN_ICON:
			if(isSignedIn())
			{
				showSignOutPopUp();
			}
			else
			{
				if(!hasSignInError())
					showSignInPopUp();
				else
					showSignInErrorPopUp();
			}
			break;
		// Achievements open only when signed in; otherwise the user gets the same prompt as from
		// the sign-in icon.
		case GOOGLE_ACHIEVEMENTS:
			if(isSignedIn()) {
				getAchievementsManager().showAchievements();
			} else {
				if(!hasSignInError())
					showSignInPopUp();
				else
					showSignInErrorPopUp();
			}
			break;
		default:
			break;
		}
	}
	
	public void showSignInPopUp()
	{
		GoogleSignInPopUp.showSignInPopUp();
	}
	
	public void showSignOutPopUp()
	{
		GoogleSignInPopUp.showSignOutPopUp();
	}
	
	public void showSignInErrorPopUp() 
	{
		// The error dialog is created on AndroidGame directly, so the foreground check in
		// showDialog does not apply.
		Log.d(mDebugTag, "Error signing in");
		((AndroidGame)mActivity).createDialog(UiText.GOOGLE_SIGN_IN_ERROR_TITLE.getText(), UiText.GOOGLE_SIGN_IN_ERROR_MESSAGE.getText());
	}
	
	public void onNotify(Object who, Object action, String data, int Quantity) {
		// The base class sees the notification first. who must be a Config.GoogleServiceTarget, or
		// the cast throws ClassCastException.
		super.onNotify(who, action, data, Quantity);
		switch((Config.GoogleServiceTarget)who)
		{
		case ACHIEVEMENTS:
			getAchievementsManager().onNotify(action, data, Quantity);
			break;
		case LEADERBOARD:
			getLeaderBoardManager().onNotify(action, data, Quantity);
			break;
		default:
			break;
		}
	}
	
	 void giveUp() {
         // After the base helper gives up, the user is shown the sign-in error dialog.
         super.giveUp();
         showSignInErrorPopUp();
 	}
	
}
