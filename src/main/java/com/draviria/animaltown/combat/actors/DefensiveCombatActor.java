/*
 * Defensive combat units that, besides the inherited range-based attack, keep a second elliptical
 * physics body as a sight area, attack the closest actor found in it, and walk back to the tile
 * they were first placed on when nothing is in sight. A static registry of live defenders is used
 * for tap routing and end-of-attack handling. A second registry collects defenders that died, so
 * their properties can be saved when the attack ends. The sight body is created in initBodies,
 * kept offset by sight tiles from the default body, and moved, activated, deactivated and removed
 * together with the inherited bodies. Each act step picks a new sighted target only when there is
 * neither a range target nor a sighted one.
 */
package com.draviria.animaltown.combat.actors;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.draviria.acore.actors.PlaceableActor;
import com.draviria.acore.actors.PlaceableActorBodyData;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.acore.box2d.EllipseShape;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.groups.ObjectGroup;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.combat.behaviour.CombatCollisionBehaviour;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;

import java.util.ArrayList;
import java.util.List;

public class DefensiveCombatActor extends CombatActor {
    /**
     * Every constructed defender is added here; it is removed on death in onCompleteDamage and in
     * delete, and the list is emptied by disposeOnFinish.
     */
    public static List<DefensiveCombatActor> allDefensiveCombatActors = new ArrayList<DefensiveCombatActor>();
    /**
     * Filled only when the NEW_DEAD_UNIT_IMPLEMENTATION parameter is 1; doStuffOnEndAttack saves
     * the properties of each non-dummy entry.
     */
    public static List<DefensiveCombatActor> deadDefensiveCombatActors = new ArrayList<DefensiveCombatActor>();
    /**
     * Set by the first placeOn only, so later moves do not change the home tile that
     * sightNextTarget walks back to.
     */
    private TileActor originalPositionTile;
    private Body sightBody;
    /**
     * Sight radius in tiles beyond the actor's own footprint; resetCombatArm overwrites it with a
     * default of 2, afterPlace with a default of range.
     */
    private float sight = 2;
    /**
     * Lazily created and passed with the sight body's data to the collision behaviour, so
     * isInSight reads the same map the sight body is tied to.
     */
    private CombatMap sightMap;
    /**
     * The actor this defender is attacking because it was seen; null when none, and kept apart
     * from the inherited range target.
     */
    private MyPlaceableActor currentSightedTarget = null;

    /**
     * Routes a tile tap to the first live defender whose base primary tile equals the tapped tile
     * and returns true; returns false when no defender stands there.
     */
    public static boolean onTileTap(float x, float y, MyTileActor tile) {
        boolean isDefensiveActor = true;
        for (DefensiveCombatActor defensiveActor : allDefensiveCombatActors) {
            if (tile.equals(defensiveActor.getBasePrimaryTile())) {
                defensiveActor.tap(x, y, 1);
                return isDefensiveActor;
            }
        }
        isDefensiveActor = false;
        return isDefensiveActor;
    }

    public DefensiveCombatActor(String type, AssetState assetState, MyTileActor baseTile, boolean isFlipped) {
        super(type, assetState, baseTile, isFlipped);
        allDefensiveCombatActors.add(this);
    }

    @Override
    public boolean isEnemy() {
        // Defenders also count as enemies whenever the game is in base mode.
        return super.isEnemy() || Config.isBaseMode();
    }

    @Override
    protected boolean canRandomWalk() {
        return super.canRandomWalk() && Config.isEnemyMode();
    }

    @Override
    public void placeOn(TileActor tile) {
        super.placeOn(tile);
        if (originalPositionTile == null) {
            originalPositionTile = getBasePrimaryTile();
        }
    }

    @Override
    protected void resetCombatArm() {
        // Falls back to 2 tiles when the asset state has no sight property.
        sight = userAsset.getStateFloatProperty("sight", 2);

        super.resetCombatArm();
    }

    private CombatMap getSightMap() {
        if (sightMap == null) {
            sightMap = new CombatMap();
        }
        return sightMap;
    }

    private boolean isInSight(PlaceableActor target) {
        return getSightMap().containsKey(target);
    }

    @Override
    protected List<Shape> initBodies(World world) {
        List<Shape> shapes = super.initBodies(world);
        // The ellipse spans tilesX + 2 * sight tiles, e.g. a 2-tile-wide actor with sight 2 gets 2
        // + 2*2 = 6 tiles.
        Shape sightShape = new EllipseShape(tilesX + 2 * sight);
        shapes.add(sightShape);
        PlaceableActorBodyData data = new PlaceableActorBodyData(this, getSightMap());
        ((CombatCollisionBehaviour) collisionBehaviour).setSightBodyFilter(data);

        // The origin is shifted back by sight tiles on both axes to match the enlarged shape, e.g.
        // sight 2 moves it 2 tile widths and 2 tile heights lower.
        Vector2 pos = getDefaultBodyTileBasedPosition();
        float x = sight * TiledAsset.getTileWidth();
        float y = sight * TiledAsset.getTileHeight();
        pos.sub(x, y);
        sightBody = createBody(world, getBodyType(), pos, sightShape, data);
        return shapes;
    }

