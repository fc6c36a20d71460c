/*
 * A particle effect group built from an object name; it adds nothing to ParticleEffectGroup.
 */
package com.draviria.animaltown;

import com.draviria.acore.groups.ParticleEffectGroup;

public class AfterObjectGroup extends ParticleEffectGroup {

	public AfterObjectGroup(String objectName) {
		super(objectName);
	}
}
