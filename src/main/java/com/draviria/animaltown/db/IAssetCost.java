/*
 * Describes a price as the resource it is paid in, a base quantity and the amount charged once any
 * discount applies.
 */
package com.draviria.animaltown.db;

public interface IAssetCost {
    DbResource.Resource getResource() ;

    int getQuantity();

    int getCostAfterAnyDiscount();
}
