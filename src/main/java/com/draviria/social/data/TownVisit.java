/*
 * Plain record of one town visit: its id, the user who owns the town and the user visiting it.
 */
package com.draviria.social.data;

public class TownVisit 
{
	public long townsOwnerUserId;
	public long visitingUserId;
	public long userTownVisitId;
	
	public TownVisit() {}
	
	public TownVisit(long userTownVisitId, long townsOwnerUserId, long visitingUserId) {
		this.userTownVisitId = userTownVisitId;
		this.townsOwnerUserId = townsOwnerUserId;
		this.visitingUserId = visitingUserId;
		
	}
	
}
