package com.draviria.acore.actors;

import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Data object containing a bodies data characteristics which can be attached to body as its user data.<br>
 * Box2d collision characteristics does not govern collision for different scenarios.<br>
 * Such scenarios should be handled manually using this Data object<br>
 */
public class PlaceableActorBodyData {
	public short categoryBits = 0;
	public short maskBits = 0;

	protected PlaceableActor actor; // The actor for which this data is assigned
	protected ObjectMap<PlaceableActor, PlaceableActorBodyData> contactMap;

	/**
	 * Constructor
	 * @param actor Actor for which this data object is assigned
	 */
	public PlaceableActorBodyData(PlaceableActor actor) {
		this.actor = actor;
	}

	/**
	 * Constructor
	 * @param actor Actor for which this data object is assigned
	 * @param contactMap Map of the actors currently in contact
	 */
	public PlaceableActorBodyData(PlaceableActor actor, ObjectMap<PlaceableActor, PlaceableActorBodyData> contactMap) {
		this(actor);
		this.contactMap = contactMap;
	}

	public boolean isLowerTo(PlaceableActor actor) {
		// contactMap must be set and contain the given actor, otherwise this lookup throws.
		return categoryBits < contactMap.get(actor).categoryBits;
	}

	/** @return attatched actor */
	public PlaceableActor getActor() {
		return actor;
	}

	/**
	 * set contact detection to this body (the category tells what this body is, the collideWith tells what it interacts with)
	 */
	public void setFilter(short categoryBits, short ... maskBits) {
		this.categoryBits = categoryBits;
		// At least one mask value must be given, since maskBits[0] is read; further values are
		// ORed in, e.g. 2 and 4 give 6.
		this.maskBits = maskBits[0];
		for (int i = 1; i < maskBits.length; i++) {
			this.maskBits |= maskBits[i];
		}
	}

	/**
	 * Sets the Filter class for the maskbits and cat bits for this body
	 */
	public void setFilter(Filter filter) {
		// Only the category and mask are set here; the group index of the filter is left as it
		// was.
		filter.categoryBits = categoryBits;
		filter.maskBits = maskBits;
	}

	@Override
	public String toString() {
        return actor.getName() + "(" + categoryBits + ")";
    }

	protected boolean shouldSourceCollide() {
		boolean result;
		// When this actor stops colliding, every recorded contact is dropped at once, because none
		// can still apply.
		if (!actor.shouldCollide()) {
			if (contactMap != null) {
				contactMap.clear();
			}
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	protected boolean shouldTargetCollide(PlaceableActorBodyData targetData) {
		boolean result;
		// A contact is refused when the target is destroyed or this actor rejects it, and only
		// that target is removed from the map.
		if (!targetData.actor.shouldCollide() || !actor.shouldCollideWith(targetData.actor)) {
			if (contactMap != null) {
				contactMap.remove(targetData.actor);
			}
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	protected boolean shouldCollide(PlaceableActorBodyData targetData) {
		// The target is checked only when the source passes, so a source that fails clears the
		// whole map and never reaches the per-target removal.
		return shouldSourceCollide() && shouldTargetCollide(targetData);
	}

	/**
	 * Adds object to the contact map<br>
	 *
	 * Takes care of all game specific restrictions which influence collision
	 *
	 * @return true if there are no game specific restrictions, therefor the object should collide with the other
	 */
	public boolean beginBodyContact(PlaceableActorBodyData data) {
		boolean result;
		if (!shouldCollide(data)) {
			result = false;
		} else {
			if (contactMap != null) {
				contactMap.put(data.actor, data);
			}
			result = true;
		}
		return result;
	}

	/**
	 * Removes object to the contact map<br>
	 *
	 * Takes care of all game specific restrictions which influence collision
	 *
	 * @return true if there are no game specific restrictions, therefor the object should collide with the other
	 */
	public boolean endBodyContact(PlaceableActorBodyData data) {
		boolean result;
		// A contact that no longer passes the checks was already removed from the map by
		// shouldCollide.
		if (!shouldCollide(data)) {
			/*
			 * Can happen if one of them stopped colliding after beginBodyContact().
			 */
			result = false;
		} else {
			if (contactMap != null) {
				contactMap.remove(data.actor);
			}
			result = true;
		}
		return result;
	}
}
