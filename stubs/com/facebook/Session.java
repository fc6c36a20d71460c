// Stand-in for the Facebook Android SDK 3.x (com.facebook), which can't be had from a registry.
// Only the members this project calls. Sign-in is not rebuilt: no login activity is started, so a
// session is never opened. An open or a permission request ends at once with a "not signed in"
// FacebookException, given to the request's callback and to the session's own callbacks.
// There is no active session until setActiveSession is called.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {

	static final String NOT_SIGNED_IN = "Facebook sign-in is not available in this build: not signed in";

	public static interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {

		public Builder(Context context) {
		}

		/**
		 * The SDK's Builder keeps this id for the session; here it is dropped.
		 */
		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public Session build() {
			return new Session();
		}
	}

	public static class OpenRequest {

		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {

		private final List<String> permissions;
		private StatusCallback callback;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}

		public NewPermissionsRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	private static Session activeSession = null;

	private SessionState state = SessionState.CREATED;
	private final List<String> permissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	private Session() {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(new ArrayList<String>(permissions));
	}

	public void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/** The login would run in another activity, which is never started: the session closes. */
	public void openForRead(OpenRequest openRequest) {
		// The SDK throws UnsupportedOperationException unless the session is still in a created
		// state; this one opens from any state.
		state = SessionState.OPENING;
		notifyState(SessionState.CLOSED, new FacebookException(NOT_SIGNED_IN),
				openRequest != null ? openRequest.callback : null);
	}

	/** Nothing can grant permissions: the state stays and the callbacks get the failure. */
	public void requestNewReadPermissions(NewPermissionsRequest newPermissionsRequest) {
		requestNewPermissions(newPermissionsRequest);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		requestNewPermissions(newPermissionsRequest);
	}

	private void requestNewPermissions(NewPermissionsRequest request) {
		// The SDK throws UnsupportedOperationException for a session that is not open; here the
		// callbacks get the failure in any state.
		notifyState(state, new FacebookException(NOT_SIGNED_IN + ": permissions "
				+ request.permissions + " not granted"), request.callback);
	}

	/** No login activity was started by this session, so no result is taken. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void closeAndClearTokenInformation() {
		permissions.clear();
		if (state != SessionState.CLOSED) {
			notifyState(SessionState.CLOSED, null, null);
		}
	}

	/**
	 * The request's own callback runs first, then each session callback still registered when its
	 * turn comes, each at most once.
	 */
	private void notifyState(SessionState newState, Exception exception, StatusCallback requestCallback) {
		// These calls run before the caller's call returns, where the SDK posts them to a handler.
		state = newState;
		if (requestCallback != null) {
			requestCallback.call(this, newState, exception);
		}
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			if (callback != requestCallback && callbacks.contains(callback)) {
				callback.call(this, newState, exception);
			}
		}
	}
}
