/*
 * Callbacks that ChatPubSub and ChatThread deliver for a chat channel: subscription events and
 * messages forwarded from Redis by ChatPubSub, and stored history from ChatThread.getPastChats.
 * Message and subscription callbacks run on ChatThread's subscriber thread. History arrives on a
 * pool thread.
 */
package com.draviria.animaltown.chat;

import java.util.List;

public interface IChatListener {

	/*
  message
A message has been received on a channel that this client is subscribed to. The provided channel parameter is the name of the channel and the provided message parameter is its content.

psubscribe
This client has subscribed to an additional pattern using a call to the psubscribe method. The provided pattern is the pattern that has just been subscribed to and the provided subscribedChannels parameter indicates the number of channels that this client is now subscribed to.

pmessage
A message has been received that matches a subscription pattern that this client is subscribed to. The provided pattern parameter indicates the pattern that was matched, the provided channel parameter is the name of the channel in which the message was received and the provided message parameter is its content.

punsubscribe
This client has unsubscribed from a pattern using a call to the punsubscribe method. The provided pattern is the pattern that has just been unsubscribed from and the provided subscribedChannels parameter indicates the number of channels that this client is still subscribed to.

subscribe
This client has subscribed to a channel using a call to the subscribe method. The provided channel is the name of the channel that has just been subscribed to and the provided subscribedChannels parameter indicates the number of channels that this client is now subscribed to.

unsubscribe
This client has unsubscribed from a channel using a call to the unsubscribe method. The provided channel is the name of the channel that has just been unsubscribed from and the provided subscribedChannels parameter indicates the number of channels that this client is still subscribed to.

	 */
	void onMessage(String channel, String message);
	void onPMessage(String pattern, String channel, String message);
	void onPSubscribe(String pattern, int subscribedChannels);
	void onPUnsubscribe(String pattern, int subscribedChannels);
	/**
	 * This is sent only to listeners already in ChatPubSub's map, so a listener should be added
	 * through ChatThread.addListener before the channel is subscribed.
	 */
	void onSubscribe(String channel, int subscribedChannels);
	void onUnsubscribe(String channel, int subscribedChannels);
	/**
	 * The entries are raw stored strings in "epoch:userId:message" form, newest first and at most
	 * chatWindowSize of them.
	 */
	void onReceivingPastChats(String channel, List<String> messages);

}
