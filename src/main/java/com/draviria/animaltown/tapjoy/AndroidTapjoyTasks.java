/*
 * Reports level, purchase and social-connect actions to Tapjoy and opens the offer wall or a
 * full-screen featured ad. Each call fetches the TapjoyConnect instance and initialises Tapjoy
 * through the device app if none exists yet. The wall methods first cache referrer, payer and
 * first-time values, then set a pipe-joined user ID on the instance before requesting content.
 * Currency IDs come from TapjoyConfig.currencyMap for the server in use, and featured-ad results
 * go to the full-screen ad notifier, which shows the ad.
 */
package com.draviria.animaltown.tapjoy;

import com.draviria.Log.Log;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;
import com.draviria.events.EventManager;
import com.tapjoy.TapjoyConnect;

import java.util.Map;
import java.util.Random;

public class AndroidTapjoyTasks implements ITapjoyTasks
{
	/**
	 * Values cached by initializeValues and joined into the Tapjoy user ID; they stay null until a
	 * wall method runs.
	 */
	String utmSource;
    String utmCampaign;
    String utmMedium;
    String utmContent;
    String payerFlag;
    boolean isFirstTime;
    
    /**
     * One notifier instance is reused for every featured-ad request.
     */
    private AndroidTapjoyFullScreenAdNotifier tapjoyFeaturedAppNotifier = new AndroidTapjoyFullScreenAdNotifier();
	
	
	public void initializeValues()
	{
		//Read Referrer Preference for Social Installers
		 if(utmSource==null)
		 {
			 utmSource = User.getReferrerPreference("utm_source");
		     utmCampaign = User.getReferrerPreference("utm_campaign");
		     utmMedium = User.getReferrerPreference("utm_medium");
		     utmContent = User.getReferrerPreference("utm_content");
		     payerFlag = User.getPreference("kiwi_payer_flag_007");
		     
		     //to get the ft value 
		     isFirstTime = KiwiGame.deviceApp.isFirstTimePlay();
		  }
		
	}
	
	
	private TapjoyConnect getTapjoyConnectInstance()
	{		
		TapjoyConnect instance = TapjoyConnect.getTapjoyConnectInstance();
		
		// A missing instance triggers Tapjoy initialisation on the device app, and the lookup is
		// then retried once.
		if(instance ==null)
		{
			KiwiGame.deviceApp.initializeTapjoy();
			 instance = TapjoyConnect.getTapjoyConnectInstance();
		}
		
		return instance;
	}
	@Override
	public void notifyOnLevelChange(int currentLevel) 
	{
		
		// The string is parsed into level-to-action pairs; e.g. "5,lvl5_action,10,lvl10_action"
		// with currentLevel 10 completes lvl10_action and logs the event with level 10, while
		// levels absent from the map do nothing.
		String currentTapjoyLevelPpaMap = AssetHelper.getTapjoyLevelPpaMapString();		
		Map<Integer,String> levelPpaMap = TapjoyConfig.getTapjoyLevelPpaMap(currentTapjoyLevelPpaMap);
		Log.d(TapjoyConfig.TAPJOY_TAG, "getting levelPPA map string: " + TapjoyConfig.TAPJOY_LEVEL_PPA_MAP + " - got " + currentTapjoyLevelPpaMap);
		if(levelPpaMap.keySet().contains(currentLevel))
		{
			Log.d(TapjoyConfig.TAPJOY_TAG, "current level: " + currentLevel + ", ppa - " + levelPpaMap.get(currentLevel));
			getTapjoyConnectInstance().actionComplete(levelPpaMap.get(currentLevel));
			EventManager.logTapjoyEventNotification(TapjoyConfig.TAPJOY_LEVEL_UPDATE_EVENT, levelPpaMap.get(currentLevel), currentLevel);
		}
	}

