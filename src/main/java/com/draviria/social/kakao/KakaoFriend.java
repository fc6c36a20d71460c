/*
 * Keeps a process-wide, in-memory registry of Kakao friends as static state shared by every
 * caller. putFriend builds each friend, adds it to the players or non-players list by its player
 * flag, and stores it in a map keyed by network user id. The static lookups read that map and
 * return a fixed fallback when the id is absent. clear empties all three collections together so
 * they stay in step.
 */
package com.draviria.social.kakao;

import com.draviria.social.data.SocialFriend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KakaoFriend extends SocialFriend{
	String kakaoID;
	Boolean supportedDevice;
	static Map<String,KakaoFriend> kakaoFriends = new HashMap<String,KakaoFriend>();
	static List<SocialFriend> kakaoPlayers = new ArrayList<SocialFriend>();
	static List<SocialFriend> kakaoNonPlayers = new ArrayList<SocialFriend>();
	
	public KakaoFriend(String id, String userId, String picture, String kakaoNick,String localNick, Boolean player, Boolean supportedDevice, Boolean isMessageBlocked) {
		networkUserId = userId;
		kakaoID = id;
		// The local nickname wins unless it is null, empty or exactly one space; two spaces, for
		// example, still count as a name.
		if(localNick != null && !localNick.equalsIgnoreCase("") && !localNick.equalsIgnoreCase(" ")) {
			setNetworkUserName(localNick);
		} else {
			setNetworkUserName(kakaoNick);
		}
		this.networkSource = "kakao";
		this.picture = picture;
		this.installed = player;
		this.supportedDevice = supportedDevice;
		this.messageBlocked = isMessageBlocked;
	}
	public static KakaoFriend getFriend(String kakaoId) {
		return kakaoFriends.get(kakaoId);
	}
	public static Boolean isPlayer(String kakaoId) {
		KakaoFriend friend = kakaoFriends.get(kakaoId);
		if(friend!=null)
			return friend.installed;
		else
			return false;
	}
	
	/**
	 * An unknown id reports blocked (true), whereas the other lookups fall back to false or an
	 * empty value.
	 */
	public static Boolean isMessageBlocked(String kakaoId) {
		KakaoFriend friend = kakaoFriends.get(kakaoId);
		if(friend!=null) {
			return friend.messageBlocked;
		} else {
			return true;
		}
	}
	
	public static Boolean isSupportedDevice(String kakaoId) {
		KakaoFriend friend = kakaoFriends.get(kakaoId);
		if(friend!=null) {
			return friend.supportedDevice;
		} else {
			return false;
		}
	}
	public static String getName(String kakaoId) {
		KakaoFriend friend = kakaoFriends.get(kakaoId);
		if(friend!=null)
			return friend.getNetworkUserName();
		else
			return "Unknown";
	}
	public static String getKakaoID(String kakaoId) {
		KakaoFriend friend = kakaoFriends.get(kakaoId);
		if(friend!=null)
			return friend.kakaoID;
		else
			return "";
	}
	public static String getPicture(String kakaoId) {
		KakaoFriend friend = kakaoFriends.get(kakaoId);
		if(friend!=null)
			return friend.picture;
		else
			return "";
	}
	/**
	 * The kakaoId argument becomes networkUserId and the map key, while id becomes the kakaoID
	 * field. A repeated key replaces the map entry but is appended to a list again, so getAll and
	 * getPlayers can disagree. The result is the friend previously stored under that key, or null.
	 * A null player flag fails unboxing; that is caught, so nothing is stored and null is
	 * returned.
	 */
	public static KakaoFriend putFriend(String id,String picture, String kakaoNick,String localNick,String kakaoId, Boolean player, Boolean supportedDevice, Boolean isMessageBlocked) {
	
		try {
			KakaoFriend friend = new KakaoFriend(id, kakaoId, picture, kakaoNick, localNick, player, supportedDevice, isMessageBlocked);
			if(player)
				kakaoPlayers.add(friend);
			else 
				kakaoNonPlayers.add(friend);
			return kakaoFriends.put(kakaoId,friend);
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Returns a new list built from the map values, so each key appears once, in HashMap order.
	 */
	public static List<SocialFriend> getAll() {
		try {
			Collection<KakaoFriend> coll = kakaoFriends.values();
			return new ArrayList<SocialFriend>(coll);
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the live list rather than a copy, so clear() empties what callers hold.
	 */
	public static List<SocialFriend> getNonPlayers(){
		return kakaoNonPlayers;
	}

	public static List<SocialFriend> getPlayers(){
		return kakaoPlayers;
	}
	
	
	public static void clear() {
		kakaoFriends.clear();
		kakaoPlayers.clear();
		kakaoNonPlayers.clear();
	}
	
}
