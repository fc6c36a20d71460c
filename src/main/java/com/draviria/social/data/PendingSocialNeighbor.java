/*
 * Models neighbor requests as SocialNeighbor subclasses kept in two static lists. all holds
 * requests the user received, neighborRequestsSent holds requests the user sent, and
 * isFromUserSide tells the two apart. Each list is filled either from a ready-made array (init,
 * initRequestsSent) or from AllNeighborsDetail records (initFromAll, initRequestsSentFromAll), and
 * each of these clears its list first. complete calls the inherited add() on success and drops the
 * request from the pending lists, while completeExtra(true) only advances the status code. Changes
 * to the lists lock on PendingSocialNeighbor.class, through the synchronized static methods or
 * through explicit synchronized blocks.
 */
package com.draviria.social.data;

import java.util.ArrayList;
import java.util.List;

public class PendingSocialNeighbor extends SocialNeighbor implements PendingSocialRequest {

	public static List<PendingSocialNeighbor> all = new ArrayList<PendingSocialNeighbor>();
	public static List<PendingSocialNeighbor> neighborRequestsSent = new ArrayList<PendingSocialNeighbor>();
	/**
	 * True for requests the user sent; this decides whether completion also drops the request from
	 * neighborRequestsSent.
	 */
	public boolean isFromUserSide = false;
	/**
	 * The constructors pass everything through to SocialNeighbor and differ only in whether a
	 * request send time and a game id are given.
	 */
	public PendingSocialNeighbor(long userId, String networkSource, String networkUserId, String networkUserName, long lastGiftSendTime, 
			long lastGiftRequestSendTime, int status, String picture, boolean isFromUserSide) {

		super(userId, networkSource, networkUserId, networkUserName, lastGiftSendTime, lastGiftRequestSendTime, status, picture);
		this.isFromUserSide = isFromUserSide;

	}

	public PendingSocialNeighbor(long userId, String networkSource, String networkUserId, String networkUserName,
			long lastGiftSendTime, long lastGiftRequestSendTime, int status, String picture, boolean isFromUserSide, long neighborRequestSendtime) {

		super(userId, networkSource, networkUserId, networkUserName, lastGiftSendTime, lastGiftRequestSendTime, status, picture, neighborRequestSendtime);
		this.isFromUserSide = isFromUserSide;

	}
	public PendingSocialNeighbor(long userId, String gameId, String networkSource, String networkUserId, String networkUserName,
			long lastGiftSendTime, long lastGiftRequestSendTime, int status, String picture, boolean isFromUserSide, long neighborRequestSendtime) {

		super(userId, gameId, networkSource, networkUserId, networkUserName, lastGiftSendTime, lastGiftRequestSendTime, status, picture, neighborRequestSendtime);
		this.isFromUserSide = isFromUserSide;

	}

	/**
	 * The request leaves all whether or not it succeeded; neighborRequestsSent is not touched
	 * here.
	 */
	@Override
	public void complete(boolean success) {
		if(success) {
			this.add();
		}
		PendingSocialNeighbor.removeItem(this);

	}

	/**
	 * On success this promotes REQUESTPENDING (0) to REQUESTACCEPTED (1) and REQUESTNEWPENDING (3)
	 * to REQUESTNEWACCEPTED (4), and leaves other codes unchanged. On failure, only a request the
	 * user sent is dropped, from neighborRequestsSent.
	 */
	@Override
	public void completeExtra(boolean success) {
		if(success) {
			if(this.status == AllNeighborsDetail.NeighborRequestStatus.REQUESTPENDING.value){
				this.status = AllNeighborsDetail.NeighborRequestStatus.REQUESTACCEPTED.value;

			}else if(this.status == AllNeighborsDetail.NeighborRequestStatus.REQUESTNEWPENDING.value){
				this.status = AllNeighborsDetail.NeighborRequestStatus.REQUESTNEWACCEPTED.value;
			}
		}
		else if(isFromUserSide)
			PendingSocialNeighbor.removeSentItem(this);
	}
	
	/**
	 * Adds the neighbor only when buttonFlag is true and this.status is already 1 or 4, as
	 * completeExtra(true) would leave it. A request at 3 becomes 4 after completeExtra(true), and
	 * then complete(true, ...) adds it. The request always leaves all, and a user-sent request
	 * also leaves neighborRequestsSent.
	 */
	public void complete(boolean buttonFlag, int status) {
		
		if(buttonFlag && (this.status == AllNeighborsDetail.NeighborRequestStatus.REQUESTACCEPTED.value || this.status == AllNeighborsDetail.NeighborRequestStatus.REQUESTNEWACCEPTED.value)) {
			this.add();
		}
		PendingSocialNeighbor.removeItem(this);
		if(this.isFromUserSide) {
			PendingSocialNeighbor.removeSentItem(this);
		}
	}


	/**
	 * Refills all in array order and keeps duplicates and null entries as given.
	 */
	public static void init(PendingSocialNeighbor[] pendingSocialNeighbors) {
		clearList();
		if (pendingSocialNeighbors != null) {
			for (int i = 0; i < pendingSocialNeighbors.length; i++) {
				addItem(pendingSocialNeighbors[i]);
			}
		}
	}

