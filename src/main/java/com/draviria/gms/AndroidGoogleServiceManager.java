/*
 * Implements the game's Google service listener by owning an AndroidGoogleServiceHelper and
 * delegating clicks, notifications and sign-in state to it. The constructor builds the helper and
 * registers this object as its listener, so the helper is set up before the manager is returned.
 */
package com.draviria.gms;

import com.draviria.animaltown.gms.IGoogleServiceListener;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.enemylines.AndroidGame;

public class AndroidGoogleServiceManager implements IGoogleServiceListener
{
	private AndroidGoogleServiceHelper helper = null;
	private AndroidGame game = null;
	public AndroidGoogleServiceManager(AndroidGame activity)
	{
		game = activity;
		helper = new AndroidGoogleServiceHelper(activity);
		// Registers this manager as the helper's listener, so sign-in callbacks come back here.
		helper.setup(this);
	}

	@Override
	public void onSignInFailed() 
	{
		// The dialog appears only when the helper has recorded a sign-in error.
		if(helper.hasSignInError())
			game.createDialog(UiText.GOOGLE_SIGN_IN_ERROR_TITLE.getText(), UiText.GOOGLE_SIGN_IN_ERROR_MESSAGE.getText());
	}

	@Override
	public void onSignInSucceeded()
	{
	    helper.getGamesClient().getAchievementsIntent();
	} 

	@Override
	public void onClick(WidgetId widget) 
	{
		helper.onClick(widget);
	}

	@Override
	public void notify(Object who, Object action, String data, int Quantity) 
	{
		helper.onNotify(who, action, data, Quantity);
	}

	@Override
	public boolean isSignedIn() 
	{
		return helper.isSignedIn();
	}

	public AndroidGoogleServiceHelper getHelper() 
	{
		return helper;
	}

	
}