	@Override
	public void displayTapjoyOfferWall(DbResource.Resource resource, String transactionId) 
	{
		initializeValues();		
		// Requires TapjoyConfig.initializeCurrencyMap to have run for ServerConfig.usedServer;
		// otherwise the first get returns null and the chained get throws NullPointerException.
		final String currencyId = TapjoyConfig.currencyMap.get(ServerConfig.usedServer).get(resource);
		final TapjoyConnect instance = getTapjoyConnectInstance();
		// Fields are joined in this order: user ID, XP level, payer flag, transaction ID,
		// first-time flag, then the four referrer values; unset fields appear as the text null.
		instance.setUserID(User.getUserId()+"|"+User.getLevel(DbResource.Resource.XP)+"|"+payerFlag+"|"+transactionId+"|"+isFirstTime+"|"+utmSource+"|"+utmCampaign+"|"+utmMedium+"|"+utmContent); //sending userId to Tapjoy

		//Show offers with the Currency ID specified
		instance.showOffersWithCurrencyID(currencyId, false);
	}
	
	@Override
	public void displayTapjoyFeatureWall(String questId) 
	{
		// Only players past their first play see the wall, and only for quest IDs contained in the
		// value from AssetHelper.getQuestIdForTapjoyWall.
		if(!KiwiGame.deviceApp.isFirstTimePlay() && (AssetHelper.getQuestIdForTapjoyWall().contains(questId)))
			displayTapjoyFeatureWall();
	}
	
	@Override
	public void notifyOnInAppPayment() {
		Log.d(TapjoyConfig.TAPJOY_TAG, "In App Payment");
		//Get Actual in-app purchase action ID here.
		String InappIdString = AssetHelper.getTapjoyInAppPaymentIDString();
		Log.d(TapjoyConfig.TAPJOY_TAG, "getting InApp ID string: " + TapjoyConfig.TAPJOY_INAPP_ACTION_ID + " - got " + InappIdString);
		
		// A null or empty action ID skips both the Tapjoy report and the event log.
		if(InappIdString != null && !InappIdString.equals("")){
			Log.d(TapjoyConfig.TAPJOY_TAG, "In App Payment: "
					+ ", ActionID - " + InappIdString);
			getTapjoyConnectInstance().actionComplete(InappIdString);
			EventManager.logTapjoyEventNotification(TapjoyConfig.TAPJOY_INAPP_PURCHASE_EVENT, InappIdString, User.getLevel(DbResource.Resource.XP));
		}
	}

	@Override
	public void notifyOnConnectToFacebook() {
		Log.d(TapjoyConfig.TAPJOY_TAG, "Social Connect");
		String socialConnectIdString = AssetHelper.getTapjoyInAppPaymentIDString();
		Log.d(TapjoyConfig.TAPJOY_TAG, "getting Social Connect string: " + TapjoyConfig.TAPJOY_SOCIAL_ACTION_ID + " - got " + socialConnectIdString);
		
		if(socialConnectIdString != null && !socialConnectIdString.equals("")){
			Log.d(TapjoyConfig.TAPJOY_TAG, "Socail Connect: "
					+ ", ActionID - " + socialConnectIdString);
			getTapjoyConnectInstance().actionComplete(socialConnectIdString);
			EventManager.logTapjoyEventNotification(TapjoyConfig.TAPJOY_SOCIAL_EVENT_EVENT, socialConnectIdString, User.getLevel(DbResource.Resource.XP));
		}
	}
	
	@Override
	public void displayTapjoyFeatureWall() 
	
	
	{
		// Same caching as the offer wall, then a currency is picked at random from all currency
		// IDs for the server; an empty map makes nextInt(0) throw IllegalArgumentException.
		initializeValues();
		final Map<DbResource.Resource, String> currencyMap = TapjoyConfig.currencyMap.get(ServerConfig.usedServer);
		String[] values = currencyMap.values().toArray(new String[currencyMap.size()]);
		Random randomNumber = new Random();
		final String currencyId = values[randomNumber.nextInt(values.length)];
		String questId = "tapjoy_feature_wall";
		// The transaction slot carries the fixed quest label followed by three empty
		// pipe-separated fields.
		String transactionId = questId+"|||";
		
		final TapjoyConnect instance = getTapjoyConnectInstance();
		instance.setUserID(User.getUserId()+"|"+User.getLevel(DbResource.Resource.XP)+"|"+payerFlag+"|"+transactionId+"|"+isFirstTime+"|"+utmSource+"|"+utmCampaign+"|"+utmMedium+"|"+utmContent);
		
		/**
		 * This method will fetch the Featured App offer through the currency which is passed as parameter.
		 */
		
		instance.getFullScreenAdWithCurrencyID(currencyId, tapjoyFeaturedAppNotifier);
		
	}	

}