    @Override
    public void onEndAttack() {
        super.onEndAttack();
        // Sight entries are dropped so the next attack starts with an empty sight map.
        getSightMap().clear();
    }

    @Override
    protected void removeBodies() {
        super.removeBodies();
        removeBody(sightBody);
    }

    @Override
    public void deactivateBodies() {
        super.deactivateBodies();
        sightBody.setActive(false);
    }

    @Override
    public void activateBodies() {
        super.activateBodies();
        sightBody.setActive(true);
    }

    @Override
    protected void onDestinationTileReached() {
        super.onDestinationTileReached();
        if (SharedConfig.IS_WORLD_ENABLED) {
            // Keeps the sight body's velocity equal to currentVelocity when the destination is
            // reached; in attack mode the reached position is also saved.
            sightBody.setLinearVelocity(currentVelocity);
        }
        if (Config.currentCombatMode == Config.CombatMode.ATTACK) {
            savePosition();
        }
    }

    @Override
    public void resetActorBasedBodyPosition() {
        super.resetActorBasedBodyPosition();
        if (sightBody != null) {
            // Applies the same sight-tile offset as initBodies relative to the default body before
            // converting with ObjectGroup.getWorldCoords.
            float x = getDefaultBody().getPosition().x - sight * TiledAsset.getTileWidth();
            float y = getDefaultBody().getPosition().y - sight * TiledAsset.getTileHeight();
            sightBody.setTransform(ObjectGroup.getWorldCoords(x), ObjectGroup.getWorldCoords(y), 0);
        }
    }

    @Override
    protected void moveBodies() {
        if (Config.IS_WORLD_ENABLED && isBody()) {
            super.moveBodies();
            if (sightBody != null) {
                // The sight body gets the same impulse as the actor; at zero velocity its velocity
                // is also set directly, so it stops instead of keeping earlier motion.
                sightBody.applyLinearImpulse(currentVelocity, sightBody.getWorldCenter(), true);
                if (currentVelocity.len2() == 0) {
                    sightBody.setLinearVelocity(currentVelocity);
                }
            }
        }
    }

    @Override
    public void onTargetMove(MyPlaceableActor target) {
        super.onTargetMove(target);
        // Only while there is no range target: a sighted target that moved is dropped if it left
        // the sight map, or if it is still in sight but this defender is no longer walking.
        if (!hasCurrentTarget()) {
            if (currentSightedTarget == target) {
                if (isInSight(target)) {
                    if (!isWalking()) {
                        removeCurrentSightedTarget();
                    }
                } else {
                    //target is not in sight map. So should not be current target
                    removeCurrentSightedTarget();
                }
            }
        }
    }

    @Override
    protected void onMove() {
        super.onMove();
        // The sighted target is dropped once it leaves the sight map, but only while the map still
        // holds other entries; with an empty map it is kept.
        if (currentSightedTarget != null && !isInSight(currentSightedTarget) && getSightMap().size > 0) {
            removeCurrentSightedTarget();
        }
    }

    private void removeCurrentSightedTarget() {
        // stopWalking runs even with no sighted target; the target is told through onEndSight
        // before the reference is cleared.
        stopWalking();
        if (currentSightedTarget != null) {
            currentSightedTarget.onEndSight(this);
            currentSightedTarget = null;
        }
    }

    @Override
    protected void onCompleteDamage() {
        // On this defender's death it releases its sighted target, empties the sight map and
        // leaves the live registry. The loss is then recorded either in the dead registry or at
        // once through addDamagedUnitDetail.
        super.onCompleteDamage();
        removeCurrentSightedTarget();
        getSightMap().clear();
        allDefensiveCombatActors.remove(this);
        if (GameParameter.GameParam.NEW_DEAD_UNIT_IMPLEMENTATION.getIntValue(0) == 1) {
            deadDefensiveCombatActors.add(this);
        } else {
            addDamagedUnitDetail(1);
        }
    }

