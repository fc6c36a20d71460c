/*
 * Parses the Kiwi network's profile response into a SocialUser holding id, name and picture and
 * passes it to setResponse. Bad JSON or a missing id or name throws JSONException, which is logged
 * and reported through onError with SocialErrors.IMPROPER_RESPONSE, so setResponse is never
 * reached in that case.
 */
package com.draviria.social.kiwi;

import com.draviria.Log.Log;
import com.draviria.social.BaseSocialNetwork;
import com.draviria.social.ISocialNetwork;
import com.draviria.social.LoginHandler;
import com.draviria.social.SocialErrors;
import com.draviria.social.data.SocialUser;

import org.json.JSONException;
import org.json.JSONObject;

public class KiwiLoginHandler extends LoginHandler{

	public KiwiLoginHandler(ISocialNetwork socialNetwork) {
		super(socialNetwork);
	}

	@Override
	public void onComplete(String response, Object state) {
		super.onComplete(response, state);
		try 
		{
			JSONObject user = new JSONObject(response);
			SocialUser userObject = new SocialUser();
			userObject.networkUserId = user.getString("id");
			userObject.setNetworkUserName(user.getString("name"));
			userObject.picture = user.optString("picture");
			setResponse(userObject);
		} 
		catch (JSONException e) {
			Log.e(BaseSocialNetwork.LOGGING_TAG, "Error in getting the friends", e);
			onError(SocialErrors.IMPROPER_RESPONSE);
		}
	}
	
}
