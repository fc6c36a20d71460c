// Stand-in for the Facebook Android SDK 3.x (com.facebook), which can't be had from a registry.
// Only the members this project calls. Graph API requests are not sent off the machine: each one
// completes, on the calling thread, with an error response ("not signed in" without an open
// session, else "no network").
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.List;

public class Request {

	public static interface Callback {
		void onCompleted(Response response);
	}

	public static interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public static interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session session;
	private final String graphPath;
	private Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? parameters : new Bundle();
		this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				if (callback != null) {
					callback.onCompleted(null, response);
				}
			}
		});
	}

	public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
		return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				if (callback != null) {
					callback.onCompleted(null, response);
				}
			}
		});
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	String getGraphPath() {
		return graphPath;
	}

	/**
	 * The SDK returns a RequestAsyncTask and calls back later on the main thread; this returns
	 * nothing, and the callback has already run.
	 */
	public void executeAsync() {
		Response response = new Response(this, null, new FacebookRequestError(failure()));
		if (callback != null) {
			callback.onCompleted(response);
		}
	}

	public static void executeBatchAsync(Request... requests) {
		for (Request request : requests) {
			request.executeAsync();
		}
	}

	private FacebookException failure() {
		if (session == null || !session.isOpened()) {
			return new FacebookException(Session.NOT_SIGNED_IN);
		}
		return new FacebookException("No network: the Graph API request " + httpMethod + " "
				+ graphPath + " is not sent from this build");
	}
}