	public static void initFromAll(AllNeighborsDetail[] allNeighborDetails) {
		clearList();
		if (allNeighborDetails != null) {
			int len = allNeighborDetails.length;
			for (int i = 0; i < len; i++) {
				// Takes received records (side 0) unless their status is exactly 1. A record at
				// status 4 is still kept.
				if(allNeighborDetails[i].getIsFromUserSide() == 0 && allNeighborDetails[i].getStatus() != AllNeighborsDetail.NeighborRequestStatus.REQUESTACCEPTED.value){
					PendingSocialNeighbor newPendingNeighbor =  new PendingSocialNeighbor( allNeighborDetails[i].getUserId(), 
							allNeighborDetails[i].getGameId(), allNeighborDetails[i].getNetworkSource(), 
		                    allNeighborDetails[i].getNetworkUserId(), allNeighborDetails[i].getNetworkUserName(), 
		                    allNeighborDetails[i].getLastGiftSendTime(), allNeighborDetails[i].getLastGiftRequestSendTime(),
							allNeighborDetails[i].getStatus(), allNeighborDetails[i].getNeighborPicture(), 
							false, allNeighborDetails[i].getNeighborRequestSendTime());
					// Skips records for which isNeighbor returns true. Profiles are copied only
					// for records that are kept, before they are added to all.
					if(!isNeighbor(newPendingNeighbor)) {
						if(allNeighborDetails[i].neighborProfiles != null) {
							for(int j = 0; j < allNeighborDetails[i].neighborProfiles.length; j++) {
								SocialNeighborNetworkProfile newNetworkProfile = new SocialNeighborNetworkProfile(allNeighborDetails[i].neighborProfiles[j].ns, allNeighborDetails[i].neighborProfiles[j].nid, allNeighborDetails[i].neighborProfiles[j].nm, allNeighborDetails[i].neighborProfiles[j].pic);
								addToAllNetworkProfiles(newPendingNeighbor, newNetworkProfile);
								
								
							}
						}
						addItem(newPendingNeighbor);
					}

				}

			}
		}
	}


	public static void initRequestsSentFromAll(AllNeighborsDetail[] allNeighborDetails) {
		clearRequestSentList();
		if (allNeighborDetails != null) {
			int len = allNeighborDetails.length;
			for (int i = 0; i < len; i++) {
				// Takes sent records (side 1) that are not at status 1. Unlike initFromAll, there
				// is no isNeighbor check and no profile copy.
				if(allNeighborDetails[i].getIsFromUserSide() == 1 && allNeighborDetails[i].getStatus() != AllNeighborsDetail.NeighborRequestStatus.REQUESTACCEPTED.value){
					PendingSocialNeighbor newPendingNeighbor =  new PendingSocialNeighbor( allNeighborDetails[i].getUserId(), 
							allNeighborDetails[i].getGameId(), allNeighborDetails[i].getNetworkSource(), allNeighborDetails[i].getNetworkUserId(), allNeighborDetails[i].getNetworkUserName(), 
							allNeighborDetails[i].getLastGiftSendTime(), allNeighborDetails[i].getLastGiftRequestSendTime(),
							allNeighborDetails[i].getStatus(), allNeighborDetails[i].getNeighborPicture(), 
							true, allNeighborDetails[i].getNeighborRequestSendTime());
					// Each add takes the class lock separately, the same lock the synchronized
					// static methods use.
					synchronized (PendingSocialNeighbor.class) {
						neighborRequestsSent.add(newPendingNeighbor);
					}

				}

			}
		}
	}

	public static void initRequestsSent(PendingSocialNeighbor[] pendingRequestsSent) {
		clearRequestSentList();
		if (pendingRequestsSent != null) {

			for (int i = 0; i < pendingRequestsSent.length; i++) {
				synchronized (PendingSocialNeighbor.class) {
					neighborRequestsSent.add(pendingRequestsSent[i]);
				}
			}

		}
	}

	public static synchronized void addPendingRequests(PendingSocialNeighbor pendingNeighbor){
		if(neighborRequestsSent != null){
			neighborRequestsSent.add(pendingNeighbor);
		}
	}

	/**
	 * A pending neighbor request is itself the requesting neighbor.
	 */
	@Override
	public SocialNeighbor getRequestingNeighbor() {
		return this;
	}

	public static synchronized void removeSentItem(PendingSocialNeighbor pendingSocialNeighbor) {
		neighborRequestsSent.remove(pendingSocialNeighbor);

	}

	public static synchronized void removeItem(PendingSocialNeighbor pendingSocialNeighbor){
		all.remove(pendingSocialNeighbor);
	}

	public static synchronized void addItem(PendingSocialNeighbor pendingSocialNeighbor){
		all.add(pendingSocialNeighbor);
	}

	public static synchronized void clearList(){
		all.clear();
	}
	public static synchronized void clearRequestSentList(){
		neighborRequestsSent.clear();
	}



	@Deprecated
	public static void disposeOnFinish() {
		disposeOnFinish(false);
	}
	/**
	 * isLocationSwitch is not read; both the received and the sent lists are cleared.
	 */
	public static void disposeOnFinish(Boolean isLocationSwitch) {
		clearList();
		clearRequestSentList();
	}



}
