/*
 * Sign-in state machine around the games client. onStart makes a quiet connect, while
 * beginUserInitiatedSignIn makes a visible one with a progress dialog. GamesClient then calls
 * onConnected or onConnectionFailed, which set mSignedIn, mSignInError and mUserInitiatedSignIn
 * and tell the listener. The AchievementsManager and LeaderBoardManager inner classes share the
 * same games client and check isSignedIn before each call. setup must run for the listener to hear
 * results, and the message setters must run before dialogs show any text.
 */
package com.draviria.gms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.draviria.Log.Log;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.gms.IGoogleServiceListener;
import com.google.android.gms.games.GamesClient;

/**
 * Sign-in to Google Play games and the achievements and leaderboards behind it, as the game sees
 * them: sign-in state, the listener told of each result, and the dialogs shown on the way.
 * Subclasses add the game's own popups.
 *
 * Sign-in, achievements and scores are handed on to the games client (GamesClient), which
 * reports a connection to onConnected and a failed one to onConnectionFailed.
 */
public abstract class GoogleServiceHelper {

	/** Request code of the games activities started from here. */
	public static final int RC_UNUSED = 5001;

	protected Activity mActivity;
	protected String mDebugTag = "GoogleServiceHelper";

	private IGoogleServiceListener mListener = null;

	/**
	 * These start empty, so until the setters run the dialogs show no message.
	 */
	private String mSigningInMessage = "";
	private String mSigningOutMessage = "";
	private String mUnknownErrorMessage = "";

	/**
	 * mSignedIn is set only by onConnected and cleared only by signOut. mSignInError records that
	 * a user-started attempt failed. mUserInitiatedSignIn decides whether a failure goes through
	 * giveUp.
	 */
	private boolean mSignedIn = false;
	private boolean mSignInError = false;
	private boolean mUserInitiatedSignIn = false;

	private ProgressDialog mProgressDialog = null;

	/**
	 * The callbacks forward to this object's methods, so sign-in results arrive in onConnected and
	 * onConnectionFailed.
	 */
	private final GamesClient mGamesClient = new GamesClient(new GamesClient.ConnectionCallbacks() {
		public void onConnected() {
			GoogleServiceHelper.this.onConnected();
		}
	}, new GamesClient.OnConnectionFailedListener() {
		public void onConnectionFailed(int errorCode) {
			GoogleServiceHelper.this.onConnectionFailed(errorCode);
		}
	});
	private final AchievementsManager mAchievementsManager = new AchievementsManager();
	private final LeaderBoardManager mLeaderBoardManager = new LeaderBoardManager();

	public GoogleServiceHelper(Activity activity) {
		mActivity = activity;
	}

	public void setup(IGoogleServiceListener listener) {
		mListener = listener;
	}

	public void setSigningInMessage(String message) {
		mSigningInMessage = message;
	}

	public void setSigningOutMessage(String message) {
		mSigningOutMessage = message;
	}

	public void setUnknownErrorMessage(String message) {
		mUnknownErrorMessage = message;
	}

	/**
	 * Activity start: a quiet sign-in attempt, without dialogs.
	 */
	public void onStart(Activity activity) {
		// The activity is replaced on each start, so later dialogs and intents use the current
		// one.
		mActivity = activity;
		if (!mSignedIn) {
			connect();
		}
	}

	public void onStop() {
		dismissProgressDialog();
	}

	/**
	 * Results of the games activities come back here; they change nothing while signed out.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(mDebugTag, "onActivityResult: request " + requestCode + ", result " + resultCode);
	}

	public void beginUserInitiatedSignIn() {
		// When already signed in, the listener is told of success at once and no connection is
		// made.
		if (mSignedIn) {
			notifyListener(true);
			return;
		}
		// Clears the last error and marks the attempt as user-started, so a failure goes through
		// giveUp and sets the error again.
		mSignInError = false;
		mUserInitiatedSignIn = true;
		// Cancellable, so the player can close the dialog while the connection is pending.
		showProgressDialog(true);
		connect();
	}

	public void signOut() {
		if (!mSignedIn) {
			return;
		}
		// Shown while mSignedIn is still true, which selects the signing-out message; the flag is
		// cleared only after the client's signOut.
		showProgressDialog(false);
		mGamesClient.signOut();
		mSignedIn = false;
		mUserInitiatedSignIn = false;
		// The dialog is closed right after signOut returns, within this same call.
		dismissProgressDialog();
	}

	public boolean isSignedIn() {
		return mSignedIn;
	}

	public boolean hasSignInError() {
		return mSignInError;
	}

	/**
	 * Opens the connection to Google Play games; the games client answers at onConnected or
	 * onConnectionFailed.
	 */
	private void connect() {
		mGamesClient.connect();
	}

