/*
 * Applies area damage around an impact point. doDamage asks the Box2D world for every fixture
 * inside a box around the origin. reportFixture keeps each undamaged actor whose category bits
 * match the owner's bullet mask. When a shared damage pool exists, the targets are sorted nearest
 * first, and then each target takes damage that shrinks linearly with its distance from the
 * origin. The target list, the comparator and the scratch point are reused on every call, so the
 * returned array is overwritten by the next query.
 */
package com.draviria.animaltown.combat.arms;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.actors.PlaceableActorBodyData;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.backend.ServerConfig;

import java.util.Comparator;

class SplashDamageHandler implements QueryCallback, ISplashDamageHandler{
	protected float splashDamageRadius;
	/**
	 * Damage pool shared by all targets of one splash; at zero or below there is no pool and every
	 * target takes its full reduced damage.
	 */
	protected float splashDamageTotalDpb;
	/**
	 * Percent of damage lost per splashDamageDpbReductionDistance of distance from the impact
	 * point.
	 */
	protected float splashDamageDpbReductionRate;
	protected float splashDamageDpbReductionDistance = 0;
	protected CombatArm combatArm;
	private DamageTargetComparator comparator = new DamageTargetComparator();
	private Array<MyPlaceableActor> toDamageActors = new Array<MyPlaceableActor>();
	private Vector2 point = new Vector2();
	private DebugActor debugActor;
	
	private static class DebugActor extends Actor{}

	SplashDamageHandler(float splashDamageTotalDpb, float splashDamageRadius, float splashDamageDpbReductionRate, CombatArm arm){
		this.splashDamageTotalDpb = splashDamageTotalDpb;
		this.splashDamageRadius = splashDamageRadius;
		this.splashDamageDpbReductionRate = splashDamageDpbReductionRate;
		this.combatArm = arm;
		this.splashDamageTotalDpb = splashDamageTotalDpb;
		// Half a tile width: with 64-wide tiles this is 32, so a reduction rate of 10 costs 10% of
		// damage per 32 units of distance.
		this.splashDamageDpbReductionDistance = TiledAsset.getTileWidth() / 2;
	}
	
	private void debug(float originX, float originY){
		if(ServerConfig.isProduction() == false){
			if(debugActor == null){
				debugActor = new DebugActor();
				KiwiGame.gameStage.debug(debugActor, Color.MAGENTA);
			}
			debugActor.setX(originX - splashDamageRadius);
			debugActor.setY(originY - splashDamageRadius / 2);
			debugActor.setWidth(splashDamageRadius * 2);
			debugActor.setHeight(splashDamageRadius);
		}
	}
	
	/**
	 * The box is twice as wide as it is tall (radius across, half radius up and down) to match the
	 * squashed isometric footprint; the list is cleared first because it is shared between calls.
	 */
	protected Array<MyPlaceableActor> getTargetActors(float originX, float originY) {
		toDamageActors.clear();
		// QueryAABB calls reportFixture synchronously for each fixture overlapping the box, so
		// toDamageActors is fully filled by the time it is returned.
		KiwiGame.gameStage.objectsGroup.world.QueryAABB(this, originX - splashDamageRadius, originY - (splashDamageRadius / 2), originX
				+ splashDamageRadius, originY + (splashDamageRadius / 2));
		return toDamageActors;
	}
	
	@Override
	public void doDamage(float originX, float originY){
		Array<MyPlaceableActor> targets = getTargetActors(originX, originY);
		float dpbLeft = splashDamageTotalDpb;
		// Sorting only matters with a pool: nearest targets are served first, so a pool that runs
		// dry leaves the farthest targets untouched.
		if(splashDamageTotalDpb > 0){
			comparator.originX = originX;
			comparator.originY = originY;
			targets.sort(comparator);
		}
		for (int i = 0; i < targets.size; i++) {
			MyPlaceableActor target = targets.get(i);
			float distance;
			//Bullet is bang on target
			if (target.isWithin(originX, originY)){
				distance = 0;
			}else{
				// One-tile targets are measured from their center; larger ones are measured from
				// the center of the owner's closest tile on them, so big buildings are not judged
				// from a far-away middle.
				if (target.getTilesX() <= 1 && target.getTilesY() <= 1) {
					this.point.set(target.getCenter());
				} else {
					TileActor closestTile = combatArm.owner.getClosestTile(target, 0);
					this.point.set(closestTile.getCenter());
				}
				this.point.y = this.point.y * 2;
				
				//All these calculations with 2 multiplier is because we need to calculate the distance 
				//between bullet and point of collision in the 2D projection instead of iso projection
				//since the point and bullet are in the isometric projection (single y is in fact 0.5y in reality)
				
				distance = this.point.dst(originX, 2 * originY);
			}
			// Example: rate 20, distance 16, reduction distance 32 gives 10%, so effectiveDpb is
			// 0.9 times the arm's damage; once the reduction passes 100% the result is zero or
			// negative and the target is skipped below.
			float reductionPercentage = splashDamageDpbReductionRate * distance / splashDamageDpbReductionDistance;
			float actualDpb = combatArm.getDpb(targets.get(i));
			float effectiveDpb = (1 - reductionPercentage / 100) * actualDpb;
			if(effectiveDpb > 0){
				if(splashDamageTotalDpb > 0){	//If we are sharing splash damage amount
					// When the pool is used up, the loop stops, and every farther target gets
					// nothing.
					if(dpbLeft <= 0){
						break;
					}
					// Clamping to the target's health keeps overkill from draining the pool; the
					// second clamp caps damage at what is left. Example: pool 100 and targets with
					// health 30 and 200, each facing 50, take 30 and then 50, leaving 20.
					float currentHealth = target.getHealth();
					if(effectiveDpb > currentHealth){
						effectiveDpb = currentHealth;
					}
					if(dpbLeft < effectiveDpb){
						effectiveDpb = dpbLeft;
					}
					dpbLeft -= effectiveDpb;
				}
				if(target instanceof MyPlaceableActor){
					// The target's own behaviours may rescale the amount after the pool has
					// already been charged.
					effectiveDpb = target.getDamage(effectiveDpb);
				}
				target.damage(effectiveDpb, 1f);
				// The owner is told the final amount actually dealt, so effects such as burning
				// scale with it.
				combatArm.owner.onFire(target, effectiveDpb);
			}
		}
	}
	
	
	/**
	 * Orders actors by squared distance from originX and originY, which doDamage must set before
	 * sorting.
	 */
	private class DamageTargetComparator implements Comparator<MyPlaceableActor> {

		private float originX;
		private float originY;

		@Override
		public int compare(MyPlaceableActor actor1, MyPlaceableActor actor2) {
			// The result is negative when actor1 is closer, so an ascending sort puts the nearest
			// actor first.
			return (int) (actor1.squareDistanceFrom(originX, originY) - actor2.squareDistanceFrom(originX, originY));
		}

	}


	@Override
	public boolean reportFixture(Fixture fixture) {
		PlaceableActorBodyData actorBodyData = (PlaceableActorBodyData) fixture.getUserData();
		MyPlaceableActor actor = (MyPlaceableActor) actorBodyData.getActor();
		// The AND test keeps only fixtures whose category shares at least one bit with the owner's
		// bullet mask.
		if ((fixture.getFilterData().categoryBits & combatArm.owner.getBulletFilterMaskBits()) != 0) {
			MyPlaceableActor pActor = (MyPlaceableActor) ((PlaceableActorBodyData) fixture.getUserData()).getActor();
			if (pActor.isDamaged() == false) {
				this.toDamageActors.add(pActor);
			}
		}
		return true;
	}
}
