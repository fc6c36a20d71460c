package com.draviria.animaltown.backend;

import com.draviria.animaltown.db.UnitRequest;

/**
 * Holds a batch of unit requests, of which only the first is exposed.
 */
public class PendingUnitRequest extends UnitRequest {
    
    UnitRequest[] unitRequests;
    
    /**
     * Returns the first pending unit request, or null if there is none.
     */
    public UnitRequest getUnitRequest() {
        return unitRequests != null && unitRequests.length > 0 ? unitRequests[0] : null;
    }
}
