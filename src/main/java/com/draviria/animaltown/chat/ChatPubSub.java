/*
 * Fans out Redis pub/sub callbacks to IChatListener objects registered per channel name. A map,
 * guarded by this object's lock in the add, remove and onMessage paths, holds one listener list
 * per channel. onMessage copies the list under the lock and then invokes the listeners outside it,
 * so a listener can add or remove listeners without deadlocking. Unsubscribe callbacks notify
 * listeners and then drop whole map entries. After resubscribing, listeners have to be registered
 * again.
 */
package com.draviria.animaltown.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import redis.clients.jedis.JedisPubSub;

public class ChatPubSub extends JedisPubSub {

	/**
	 * Keys are exact channel names. A list can hold the same listener twice, because adding does
	 * not check for duplicates.
	 */
	private Map<String, ArrayList<IChatListener>> chatlistenersmap =  new HashMap<String, ArrayList<IChatListener>>();

	public synchronized void addToListenersMap(String channel, IChatListener l){
		// The list is created lazily when the first listener for that channel arrives.
		if(chatlistenersmap.get(channel) == null)
			chatlistenersmap.put(channel, new ArrayList<IChatListener>());
		chatlistenersmap.get(channel).add(l);
	}

	public synchronized void removeFromListenersMap(String channel, IChatListener l){
		if(chatlistenersmap.get(channel)!=null ){
			// ArrayList.remove drops only the first equal entry, so a listener added twice stays
			// registered once.
			chatlistenersmap.get(channel).remove(l);
		}

	}

	@Override
	public void onMessage(String channel, String message) {
		ArrayList<IChatListener> listeners = null;
		synchronized(this){
			if(chatlistenersmap.get(channel)!=null )
				listeners = new ArrayList<IChatListener>(chatlistenersmap.get(channel));
		}
		if(listeners!=null ){
			for(IChatListener l:listeners){
				l.onMessage(channel, message);
			}
		}
	}

	@Override
	public void onPMessage(String pattern, String channel, String message) {
		if(chatlistenersmap.get(channel)!=null ){
			for(IChatListener l:chatlistenersmap.get(channel)){
				l.onPMessage(pattern, channel, message);
			}
		}
	}

	@Override
	public void onPSubscribe(String pattern, int subscribedChannels) {
	}

	@Override
	public void onPUnsubscribe(String pattern, int subscribedChannels) {
		
		//clean up the map of channels
		ArrayList<String> channels = new ArrayList<String>();
		// The match is a literal substring test, not glob matching. Pattern "chat*" removes only
		// keys that contain the text "chat*", while pattern "room" removes both "room1" and
		// "myroom".
		for(String s: chatlistenersmap.keySet()){
			if(s.contains(pattern))
				channels.add(s);
		}
		
		for(String s: channels){
			chatlistenersmap.remove(s);
		}
	}

	@Override
	public void onSubscribe(String channel, int subscribedChannels) {
		if(chatlistenersmap.get(channel)!=null ){
			for(IChatListener l:chatlistenersmap.get(channel)){
				l.onSubscribe(channel, subscribedChannels);
			}
		}
	}

	@Override
	public void onUnsubscribe(String channel, int subscribedChannels) {
	
		if(chatlistenersmap.get(channel)!=null ){
			for(IChatListener l:chatlistenersmap.get(channel)){
				l.onUnsubscribe(channel, subscribedChannels);
			}
		}
		
		
		//clean up the map of channels
		ArrayList<String> channels = new ArrayList<String>();
		for(String s: chatlistenersmap.keySet()){
			if(s.contains(channel))
				channels.add(channel);
		}
		
		for(String s: channels){
			chatlistenersmap.remove(s);
		}

	}
}
