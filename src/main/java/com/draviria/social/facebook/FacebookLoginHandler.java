/*
 * Signs the player in to Facebook and reads their profile from /me into a SocialUser. The
 * constructor remembers any Facebook user already stored in the user info, and onComplete compares
 * the signed-in id against it. A different id becomes a DifferentUserException. If the ids match
 * or no user is stored, onComplete either starts a pending request or sets the parsed user as the
 * response.
 */
package com.draviria.social.facebook;

import com.draviria.Log.Log;
import com.draviria.social.BaseSocialNetwork;
import com.draviria.social.ISocialNetwork;
import com.draviria.social.LoginHandler;
import com.draviria.social.SocialErrors;
import com.draviria.social.SocialNetworkRequestHandler;
import com.draviria.social.SocialNetworkSource;
import com.draviria.social.data.IUserInfo;
import com.draviria.social.data.SocialUser;
import com.draviria.util.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginHandler extends LoginHandler {

	private SocialUser existingSocialUser;
	private SocialNetworkRequestHandler pendingRequestHandler;

	public FacebookLoginHandler(ISocialNetwork socialNetwork) {
		super(socialNetwork);
		IUserInfo userInfo = Utilities.getUserInfo();
		if(userInfo != null) {
			existingSocialUser = userInfo.getSocialUser(SocialNetworkSource.FACEBOOK);
		}
		this.requestPath = "/me";
		requestParams.put("fields", "id, name, gender, pic_square");
	}
	
	/**
	 * A pending handler is run once login succeeds, in place of returning the user, so callers of
	 * this form get no SocialUser response from this handler.
	 */
	public FacebookLoginHandler(ISocialNetwork socialNetwork, SocialNetworkRequestHandler pendingRequestHandler) {
		this(socialNetwork);
		this.pendingRequestHandler = pendingRequestHandler;
	}

	@Override
	public void onComplete(String response, Object state) {
		try {
			JSONObject responseObj = new JSONObject(response);
			SocialUser socialUser = new SocialUser();
			socialUser.networkUserId = responseObj.getString("id");
			socialUser.setNetworkUserName(responseObj.getString("name"));
			if(responseObj.has("picture")) {
				socialUser.picture = responseObj.optString("picture");
			}
			
			// demo is ":" followed by the first letter of the gender in upper case: "male" gives
			// ":M", and an absent or empty gender leaves just ":".
			String demo = "";
			demo += ":";
			if((responseObj.has("gender")) && (responseObj.getString("gender").length() > 0)) {
				demo += responseObj.getString("gender").toUpperCase().substring(0, 1);
			}

			socialUser.demo = demo;
			Log.i(BaseSocialNetwork.LOGGING_TAG, "FacebookLoginHandler onComplete");
			// The id check runs before the pending request, so the request never runs for a
			// different account.
			if(existingSocialUser != null && !existingSocialUser.networkUserId.equals(socialUser.networkUserId)) {
				onError(new DifferentUserException(existingSocialUser, socialUser, network.getNetworkSource()) );
			} else if(pendingRequestHandler != null) {
				pendingRequestHandler.startRequest();
			} else {
				this.setResponse(socialUser);
			}
		} catch (JSONException e) {
			Log.e(BaseSocialNetwork.LOGGING_TAG, "Error in getting the friends",e);
			onError(SocialErrors.IMPROPER_RESPONSE);
		}
	}

	
	@Override
	public void startRequest() {
		// login on the old-SDK handler just forwards to request, which shows the login dialog
		// first when no valid session exists.
		socialHandler.login(this);
	}	   

	/**
	 * Carries both users and the network, so the code that receives it through onError can tell
	 * which account was stored and which one signed in.
	 */
	public static class DifferentUserException extends Exception {
		private static final long serialVersionUID = 1L;
		
		public SocialUser existingUser;
		public SocialUser newUser;
		public SocialNetworkSource networkSource;

		
		public DifferentUserException(SocialUser existingUser,
				SocialUser newUser, SocialNetworkSource networkSource) {
			super();
			this.existingUser = existingUser;
			this.newUser = newUser;
			this.networkSource = networkSource;
		}
	}
}
