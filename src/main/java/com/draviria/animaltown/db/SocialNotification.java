/*
 * Stores a server-sent social notification as an ORMLite row and turns it into in-game actions.
 * After the row's title, message, type and subType are set, initializeNotification parses the two
 * type strings into enums. takeActionByNotificationType then switches on those enums to update
 * alliance, chat or block state, to show a popup, or to start an async server fetch. For each
 * fetch the object passes itself as the callback, so onGameAsyncServerResponse copies the returned
 * UserAllianceWrapper into the shared User state and may show the popup afterwards.
 * inGameActionOnNotification is the guarded entry point for running the action during play.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.acore.EventLogger;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.intl.IntlTranslation;
import com.draviria.animaltown.ui.ChatBox;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceFortificationProjectPopup;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.ui.popups.ProjectDonationPopUp;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserNeighbour;
import com.draviria.animaltown.util.GameAsyncTaskNotifier;
import com.draviria.animaltown.util.Utility;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@DatabaseTable(tableName = "social_notifications")
public class SocialNotification extends BaseDaoEnabled<SocialNotification, Integer> implements GameAsyncTaskNotifier {
    public static int MAX_SOCIAL_NOTIFICATIONS = 1000;

    /**
     * Primary key is read from the row and set explicitly; it is not generated.
     */
    @DatabaseField(columnName = "social_notification_id", id = true)
    private int id;

    /**
     * Raw type and subtype strings as stored; they only change behaviour once
     * initializeNotification converts them into notificationType and notificationSubType.
     */
    @DatabaseField(columnName = "type")
    private String type;
    @DatabaseField(columnName = "sub_type")
    private String subType;
	@DatabaseField(columnName = "message")
	private String message;
	@DatabaseField(columnName = "title")
	private String title;
    
    /**
     * These are not database columns, so a loaded row starts at DEFAULT for both until
     * initializeNotification runs. A DEFAULT type reaches the switch's default branch and only
     * shows the popup.
     */
    private NotificationType notificationType = NotificationType.DEFAULT;
    private NotificationSubType notificationSubType = NotificationSubType.DEFAULT;
    
    public int getId() 
    {
		return id;
	}

	public void setId(int id) 
	{
		this.id = id;
	}    
    
    public String getType() 
    {
		return type;
	}

	public void setType(String type) 
	{
		this.type = type;
	}

	public String getSubType() 
	{
		return subType;
	}

	public void setSubType(String subType) 
	{
		this.subType = subType;
	}

	public String getMessage() 
	{
		return message;
	}

	public void setMessage(String message) 
	{
		this.message = message;
	}

	
	public NotificationType getNotificationType() 
	{
		return notificationType;
	}

	public void setNotificationType(NotificationType notificationType) 
	{
		this.notificationType = notificationType;
	}

	public NotificationSubType getNotificationSubType() 
	{
		return notificationSubType;
	}

	public void setNotificationSubType(NotificationSubType notificationSubType) 
	{
		this.notificationSubType = notificationSubType;
	}

    public void setTitle(String title)
    {
    	this.title = title;
    }

    public String getTitle()
    {
    	return title;
    }

	/**
	 * Translates the stored message, then fills each bracketed placeholder, in order, with the
	 * next comma-separated value from formats. An empty formats string skips substitution, and a
	 * null one throws NullPointerException.
	 */
	public String getCorrectedMessage(String formats)
	{

		String correctMessage = new String(IntlTranslation.getTranslation(message));

		if(!formats.equals("")) {
			// Whitespace around each comma is dropped, so "wood , 5" gives the items "wood" and
			// "5".
			List<String> items = Arrays.asList(formats.split("\\s*,\\s*"));
			// The match is non-greedy, so each match is a single placeholder: "[item] x [count]"
			// with the items wood and 5 becomes "wood x 5". Surplus items are ignored, and surplus
			// placeholders stay in the text.
			Matcher matcher = Pattern.compile("\\[.*?\\]").matcher(correctMessage);
			StringBuffer buffer = new StringBuffer();
			for(int i = 0; i < items.size() && matcher.find(); i++)
			{
				// quoteReplacement stops a $ or a backslash in a value from being read as a group
				// reference.
				matcher.appendReplacement(buffer, Matcher.quoteReplacement(items.get(i)));
			}
			// Copies the text after the last replaced placeholder, including any placeholders that
			// were not replaced.
			matcher.appendTail(buffer);
			correctMessage = buffer.toString();
		}

		return correctMessage;

	}
    
    /**
     * Must run before any action method. It overwrites title and message and derives both enums
     * from the current type and subType strings.
     */
    public void initializeNotification(String title, String message)
    {
    	this.title = title;
    	this.message = message;
        try
        {
        	// valueOf needs the upper-cased string to match a constant name exactly, for example
        	// "alliance_request" gives ALLIANCE_REQUEST. An unknown string throws, the exception
        	// is printed, and the previous value is kept.
        	notificationType = NotificationType.valueOf(Utility.toUpperCase(type));
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        
        try
        {
        	// Parsed in its own try block, so a bad subtype does not discard a valid type.
        	notificationSubType = NotificationSubType.valueOf(Utility.toUpperCase(subType));
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        
    }
    
    /**
     * Runs the action only when a UI stage exists, the user is initialized and the game is not in
     * enemy mode.
     */
    public void inGameActionOnNotification()
    {
		if(KiwiGame.uiStage != null && User.isUserInitialized() && !Config.isEnemyMode())
		{

			takeActionByNotificationType();
		}
    }
    
    /**
     * Dispatches on the parsed type. Actions that start an async task pass this object as the
     * callback, so the response handler later reads the same notificationType and
     * notificationSubType.
     */
    public void takeActionByNotificationType()
    {
    	switch(notificationType)
    	{
    	case ALLIANCE:
    		if(User.hasAlliance())
    		{
    			// REMOVE acts locally and returns. CHECKIN first requests alliance properties and
    			// then, like every other subtype, leaves the switch and reaches the refresh
    			// request below, so a check-in starts two async tasks.
    			switch(notificationSubType)
    			{
    			case REMOVE:
    				UserAlliance.onRemoveFromAlliance();
    				showNotificationPopUp();
    				return;
    			case CHECKIN:
    				ServerApi.executeAsyncServerTask(UserAllianceWrapper.class.getName(),ServerConfig.ServerUrl.ALLIANCE_PROPERTIES_URL+"user_id="+User.getUserId()+"&timestamp="+Utility.getCurrentEpochTime(), this);
    				break;
    			}
    			// Reached for every ALLIANCE subtype except REMOVE, and only when the user has an
    			// alliance.
    			ServerApi.executeAsyncServerTask(UserAllianceWrapper.class.getName(),ServerConfig.ServerUrl.ALLIANCE_REFRESH_URL+"user_id="+User.getUserId()+"&timestamp="+Utility.getCurrentEpochTime(), this);
    		}		
    		break;
    	case ALLIANCE_REQUEST:
    		ServerApi.executeAsyncServerTask(UserAllianceWrapper.class.getName(),ServerConfig.ServerUrl.ALLIANCE_REQUEST_URL + "user_id=" + User.getUserId() + "&timestamp="+Utility.getCurrentEpochTime(), this);
    		break;
    	case USER_UNIT_REQUEST:
    		// Both branches return, so control never falls into CHAT_BAN.
    		switch(notificationSubType)
    		{
    		case SHARE:
    			ServerApi.getSharedUnitRequests(this);
    			return;
    		default:
    			showNotificationPopUp();
    			return;
    		}
    		
    	case CHAT_BAN:
    		// The ban time is the current server epoch time, stored as a string preference;
    		// CHAT_UNBAN clears it to an empty string.
    		User.setServerPreference(User.UserPreferenceName.CHAT_BANNED_TIME, ""+ Utility.getCurrentEpochTimeOnServer());
    		// Checking isChatBoxCreated first means the chat box is stashed only when one already
    		// exists.
    		if(ChatBox.isChatBoxCreated())
    			ChatBox.getChatBoxInstance(false).stash();
    		showNotificationPopUp();
    		break;
    	case CHAT_UNBAN:
    		User.setServerPreference(User.UserPreferenceName.CHAT_BANNED_TIME,"");
    		break;
    	case PROJECTS:
    		if(User.hasAlliance())
    		{    			
    			// Only DONATE, UNLOCK and START refresh the project list; every other project
    			// subtype does nothing.
    			switch(notificationSubType)
    			{
    			case DONATE://fall through
    			case UNLOCK://fall through
    			case START:
    				ServerApi.executeAsyncServerTask(UserAllianceWrapper.class.getName(),ServerConfig.ServerUrl.ALLIANCE_PROJECTS_URL+"user_id="+User.getUserId()+"&timestamp="+Utility.getCurrentEpochTime(), this);
    				break;
    			}
    		}
    		break;
    	case ATTACK:
    		//right now nothing needs to be done in this tab
    		break;
    	case MESSAGE:
    		
    		break;
		case BLOCK:
			User.userStatus = Config.UserStatus.BLOCKED;
			User.isUserBlocked();
			break;
        // Covers DEFAULT, ALLIANCEWAR and any other type without its own case.
        default:
            showNotificationPopUp();
    	}
    }
    
    /**
     * Shows the raw title and message, not the translated text from getCorrectedMessage. No popup
     * is shown while an enemy is being viewed or while the game is paused.
     */
    public void showNotificationPopUp()
    {
    	if(!User.isEnemyUser() && !KiwiGame.isPaused)
    	{
	    	PopupGroup.addPopUp(new GenericCharacterMessagePopup(title, message,  WidgetId.SOCIAL_NOTIFICATION_BUTTON, WidgetId.SOCIAL_NOTIFICATION_POP_UP,false));
    	}
    }

	/**
	 * A failed request changes no state and shows nothing.
	 */
	@Override
	public void onGameAsyncRequestFailure() 
	{
		
	}
    
    /**
     * Callback for the fetches started above; the response must be a UserAllianceWrapper or null.
     * Each non-null part is copied into User state, the subtype follow-ups run, and the popup is
     * then shown unless showPopUp returns false.
     */
    @Override
    public void onGameAsyncServerResponse(final Object response) 
    {
    	if (KiwiGame.uiStage == null || User.isEnemyMode()) {
            return;
        }
        EventLogger.GENERAL.debug("SOCIAL NOTIFICATION", "Response recevied. -" + notificationType.toString());
    	UserAllianceWrapper allianceWrapper = (UserAllianceWrapper) response;
        if (allianceWrapper != null)
        {
        	if(allianceWrapper.userAlliance!=null)
        	{
        		UserAlliance tempalliance = allianceWrapper.userAlliance;
                if (tempalliance != null) {
                    tempalliance.setAllianceTypeFromType();
                    UserNeighbour.updateSameMedalRanks(tempalliance.getAllianceMembers());
                }
        		// The fetched alliance replaces the stored one only when the alliance ids match,
        		// so a response for a different alliance is not applied.
        		if(User.hasAlliance() && tempalliance.getAllianceId().equals(User.getUserAlliance().getAllianceId()))
        		{
        			synchronized(User.getUserAlliance())
	        		{
	                    User.setUserAlliance(tempalliance);
	        		}
        		}
    		}
        	
        	if(allianceWrapper.userAllianceRequestLogs!=null)
        	{
                synchronized (User.userAllianceRequestLogs)
                {
                    // The log list is replaced as a whole. get(i) returns the element just added
                    // because the list was cleared first.
                    User.userAllianceRequestLogs.clear();
                    for (int i = 0; i < allianceWrapper.userAllianceRequestLogs.length; i++)
                    {
                        User.userAllianceRequestLogs.add(allianceWrapper.userAllianceRequestLogs[i]);
                        User.userAllianceRequestLogs.get(i).setRequestStatusfromStatus();
                    }
                }
        	}
        	if(allianceWrapper.unitRequests !=null && allianceWrapper.unitRequests.length>0)
        	{
        		if(User.hasAlliance())
        		{
                    if(User.allianceHQ!=null)
                    {
                        // Only the first unit request in the response is offered to the alliance
                        // HQ, and its callout is checked only if the callout menu exists.
                        UnitRequest unitrequest = allianceWrapper.unitRequests[0];
                        User.allianceHQ.setCurrentAcceptableRequest(unitrequest);
                        if (User.allianceHQ.calloutMenu != null) {
                            User.allianceHQ.checkAndActivateCallOut();
                        }
                    }
        		}
        	}
            if(allianceWrapper.allianceProjects!=null && allianceWrapper.allianceProjects.length>0)
            {
            	if(User.hasAlliance())
        		{
            		if(User.allianceHQ!=null)
                    {
	                    // Project and property arrays are swapped while holding the alliance's
	                    // lock. If the donation popup is open it is flagged to reload; only when
	                    // it is not open is an open fortification popup flagged instead.
	                    synchronized (User.getUserAlliance().lock)
						{
	                    	User.getUserAlliance().allianceProjects = allianceWrapper.allianceProjects;
	                    	if(PopupGroup.findPopUp(WidgetId.PROJECT_DONATION_POPUP) != null) {
	                    		ProjectDonationPopUp.reloadData = true;
	                    	} else if(PopupGroup.findPopUp(WidgetId.ALLIANCE_FORTIFICATION_PROJECT) != null) {
	                    		AllianceFortificationProjectPopup.reloadData = true;
	                    	}
						}
                    }
        		}
            }
            if(allianceWrapper.allianceProperties!=null && allianceWrapper.allianceProperties.length>0)
            {
            	if(User.hasAlliance())
        		{
            		if(User.allianceHQ!=null)
                    {
	                    synchronized (User.getUserAlliance().lock)
						{
	                    	User.getUserAlliance().allianceProperties = allianceWrapper.allianceProperties;
						}
                    }
        		}
            }
            
            // UNLOCK falls through into default, which only breaks.
            switch(notificationSubType)
            {
	            case CHECKIN:
	            	if(User.hasAlliance())
	            	{
	            		User.getUserAlliance().getAllianceTrain().reset();
	            	}
	            	break;
	            case UNLOCK:
	            	if(User.hasAlliance())
	            	{
	            		User.getUserAlliance().unlockProjects();
	            	}
	            default:
	            	break;
            }
            
            if(showPopUp())
            	showNotificationPopUp();
            
        }
        
    }

	/**
	 * Returns false for DONATE, CHECKIN and UNLOCK, and true for every other subtype, including
	 * DEFAULT.
	 */
	public boolean showPopUp()
    {
    	// No popup for these sub types
    	if(notificationSubType != NotificationSubType.DONATE && notificationSubType != NotificationSubType.CHECKIN && notificationSubType != NotificationSubType.UNLOCK)
    		return true;
    	return false;
    }
    
    /**
     * Notification Types
     */
    public enum NotificationType
    {
    	/**
    	 * Constant names must equal the upper-cased server type strings, or initializeNotification
    	 * cannot map them.
    	 */
    	DEFAULT,
		ALLIANCE,
		ALLIANCE_REQUEST,
		USER_UNIT_REQUEST,
		MESSAGE, ATTACK,
		CHAT_BAN,
		CHAT_UNBAN, 
		PROJECTS ,
		ALLIANCEWAR, BLOCK;
    }
    public enum NotificationSubType
	{
    	/**
    	 * DEFAULT is the starting value and is kept when a subtype string cannot be parsed before
    	 * any other value was set.
    	 */
    	DEFAULT,
    	REMOVE,
    	SHARE,
    	DONATE,
    	UNLOCK,
    	CHECKIN,
    	MATCHMAKING, START;
	}
    

}
