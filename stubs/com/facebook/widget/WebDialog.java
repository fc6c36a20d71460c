// Stand-in for the Facebook Android SDK 3.x (com.facebook.widget), which can't be had from a registry.
// Only the members this project calls. Web dialogs are not rebuilt: show() displays nothing and
// completes the listener at once with a "not signed in" FacebookException.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {

	public static interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class RequestsDialogBuilder {

		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(listener);
		}
	}

	private final OnCompleteListener listener;

	private WebDialog(OnCompleteListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows no web dialog, unlike the Facebook SDK, which opens one: the listener gets a
	 * FacebookException and null values before show returns.
	 */
	public void show() {
		if (listener != null) {
			listener.onComplete(null, new FacebookException(
					"Facebook dialogs are not available in this build: not signed in"));
		}
	}
}
