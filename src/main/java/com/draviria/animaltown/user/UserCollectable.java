package com.draviria.animaltown.user;

/**
 * Count of one collectable type held by the user.
 */
public class UserCollectable {
	public int id;
	public String collectableId; //id of collectables table
	public int count; //how many of this collectable did the user receive
}
