/*
 * Base for every social request, receiving both Facebook SDK callbacks and game-server
 * notifications and turning each into a success or an error for the optional resListener. Results
 * go through setResponse, which stores and forwards them. The SocialErrors and varargs error paths
 * also call BaseSocialNetwork.onRequestFinish to close the request cycle. Construction reads the
 * network's native handler, so with BaseSocialNetwork the constructor throws if none has been set.
 */
package com.draviria.social;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.draviria.Log.Log;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public abstract class SocialNetworkRequestHandler<T> implements
		AsyncFacebookRunner.RequestListener, GameServerNotifier {
	
	public SocialNetworkResponseListener<T> resListener;
	
	public String requestPath;

	public ISocialNetwork network;

	protected T responseObj = null;

	public RequestMethod requestMethod = RequestMethod.GET;

	public Map<String, String> requestParams = new HashMap<String, String>();
	
	public Integer retryCount;

	public static enum RequestMethod {
		GET, POST
	}
	
	protected INativeSocialHandler socialHandler;
	

	public SocialNetworkRequestHandler(ISocialNetwork socialNetwork) {
		this.network = socialNetwork;
		// Read once here, so a native handler set on the network later is not seen by this
		// instance.
		socialHandler = socialNetwork.getNativeSocialHandlerWithoutInitializing();
		requestPath = "";
		retryCount = -1;
	}

	// -- Starting Section of request handling methods--

	public void startRequest() {

	}

	// -- Ending Section of request handling methods--

	public void onError(SocialErrors error) {
		Log.e(BaseSocialNetwork.LOGGING_TAG, "Some Error Occurred...");
		BaseSocialNetwork.onRequestFinish();
		if (resListener != null) {
			resListener.onError(error);
		}
	}

	/**
	 * Forwards only to the listener; no request-cycle notice is sent on this path.
	 */
	public void onError(Exception exception) {
		if (resListener != null) {
			resListener.onError(exception);
		}
	}

	/**
	 * Stores the result even when no listener is set, so responseObj can still be read afterwards.
	 */
	public void setResponse(T responseObj) {
		this.responseObj = responseObj;
		if (resListener != null) {
			resListener.onSuccess(responseObj);
		}
	}

	// Facebook Request Listener

	@Override
	public void onComplete(String response, Object state) {
		Log.e("TEST", "Came into SocialNetwork Request Handler");
		BaseSocialNetwork.onRequestFinish();
	}

	@Override
	public void onFacebookError(FacebookError error, Object state) {
		// Two arguments bind to onError(Object...), which logs both and reports
		// SocialErrors.DEFAULT; the three handlers below do the same.
		onError(error, state);
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException error, Object state) {
		onError(error, state);
	}

	@Override
	public void onIOException(IOException error, Object state) {
		onError(error, state);
	}

	@Override
	public void onMalformedURLException(MalformedURLException error, Object state) {
		onError(error, state);
	}

	// upto here

	// Game Server Notifier Interface

	@Override
	public void onGameServerRequestFailure() {
		onError(SocialErrors.GAME_SERVER_REQUEST_FAILURE);
	}

	@Override
	public void onGameServerResponse(GameResponse response) {
		// The response's itemId stands in as the response text, reaching subclasses through
		// onComplete with null state.
		String info = response.itemId;

		onComplete(info, null);
	}
	
	public void setCurrentTime(long timeStamp)
	{
		
	}
	
	@Override
	public String updateUserAssetIdInUrl(String url)
	{
		// Returns the URL unchanged.
		return url;
		
	}

	// upto here

	public void onError(Object... errorObjs) {

		Log.e(BaseSocialNetwork.LOGGING_TAG, "Some Error Occurred...");

		BaseSocialNetwork.onRequestFinish();

		// Guards a null array, such as one passed as onError((Object[]) null).
		if (errorObjs != null) {
			for (int i = 0; i < errorObjs.length; i++) {
				Log.e(BaseSocialNetwork.LOGGING_TAG,
						"Request Failed : " + errorObjs[i]);
			}
		}
		
		if (resListener != null) {
			resListener.onError(SocialErrors.DEFAULT);
		}
	}

}
