/*
 * Connects the shared social-network interface to the Kakao SDK through one static Kakao client.
 * The first instance builds that client and gives it the tokens saved in the activity's private
 * preferences. Public calls set or keep a request path and pass it to executeRequest, which maps
 * the path to a KakaoRequests value on the UI thread. It then starts the matching SDK call with a
 * listener tied to the caller's request handler. With no tokens, request() runs authorization
 * first, and the login listener then replays the pending request. Listeners report results or
 * SocialErrors to the handler and clear saved tokens on OAuth failure or logout.
 */
package com.draviria.social.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.draviria.Log.Log;
import com.draviria.social.INativeSocialHandler;
import com.draviria.social.SocialErrors;
import com.draviria.social.SocialNetworkRequestHandler;
import com.draviria.social.data.SocialFriend;
import com.draviria.social.data.SocialUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KakaoNetworkSocialHandler implements INativeSocialHandler {
	
	/**
	 * Preference keys for the saved token pair, used by the constructor, the OAuth error path, the
	 * logout listener and the token listener.
	 */
	private static final String KAKAO_ACCESS_TOKEN = "access_token";
	private static final String KAKAO_REFRESH_TOKEN = "refresh_token";
	/**
	 * Static, so every instance shares one client; only the first constructor to run creates it.
	 */
	private static Kakao kakao = null;
	/**
	 * Static as well: the most recent login listener, which onActivityResult hands to the SDK so a
	 * login round trip can finish. Each authorize or login call replaces it.
	 */
	private static KakaoLoginListener loginListner;
	private Activity activity;
	private TokenRefreshServiceListener serviceListener;
	
	public KakaoNetworkSocialHandler(Activity activity) {
		this.activity = activity;
		try {
			
			// Later instances reuse the existing client and skip token loading, so saved tokens
			// are read from the first activity only.
			if(kakao == null){
				kakao = new Kakao(this.activity, KakaoConfig.CLIENT_ID, KakaoConfig.CLIENT_SECRET,KakaoConfig.CLIENT_REDIRECT_URI);
				SharedPreferences mActivityPrefs = this.activity.getPreferences(Activity.MODE_PRIVATE);
				// Both values are null when nothing was saved, for example after logout or an
				// OAuth failure has removed them.
				String accessToken = mActivityPrefs.getString(KAKAO_ACCESS_TOKEN, null);
				String refreshToken = mActivityPrefs.getString(KAKAO_REFRESH_TOKEN, null);
				Log.e("SOCIAL", "accessToken present = " + (accessToken != null));
		        kakao.setTokens(accessToken, refreshToken);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each instance registers its own listener, whose preferences come from this instance's
		// activity.
		serviceListener = new TokenRefreshServiceListener();
		kakao.setTokenListener(serviceListener);
	}

	@Override
	public void onResume() {
		
	}

	/**
	 * The static loginListner is passed, so a result reaches whichever handler the latest
	 * authorize or login call was made for.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		kakao.onActivityResult(requestCode, resultCode, data, activity, loginListner);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Object data) {
		// data must be an Intent or null, or the cast throws ClassCastException.
		onActivityResult(requestCode, resultCode, (Intent) data);
	}

	@Override
	public void logout(SocialNetworkRequestHandler reqHandler) {
		// The path is not set here, so the caller must already have placed the logout or
		// unregister path on reqHandler; a null or empty path makes executeRequest return without
		// doing anything.
		executeRequest(reqHandler, true);
	}

	@Override
	public void login(SocialNetworkRequestHandler reqHandler) {
		Log.e("SOCIAL", "Inside Login");
		// Both branches end with a user-data fetch: the login listener changes a login path to
		// userdata after success, so callers get the same SocialUser result either way.
		if( !isLoggedIn() )
		{
			reqHandler.requestPath = KakaoRequests.KAKAO_LOGIN.getRequest();
			executeRequest(reqHandler, true);
		}
		else
		{
			Log.e("SOCIAL", "Calling getUserDetails from login");
			reqHandler.requestPath = KakaoRequests.KAKAO_USERDATA.getRequest();
			executeRequest(reqHandler, true);
		}
	}

	@Override
	public boolean isLoggedIn() {
		 Log.e("SOCIAL", "hasTokens: " + kakao.hasTokens());
		return kakao.hasTokens();
	}

	@Override
	public void request(final SocialNetworkRequestHandler reqHandler) {
		Log.e("SOCIAL", "Checking Login");
		// Without tokens, authorize runs first, and KakaoLoginListener then replays reqHandler's
		// own path when login completes.
		if(!isLoggedIn() )
		{
			activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	Log.e("SOCIAL", "Calling authorize");
                	loginListner = new KakaoLoginListener(activity, reqHandler);
                	kakao.authorize(loginListner);
                }
            });
			
		}
		else
		{
			executeRequest(reqHandler, true);
		}
	}

	/**
	 * retryOnFailure is true for fresh calls and false for the -500 retries in onError, so a retry
	 * does not refill the count.
	 */
	private void executeRequest(SocialNetworkRequestHandler reqHandlerPassed, boolean retryOnFailure) {

		Log.e("SOCIAL", "Executing the Kakao api : " + reqHandlerPassed.requestPath);
		if (reqHandlerPassed.requestPath == null || reqHandlerPassed.requestPath.equalsIgnoreCase("")) {
			return;
		}
		// A negative retryCount marks a handler whose retries were never set; a count of 0 or more
		// is left alone, so one already counting down is never refilled.
		if (retryOnFailure && reqHandlerPassed.retryCount < 0) {
			reqHandlerPassed.retryCount = KakaoConfig.MAX_RETRIES;
		}
		final SocialNetworkRequestHandler reqHandler = reqHandlerPassed;

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Bundle params = new Bundle();
				// Every key and value in requestParams must be a String; anything else throws
				// ClassCastException on the UI thread.
				for (Object paramName : reqHandler.requestParams.keySet()) {
					params.putString((String) paramName, (String) reqHandler.requestParams.get(paramName));
				}

				KakaoRequests request;
				try {
					// The lookup is exact and case-sensitive, so a path such as "Login" finds
					// nothing and ends up as KAKAO_OTHER.
					request = KakaoRequests.getRequest(reqHandler.requestPath);
				} catch (Exception e) {
					e.printStackTrace();
					request = KakaoRequests.KAKAO_OTHER;
				}
				// Unmapped paths are handled as unknown requests
				if (request == null) {
					request = KakaoRequests.KAKAO_OTHER;
				}

				// KAKAO_OTHER has no case of its own and falls to default, which only logs, so the
				// handler gets no callback for it.
				switch (request) {
				case KAKAO_LOGIN:
					loginListner = new KakaoLoginListener(activity, reqHandler);
					kakao.login(activity, loginListner);
					break;
				case KAKAO_USERDATA:
					KakaoUserDataListener userDataListner = new KakaoUserDataListener(activity, reqHandler);
					kakao.localUser(userDataListner);
					break;
				case KAKAO_LOGOUT:
					KakaoLogoutListener logoutListner = new KakaoLogoutListener(activity, reqHandler);
					kakao.logout(logoutListner);
					break;
				case KAKAO_UNREG:
					KakaoLogoutListener unregListner = new KakaoLogoutListener(activity, reqHandler);
					kakao.unregister(unregListner);
					break;
				case KAKAO_PUBLISH:
					KakaoPublishListner publishListner = new KakaoPublishListner(activity, reqHandler);
					// Bundle.getString returns null for any of these keys the caller did not
					// supply.
					String title = params.getString("name");
					String link = params.getString("link");
					String content = params.getString("message");
					String mediaPath = params.getString("picture");
					Log.e("SOCIAL", "Title : " + title + "\n Link : " + link + "\n content: " + content + "\nPicture:"
							+ mediaPath);
							
					// Builds two metadata entries, one for android and one for ios, each with an
					// empty executeurl; KAKAO_SENDMESSAGE builds the same list.
					ArrayList<Map<String, String>> metaInfo = new ArrayList<Map<String, String>>();
					Map<String, String> metaInfoAndroid = new HashMap<String, String>();
					metaInfoAndroid.put("os", "android");
					metaInfoAndroid.put("executeurl", "");
					metaInfo.add(metaInfoAndroid);
					Map<String, String> metaInfoIos = new HashMap<String, String>();
					metaInfoIos.put("os", "ios");
					metaInfoIos.put("executeurl", "");
					metaInfo.add(metaInfoIos);
					kakao.postStory(publishListner, content, mediaPath, true, metaInfo);
					break;
				case KAKAO_FRIENDS:
					KakaoFriendListner friendLstner = new KakaoFriendListner(activity, reqHandler);
					kakao.friends(friendLstner);
					break;
				case KAKAO_PAYMENT_INFO:
					GenericResponseListener paymentInfoListner = new GenericResponseListener(activity, reqHandler);
					// price must parse as a float ("12.5" becomes 12.5f); a missing price makes
					// Float.valueOf throw. The currency is always KRW.
					kakao.sendPaymentInfo(paymentInfoListner, params.getString("appstore"), Float.valueOf(params.getString("price")),"KRW");
					break;
				case KAKAO_SENDMESSAGE:
					ArrayList<Map<String, String>> messageMetaInfo = new ArrayList<Map<String, String>>();
					Map<String, String> messageMetaInfoAndroid = new HashMap<String, String>();
					messageMetaInfoAndroid.put("os", "android");
					messageMetaInfoAndroid.put("executeurl", "");
					messageMetaInfo.add(messageMetaInfoAndroid);
					Map<String, String> messageMetaInfoIos = new HashMap<String, String>();
					messageMetaInfoIos.put("os", "ios");
					messageMetaInfoIos.put("executeurl", "");
					messageMetaInfo.add(messageMetaInfoIos);
					KakaoMessageListner messageListner = new KakaoMessageListner(activity, reqHandler);
					kakao.sendMessage(activity, messageListner, params.getString("user_id"), false, params.getString("message"), messageMetaInfo);
					break;
				default:
					Log.e("SOCIAL", "Unknown request : " + reqHandler.requestPath);
					break;
				}
			}
		});
	}

	@Override
	public void request(SocialNetworkRequestHandler reqHandler, SocialUser socialUser) {
		request(reqHandler);
	}

	@Override
	public void sendAppRequest(Object context, SocialNetworkRequestHandler reqHandler) {

	}

	/**
	 * Base listener for every request type. On success it passes the raw JSON on, except for an
	 * OAuthException, where it clears the tokens and reissues the request. Subclasses override
	 * onComplete but all of them inherit onError.
	 */
	private class GenericResponseListener extends KakaoResponseHandler {

		protected SocialNetworkRequestHandler reqHandler;

		public GenericResponseListener(Context context, SocialNetworkRequestHandler reqHandler) {
			super(context);
			this.reqHandler = reqHandler;
		}

		public void onComplete(int httpStatus, int kakaoStatus, JSONObject state) {
			Log.e("SOCIAL", "Kakao GenericResponseListener complete httpStatus: " + httpStatus
					+ "KakaoStatus: " + kakaoStatus + "JSON: " + state);
			Log.d("SOCIAL", "Response recieved : " + httpStatus);
			JSONObject json = state;
			try {
				// If "error" has "type" but no "error" string, getString throws JSONException,
				// which is caught, and the response is passed on unchanged.
				if (json.has("error")) {
					JSONObject error = json.getJSONObject("error");

					if (error.has("type")) {
						// Tokens are cleared only when "error" holds both "type" and an "error"
						// string of OAuthException; the request is then reissued through
						// request() instead of passing on this failed response.
						if (error.getString("error").equals("OAuthException")) {
							SharedPreferences mPrefs = activity.getPreferences(Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = mPrefs.edit();
							editor.remove(KAKAO_ACCESS_TOKEN);
							editor.remove(KAKAO_REFRESH_TOKEN);
							editor.commit();
							// With both the saved and the client tokens gone, isLoggedIn is false,
							// so the request() call below goes through authorize.
							kakao.setTokens(null, null);
							
							KakaoNetworkSocialHandler.this.request(this.reqHandler);
							return;
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			reqHandler.onComplete("" + httpStatus, state);
		}

		protected void onError(int httpStatus, int kakaoStatus, JSONObject state) {
			Log.e("SOCIAL", "Kakao GenericResponseListener error httpStatus: " + httpStatus
					+ "KakaoStatus: " + kakaoStatus + "JSON: " + state);
			// An httpStatus of 0 is read as no response from the server.
			if (httpStatus == 0) {
				reqHandler.onError(SocialErrors.SERVER_NOT_REACHABLE);
			} else {
					int  messageStatus = 0;
					String message = "";
					try {
						messageStatus = state.getInt("status");
						message = state.getString("message");
					} catch (Exception e) {
						e.printStackTrace();
					}

					// A status missing from the body stays 0 and, like any code not listed
					// below, is reported as a cancel.
					switch (messageStatus) {
					case -17:
					case -16:
						reqHandler.onError(SocialErrors.MESSAGE_BLOCKED);
						break;
					case -32:
						reqHandler.onError(SocialErrors.DAILY_LIMIT_EXCEEDED);
						break;
					case -31:
						reqHandler.onError(SocialErrors.MONTHLY_LIMIT_EXCEEDED);
						break;
					case -500:
						Log.e("SOCIAL", "Handling -500");
						// Only -500 responses whose message contains "unknown" (in any case) are
						// retried. With retryCount 2: 2→1 and retry, 1→0 and retry, and the next
						// such failure reports SERVER_NOT_REACHABLE, so there are two retries.
						if(message.toLowerCase().contains("unknown"))
						{
							if (reqHandler.retryCount > 0) {
								reqHandler.retryCount--;
								KakaoNetworkSocialHandler.this.executeRequest(reqHandler, false);
							} else {
								reqHandler.onError(SocialErrors.SERVER_NOT_REACHABLE);
							}
						}
						else
						{
							reqHandler.onError(SocialErrors.CANCELED);
						}
						break;
					default:
						reqHandler.onError(SocialErrors.CANCELED);
						break;
					}
			}
		}
	}

	private class KakaoLoginListener extends GenericResponseListener {

		public KakaoLoginListener(Context context, SocialNetworkRequestHandler reqHandler) {
			super(context, reqHandler);
		}

		@Override
		public void onComplete(int httpStatus, int kakaoStatus, JSONObject state) {
			Log.e("SOCIAL", "Kakao login successful, save the access token..");
			Log.e("SOCIAL", "Kakao login complete httpStatus: " + httpStatus + "KakaoStatus: " + kakaoStatus
					+ "JSON: " + state);
			// getRequest returns null for unmapped paths, which does not equal KAKAO_LOGIN, so
			// those paths are replayed as they are. For example, "friends" runs as friends, while
			// "login" becomes "userdata".
			if (KakaoRequests.getRequest(reqHandler.requestPath) != KakaoRequests.KAKAO_LOGIN) {
				executeRequest(reqHandler, true);
			} else {
				reqHandler.requestPath = KakaoRequests.KAKAO_USERDATA.getRequest();
				executeRequest(reqHandler, true);
			}
		}

		@Override
		public void onStart() {
			Log.e("SOCIAL", "Kakao login started");
			super.onStart();

		}
	}

	private class KakaoLogoutListener extends GenericResponseListener {

		public KakaoLogoutListener(Context context, SocialNetworkRequestHandler reqHandler) {
			super(context, reqHandler);
		}

		@Override
		public void onComplete(int httpStatus, int kakaoStatus, JSONObject state) {
			Log.e("SOCIAL", "Kakao KakaoLogoutListener complete httpStatus: " + httpStatus
					+ "KakaoStatus: " + kakaoStatus + "JSON: " + state);
			// Used for both logout and unregister. The saved tokens are removed whatever
			// httpStatus is, and then the raw response is passed on.
			SharedPreferences mPrefs = activity.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.remove(KAKAO_ACCESS_TOKEN);
			editor.remove(KAKAO_REFRESH_TOKEN);
			editor.commit();
			
			reqHandler.onComplete("" + httpStatus,state);
		}
	}

	private class KakaoUserDataListener extends GenericResponseListener {

		public KakaoUserDataListener(Context context, SocialNetworkRequestHandler reqHandler) {
			super(context, reqHandler);
		}

		@Override
		public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
			SocialUser socialUser = new SocialUser();
			// optString returns "" for a missing key, so absent profile fields come back as empty
			// strings rather than null.
			socialUser.networkUserId = result.optString("hashed_talk_user_id");
			socialUser.setNetworkUserName(result.optString("nickname"));
			socialUser.picture = result.optString("profile_image_url");
			
			reqHandler.onComplete(""+httpStatus, socialUser);
			Log.e("SOCIAL", "Kakao UserId: " + socialUser.networkUserId + "Name: " + socialUser.getNetworkUserName() + "ImaeUrl: "
					+ socialUser.picture);              
		}
	}

	private class KakaoPublishListner extends GenericResponseListener {

		public KakaoPublishListner(Context context, SocialNetworkRequestHandler reqHandler) {
			super(context, reqHandler);
		}

		@Override
		protected void onStart() {
			super.onStart();
		}
	}

	private class KakaoFriendListner extends GenericResponseListener {
		KakaoFriendListner(Context context, SocialNetworkRequestHandler reqHandler) {
			super(context, reqHandler);
		}

		@Override
		public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
			ArrayList<SocialFriend> friendList = new ArrayList<SocialFriend>();
			// Clearing first makes each fetch replace the previous friend set instead of adding to
			// it.
			KakaoFriend.clear();
			if (result.has("app_friends_info") || result.has("friends_info")) {
				JSONArray appFriendArray = result.optJSONArray("app_friends_info");
				JSONArray friendArray = result.optJSONArray("friends_info");
				Log.e("SOCIAL", String.valueOf(friendArray));
				Log.e("SOCIAL", String.valueOf(appFriendArray));
				Bundle params = new Bundle();
				for (Object paramName : reqHandler.requestParams.keySet()) {
					Log.e("SOCIAL", (String) paramName);
					params.putString((String) paramName, (String) reqHandler.requestParams.get(paramName));
				}
				
				params.getString("type");
				String type = (String)reqHandler.requestParams.get("type");
				Log.e("SOCIAL", "type: " + type);
				Boolean areAllRequested;
				// Only a "type" of "all" (in any case) adds friends_info entries; a null or other
				// type gives false. App friends are added either way.
				areAllRequested = "all".equalsIgnoreCase(type);
				Log.e("SOCIAL", params.toString() + "\n" + type + " " + areAllRequested);
				if (areAllRequested && friendArray != null && friendArray.length() > 0) {
					Log.e("SOCIAL", "Adding Friends");
					for (int i = 0, n = friendArray.length(); i < n; i++) {
						JSONObject friend = friendArray.optJSONObject(i);
						if(friend!=null)
						{
							// A missing key or a non-boolean value throws inside this try, as does
							// substring(1) on an empty user_id, so that friend is skipped and the
							// loop goes on.
							try {
								Log.e("SOCIAL", "Adding Friend" + i + ": " + friend.toString());
								// Non-app friends' ids are stored without their first character
								KakaoFriend.putFriend(friend.getString("user_id").substring(1),
										friend.getString("profile_image_url"), friend.getString("friend_nickname"),
										friend.getString("nickname"), friend.getString("hashed_talk_user_id"), false,
										friend.getBoolean("supported_device"), friend.getBoolean("message_blocked"));
								Log.e("SOCIAL", "Friend Count:" + friendList.size());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						else
						{
							Log.e("SOCIAL", "Adding Friend" + i + ": is Null");
						}
					}
				}
				if (appFriendArray != null && appFriendArray.length() > 0) {
					for (int i = 0, n = appFriendArray.length(); i < n; i++) {
						JSONObject friend = appFriendArray.optJSONObject(i);
						if(friend!=null)
						{
							try {
								// App friends are stored with their full user_id, flagged true,
								// and with supported_device always true.
								KakaoFriend.putFriend(friend.getString("user_id"),
										friend.getString("profile_image_url"), friend.getString("friend_nickname"),
										friend.getString("nickname"), friend.getString("hashed_talk_user_id"), true,
										true, friend.getBoolean("message_blocked"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			} else {
				Log.e("SOCIAL", "friends info is null.");
			}
			// The parsed friends live in KakaoFriend, where KakaoFriendHandler takes them.
			reqHandler.onComplete("" + httpStatus, friendList);
		}
	}
	
	private class  KakaoMessageListner extends GenericResponseListener  {
		public KakaoMessageListner(Context context, SocialNetworkRequestHandler reqHandler) {
			super(context, reqHandler);
		}
	}
	
	private class TokenRefreshServiceListener implements Kakao.KakaoTokenListener{
		/**
		 * Bound to the activity of the outer instance when this listener is created.
		 */
		SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
		
		public void onSetTokens(String accessToken, String refreshToken) {
			Log.e("SOCIAL", "Kakao TokenRefresh SetTokens called-> hasAccessToken:" + !TextUtils.isEmpty(accessToken)
					+ " hasRefreshToken:" + !TextUtils.isEmpty(refreshToken));
			// If either token is empty, both are removed, so a half pair is never saved.
			if(TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken)){
				pref.edit().remove(KAKAO_ACCESS_TOKEN)
							.remove(KAKAO_REFRESH_TOKEN).commit();
	        }
			else{
				pref.edit().putString(KAKAO_ACCESS_TOKEN, accessToken)
						   .putString(KAKAO_REFRESH_TOKEN, refreshToken).commit();
			}
			kakao.setTokens(accessToken, refreshToken);
		}
	}
	
}
