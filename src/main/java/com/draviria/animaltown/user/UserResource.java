/*
 * Pairs a DbResource with a quantity; UserNeighbour matches entries by resource.id, not by id.
 */
package com.draviria.animaltown.user;

import com.draviria.animaltown.db.DbResource;

public class UserResource {

    public int quantity;

    public String id;

    public DbResource resource;
}
