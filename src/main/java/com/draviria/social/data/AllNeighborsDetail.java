/*
 * Carries one neighbor record: user and game ids, network identity and picture, gift and request
 * timestamps, an int status and a side flag, all kept in short-named private fields behind getters
 * and setters. A static list shared by every caller collects these records, and disposeOnFinish
 * empties it. The status is stored as a plain int and compared against
 * NeighborRequestStatus.value, so the enum supplies codes but is never stored itself.
 */
package com.draviria.social.data;

import java.util.ArrayList;
import java.util.List;

public class AllNeighborsDetail{
	
	public static List<AllNeighborsDetail> globalNeighborDetails = new ArrayList<AllNeighborsDetail>();
	public static void disposeOnFinish(){
		globalNeighborDetails.clear();
	}
	public enum NeighborRequestStatus{
		/**
		 * Each value is the int code kept in st, for example REQUESTNEWPENDING is 3.
		 */
		REQUESTPENDING(0), REQUESTACCEPTED(1), REQUESTREJECTED(2), REQUESTNEWPENDING(3), REQUESTNEWACCEPTED(4);
		
		public int value = 0;
		private NeighborRequestStatus(int value) {this.value = value;}
		
	}
	
	/**
	 * uI starts at -1 rather than 0 until setUserId is called.
	 */
	private long 	 uI = -1;
	private String   gI;
	private String   nS;
	private String   nI;
	private String   nN;
	private long 	 gT;
	private long 	 rT;
	private int      st;
	private long	 nT;
	private String	 nP;
	/**
	 * When non-null, PendingSocialNeighbor.initFromAll copies each entry into a new network
	 * profile for the pending neighbor.
	 */
	public SocialNeighbor.SocialNeighborNetworkProfile[] neighborProfiles;
	
	private int fU;

	
	public  long getUserId() { return uI;}
	public  void setUserId(long userId) { uI = userId; }
	public  String getGameId() { return gI; }
	public  void setGameId(String gameId) { gI = gameId; }
	public  String getNetworkSource() { return nS; }
	public  void setNetworkSource(String networkSource) { nS = networkSource; }
	public  String getNetworkUserId() { return nI; }
	public  void setNetworkUserId(String networkUserId) { nI = networkUserId; }
	public  String getNetworkUserName() { return nN; }
	public  void setNetworkUserName(String networkUserName) { nN = networkUserName; }
	
	public  int getStatus() { return st; }
	public  void setStatus(int status) { st = status; }
	public  long getNeighborRequestSendTime() { return nT; }
	public  void setNeighborRequestSendTime(long neighborRequestSendTime) { nT = neighborRequestSendTime; }
	public  long getLastGiftSendTime() { return gT; }
	public  void setLastGiftSendTime(long lastGiftSendTime) { gT = lastGiftSendTime; }
	public  long getLastGiftRequestSendTime() { return rT; }
	public  void setLastGiftRequestSendTime(long lastGiftRequestSendTime) { rT = lastGiftRequestSendTime; }
	
	
	
	/**
	 * PendingSocialNeighbor.initFromAll takes records with 0 here as received requests, and
	 * initRequestsSentFromAll takes records with 1 as sent requests.
	 */
	public int getIsFromUserSide() {
		return fU;
	}

	public void setIsFromUserSide(int isFromUserSide) {
		fU = isFromUserSide;
	}

	public String getNeighborPicture() {
		return nP;
	}

	public void setNeighborPicture(String neighborPicture) {
		nP = neighborPicture;
	}
}
