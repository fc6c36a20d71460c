/*
 * Turns a friends-list response from the Kiwi network into a list of SocialFriend objects and
 * hands it to the base FriendHandler through setResponse. The list leaves out the current user and
 * any duplicate entries. A malformed response instead ends in onError with
 * SocialErrors.IMPROPER_RESPONSE, and setResponse is not called.
 */
package com.draviria.social.kiwi;

import com.draviria.Log.Log;
import com.draviria.social.BaseSocialNetwork;
import com.draviria.social.FriendHandler;
import com.draviria.social.ISocialNetwork;
import com.draviria.social.SocialErrors;
import com.draviria.social.data.SocialFriend;
import com.draviria.social.data.SocialUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KiwiFriendHandler extends FriendHandler {
	public KiwiFriendHandler(ISocialNetwork network,SocialUser user) {
		super(network, user);
	}
	
	@Override
	public void onComplete(String response, Object state) {
		super.onComplete(response, state);
		Log.i("SOCIAL", response + "Social network is " + network.getNetworkSource().getName());
		try {
			ArrayList<SocialFriend> userFriendList = new ArrayList<SocialFriend>();
			// A missing "id" or "name" in any single entry throws JSONException, which drops the
			// whole list rather than just that entry; "picture" is read with optString, so an
			// entry without it is still accepted.
			JSONObject user = new JSONObject(response);
			JSONArray userFriends = user.getJSONArray("data");
			for (int i=0;i<userFriends.length();i++) {
				JSONObject useri = userFriends.getJSONObject(i);
				SocialFriend userObject = new SocialFriend();
				userObject.networkUserId = useri.getString("id");
				// Skip the current user if present in the friend list
				if(socialUser == null || !(userObject.networkUserId.equals(socialUser.networkUserId)))
				{
					userObject.setNetworkUserName(useri.getString("name"));
					userObject.networkSource = network.getNetworkSource().getName();
					userObject.picture = useri.optString("picture");
					// Duplicates are judged by SocialFriend's equals through contains, which scans
					// the whole list once for each entry.
					if(!userFriendList.contains(userObject))
						userFriendList.add(userObject);
				}
			}
			setResponse(userFriendList);
		} catch (JSONException e) {
			Log.e(BaseSocialNetwork.LOGGING_TAG, "Error in getting the friends", e);
			onError(SocialErrors.IMPROPER_RESPONSE);
		}
		
	}
}