    /**
     * Rewrites a server preference of comma-separated id:count pairs, adding by to this unit's
     * count or appending a new pair. E.g. stored "a:2,b:1," with a loss of b gives "a:2,b:2,",
     * while a loss of c gives "a:2,b:1,c:1". Entries lacking a colon are dropped from the
     * rewritten string. It runs only when the switch mode updates the enemy, the user is not the
     * enemy faction, and the asset is a non-dummy, non-alliance unit.
     */
    private void addDamagedUnitDetail(int by) {
        if (Config.getCurrentSwitchMode().isUpdateEnemy() && !User.isEnemyFactionUser() && !userAsset.isDummyAsset() && userAsset.getAsset().isUnit() && !userAsset.isUnitFromAlliance()) {
            String currentLostUnit = userAsset.getAsset().id;
            int currentUnitCount = 0;
            boolean isFound = false;
            String newLostUnitDetail = "";
            String serverLostUnitDetail = User.getServerPreference(User.UserPreferenceName.UNITS_KILLED_DETAIL_IN_COMBAT, "", false);

            String[] serverLostUnitDetail2 = serverLostUnitDetail.split(",");
            for (int i = 0; i < serverLostUnitDetail2.length; i++) {
                String[] serverLostUnitDetail3 = serverLostUnitDetail2[i].split(":");
                if (serverLostUnitDetail3.length >= 2) {
                    // The count is reloaded from each entry, so only the matching entry gets by
                    // added.
                    currentUnitCount = Integer.parseInt(serverLostUnitDetail3[1]);
                    if (serverLostUnitDetail3[0].equals(currentLostUnit)) {
                        isFound = true;
                        currentUnitCount += by;
                    }
                    newLostUnitDetail = newLostUnitDetail + serverLostUnitDetail3[0] + ":" + currentUnitCount + ",";
                }
            }
            if (!isFound) {
                newLostUnitDetail = newLostUnitDetail + currentLostUnit + ":" + by;
            }
            User.setServerPreference(User.UserPreferenceName.UNITS_KILLED_DETAIL_IN_COMBAT, newLostUnitDetail, false);
        }
    }

    @Override
    public void onCompleteDamage(MyPlaceableActor target) {
        super.onCompleteDamage(target);
        // Releases the sighted target when it is the one that just finished taking damage.
        if (currentSightedTarget == target) {
            removeCurrentSightedTarget();
        }
    }

    @Override
    protected void selectNextTarget() {
        // Range targets take priority: when a max-DPS target is found, the sighted target is
        // released before firing starts.
        if (!isDamaged() && getRangeMap().size > 0) {
            MyPlaceableActor nextClosestTarget = (MyPlaceableActor) getNextMaxDpsTarget(getRangeMap());
            if (nextClosestTarget != null) {
                removeCurrentSightedTarget();
                checkAndStartFiring(nextClosestTarget, true);
            }
        }
    }

    /**
     * Takes the closest actor in the sight map, marks it as the map's current target, notifies it
     * and attacks it; a null pick clears the map. With an empty map and no random walk, it walks
     * back to the home tile if it is away from it.
     */
    private void sightNextTarget() {
        if (!isDamaged()) {
            if (getSightMap().size > 0) {
                currentSightedTarget = (MyPlaceableActor) getNextClosestTarget(getSightMap());
                if (currentSightedTarget == null) {
                    getSightMap().clear();
                } else {
                    currentSightedTarget.onBeginSight(this);
                    getSightMap().setCurrentTarget(currentSightedTarget);
                    attack(currentSightedTarget);
                }
            } else {
                if (getBasePrimaryTile() != originalPositionTile && !isRandomWalk) {
                    walkToTarget(originalPositionTile);
                }
            }
        }
    }

    @Override
    protected void onPathFailed() {
        super.onPathFailed();
        removeCurrentSightedTarget();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Sight is consulted only when there is neither a range target nor a sighted target.
        if (!hasCurrentTarget() && currentSightedTarget == null) {
            sightNextTarget();
        }
    }

    @Override
    public void tap(float x, float y, int tapCount) {
        if (!isDamaged()) {
            super.tap(x, y, tapCount);
            // The tap animation plays at the actor's horizontal centre, a quarter tile height
            // above getY().
            getBasePrimaryTile().performTappingAnimation(getCenter().x, getY() + TiledAsset.getTileHeight() / 4, true);
            AttackingCombatActor.onPlaceableActorTap(this);
        }
    }

    @Override
    public void afterPlace() {
        super.afterPlace();
        // After placement, sight defaults to range instead of the 2 used in resetCombatArm.
        sight = userAsset.getStateFloatProperty("sight", range);
    }

    @Override
    public void delete() {
        super.delete();
        // The sight body is destroyed through its own world, in addition to what the inherited
        // delete removes.
        if (sightBody != null) sightBody.getWorld().destroyBody(sightBody);
        allDefensiveCombatActors.remove(this);
    }

    public static void disposeOnFinish() {
        allDefensiveCombatActors.clear();
        deadDefensiveCombatActors.clear();
    }

    /**
     * Ends the attack first for every live defender, then for every actor linked to a user asset
     * in any state. It then saves the properties of each dead defender that is not a dummy asset.
     */
    public static void doStuffOnEndAttack() {
        for (DefensiveCombatActor defensiveCombatActor : allDefensiveCombatActors) {
            defensiveCombatActor.onEndAttack();
        }

        //On attack ends this will stop the combat animation of auto units actors
        for (AssetState state : UserAsset.assetStateMap.keySet()) {
            for (UserAsset asset : UserAsset.assetStateMap.get(state)) {
                if (asset.associatedActor != null) {
                    asset.associatedActor.onEndAttack();
                }
            }
        }

        for (DefensiveCombatActor defensiveCombatActr : deadDefensiveCombatActors) {
            if (!defensiveCombatActr.userAsset.isDummyAsset()) {
                defensiveCombatActr.userAsset.saveProperties();
            }
        }
    }
}
