package com.draviria.animaltown.user;

import java.util.List;

/**
 * One join-request entry for an alliance, built either from server data (status as an int) or
 * locally from a UserAlliance.
 */
public class UserAllianceRequestLog {

	private String baseName;
	private RequestStatus requestStatus;
	private int status;
	private String userId;
	private UserNeighbour member;
	private Integer allianceId;
	private String allianceName;
	private String allianceFlag;
	private String level;
	private String medal;	
	private UserAlliance alliance;

	public UserAllianceRequestLog() {

	}

	public UserAllianceRequestLog(UserAlliance alliance) {
		this.allianceId = alliance.getAllianceId();
		this.allianceName = alliance.getName();
		this.allianceFlag = alliance.getFlag();
		// Closed alliances start PENDING; every other type is APPROVED at once.
		requestStatus = (alliance.getAllianceType().equals(UserAlliance.AllianceType.CLOSED)) ? RequestStatus.PENDING
				: RequestStatus.APPROVED;
		this.alliance = alliance;
	}

	/**
	 * Maps the int status by enum position, so 0 is JOINED and 3 is REJECTED; any value outside
	 * 0..3 throws, and reordering RequestStatus changes the meaning.
	 */
	public void setRequestStatusfromStatus() {
		requestStatus = RequestStatus.values()[status];
	}

	/**
	 * @return the allianceId
	 */
	public Integer getAllianceId() {
		return allianceId;
	}
	
	

	/**
	 * @return the allianceName
	 */
	public String getAllianceName() {
		return allianceName;
	}



	/**
	 * @return the allianceFlag
	 */
	public String getAllianceFlag() {
		return allianceFlag;
	}



	/**
	 * @return the baseName
	 */
	public String getBaseName() {
		return baseName;
	}



	/**
	 * @return the level
	 */
	public String getLevel() {
		return level;
	}



	/**
	 * @return the medal
	 */
	public String getMedal() {
		return medal;
	}



	/**
	 * @param allianceId
	 *            the allianceId to set
	 */
	public void setAllianceId(Integer allianceId) {
		this.allianceId = allianceId;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the requestStatus
	 */
	public RequestStatus getRequestStatus() {
		return requestStatus;
	}

	/**
	 * @param requestStatus
	 *            the requestStatus to set
	 */
	public void setRequestStatus(RequestStatus requestStatus) {
		this.requestStatus = requestStatus;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the member
	 */
	public UserNeighbour getMember() {
		return member;
	}

	/**
	 * @param member
	 *            the member to set
	 */
	public void setMember(UserNeighbour member) {
		this.member = member;
	}

	/**
	 * @return the alliance
	 */
	public UserAlliance getAlliance() {
		return alliance;
	}

	/**
	 * @param alliance the alliance to set
	 */
	public void setAlliance(UserAlliance alliance) {
		this.alliance = alliance;
	}

	/**
	 * Removes only the first entry with the id and edits the given list in place, returning that
	 * same list.
	 */
	public static List<UserAllianceRequestLog> removeAlliancefromAllianceRequestList(
			List<UserAllianceRequestLog> allianceList, int allianceId) {

		UserAllianceRequestLog allianceObject = null;
		for (UserAllianceRequestLog requestlog : allianceList) {
			// Unboxes allianceId, so an entry whose id was never set throws a
			// NullPointerException.
			if (requestlog.getAllianceId() == allianceId) {
				allianceObject = requestlog;
				break;
			}
		}

		if (allianceObject != null) {
			allianceList.remove(allianceObject);
		}

		return allianceList;
	}

	public static List<UserAllianceRequestLog> removeMemberfromAllianceRequestList(
			List<UserAllianceRequestLog> allianceList, String memberId) {

		UserAllianceRequestLog allianceObject = null;
		for (UserAllianceRequestLog requestlog : allianceList) {
			// Throws if an entry has no userId.
			if (requestlog.getUserId().equals(memberId)) {
				allianceObject = requestlog;
				break;
			}
		}

		if (allianceObject != null) {
			allianceList.remove(allianceObject);
		}

		return allianceList;
	}

	public static void addAllianceToRequestallianceList(UserAlliance alliance) {
		UserAllianceRequestLog allianceObject = new UserAllianceRequestLog(
				alliance);
		User.userAllianceRequestLogs.add(allianceObject);
	}

	/**
	 * Returns true when no non-rejected request exists for the alliance, meaning a new request may
	 * be sent, and also true when the log list is null.
	 */
	public static boolean isNewAllianceRequestAllowed(int allianceid) {
		boolean result = true;
		if (User.userAllianceRequestLogs != null){
			for (UserAllianceRequestLog requestlog : User.userAllianceRequestLogs) {
				if (requestlog.getAllianceId() == allianceid
						&& !requestlog.getRequestStatus().equals(
								RequestStatus.REJECTED)) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	public static String findAllianceNameFromRequestLog(int allianceid) {
		String allianceName = null;
		if (User.userAllianceRequestLogs != null){
			for (UserAllianceRequestLog requestlog : User.userAllianceRequestLogs) {
				if (requestlog.getAllianceId() == allianceid) {
					allianceName = requestlog.getAllianceName();
					break;
				}
			}
		}

		return allianceName;
	}

	public enum RequestStatus {
		JOINED,
		PENDING, // Only for closed alliance
		APPROVED, 
		REJECTED
	}
}
