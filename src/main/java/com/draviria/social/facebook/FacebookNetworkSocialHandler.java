package com.draviria.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.draviria.Log.Log;
import com.draviria.social.INativeSocialHandler;
import com.draviria.social.SocialErrors;
import com.draviria.social.SocialNetworkRequestHandler;
import com.draviria.social.SocialNetworkSource;
import com.draviria.social.data.SocialUser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookNetworkSocialHandler implements INativeSocialHandler {
	private Facebook facebook;
	private AsyncFacebookRunner asyncFbRunner;
	private Activity activity ;
	private TokenRefreshServiceListener serviceListener;

	private static final String FACEBOOK_ACCESS_TOKEN_NAME = "access_token";
	private static final String FACEBOOK_ACCESS_EXPIRES_NAME = "access_expires";
	
	public FacebookNetworkSocialHandler(Activity activity) {
		this.activity =  activity;
		facebook = new Facebook(FacebookConfig.APP_KEY);
		// Publish that app is installed
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				facebook.publishInstall(activity);
			}
		});

		// Trigger facebook graph requests in a async way.
		asyncFbRunner = new AsyncFacebookRunner(facebook);
		serviceListener = new TokenRefreshServiceListener();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Object data) {
		facebook.authorizeCallback(requestCode, resultCode, (Intent)data);
	}

	@Override
	public void onResume() {
		// Each resume asks to extend the token; the listener ignores every result.
		facebook.extendAccessToken(activity, serviceListener);
	}

	public void login(SocialNetworkRequestHandler request, boolean isRegistrationRequest) {

	}

	/**
	 * The login handler's own request (e.g. /me) runs once the player is signed in.
	 */
	@Override
	public void login(SocialNetworkRequestHandler request) {
		request(request);
	}

	@Override
	public void request(SocialNetworkRequestHandler request, SocialUser user) {

	}

	@Override
	public void request(final SocialNetworkRequestHandler reqHandler) {
		// When not logged in, the request waits for the login dialog, and FacebookLoginListener
		// runs it afterwards.
		if(!isLoggedIn(reqHandler.network.getNetworkSource())) {
			// Request the user to login in a UI thread 
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Request authorization
					facebook.authorize(activity, FacebookConfig.PERMISSIONS, new FacebookLoginListener(reqHandler));
				}
			});
		} else {
			// Already logged in, just make the request.
			executeRequest(reqHandler, true);
		}
	}
	
	@Override
	public void logout(SocialNetworkRequestHandler reqHandler) {
		// Trigger facebook logout for the user.
		asyncFbRunner.logout(activity, new FacebookLogoutListener(reqHandler));
	}

	public boolean isLoggedIn(SocialNetworkSource networkSource) {
		return this.isLoggedIn();
	}
	@Override
	public boolean isLoggedIn() {
		// Stored token and expiry are loaded into the Facebook object on every check, so a value
		// saved elsewhere in this activity's preferences takes effect here.
		SharedPreferences mPrefs = activity.getPreferences(Context.MODE_PRIVATE);
		String accessToken = mPrefs.getString(FACEBOOK_ACCESS_TOKEN_NAME, null);
		long expires = mPrefs.getLong(FACEBOOK_ACCESS_EXPIRES_NAME, 0);
		// A missing token or zero expiry leaves the current Facebook values unchanged.
		if(accessToken != null) {
			Log.d("SOCIAL" , "Setting the facebook access token");
			facebook.setAccessToken(accessToken);// Setup the facebook object to have the access token to talk with facebook
		}
		if(expires != 0) {
			Log.d("SOCIAL" , "Setting the facebook access expires : " + expires);
			facebook.setAccessExpires(expires);
		}
		Log.d("SOCIAL" , "Facebook logged in status : " + facebook.isSessionValid());
		return facebook.isSessionValid();
	}

	@Override
	public void sendAppRequest(Object context, SocialNetworkRequestHandler reqHandler) {
		// With no context given (FacebookAppRequestHandler), the dialog shows on this handler's activity.
		final Activity act = context != null ? (Activity) context : activity;
		final Context ctx = act;
		final Bundle params = new Bundle();
		// Every request parameter must be a String key and value, or the casts throw.
		for(Object paramName : reqHandler.requestParams.keySet()) {
			params.putString((String)paramName, (String)reqHandler.requestParams.get(paramName));
		}
		
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				facebook.dialog(ctx, "apprequests", params, new Facebook.DialogListener() {
					public void onFacebookError(FacebookError e) {
						reqHandler.onFacebookError(e, null);
					}
					public void onError(DialogError e) {
						reqHandler.onError(e);
					}
					public void onComplete(Bundle values) {
						// A null request id means the dialog closed without sending: a cancel.
						final String postId = values.getString("request");
						if (postId != null) {
							List<String> toNetworkIds = new ArrayList<String>();
							for(String key : values.keySet()) {
								// Recipient ids come back under keys starting with "to", e.g.
								// "to[0]", "to[1]".
								if (key.startsWith("to")) {
									toNetworkIds.add(values.getString(key));
								}
							}
							Toast.makeText(ctx, "Request sent: " + postId, Toast.LENGTH_SHORT).show();
							// The handler's response is the request id; the recipients' ids go with it.
							reqHandler.onComplete(postId, toNetworkIds);
							return;
						}
						onCancel();
					}
					public void onCancel() {
						reqHandler.onError(SocialErrors.CANCELED);
					}

					public void onCancel(DialogInterface dialog) {
					}
				});
			}
		});
	}

	private class GenericResponseListener  implements AsyncFacebookRunner.RequestListener {

		protected SocialNetworkRequestHandler reqHandler;
		public GenericResponseListener(SocialNetworkRequestHandler reqHandler) {
			this.reqHandler = reqHandler;
		}
		
		@Override
		public void onComplete(String response, Object state) {
			Log.d("SOCIAL", "Response recieved : " + response);
			// Handle the authentication failure reponses and try again after 
			try {
				JSONObject json = new JSONObject(response);
				// An OAuth error clears the stored token and calls request again, which shows the
				// login dialog; the original response is then not passed on below.
				if(json.has("error")) {
					//{"error": { "type": "OAuthException", "message": "Invalid OAuth access token."}}
					JSONObject error = json.getJSONObject("error");
					if(error.has("type") && error.getString("type").equals("OAuthException")) {
						// Just logout, so that we are attempting for another login
						SharedPreferences mPrefs = activity.getPreferences(Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = mPrefs.edit();
						editor.remove(FACEBOOK_ACCESS_TOKEN_NAME);
						editor.remove(FACEBOOK_ACCESS_EXPIRES_NAME);
						editor.commit();
						// Making the retry where we hope that we would get the user offline again, before getting to the request Handler 
						request(reqHandler);
						return;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			reqHandler.onComplete(response, state);
		}

		@Override
		public void onFacebookError(FacebookError error, Object state) {
			reqHandler.onFacebookError(error, state);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException error, Object state) {
			reqHandler.onFileNotFoundException(error, state);
		}

		@Override
		public void onIOException(IOException error, Object state) {
			reqHandler.onIOException(error, state);
		}

		@Override
		public void onMalformedURLException(MalformedURLException error, Object state) {
			reqHandler.onMalformedURLException(error, state);
		}		
	}

	private class FacebookLogoutListener extends GenericResponseListener {
		public FacebookLogoutListener(SocialNetworkRequestHandler reqHandler) {
			super(reqHandler);
		}

		public void onComplete(String response, Object state) {
			Log.d("SOCIAL", "Facebook logout response recieved : " + response);
			// Remove the access token once we logout from the facebook openGraph
			SharedPreferences mPrefs = activity.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.remove(FACEBOOK_ACCESS_TOKEN_NAME);
			editor.remove(FACEBOOK_ACCESS_EXPIRES_NAME);
			editor.commit();


			// Once the user is logged out, execute the request without retrying
			executeRequest(reqHandler, false);
		}


	}
	
	private void executeRequest(SocialNetworkRequestHandler<?> reqHandler, boolean retryOnFailure) {
		Log.d("SOCIAL", "Executing the Facebook graph api : " + reqHandler.requestPath);
		// Send the graph API request to facebook
		Bundle params = new Bundle();
		for(Object paramName : reqHandler.requestParams.keySet()) {
			params.putString((String)paramName, reqHandler.requestParams.get(paramName));
		}
		// A null path means nothing is sent and the handler completes with no response.
		if(reqHandler.requestPath != null) {
			// Only the first attempt uses GenericResponseListener; later ones report straight to
			// the handler so an OAuth error cannot loop.
			if(retryOnFailure) {
				asyncFbRunner.request(reqHandler.requestPath , params , reqHandler.requestMethod.name(), new GenericResponseListener(reqHandler), null);
			}else {
				asyncFbRunner.request(reqHandler.requestPath , params , reqHandler.requestMethod.name(), reqHandler, null);
			}
		}else {
			reqHandler.onComplete(null, null);
		}
	}

	private class FacebookLoginListener implements Facebook.DialogListener {
		private SocialNetworkRequestHandler requestListener;

		public FacebookLoginListener(SocialNetworkRequestHandler requestListener) {
			this.requestListener = requestListener;
		}

		@Override
		public void onCancel() {
			requestListener.onError();
		}

		@Override
		public void onComplete(Bundle values) {
			Log.d("SOCIAL", "Facebook login successful, save the access token..");
			// Save the access token to avoid further login at the next launch of app
			SharedPreferences mPrefs = activity.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor  editor = mPrefs.edit();
			editor.putString(FACEBOOK_ACCESS_TOKEN_NAME, facebook.getAccessToken());
			editor.putLong(FACEBOOK_ACCESS_EXPIRES_NAME, facebook.getAccessExpires());
			editor.commit();
			// Once the user is logged in, retry the request with login, so that the request can be processed
			executeRequest(requestListener, false);
		}

		@Override
		public void onError(DialogError error) {
			requestListener.onError(error);
		}

		@Override
		public void onFacebookError(FacebookError error) {
			requestListener.onError(error);
		}
	}

	@Deprecated
	public static void disposeOnFinish() {
	}

	public static void disposeOnFinish(Boolean isLocationSwitch) {
		
	}
	
	private static class TokenRefreshServiceListener implements Facebook.ServiceListener {

		@Override
		public void onComplete(Bundle values) {
		}

		@Override
		public void onFacebookError(FacebookError e) {
		}

		@Override
		public void onError(Error e) {
		}
		
	}

}
