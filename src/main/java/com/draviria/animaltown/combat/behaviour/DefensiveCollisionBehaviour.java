/*
 * Supplies fixed collision filter values for an actor in defensive collision mode: category, mask
 * and ignore bits for its range and sight bodies, plus bullet and default filter bits.
 */
package com.draviria.animaltown.combat.behaviour;

import com.draviria.acore.actors.PlaceableActorBodyData;
import com.draviria.animaltown.actors.MyPlaceableActor;

public class DefensiveCollisionBehaviour extends CombatCollisionBehaviour {

	public DefensiveCollisionBehaviour(MyPlaceableActor actor) {
		super(actor);
	}

	@Override
	public void setRangeBodyFilter(PlaceableActorBodyData bodyData) {
		// The ignore value here equals getRangeIgnoreBits, and the range, sight and bullet filters
		// share one mask value, so change them together.
		Short categoryBits = 8;
		Short maskbits = 4;
		Short ignoreBits = 512;
		bodyData.setFilter(categoryBits, maskbits, ignoreBits);
	}

	@Override
	public void setSightBodyFilter(PlaceableActorBodyData bodyData) {
		Short categoryBits = 16;
		Short maskbits = 4;
		Short ignoreBits = 2;
		bodyData.setFilter(categoryBits, maskbits, ignoreBits);

	}

	@Override
	public short getBulletFilterCategoryBits() {
		return 128;
	}

	@Override
	public short getBulletFilterMaskBits() {
		return 4;
	}

	@Override
	public short getDefaultFilterCategoryBits() {
		return 32;
	}

	@Override
	public short getDefaultFilterMaskBits() {
		return 578;
	}

	@Override
	public short getRangeIgnoreBits() {
		return 512;
	}
}
