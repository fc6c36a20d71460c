package com.draviria.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.draviria.animaltown.FixedStage;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.ui.popups.PlayerProfilePopup;
import com.draviria.animaltown.user.User;
import com.draviria.testing.GameFixture;
import com.draviria.util.Config;

import gameserver.GameServerStandIn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Server sync: what the game takes through ServerApi is queued on the bound ServerSyncService,
 * batched to POST /batch/process on the game-server stand-in, and each answer goes to the
 * notifier of its action; a connection error stops the queue until the game retries.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {

	/** The names of the renames whose answers reached their notifier, in the order they came. */
	private final List<String> answered = new ArrayList<String>();

	@Before
	public void launch() throws Exception {
		GameFixture.launch();
	}

	@After
	public void stopServer() {
		Config.RETRY_INTERVAL = 3000;
		KiwiGame.uiStage = null;
		GameServerStandIn.stop();
	}

	@Test
	public void renamesTakenInARowReachTheServerInOrderAndComeBackInTheNextDiff() throws Exception {
		GameFixture.loadTown();
		List<String> names = rename(8);
		awaitAnswers(8);
		assertEquals(names, answered);
		GameFixture.loadTown();
		assertEquals("base7", User.getBaseName());
	}

	/** The profile's save (PlayerProfilePopup): a name typed with a space after it, saved again, is no second change. */
	@Test
	public void aNameSavedTwiceWithASpaceAfterItIsOneChange() throws Exception {
		GameFixture.loadTown();
		// the HUD the profile is opened from, without its widgets (its resource bar takes the update)
		KiwiGame.uiStage = GameFixture.unbuilt(FixedStage.class);
		PlayerProfilePopup profile = GameFixture.unbuilt(PlayerProfilePopup.class);
		profile.updatePlayerName("Ace ", User.getNewResourceDifferenceMap());
		String changes = User.userPreferences.getString("name_change_count", "1");
		profile.updatePlayerName("Ace ", User.getNewResourceDifferenceMap());
		assertEquals(changes, User.userPreferences.getString("name_change_count", "1"));
		GameFixture.waitUntilSent();
		GameFixture.loadTown();
		assertEquals("Ace", User.getBaseName());
	}

	@Test
	public void actionsTakenWhileTheStageActsWaitForTheForcedBatchToBeLiftedThenGoTogether() throws Exception {
		GameFixture.loadTown();
		awaitIdleSyncThread();
		// KiwiGame's render: batching is forced while a stage acts
		KiwiGame.serverSyncManager.setForcedBatchMode(true);
		List<String> names = rename(8);
		// past the wait before a first batch is sent: one batch, past the six-request cap, still held
		Thread.sleep(Config.WAIT_TIME_TO_SEND_FIRST_BATCH_REQUEST + 500);
		assertEquals(1, ServerApi.getPendingActions());
		assertTrue(answered.isEmpty());

		KiwiGame.serverSyncManager.setForcedBatchMode(false);
		awaitAnswers(8);
		assertEquals(names, answered);
		assertEquals(0, ServerApi.getPendingActions());
	}

	/**
	 * The forced batch lifted while the sync thread has read it and is about to wait (held at its
	 * lock here) is not lost: the action still goes out, with no frame lifting it again.
	 */
	@Test
	public void aForcedBatchLiftedBeforeTheSyncThreadWaitsStillLetsTheActionGo() throws Exception {
		GameFixture.loadTown();
		awaitIdleSyncThread();
		KiwiGame.serverSyncManager.setForcedBatchMode(true);
		synchronized (executorField("forcedBatchModeLock")) {
			rename(1);
			GameFixture.waitFor(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getKey().getState() == Thread.State.BLOCKED
					&& Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith(SerialExecutor.class.getName()))));
			KiwiGame.serverSyncManager.setForcedBatchMode(false);
		}
		awaitAnswers(1);
	}

	@Test
	public void actionsTakenBeforeTheSyncServiceIsBoundWaitAndAreSentInOrderOnceItIs() throws Exception {
		User.getUserId();
		// initializeGame made a new manager whose binding is delivered on the main looper
		List<String> names = rename(3);
		assertEquals(0, ServerApi.getPendingActions());
		awaitAnswers(3);
		assertEquals(names, answered);
	}

	@Test
	public void aConnectionErrorHoldsTheActionUntilTheNetworkIsBackThenSendsIt() throws Exception {
		GameFixture.loadTown();
		Config.RETRY_INTERVAL = 20;
		GameServerStandIn.stop();
		rename(1);
		for (long end = System.currentTimeMillis() + 20000; !isPaused() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		assertTrue("the sync queue waits", isPaused());
		assertTrue(KiwiGame.getNetworkMonitor().isConnectionError());
		assertTrue(answered.isEmpty());

		// the network comes back: the game's connectivity receiver resumes the queue with a retry
		GameServerStandIn.start(GameServerStandIn.DEFAULT_PORT);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		awaitAnswers(1);
		assertEquals(Arrays.asList("base0"), answered);
		assertFalse(KiwiGame.getNetworkMonitor().isConnectionError());
	}

	/** Data for the server that cannot be encrypted (this build ships no public key) is not handed back as plain text. */
	@Test
	public void dataThatCannotBeEncryptedIsNotHandedBackAsPlainText() throws Exception {
		String sent = Utility.encryptUsingPublicKey(RuntimeEnvironment.getApplication(), "user_id=1", Config.PUBLIC_KEY_FILE);
		assertFalse("user_id=1".equals(sent));
	}

	/** As the rename popup does: one save of the base name per rename, each with its notifier. */
	private List<String> rename(int count) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			final String name = "base" + i;
			names.add(name);
			ServerApi.saveBaseName(name, User.getNewResourceDifferenceMap(), new GenericGameServerNotifier() {
				@Override
				public void onGameServerResponse(GameResponse response) {
					synchronized (answered) {
						// each answer carries the action it answers
						answered.add(response.action == ServerAction.RESOURCES_DIFF ? name : response.action + "");
					}
				}
			});
			User.setBaseName(name);
		}
		return names;
	}

	private void awaitAnswers(int count) throws Exception {
		GameFixture.waitFor(() -> {
			synchronized (answered) {
				return answered.size() >= count;
			}
		});
	}

	private static boolean isPaused() throws Exception {
		return (Boolean) executorField("isPaused");
	}

	/** The loading's own requests are out: the sync thread is idle, as between two frames. */
	private static void awaitIdleSyncThread() throws Exception {
		for (long end = System.currentTimeMillis() + 20000; executorField("active") != null && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
	}

	private static Object executorField(String name) throws Exception {
		Field field = SerialExecutor.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(SerialExecutor.getExecutor());
	}
}
