/*
 * Runs a Redis chat client. The thread's run method subscribes ChatPubSub to the global channel
 * and blocks there. Extra subscriptions, history reads, publishes and unsubscribes go to a
 * ten-thread pool. Connections come from a JedisPool and are returned in finally blocks.
 * Publishing first validates the text through the game server using a pooled ChatMessage. It then
 * publishes "epoch:userId:message" and can also store that string in a capped list, which
 * getPastChats reads back. The thread must be started before subscribe requests can take effect.
 */
package com.draviria.animaltown.chat;

import com.badlogic.gdx.utils.Pool;
import com.draviria.acore.EventLogger;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class ChatThread  extends Thread{


	/**
	 * Holds the last history fetched. Every getPastChats task overwrites this single shared field.
	 */
	List<String> pastChats;

	ExecutorService newFixedThreadPool = Executors.newFixedThreadPool(10);

	/**
	 * The pool is static, so all ChatThread instances share it.
	 */
	private static ChatMessage.ChatMessagePool pool = new ChatMessage.ChatMessagePool();

	JedisPoolConfig poolConfig = new JedisPoolConfig();
	ChatPubSub pubSub = new ChatPubSub();

	JedisPool jedisPool = new JedisPool(poolConfig, ServerConfig.REDIS_SERVER, ServerConfig.REDIS_PORT, 0, Config.JEDIS_AUTH);


	public void addListener(String channel, IChatListener l){
		pubSub.addToListenersMap(channel,l);
	}
	@Override
	public void run(){

		EventLogger.GENERAL.debug("ChatThread", "Starting Subscriber Thread");
		Jedis jedis1  = null;

		try {
			poolConfig.setTestOnBorrow(true);
			jedis1 = getJedis();

			// blocks until the global channel is unsubscribed
			jedis1.subscribe(pubSub, Config.Channels.GLOBAL.getChannelId());

		} catch (Exception e) {
			// On failure the finally block still returns the connection before the method exits,
			// and the "Ending" log is skipped.
			e.printStackTrace();
			return;
		}
		finally {
			returnJedis(jedis1);
		}


		EventLogger.GENERAL.debug("ChatThread", "Ending Subscriber Thread");

	}

	private Jedis getJedis(){
		Jedis client = jedisPool.getResource();
		// A pooled client can come back disconnected. Reconnecting and authenticating happen only
		// in that case.
		if (client.isConnected() == false)
		{
			client.connect();
			EventLogger.GENERAL.debug("ChatThread", "Authenticating the connection");
			doAuthIfNeeded(client);
		}
		return client;
	}

	private void returnJedis(Jedis client)
	{
		if (client != null)
		{
			jedisPool.returnResource(client);
		}
	}

	private void doAuthIfNeeded(Jedis client)
	{
		// Only production builds authenticate. Other environments connect without credentials.
		if(ServerConfig.isProduction()) {
			client.auth("REDIS_PASSWORD");
		}
	}

	public void subscribe(final String channel){
		newFixedThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				Jedis jedis  = null;
				try {
					// pubSub.subscribe needs the blocking subscribe in run to have attached pubSub
					// to a connection. The loop therefore polls every 100 ms until that is true,
					// and stops waiting if the chat thread has ended.
					while(!pubSub.isSubscribed() && isAlive()){
						Thread.sleep(100);
					}
					pubSub.subscribe(channel);
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					returnJedis(jedis);
				}
			}
		});

	}


	public void getPastChats(final String channel, final IChatListener chatListener){
		newFixedThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				Jedis jedis  = null;
				try {
					jedis = getJedis();
					// The lrange end index is inclusive, so a chatWindowSize of 20 reads indexes 0
					// to 19. Because publish uses lpush, these are the newest entries first.
					pastChats = jedis.lrange(channel, 0, GameParameter.chatWindowSize-1);
					chatListener.onReceivingPastChats(channel, pastChats);
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					returnJedis(jedis);
				}
			}
		});
	}

	public void unsubscribe(final String channel){
		newFixedThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				try {
					pubSub.unsubscribe(channel);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void punsubscribe(final String channel){
		newFixedThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				try {
					pubSub.punsubscribe(channel);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void publish(final String message, final String channel, final boolean saveChat, final IChatPublishListener l ){
		newFixedThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				ChatMessage chatMessage = pool.obtain();
				if(chatMessage == null)
				{
					return;
				}
				chatMessage.reset(message);

				// validateText reports back through chatMessage's notifier callbacks. The
				// validated flag becomes true only when the response itemId is "1".
				ServerApi.validateText(message, chatMessage);

				pool.free(chatMessage);
				boolean validated = chatMessage.isValidated();
				if(validated){
					Jedis jedis  = null;
					try {
						jedis = getJedis();
						jedis.publish(channel, Utility.getCurrentEpochTimeOnServer()+ ":"+ User.getUserId()+ ":"+ message);
						if(saveChat){
							// lpush puts the newest entry at the head, and ltrim then keeps
							// indexes 0 to chatServerHistorySize-1. With a size of 100, entries
							// beyond the first 100 are dropped.
							jedis.lpush(channel, Utility.getCurrentEpochTimeOnServer()+":"+User.getUserId()+":"+message);
							jedis.ltrim(channel, 0, GameParameter.chatServerHistorySize-1);
						}

						// The listener hears success only after the publish (and store) completed.
						// If an exception occurs, it is printed and neither callback runs.
						l.onMessageSend(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
					finally {
						returnJedis(jedis);
					}
				}
				else{
					l.onMessageFailed(message);
				}

			}
		});

	}

	public void exitChat(){
		try {
			// Calling unsubscribe with no arguments ends every channel subscription, which
			// releases the blocking subscribe in run and lets the thread finish.
			if(pubSub.isSubscribed()){
				pubSub.unsubscribe();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	private static class ChatMessage implements GameServerNotifier{
		boolean validated = false;
		String message;

		public void reset(String msg) {
			this.message = msg;
			validated = false;
		}

		public static class ChatMessagePool extends Pool<ChatMessage> {
			@Override
			protected ChatMessage newObject() {
				return new ChatMessage();
			}
		}

		public boolean isValidated() {
			return validated;
		}

		@Override
		public void onGameServerRequestFailure() {
		}

		@Override
		public void onGameServerResponse(GameResponse response) {
			// Only an itemId of "1" marks the text as accepted. Any other response, or a request
			// failure, leaves the flag false.
			if(response.itemId.equals("1"))
			{validated  = true;}
		}

		@Override
		public String updateUserAssetIdInUrl(String url) {
			return url;
		}
	}


	/**
	 * Both callbacks run on one of ChatThread's pool threads, not on the caller's thread.
	 */
	public interface IChatPublishListener {

		void onMessageSend(String message);

		void onMessageFailed(String message);
	}

}