	/**
	 * A failed connection: a player who asked to sign in is given up on with an error, a quiet
	 * attempt just reports failure.
	 */
	void onConnectionFailed(int errorCode) {
		Log.d(mDebugTag, "Google Play games connection failed: " + errorCode + "; not signed in");
		// A quiet failure leaves mSignInError unchanged.
		if (mUserInitiatedSignIn) {
			giveUp();
		} else {
			notifyListener(false);
		}
	}

	/**
	 * A connected games client reports here; the player is then signed in.
	 */
	public void onConnected() {
		// Clearing mUserInitiatedSignIn here means a later quiet failure reports without setting
		// the error.
		mSignedIn = true;
		mSignInError = false;
		mUserInitiatedSignIn = false;
		dismissProgressDialog();
		notifyListener(true);
	}

	/**
	 * Ends a failed sign-in: remembers the error, closes the progress dialog and tells the
	 * listener.
	 */
	void giveUp() {
		mSignInError = true;
		mUserInitiatedSignIn = false;
		dismissProgressDialog();
		notifyListener(false);
	}

	private void notifyListener(boolean success) {
		// Without setup no one is told, but the state flags still change.
		if (mListener == null) {
			return;
		}
		if (success) {
			mListener.onSignInSucceeded();
		} else {
			mListener.onSignInFailed();
		}
	}

	public void showDialog(Dialog dialog) {
		dialog.show();
	}

	public void showAlert(String title, String message) {
		if (mActivity == null) {
			return;
		}
		Dialog dialog = new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message)
				.setNeutralButton(android.R.string.ok, null).create();
		showDialog(dialog);
	}

	public void showErrorDialog(int code) {
		Log.d(mDebugTag, "Google Play games error " + code);
		// The code is only logged; the player sees the generic unknown-error text under an empty
		// title.
		showAlert("", mUnknownErrorMessage);
	}

	void showProgressDialog(boolean isCancellable) {
		if (mActivity == null) {
			return;
		}
		// One dialog is created lazily and reused for every sign-in and sign-out.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mActivity);
		}
		// The message is chosen from mSignedIn at the moment the dialog is shown.
		mProgressDialog.setMessage(mSignedIn ? mSigningOutMessage : mSigningInMessage);
		mProgressDialog.setCancelable(isCancellable);
		showDialog(mProgressDialog);
	}

	private void dismissProgressDialog() {
		// The isShowing check makes a second dismiss harmless, e.g. onStop after onConnected.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Game events for the services; subclasses route them by target.
	 */
	public void onNotify(Object who, Object action, String data, int Quantity) {
		Log.d(mDebugTag, "notify " + who + " " + action + " " + data + " " + Quantity);
	}

	public GamesClient getGamesClient() {
		return mGamesClient;
	}

	public AchievementsManager getAchievementsManager() {
		return mAchievementsManager;
	}

	public LeaderBoardManager getLeaderBoardManager() {
		return mLeaderBoardManager;
	}

	/**
	 * Achievement unlocks and increments of the player. They reach the games service only while
	 * the player is signed in; signed out, they are dropped.
	 */
	public class AchievementsManager {

		public void onNotify(Object action, String achievementId, int quantity) {
			Log.d(mDebugTag, "achievement " + achievementId + " " + action + " " + quantity
					+ (isSignedIn() ? "" : " dropped, not signed in"));
			if (!isSignedIn()) {
				return;
			}
			// Actions are compared by identity with the Config constants; any other action is
			// ignored, and quantity is used only for INCREMENT.
			if (action == Config.GoogleServiceAction.UNLOCK) {
				mGamesClient.unlockAchievement(achievementId);
			} else if (action == Config.GoogleServiceAction.INCREMENT) {
				mGamesClient.incrementAchievement(achievementId, quantity);
			}
		}

		public void showAchievements() {
			if (!isSignedIn() || mActivity == null) {
				return;
			}
			// When no screen on the device handles the intent, ActivityNotFoundException is
			// thrown; it is logged instead of failing.
			try {
				mActivity.startActivityForResult(getGamesClient().getAchievementsIntent(), RC_UNUSED);
			} catch (ActivityNotFoundException e) {
				Log.d(mDebugTag, "No achievements screen on this device");
			}
		}
	}

	/**
	 * Leaderboard scores of the player, under the same rule as achievements.
	 */
	public class LeaderBoardManager {

		public void onNotify(Object action, String leaderBoardId, int score) {
			Log.d(mDebugTag, "leaderboard " + leaderBoardId + " " + action + " " + score
					+ (isSignedIn() ? "" : " dropped, not signed in"));
			// Every action submits the score; action is only logged.
			if (isSignedIn()) {
				mGamesClient.submitScore(leaderBoardId, score);
			}
		}
	}
}
