/*
 * Checks Facebook sign-in state as the game sees it. INativeSocialHandler reports logged in while
 * the activity's private preferences hold an access_token, and a login request reports to its
 * listener, which here is an Outcome. Any test that writes the token removes it again, because the
 * preferences and the server rule last across the whole class.
 */
package com.draviria.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.draviria.enemylines.AndroidGame;
import com.draviria.social.data.SocialUser;
import com.draviria.testing.GameFixture;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

	@ClassRule
	public static final TestRule server = GameFixture.serverPerClass();

	/**
	 * Records every callback in order of arrival, success and both error kinds in one list, so a
	 * test can check that exactly one came and what it was.
	 */
	private static class Outcome implements SocialNetworkResponseListener<SocialUser> {
		final List<Object> results = new ArrayList<Object>();

		public void onSuccess(SocialUser user) {
			results.add(user);
		}

		public void onError(SocialErrors error) {
			results.add(error);
		}

		public void onError(Exception exception) {
			results.add(exception);
		}
	}

	private static Outcome login(ISocialNetwork network) {
		LoginHandler login = network.getLoginHandler();
		Outcome outcome = new Outcome();
		// The listener is set on the handler's public field before the request starts, so no
		// callback is missed.
		login.resListener = outcome;
		login.startRequest();
		// Callbacks posted to the main looper run only when it is idled, so the results are read
		// after this call.
		ShadowLooper.idleMainLooper();
		return outcome;
	}

	@Test
	public void facebookLoginEndsNotSignedInUntilTheGameHoldsAToken() throws Exception {
		AndroidGame game = GameFixture.launch();
		ISocialNetwork facebook = SocialNetworkSource.FACEBOOK.getSocialNetwork();
		INativeSocialHandler handler = facebook.getNativeSocialHandlerWithoutInitializing();
		assertFalse(handler.isLoggedIn());

		// the login dialog can't be had: the listener hears of the failure
		Outcome notSignedIn = login(facebook);
		// Exactly one callback must arrive: a single DEFAULT error and no success.
		assertEquals(1, notSignedIn.results.size());
		assertEquals(SocialErrors.DEFAULT, notSignedIn.results.get(0));
		assertFalse(handler.isLoggedIn());

		// a token saved by an earlier login signs the player in; /me then fails: Facebook knows no such account
		game.getPreferences(Context.MODE_PRIVATE).edit().putString("access_token", "token-of-test").commit();
		try {
			assertTrue(handler.isLoggedIn());
			Outcome signedIn = login(facebook);
			assertEquals(1, signedIn.results.size());
			assertEquals(SocialErrors.DEFAULT, signedIn.results.get(0));
			// The /me failure reports DEFAULT but leaves the token in place, so the player stays
			// logged in.
			assertTrue(handler.isLoggedIn());
		} finally {
			game.getPreferences(Context.MODE_PRIVATE).edit().remove("access_token").commit();
		}
	}

	@Test
	public void logoutDropsTheStoredTokenAndCompletes() throws Exception {
		AndroidGame game = GameFixture.launch();
		INativeSocialHandler handler = SocialNetworkSource.FACEBOOK.getSocialNetwork().getNativeSocialHandlerWithoutInitializing();
		game.getPreferences(Context.MODE_PRIVATE).edit().putString("access_token", "token-of-test").commit();
		assertTrue(handler.isLoggedIn());

		// The empty request handler is the callback that logout runs when it is done.
		SocialNetworkEmptyRequestHandler logout = new SocialNetworkEmptyRequestHandler(SocialNetworkSource.FACEBOOK.getSocialNetwork());
		handler.logout(logout);

		// After logout the key reads back as the null default, and isLoggedIn follows it.
		assertNull(game.getPreferences(Context.MODE_PRIVATE).getString("access_token", null));
		assertFalse(handler.isLoggedIn());
	}
}
