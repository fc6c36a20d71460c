package com.draviria.animaltown.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.StartingTownTest;
import com.draviria.animaltown.assets.MissingAssetHandler;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.db.support.DatabaseLoader;
import com.draviria.animaltown.db.UserMessage;
import com.draviria.animaltown.ui.ChatBox;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import redis.clients.jedis.Jedis;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * Runs after each test, also after a failure, so an open chat, an alliance id or a running
	 * server does not reach the next test.
	 */
	@After
	public void tearDown() {
		ChatBox.disposeOnFinish();
		User.setUserAlliance(null);
		GameServerStandIn.stop();
	}

	@Test
	public void allianceMessageTheGameSendsComesBackAndIsListed() throws Exception {
		GameFixture.launch();
		// Each test sets its own alliance id (41, 42, 43) before the channel id is read.
		User.setUserAlliance(41);
		final String channel = Config.Channels.ALLIANCE.getChannelId();
		try (Jedis redis = new Jedis(ServerConfig.REDIS_SERVER, ServerConfig.REDIS_PORT)) {
			// Deleting the channel's key clears history left by earlier runs, so the first message
			// listed later is the one sent here.
			redis.del(channel);
		}
		ChatBox box = openChat();
		ChatThread chatThread = get(box, "chatThread");
		// the channel's history arrives after its subscribe callback, so the recorder is added once
		// the subscriber no longer walks the channel's listener list (a list changed mid-walk throws
		// and ends the subscription)
		GameFixture.waitFor(() -> queue(box, channel) != null);
		final List<String> received = new ArrayList<String>();
		chatThread.addListener(channel, new Recorder(received));

		// the send button's publish on the alliance channel, kept in the channel's history
		final String[] sent = new String[1];
		chatThread.publish(User.getBaseName() + ": hold the bridge", channel, true, new ChatThread.IChatPublishListener() {
			public void onMessageSend(String message) {
				sent[0] = message;
			}

			public void onMessageFailed(String message) {
			}
		});
		// Waits for both the send callback and the recorder. received.get(0) is the first message
		// the recorder saw after it was added.
		GameFixture.waitFor(() -> sent[0] != null && !received.isEmpty());
		// The recorded line must end in ":<user id>:<sent text>"; for user id 5 and sent text T
		// that is ":5:T".
		assertTrue(received.get(0), received.get(0).endsWith(":" + User.getUserId() + ":" + sent[0]));

		// the chat opened again lists it from the alliance channel's history
		ChatBox.disposeOnFinish();
		ChatBox again = openChat();
		// The supplier gives null while the reopened box has no queue for the channel or an empty
		// one, and the first queued message once there is one; waitFor returns that message.
		UserMessage listed = GameFixture.waitFor(() -> queue(again, channel) == null || queue(again, channel).isEmpty() ? null
				: queue(again, channel).getFirst());
		assertEquals(User.getUserId(), listed.userId);
		assertEquals(sent[0], listed.message);
	}

	/** The shipped word list, loaded as the game's first loading frame does, decides what chat may send. */
	@Test
	public void profaneWordsFromTheShippedListAreCaughtAsWholeWords() throws Exception {
		GameFixture.launch();
		// Loads the shipped list that isProfane checks against; without it there would be no words
		// to catch.
		DatabaseLoader.populateProfaneWordsList();
		assertTrue(User.isProfane("you Idiot"));
		// "idiots" is not the whole word "idiot", so it passes. "Idiot" above is caught, so the
		// match ignores case.
		assertFalse(User.isProfane("idiots are rare"));
		assertFalse(User.isProfane("Wolves attack at dawn"));
	}

	@Test
	public void linesThatAreNoChatMessageAreDroppedAndTheChatGoesOn() throws Exception {
		GameFixture.launch();
		User.setUserAlliance(42);
		final String channel = Config.Channels.ALLIANCE.getChannelId();
		long now = Utility.getCurrentEpochTimeOnServer();
		try (Jedis redis = new Jedis(ServerConfig.REDIS_SERVER, ServerConfig.REDIS_PORT)) {
			// the history: a member's message, then (newest) a notice that is no "time:user:text" line
			redis.del(channel);
			// A well-formed "time:user:text" line: user 7, text "Bob: ready".
			redis.lpush(channel, now + ":7:Bob: ready");
			redis.lpush(channel, "server restart at noon");
			final ChatBox box = openChat();
			UserMessage listed = GameFixture.waitFor(() -> queue(box, channel) == null || queue(box, channel).isEmpty() ? null
					: queue(box, channel).getFirst());
			// Only the well-formed line is queued; the notice line is dropped and the history load
			// goes on past it.
			assertEquals("7", listed.userId);

			// live on the channel: another such line, then a member's message
			waitForSubscriber(channel);
			redis.publish(channel, "maintenance: 5 minutes");
			redis.publish(channel, now + ":8:Ann: on my way");
			// Two entries: Bob's from history and Ann's. The maintenance line adds none.
			GameFixture.waitFor(() -> queue(box, channel).size() == 2);
			// The newest entry's message is the text after "time:user:", with the user id split
			// off.
			assertEquals("Ann: on my way", queue(box, channel).getLast().message);
		}
	}

	@Test
	public void theChatClosedLeavesNoChannelSubscribed() throws Exception {
		GameFixture.launch();
		User.setUserAlliance(43);
		final String global = Config.Channels.GLOBAL.getChannelId();
		final String alliance = Config.Channels.ALLIANCE.getChannelId();
		openChat();
		waitForSubscriber(global);
		waitForSubscriber(alliance);

		ChatBox.disposeOnFinish();
		try (final Jedis redis = new Jedis(ServerConfig.REDIS_SERVER, ServerConfig.REDIS_PORT)) {
			// PUBSUB NUMSUB counts come back as strings; "0" on both channels means the game's
			// subscriber has left both.
			GameFixture.waitFor(() -> "0".equals(redis.pubsubNumSub(global).get(global))
					&& "0".equals(redis.pubsubNumSub(alliance).get(alliance)));
		}
	}

	/**
	 * A message with a word from the shipped list is not sent (the send button's profanity check):
	 * its line in the list turns into the notice that quotes it, "$" and all.
	 */
	@Test
	public void aProfaneMessageWithADollarIsQuotedInTheNotice() throws Exception {
		GameFixture.launch();
		DatabaseLoader.populateProfaneWordsList();
		KiwiGame.skin = GameFixture.unbuilt(StartingTownTest.UiSkin.class);
		GameAssetManager.TextureAsset.initialize(new MissingAssetHandler());
		UiAsset.bootInitialize();
		ChatBox box = openChat();
		set(box, "messagesContainer", new Container());
		MessageField field = GameFixture.unbuilt(MessageField.class);
		field.setText("pay me $5 you idiot");
		set(box, "messageField", field);

		// Clicking send runs the profanity check; with a listed word found, a notice line goes
		// into the messages container instead.
		box.click(WidgetId.SEND_MESSAGE_BUTTON);

		Container line = (Container) ((Container) get(box, "messagesContainer")).getCells().get(0).getWidget();
		// String.replace treats its arguments literally, so "$5" stays as typed in the expected
		// notice. A regex replaceAll would read "$5" as a group reference.
		assertEquals(UiText.INAPPROPRIATE_MESSAGE.getText().replace("?", "pay me $5 you idiot"),
				((Label) line.getCells().get(0).getWidget()).getText().toString());
		KiwiGame.skin = null;
	}

	/** The chat's message field (its font needs GL): it holds what the player typed. */
	static class MessageField extends TextField {
		/**
		 * Holds the text that setText stores and getText returns; the parent's own text handling
		 * is not used.
		 */
		private String typed;

		private MessageField() {
			// Private; instances come from GameFixture.unbuilt, as in the profanity test, and
			// setText and getText are overridden to work on typed alone.
			super(null, (TextFieldStyle) null);
		}

		@Override public void setText(String text) { typed = text; }
		@Override public String getText() { return typed; }
	}

	/**
	 * The game's chat box without its widgets (GL does not run, so no skin): its message queues and
	 * window as its field initializers set them, made the instance getChatBoxInstance hands out, and
	 * opened as its act does each frame (initMessagePoll: the server poll, the chat thread, its
	 * subscriptions).
	 */
	static ChatBox openChat() throws Exception {
		// The box comes without its field initializers run, so the message map, pending lists and
		// window are set before initMessagePoll uses them. The static instance is then pointed at
		// this box.
		ChatBox box = GameFixture.unbuilt(ChatBox.class);
		set(box, "chatMessagesMap", new ConcurrentHashMap<String, ChatBox.MessageQueue<UserMessage>>());
		set(box, "pendingMessages", new ArrayList<UserMessage>());
		set(box, "updatedRequests", new ArrayList<UnitRequest>());
		set(box, "currentWindow", ChatBox.ChatWindow.GLOBAL);
		set(null, "instance", box);
		Method poll = ChatBox.class.getDeclaredMethod("initMessagePoll");
		poll.setAccessible(true);
		// Starts the server poll, the chat thread and the subscriptions; their work goes on off
		// this thread, so callers wait on queues or Redis counts.
		poll.invoke(box);
		return box;
	}

	static ChatBox.MessageQueue<UserMessage> queue(ChatBox box, String channel) throws Exception {
		Map<String, ChatBox.MessageQueue<UserMessage>> map = get(box, "chatMessagesMap");
		// Null while the channel has no queue yet; the tests treat that as "not ready" and keep
		// polling.
		return map.get(channel);
	}

	@SuppressWarnings("unchecked")
	static <T> T get(ChatBox box, String name) throws Exception {
		Field f = ChatBox.class.getDeclaredField(name);
		f.setAccessible(true);
		// Unchecked cast: the caller's declared type decides T, so a wrong type shows only where
		// the value is used.
		return (T) f.get(box);
	}

	static void set(ChatBox box, String name, Object value) throws Exception {
		Field f = ChatBox.class.getDeclaredField(name);
		f.setAccessible(true);
		// With a null box this writes a static field, as done for instance.
		f.set(box, value);
	}

	/** Waits until the game's subscription to the channel has reached Redis (it is made on a pool thread). */
	static void waitForSubscriber(final String channel) throws Exception {
		try (final Jedis redis = new Jedis(ServerConfig.REDIS_SERVER, ServerConfig.REDIS_PORT)) {
			// The count reads "0" until a subscriber is counted; the wait ends at the first other
			// value.
			GameFixture.waitFor(() -> !"0".equals(redis.pubsubNumSub(channel).get(channel)));
		}
	}

	/** Records what the game's subscriber hands on for a channel. */
	static class Recorder implements IChatListener {
		/**
		 * Shared with the test; filled by the subscriber's callbacks and read after waitFor.
		 */
		final List<String> messages;

		Recorder(List<String> messages) {
			this.messages = messages;
		}

		/**
		 * Only direct channel messages are recorded; pattern events, subscribe events and past
		 * chats are ignored.
		 */
		public void onMessage(String channel, String message) {
			messages.add(message);
		}

		public void onPMessage(String pattern, String channel, String message) {
		}

		public void onPSubscribe(String pattern, int subscribedChannels) {
		}

		public void onPUnsubscribe(String pattern, int subscribedChannels) {
		}

		public void onSubscribe(String channel, int subscribedChannels) {
		}

		public void onUnsubscribe(String channel, int subscribedChannels) {
		}

		public void onReceivingPastChats(String channel, List<String> messages) {
		}
	}
}
