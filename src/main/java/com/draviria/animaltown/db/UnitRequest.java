/*
 * Holds one unit request between alliance members as plain fields filled from a server response,
 * not as a table row. getRequestDetails folds the requestDetails array into a per-asset count map
 * and computes it only once. getSupplyCount weights those counts by each asset's supply property
 * and also computes its result only once.
 */
package com.draviria.animaltown.db;

import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;

import java.util.HashMap;

public class UnitRequest {

    public Long id;
    public Long fromUserId;
    public Long toUserId;
    public String validUnits;
    public UnitRequestDetail[] requestDetails;
    public Long createdAt;
    public Long updatedAt;
    public String fromUserBaseName;
    /**
     * The count fields start at 0; detailsSupplyCount stays null until getSupplyCount computes it.
     */
    public Integer sharedSupplyCount = 0;
    public Integer acceptedSupplyCount = 0;
    public Integer requestedSupplyCount = 0;
    public Integer detailsSupplyCount;
    
    
    public HashMap<Asset, Integer> unitRequestDetails = null;
	public HashMap<Asset, Integer> getRequestDetails()
    {
    	// The map is built on the first call only, so requestDetails must be set and non-null by
    	// then, and later changes to it are not seen. Details that resolve to equal Asset keys are
    	// summed: shares of 2 and 3 for one asset give 5.
    	if(unitRequestDetails==null)
    	{
    		unitRequestDetails = new HashMap<Asset,Integer>();
    		for (int i = 0; i < requestDetails.length; i++)
    		{
				Asset asset = AssetHelper.getAsset(requestDetails[i].assetId);
				int count = requestDetails[i].sharedCount;
				Integer existingCount = unitRequestDetails.get(asset);
				if(existingCount==null)
					existingCount = 0;
				unitRequestDetails.put(asset,existingCount + count);
			}    		
    	}
    	return unitRequestDetails;
    }
    
    public String getMessage()
    {
    	return getRequestDetails().toString();
    }
    
    @Override
    public String toString() {
    	return User.getUserAlliance().getBaseNameOfMember("" + fromUserId) + " has requested units";
    }

    public int getSupplyCount() {
        // Cached after the first call. For example, 5 of an asset with supply 4 plus 1 of an asset
        // with supply 2 gives 22.
        if (detailsSupplyCount == null) {
            detailsSupplyCount = 0;
            HashMap<Asset, Integer> details = getRequestDetails();
            for (Asset asset : details.keySet()) {
                Integer count = details.get(asset);
                detailsSupplyCount += count * asset.getIntProperty("supply");
            }
        }
        return detailsSupplyCount;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof UnitRequest) {
            Long otherId = ((UnitRequest) obj).id;
            // Two requests are equal when their ids match, including when both ids are null; any
            // other object falls back to identity.
            return id == null ? otherId == null : id.equals(otherId);
        }
        return super.equals(obj);
    }
}
