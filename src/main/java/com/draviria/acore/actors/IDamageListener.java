/*
 * Callbacks for damage, repair and complete damage of a placeable actor.
 */
package com.draviria.acore.actors;

public interface IDamageListener
{
	public void onDamage(PlaceableActor building, float damage);
	public void onRepair(PlaceableActor building, float health);
	public void onCompleteDamage(PlaceableActor building);

}
