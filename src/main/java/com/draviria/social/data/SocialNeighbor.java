/*
 * Keeps a process-wide registry of the player's neighbors in three static structures that stay in
 * step: a list, a map from network keys (one per attached profile plus the neighbor's own) and a
 * map from the decimal game user id. init and initFromAll clear and rebuild the registry, add and
 * remove update all three together, and isNeighbor answers membership from the two maps. Network
 * profiles must be attached before a neighbor is added, because add indexes only the profiles
 * present at that moment.
 */
package com.draviria.social.data;

import com.draviria.social.SocialNetworkSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SocialNeighbor extends SocialUser {
	/**
	 * add appends without a duplicate check, so adding one neighbor twice lists it twice.
	 */
	private static List<SocialNeighbor> all = new ArrayList<SocialNeighbor>();
	/**
	 * Keyed by formHashKey(networkUserId, networkSource), e.g. "123_facebook"; several keys can
	 * point at one neighbor, and a later neighbor with the same key replaces the earlier one.
	 */
	private static HashMap<String, SocialNeighbor> neighborMap = new HashMap<String, SocialNeighbor>();
	private static HashMap<String, SocialNeighbor> neighborUserIdMap = new HashMap<String, SocialNeighbor>();
	public long lastGiftTime = 0;
	public long lastGiftRequestedTime = 0;
	public long lastHelpTime = 0;
	public long lastHelpRequestedTime = 0;
	/**
	 * -1 until a constructor sets it; isPendingRequest and requestAcceptStatus compare it with
	 * NeighborRequestStatus values.
	 */
	public int status = -1;
	public boolean isDefaultNeighbor = false;
	public boolean messageBlocked = false;
	public long neighborRequestSendTime;
	
	public static class SocialNeighborNetworkProfile {
		public String ns;
		public String nid;
		public String nm;
		public String pic;
		
		public SocialNeighborNetworkProfile(String ns, String nsid, String nsname, String pic) {
			this.ns = ns;
			this.nid = nsid;
			this.nm = nsname;
			this.pic = pic;
		}
		
		@Override
		public int hashCode() {
			// Uses only nid and ns, the same fields equals compares, so equal profiles hash alike;
			// a null nid or ns throws NullPointerException.
			return nid.hashCode()/2 + ns.hashCode()/2;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj == null)
	            return false;
			if (getClass() != obj.getClass())
	            return false;
			final SocialNeighborNetworkProfile other = (SocialNeighborNetworkProfile) obj;
			if (nid.equals(other.nid) && ns.equals(other.ns)) return true;
			else return false;
		}
		
	}
	
	/**
	 * Extra network identities for this neighbor, indexed in neighborMap when the neighbor is
	 * added; every constructor creates it, since the index helpers iterate it without a null
	 * check.
	 */
	private List<SocialNeighborNetworkProfile> allNetworkProfiles;
	
	public static SocialNeighbor get(long neighborUserID) {
		// Linear scan of the list rather than a neighborUserIdMap lookup; returns the first match
		// or null.
		for(SocialNeighbor neighbor : all) {
			if(neighbor.userId == neighborUserID) {
				return neighbor;
			}
		}
		return null;
	}

	public static List<SocialNeighbor> getAllNeighbors() {
		// Returns the live static list, not a copy; changing it bypasses the two maps.
		return all;
	}
	
	public static int getNeighborSize() {
		return all.size();
	}
		
	public static void addToAllNetworkProfiles(SocialNeighbor neighbor, SocialNeighborNetworkProfile networkProfile) {
		// A profile equal by nid and ns is dropped. Profiles added after the neighbor's add call
		// stay unindexed until it is added again.
		if (!neighbor.allNetworkProfiles.contains(networkProfile)) neighbor.allNetworkProfiles.add(networkProfile);
	}
	
	private static void removeFromProfileNeighborMap(SocialNeighbor neighbor) {
		// Removes each key whichever neighbor it currently maps to, so a key shared with another
		// neighbor is lost for that one too.
		for (SocialNeighborNetworkProfile snp : neighbor.allNetworkProfiles) {
			// Keys come from the stored profiles; the primary key is removed below.
			neighborMap.remove(formHashKey(snp.nid, snp.ns));
		}
		neighborMap.remove(formHashKey(neighbor.networkUserId, neighbor.networkSource));
	}
	
	private void addProfileNeighborMap(SocialNeighbor neighbor) {
		boolean done = false;
		for (SocialNeighborNetworkProfile snp : neighbor.allNetworkProfiles) {
			if (snp.nid == neighbor.networkUserId && snp.ns == neighbor.networkSource) {
				done = true;
			}
			neighborMap.put(formHashKey(snp.nid, snp.ns), neighbor);
		}
		// Either way the primary key ends up mapped, because a matching profile has already put
		// that same key in the loop.
		if (!done) {
			neighborMap.put(formHashKey(neighbor.networkUserId, neighbor.networkSource), neighbor);
		}
	}

	protected void add() {
		all.add(this);
		addProfileNeighborMap(this);
		// Key is the decimal user id, e.g. 42 becomes "42"; isNeighbor looks it up the same way.
		neighborUserIdMap.put(this.userId + "", this);
	}

	protected void remove() {
		// List removal uses SocialUser.equals, so it drops the first listed neighbor with the same
		// network source and id, which may be another object.
		all.remove(this);
		removeFromProfileNeighborMap(this);
		neighborUserIdMap.remove(this.userId + "");
	}
	
	public static void removeNeighborItem(SocialNeighbor neighborObj) {
		all.remove(neighborObj);
		removeFromProfileNeighborMap(neighborObj);
		neighborUserIdMap.remove(neighborObj.userId + "");
	}

	public static void init(SocialNeighbor[]neighbors) {
		// Replaces rather than merges: a null array leaves no neighbors, and a null element throws
		// NullPointerException.
		all.clear();
		neighborMap.clear();
		neighborUserIdMap.clear();
		if( (neighbors != null) ) {
			for(int i = 0; i < neighbors.length; i++) {
				neighbors[i].add();
			}
		}
	}
	
	public static void initFromAll(AllNeighborsDetail[] neighbors, boolean regToFB) {
		all.clear();
		neighborMap.clear();
		neighborUserIdMap.clear();
		if( (neighbors != null) ) {
			int len = neighbors.length;
			for(int i = 0; i < len; i++) {
				boolean networkInfoInitialized = false;
				// Only records with the accepted status become neighbors; all others are skipped.
				if (neighbors[i].getStatus() == AllNeighborsDetail.NeighborRequestStatus.REQUESTACCEPTED.value) {
					SocialNeighbor newNeighbor = new SocialNeighbor(neighbors[i].getUserId(), neighbors[i].getGameId(), neighbors[i].getNetworkSource(), neighbors[i].getNetworkUserId(), neighbors[i].getNetworkUserName(), neighbors[i].getLastGiftSendTime(), neighbors[i].getLastGiftRequestSendTime(), neighbors[i].getStatus(), neighbors[i].getNeighborPicture(), neighbors[i].getNeighborRequestSendTime());
					if (neighbors[i].neighborProfiles != null) {
						for (int j = 0; j < neighbors[i].neighborProfiles.length; j++) {
							// Takes the picture from a Facebook profile only when the neighbor
							// itself comes from Facebook, compared ignoring case; with several
							// such profiles the last one wins.
							if (neighbors[i].neighborProfiles[j].ns.equalsIgnoreCase(SocialNetworkSource.FACEBOOK.getName()) && newNeighbor.networkSource.equalsIgnoreCase(SocialNetworkSource.FACEBOOK.getName())) {
								newNeighbor.picture = neighbors[i].neighborProfiles[j].pic;
							}
							SocialNeighborNetworkProfile newNetworkProfile = new SocialNeighborNetworkProfile(neighbors[i].neighborProfiles[j].ns, neighbors[i].neighborProfiles[j].nid, neighbors[i].neighborProfiles[j].nm, neighbors[i].neighborProfiles[j].pic);
							addToAllNetworkProfiles(newNeighbor, newNetworkProfile);
							if (networkInfoInitialized) break;
						}
					}
					
					// Called after the loop so every profile just attached is indexed.
					newNeighbor.add();
				}
			}
		}
	}

	public static void addDefaultNeighbor(SocialNeighbor defaultNeighbor) {
		// Adds to the existing registry without clearing it; the next init or initFromAll drops
		// this neighbor.
		defaultNeighbor.isDefaultNeighbor = true;
		defaultNeighbor.add();
	}
	
	@Deprecated
	public static void disposeOnFinish() {
		disposeOnFinish(Boolean.valueOf(false));
	}
	
	public static void disposeOnFinish(Boolean isLocationSwitch) {
		all.clear();
		neighborMap.clear();
		neighborUserIdMap.clear();
	}
	
	public void addNetworkProfileInfo(String networkSource, String networkUserId, String networkUserName, String picture) {
		SocialNeighbor neighbor = this;
		SocialNeighborNetworkProfile newNetworkProfile = new SocialNeighborNetworkProfile(networkSource, networkUserId, networkUserName, picture);
		addToAllNetworkProfiles(neighbor, newNetworkProfile);
	}
	
	public static boolean isNeighbor(SocialUser user) {
		boolean isNeighbor = false;
		// Checks the network key first, then the game user id; -1 means no id and is never looked
		// up. Example: a user with id 42 and no matching network key counts as a neighbor when
		// "42" is in neighborUserIdMap.
		if (SocialNeighbor.neighborMap.get(SocialNeighbor.formHashKey(user.networkUserId, user.networkSource)) != null) {
			isNeighbor = true;
		} else if (user.userId != -1 && SocialNeighbor.neighborUserIdMap.get(user.userId + "") != null) {
			isNeighbor = true;
		}
		return isNeighbor;
	}
	
	public SocialNeighbor() {
		super();
		allNetworkProfiles = new ArrayList<SocialNeighborNetworkProfile>();
	}

	public SocialNeighbor(long userId, String networkSource, String networkUserId, String networkUserName) {
		super(userId, networkSource, networkUserId, networkUserName);
		allNetworkProfiles = new ArrayList<SocialNeighborNetworkProfile>();
	}

	public SocialNeighbor(long userId, String networkSource, String networkUserId,String networkUserName, long lastGiftTime, long lastGiftRequestedTime, int status, String picture) {
		super(userId, networkSource, networkUserId, networkUserName);
		this.lastGiftTime 				= lastGiftTime;
		this.lastGiftRequestedTime 	= lastGiftRequestedTime;
		this.status 				= status;
		this.picture 				= picture;
		allNetworkProfiles = new ArrayList<SocialNeighborNetworkProfile>();
	}

	public SocialNeighbor(long userId, String networkSource, String networkUserId,String networkUserName, long lastGiftTime, long lastGiftRequestedTime, int status, String picture, long neighborRequestSendTime) {
		super(userId, networkSource, networkUserId, networkUserName);
		this.lastGiftTime 				= lastGiftTime;
		this.lastGiftRequestedTime 	= lastGiftRequestedTime;
		this.status 				= status;
		this.picture 				= picture;
		this.neighborRequestSendTime 	= neighborRequestSendTime;
		allNetworkProfiles = new ArrayList<SocialNeighborNetworkProfile>();
	}

	
	public SocialNeighbor(long userId, String networkSource, String networkUserId, String networkUserName, String picture) {
		super(userId, networkSource, networkUserId,networkUserName);
		this.picture = picture;
		allNetworkProfiles = new ArrayList<SocialNeighborNetworkProfile>();
	}

	public SocialNeighbor(long userId, String gameId, String networkSource, String networkUserId, String networkUserName, long lastGiftTime, long lastGiftRequestedTime, int status, String picture, long neighborRequestSendTime) {
		// Chains to the nine-argument constructor, then sets gameId, which none of the others
		// take.
		this(userId, networkSource, networkUserId, networkUserName,lastGiftTime, lastGiftRequestedTime, status, picture, neighborRequestSendTime);
		this.gameId = gameId;
	}

	public boolean isPendingRequest() {
		return ( (status == AllNeighborsDetail.NeighborRequestStatus.REQUESTPENDING.value) || (status == AllNeighborsDetail.NeighborRequestStatus.REQUESTNEWPENDING.value) );
	}
	
	public int requestAcceptStatus() {
		// Maps a pending request to accepted and a new pending one to new accepted; any other
		// status, including -1, yields rejected.
		return status == AllNeighborsDetail.NeighborRequestStatus.REQUESTPENDING.value ? AllNeighborsDetail.NeighborRequestStatus.REQUESTACCEPTED.value : (status == AllNeighborsDetail.NeighborRequestStatus.REQUESTNEWPENDING.value ? AllNeighborsDetail.NeighborRequestStatus.REQUESTNEWACCEPTED.value : AllNeighborsDetail.NeighborRequestStatus.REQUESTREJECTED.value);
	}
	
}
