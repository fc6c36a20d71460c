/*
 * Fetches the signed-in player's Facebook friends from /me/friends and turns them into
 * SocialFriend entries. Both SDK paths end in setFriends: the newer SDK calls onCompleted with a
 * parsed graph object, and the older one calls onComplete with the JSON text. startRequest picks
 * the path from the native handler's type. setFriends keeps only friends with an Android device,
 * skips the given user's own id, and passes the list to setResponse.
 */
package com.draviria.social.facebook;

import android.util.Log;

import com.crittercism.app.Crittercism;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.draviria.social.FriendHandler;
import com.draviria.social.ISocialNetwork;
import com.draviria.social.SocialErrors;
import com.draviria.social.data.SocialFriend;
import com.draviria.social.data.SocialUser;
import com.draviria.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriendHandler extends FriendHandler implements Request.GraphUserListCallback {

	public FacebookFriendHandler(ISocialNetwork socialNetwork) {
		super(socialNetwork);
		this.requestPath = "/me/friends";
		// The fields list asks for devices, picture, install state, name and up to three games per
		// friend, which setFriends reads.
		requestParams.put("fields", "devices, picture, installed, name, games.limit(3).fields(name,category)");
	}

	public FacebookFriendHandler(ISocialNetwork socialNetwork, SocialUser socialUser) {
		super(socialNetwork, socialUser);
		this.requestPath = "/me/friends";
		requestParams.put("fields", "devices, picture, installed, name, games.limit(3).fields(name,category)");
	}

	@Override
	public void onCompleted(List<GraphUser> users, Response response) {
		// On an error the handler reports a generic error and then the exception to onError, and
		// logs the exception to Crittercism. No friend list is set.
		if(response.getError() != null) {
			Exception e = response.getError().getException(); 
			Log.e("FacebookFriendHandler",response.getError().toString()+" - Exception :"+ e.getMessage());
			this.onError(SocialErrors.UNKNOWN_ERROR);
			this.onError(e);
			Exception crittercismException = new Exception("Facebook Exception : " +e.getMessage(), e);
			Crittercism.logHandledException(crittercismException);
		} else {
			GraphObject go = response.getGraphObject();
			setFriends(go.getInnerJSONObject());
		}
	}

	/** The old SDK's answer to the same request, as its Graph JSON text. */
	@Override
	public void onComplete(String response, Object state) {
		super.onComplete(response, state);
		try {
			setFriends(new JSONObject(response));
		} catch (JSONException e) {
			onError(SocialErrors.IMPROPER_RESPONSE);
		}
	}

	private void setFriends(JSONObject jsonResponse) {
		List<SocialFriend> friends = new ArrayList<SocialFriend>();
			try {
				JSONArray array = jsonResponse.getJSONArray("data");
				for(int i =0; i< array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					SocialFriend friend = new SocialFriend();

					friend.networkUserId = object.getString("id");
					// With no user given, every entry is processed; otherwise the entry whose id
					// matches that user is skipped.
					if (this.socialUser == null || !(friend.networkUserId.equals(this.socialUser.networkUserId))) {
						friend.setNetworkUserName(object.getString("name"));
						friend.networkSource = network.getNetworkSource().getName();
						String prof_pic = getProfilePicId(object.optString("picture"));
						friend.picture = prof_pic;
						// A missing "installed" field counts as not installed.
						if((object.has("installed")) && (object.getBoolean("installed"))) {
							friend.installed = true;
						} else {
							friend.installed = false;
						}
						
						if (object.has("devices")) {
							JSONArray userDevices = object.getJSONArray("devices");
							for(int k = 0; k < userDevices.length(); k++) {
								JSONObject deviceObj = userDevices.getJSONObject(k);
								String os = deviceObj.getString("os");
								// A friend counts as an Android user if any of its devices reports
								// "android" as its os, in any letter case.
								if(Utilities.toLowerCase(os).equals("android")) {
									friend.androidDevice = true;
								}
							}
						}
						
						if(object.has("games")) {
							JSONObject games = object.getJSONObject("games");
							if(games.has("data")) {
								JSONArray userGames = games.getJSONArray("data");
								// gameCount keeps its default when the games object, its data
								// array, or any entries in it are missing.
								if(userGames != null && userGames.length() > 0) {
									friend.gameCount = userGames.length();
								}
							}
						}
						
						// Only Android friends are added, and the contains check keeps out entries
						// that the list already holds as equal.
						if(friend.androidDevice && !friends.contains(friend)) {
							friends.add(friend);
						}
					}
				}
			} catch (JSONException e) {
				// A parse error ends the loop, but the friends collected so far are still passed
				// to setResponse.
				e.printStackTrace();
			}
			
			this.setResponse(friends);
	}
		
	/**
	 * Turns the picture JSON into a file name. For a url ending in "photos/123_q.jpg" it takes the
	 * text between the last "/" and the last ".", giving "123_q.png". A silhouette picture gives
	 * null, and so does any parse error or a url whose last "." does not come after its last "/".
	 */
	public String getProfilePicId(String prof_pic)
	{
		 String id = null;
		 JSONObject dataObject, prof_picObject;
		 // Expected format: {data: {is_silhouette: <boolean>, url: "<picture url>"}}
		 try {
			prof_picObject = new JSONObject(prof_pic);
			dataObject = (JSONObject) prof_picObject.get("data");
			boolean silhouette = dataObject.getBoolean("is_silhouette");
			if(!silhouette)
			{
				String url  = dataObject.getString("url");
				int start = url.lastIndexOf("/") + 1;
				int end  = url.lastIndexOf(".") ;
				
				id = url.substring(start, end) + ".png";
			}
		} catch (JSONException e) {
			return null;
		}
		catch(Exception ex)
		{
			return null;
		}
		 
		 return id;
	}

	@Override
	public void startRequest() {
		// The SDK3 handler has its own friends call, which answers through onCompleted; any other
		// native handler gets the generic request, which answers through onComplete.
		if (socialHandler instanceof FacebookNetworkSocialHandler_SDK3) {
			((FacebookNetworkSocialHandler_SDK3)socialHandler).getFriends(this);
		} else {
			socialHandler.request(this);
		}
	}

}
