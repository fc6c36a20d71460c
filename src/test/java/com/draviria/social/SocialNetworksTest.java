/*
 * Runs Facebook and Kakao through the same public calls. Each handler's result lands in an Outcome
 * list, and start idles the main looper so that posted callbacks arrive. Sign-in is completed by
 * answering the activity that the network started for a result. Accounts, friends and tokens are
 * added to the Facebook and Kakao classes before sign-in. Order matters within a test: sign-in
 * needs the network's auth activity to resolve, and the later calls need the token that sign-in
 * leaves behind.
 */
package com.draviria.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.draviria.enemylines.AndroidGame;
import com.draviria.social.data.PublishData;
import com.draviria.social.data.SocialFriend;
import com.draviria.social.data.SocialUser;
import com.draviria.social.kakao.KakaoRequests;
import com.draviria.testing.GameFixture;
import com.facebook.android.Facebook;
import com.kakao.api.Kakao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The social package's public calls as a caller makes them, through the handlers the game
 * registers: signed out each answers with an error; a sign-in (the network's app installed, its
 * result given back through the game's activity) lets them answer from what the stand-in keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialNetworksTest {

	@ClassRule
	public static final TestRule server = GameFixture.serverPerClass();

	/**
	 * The same recording listener as in the login test, made generic so one type can hold user,
	 * friend list, boolean and string results.
	 */
	private static class Outcome<T> implements SocialNetworkResponseListener<T> {
		final List<Object> results = new ArrayList<Object>();

		public void onSuccess(T responseObj) {
			results.add(responseObj);
		}

		public void onError(SocialErrors error) {
			results.add(error);
		}

		public void onError(Exception exception) {
			results.add(exception);
		}
	}

	/**
	 * Returns the live list, so results that arrive later, such as after a dialog click, still
	 * show up in it.
	 */
	private static <T> List<Object> start(SocialNetworkRequestHandler<T> handler) {
		Outcome<T> outcome = new Outcome<T>();
		handler.resListener = outcome;
		handler.startRequest();
		ShadowLooper.idleMainLooper();
		return outcome.results;
	}

	/** The network's app signs the player in: its screen was started for a result, which the game's activity receives. */
	private static void signIn(AndroidGame game, Intent result) {
		// Takes the activity most recently started for a result and hands RESULT_OK, with the
		// given extras, back through the game's activity. If nothing was started, this fails with
		// a NullPointerException.
		Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
		shadowOf(game).receiveResult(started, Activity.RESULT_OK, result);
		ShadowLooper.idleMainLooper();
	}

	private static List<String> ids(Object friends) {
		List<String> ids = new ArrayList<String>();
		// Each item is cast to SocialFriend. The ids are sorted so the check doesn't depend on the
		// order the network returns them in.
		for (Object friend : (List<?>) friends) {
			ids.add(((SocialFriend) friend).networkUserId);
		}
		Collections.sort(ids);
		return ids;
	}

	private static List<Object> clickInDialog(List<Object> results, int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		return results;
	}

	@Test
	public void facebookAnswersNotSignedInThenSignsInThroughTheActivityAndServesFriendsPostsAndRequests() throws Exception {
		AndroidGame game = GameFixture.launch();
		ISocialNetwork facebook = SocialNetworkSource.FACEBOOK.getSocialNetwork();
		PublishData post = new PublishData();
		post.messsage = "My town grew";
		SocialUser bob = new SocialFriend("200", "Bob", "facebook", null, true);
		// While signed out, Facebook answers every call with a single DEFAULT error.
		List<Object> notSignedIn = Arrays.<Object>asList(SocialErrors.DEFAULT);
		assertEquals(notSignedIn, start(facebook.getLoginHandler()));
		assertEquals(notSignedIn, start(facebook.getSocialFriendsHandler()));
		assertEquals(notSignedIn, start(facebook.getPublishHandler(post)));
		assertEquals(notSignedIn, start(facebook.getAppRequestHandler(true, Collections.singleton(bob))));

		// The account has id 100 and two friends: one on Android with the app installed, and one
		// on iOS only.
		Facebook.addAccount("fb-token", new JSONObject("{id: '100', name: 'ann', gender: 'female'}"), new JSONArray(
				"[{id: '200', name: 'bob', installed: true, devices: [{os: 'Android'}]}, {id: '300', name: 'cy', devices: [{os: 'iOS'}]}]"));
		// The Facebook app's auth activity must resolve, so that the login starts an activity for
		// a result instead of failing.
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(
				new ComponentName("com.facebook.katana", "com.facebook.katana.ProxyAuth"));
		List<Object> login = start(facebook.getLoginHandler());
		signIn(game, new Intent().putExtra("access_token", "fb-token"));
		SocialUser ann = (SocialUser) login.get(0);
		assertEquals("100", ann.networkUserId);
		// The female gender in the account becomes the user's demo value, :F.
		assertEquals(":F", ann.demo);
		assertTrue(facebook.getNativeSocialHandlerWithoutInitializing().isLoggedIn());

		// friends on Android only, as the friend handler keeps them
		assertEquals(Arrays.asList("200"), ids(start(facebook.getSocialFriendsHandler()).get(0)));
		// A publish succeeds with a single true.
		assertEquals(Arrays.<Object>asList(true), start(facebook.getPublishHandler(post)));
		List<Object> sent = start(facebook.getAppRequestHandler(true, Collections.singleton(bob)));
		// The positive button answers with the string 1; the negative one below answers with
		// CANCELED.
		assertEquals(Arrays.<Object>asList("1"), clickInDialog(sent, AlertDialog.BUTTON_POSITIVE));
		List<Object> cancelled = start(facebook.getAppRequestHandler(true, Collections.singleton(bob)));
		assertEquals(Arrays.<Object>asList(SocialErrors.CANCELED), clickInDialog(cancelled, AlertDialog.BUTTON_NEGATIVE));
	}

	@Test
	public void kakaoAnswersNotSignedInThenSignsInThroughKakaoTalkAndServesFriendsAndMessages() throws Exception {
		AndroidGame game = GameFixture.launch();
		ISocialNetwork kakao = SocialNetworkSource.KAKAO.getSocialNetwork();
		// While signed out, Kakao answers with SERVER_NOT_REACHABLE where Facebook answers with
		// DEFAULT.
		List<Object> notSignedIn = Arrays.<Object>asList(SocialErrors.SERVER_NOT_REACHABLE);
		assertEquals(notSignedIn, start(kakao.getLoginHandler()));
		assertEquals(notSignedIn, start(kakao.getSocialFriendsHandler()));

		// The signed-in user has id k1 and two app friends: k2 is open to messages, and k3 has
		// message_blocked set to true.
		Kakao.addAccount("kk-access", new JSONObject("{hashed_talk_user_id: 'k1', nickname: 'min', profile_image_url: ''}"),
				new JSONObject("{app_friends_info: ["
						+ "{user_id: '21', hashed_talk_user_id: 'k2', nickname: 'lee', friend_nickname: '', profile_image_url: '', message_blocked: false},"
						+ "{user_id: '22', hashed_talk_user_id: 'k3', nickname: 'park', friend_nickname: '', profile_image_url: '', message_blocked: true}]}"));
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(
				new ComponentName("com.kakao.talk", "com.kakao.talk.activity.AuthActivity"));
		try {
			List<Object> login = start(kakao.getLoginHandler());
			// Kakao's result carries a refresh token beside the access token. The access token is
			// then kept in the activity's preferences.
			signIn(game, new Intent().putExtra("access_token", "kk-access").putExtra("refresh_token", "kk-refresh"));
			assertEquals("k1", ((SocialUser) login.get(0)).networkUserId);
			assertEquals("kk-access", game.getPreferences(Context.MODE_PRIVATE).getString("access_token", null));

			List<?> friends = (List<?>) start(kakao.getSocialFriendsHandler()).get(0);
			// Both friends are listed, the blocked one included.
			assertEquals(Arrays.asList("k2", "k3"), ids(friends));
			for (Object friend : friends) {
				// One request is sent per friend, with the message put straight into the request's
				// params.
				AppRequestHandler request = kakao.getAppRequestHandler(true, new HashSet<SocialUser>(Arrays.asList((SocialUser) friend)));
				request.requestParams.put("message", "Join my town");
				// k2 is answered with 200, and the blocked friend with MESSAGE_BLOCKED.
				Object answer = ((SocialUser) friend).networkUserId.equals("k2") ? "200" : SocialErrors.MESSAGE_BLOCKED;
				assertEquals(Arrays.asList(answer), start(request));
			}
		} finally {
			// Logout runs even when an assert fails, with the request path set to Kakao's logout
			// request. The last line then checks the player ends signed out.
			SocialNetworkEmptyRequestHandler logout = new SocialNetworkEmptyRequestHandler(kakao);
			logout.requestPath = KakaoRequests.KAKAO_LOGOUT.getRequest();
			kakao.getNativeSocialHandlerWithoutInitializing().logout(logout);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(kakao.getNativeSocialHandlerWithoutInitializing().isLoggedIn());
	}
}
