/*
 * One requested asset and the count shared for it; UnitRequest sums these per asset.
 */
package com.draviria.animaltown.db;

public class UnitRequestDetail {

    public Long id;
    public Long fromUserId;
    public String assetId;
    public int sharedCount;
}
