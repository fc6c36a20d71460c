/*
 * Runs the player's attacking units in combat and in the home base: selection by tap, double tap
 * or pinch, orders to walk or attack, squad rallies, automatic target picking, and line-of-sight
 * checks. Static collections shared by every instance hold the placed units, their per-asset
 * squads, the current selection and three pools of auto-attack targets; afterPlace adds a unit,
 * and onCompleteDamage or delete removes it. initAutoAttack must fill the target pools before any
 * unit's act can pick targets from them. Bot units are kept in their own list and are handled
 * apart from the player's units by the static damage, drag, auto-attack and end-of-attack helpers.
 */
package com.draviria.animaltown.combat.actors;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.draviria.acore.RelativePosition;
import com.draviria.acore.actors.BaseActor;
import com.draviria.acore.actors.PlaceableActorBodyData;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.sound.SoundName;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.combat.behaviour.AttackingCollisionBehaviour;
import com.draviria.animaltown.combat.behaviour.DefensiveCollisionBehaviour;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.sound.CombatSoundName;
import com.draviria.animaltown.sound.SoundList;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AttackingCombatActor extends CombatActor {

    /**
     * Groups placed units by their asset so that one unit's fight can rally every unit of the same
     * kind; filled in afterPlace, and squadAttack and the category selection helpers expect the
     * asset's entry to exist.
     */
    private static ObjectMap<Asset, Array<AttackingCombatActor>> squadMap = new ObjectMap<Asset, Array<AttackingCombatActor>>();

    private static Array<AttackingCombatActor> selectedActors = new Array<AttackingCombatActor>(false, 10);
    public static Array<AttackingCombatActor> allActors = new Array<AttackingCombatActor>(false, 20);
    public static List<AttackingCombatActor> botActors = new ArrayList();

    /**
     * Three target pools for auto attack, each built with a mask made by OR-ing CombatBodyType
     * flags; act tries them in this declared order.
     */
    private static CombatActor.CombatMap allNonDefensiveTargets = new CombatMap((short) (CombatBodyType.ATTACKING_COMBAT_BODY | CombatBodyType.DEFENSIVE_BODY | CombatBodyType.DEFENSIVE_HIDDEN_BODY));
    private static CombatActor.CombatMap allStaticDefensiveTargets = new CombatMap((short) (CombatBodyType.NO_COMBAT_BODY | CombatBodyType.ATTACKING_COMBAT_BODY | CombatBodyType.DEFENSIVE_HIDDEN_BODY));
    private static CombatActor.CombatMap allDefensiveTargets = new CombatMap((short) (CombatBodyType.NO_COMBAT_BODY | CombatBodyType.ATTACKING_COMBAT_BODY | CombatBodyType.DEFENSIVE_HIDDEN_BODY));

    /**
     * Scratch vector reused by onPinch for every unit's screen position, so no vector is allocated
     * per unit.
     */
    private static Vector2 actorPositionVector = new Vector2();

    private boolean autoAttack = false;
    private boolean isPaused = false;
    /**
     * Cached squad rule: -1 until first asked, then 0 or 1 from the player's XP level as it was at
     * that moment.
     */
    private int squadAttackFlag = -1;
    private boolean isSelected = false;
    private boolean botActor = false;

    /**
     * One ray-cast helper per unit; it keeps the obstruction from its most recent scan.
     */
    private ObstructionFinder obstructionFinder = new ObstructionFinder(this);

    private static SoundList.EventSoundList lastCommandSound = null;

    public AttackingCombatActor(String regionName, AssetState givenAssetState, MyTileActor baseTile, boolean isPlaced) {
        super(regionName, givenAssetState, baseTile, isPlaced);
        // The same class fights as a defender in base mode and as an attacker everywhere else.
        collisionBehaviour = Config.isBaseMode() ? new DefensiveCollisionBehaviour(this) : new AttackingCollisionBehaviour(this);

    }

    @Override
    protected boolean canRandomWalk() {
        return super.canRandomWalk() && Config.isBaseMode();
    }

    protected MyPlaceableActor checkObstruction(MyPlaceableActor target) {
        // Air units, projectiles and air targets ignore anything standing in between, so no ray is
        // cast for them.
        if (isAirUnit || isProjectile || (target instanceof CombatActor && ((CombatActor) target).isAirUnit))
            return null;
        obstructionFinder.scan(target);
        return obstructionFinder.obstruction;
    }

    public void onBeginAttack(CombatActor attackingActor) {
        super.onBeginAttack(attackingActor);
        squadAttack(attackingActor);
    }

    private void squadAttack(MyPlaceableActor target) {
        AttackingCombatActor squadActor;
        // Every member of the squad, this unit included, is asked; each one switches only if
        // canSwitch allows it.
        Array<AttackingCombatActor> squad = squadMap.get(userAsset.getAsset());
        for (int i = 0; i < squad.size; i++) {
            squadActor = squad.get(i);
            if (squadActor.canSwitch(target))
                squadActor.attack(target);
        }
    }

    private boolean canSquadAttack() {

        boolean result = true;
        // While auto attacking the squad always rallies; otherwise the result is true only when
        // the cached flag is 0, that is, when the XP level was below the SQUAD_ATTACK_LEVEL
        // parameter on the first call.
        if (!autoAttack) {
            if (squadAttackFlag == -1)
                squadAttackFlag = User.getLevel(DbResource.Resource.XP) < GameParameter.GameParam.SQUAD_ATTACK_LEVEL.getIntValue(5) ? 0 : 1;

            if (squadAttackFlag != 0)
                result = false;
        }
        return result;
    }

    private boolean canSwitch(MyPlaceableActor target) {
        // The result is true only when the unit is idle, or when what it is already after is
        // neither a unit nor a defense. For example, a unit hitting a building switches, while a
        // unit fighting a tower keeps its target.
        boolean canTarget = true;
        boolean result = false;

        if (canSquadAttack() || isInRange(target)) {
            if (hasCurrentTarget())
                result = !(canTarget = getCurrentTarget().userAsset.getAsset().isUnit() || getCurrentTarget().userAsset.getAsset().isDefense());
            else if (selectedTarget != null) {
                // A selected target that is still being walked to is only dropped when the squad
                // rule allows it.
                if (canSquadAttack() || !isWalking()) {
                    result = !(canTarget = selectedTarget.userAsset.getAsset().isUnit() || selectedTarget.userAsset.getAsset().isDefense());
                }
            } else if (!isWalking())
                result = canTarget;
        }

        return result;
    }

    public void onDamage(float deltaDamage) {
        super.onDamage(deltaDamage);
        CombatActor target;
        // ObjectMap keys come out in no fixed order, so whichever attacker is reported first
        // becomes the rally target.
        if (attackingActors.size > 0) {
            ObjectMap.Keys<CombatActor> keys = attackingActors.keys();
            target = keys.next();
            if (canSwitch(target))
                squadAttack(target);
        }
    }

    public void afterPlace() {
        super.afterPlace();
        Asset asset = userAsset.getAsset();
        // The first placed unit of an asset creates its squad; later ones join it.
        if (!squadMap.containsKey(asset)) {
            squadMap.put(asset, new Array<AttackingCombatActor>(false, 5));
        }
        squadMap.get(asset).add(this);
        allActors.add(this);
    }

    public static void filterAutoAttackTarget(MyPlaceableActor target) {
        // Damaged actors, bodiless actors and walls never enter a pool.
        if (target == null || target.isDamaged() || !target.isBody() || target.userAsset.getAsset().isWall())
            return;

        if (!(target instanceof CombatActor)) {
            allNonDefensiveTargets.put(target, target.getDefaultBodyData());
        } else {
            // Hidden static defenses match neither branch, so auto attack never picks them; static
            // defenses are tested before the general defensive case so that each lands in only one
            // pool.
            if (target instanceof DefensiveStaticCombatActor && !(target instanceof DefensiveHiddenStaticCombatActor)) {
                allStaticDefensiveTargets.put(target, target.getDefaultBodyData());
            } else if (target instanceof DefensiveCombatActor && !(target instanceof DefensiveHiddenStaticCombatActor)) {
                allDefensiveTargets.put(target, target.getDefaultBodyData());
            }
        }
    }

    protected boolean isValidNextTarget(MyPlaceableActor target) {
        // Walls are skipped as follow-up targets only while auto attacking; manual orders may
        // still pick them.
        return super.isValidNextTarget(target) && (!autoAttack || !target.userAsset.getAsset().isWall());
    }

    public static void startAllAutoAttack() {
        initAutoAttack();
        for (AttackingCombatActor attackingActor : allActors)
            attackingActor.startAutoAttack();
    }

    public static void initAutoAttack() {
        // The pools are rebuilt from scratch out of every placeable actor on the game stage, so
        // repeated calls leave no stale entries.
        allNonDefensiveTargets.clear();
        allStaticDefensiveTargets.clear();
        allDefensiveTargets.clear();

        for (MyPlaceableActor actor : KiwiGame.gameStage.placeableActorsList) {
            filterAutoAttackTarget(actor);
        }
    }

    public static void endAllAutoAttack() {
        for (AttackingCombatActor attackingActor : allActors)
            attackingActor.endAutoAttack();
    }


    public void startAutoAttack() {
        // A damaged unit cannot start auto attacking.
        this.autoAttack = !isDamaged();
    }

    private void endAutoAttack() {
        // Bot units keep auto attacking when the player's units are stopped.
        if (!botActor) {
            autoAttack = false;
            if (isWalking())
                stopWalking();
        }
    }

    public void act(float delta) {

        super.act(delta);

        // Targets are only sought when the unit is idle: alive, not walking and with no current
        // target. If all three pools give nothing, auto attack turns itself off.
        if (autoAttack && !hasCurrentTarget() && !isDamaged() && !isWalking()) {

            MyPlaceableActor closestActor = (MyPlaceableActor) getNextClosestTarget(allNonDefensiveTargets);
            if (closestActor == null) {
                closestActor = (MyPlaceableActor) getNextClosestTarget(allStaticDefensiveTargets);
                if (closestActor == null)
                    closestActor = (MyPlaceableActor) getNextClosestTarget(allDefensiveTargets);
            }

            if (closestActor != null)
                squadAttack(closestActor);
            else
                autoAttack = false;
        }
    }


    protected void onDestinationTileReached() {
        // In base mode, a walk the player ordered stores the new spot; random strolls do not.
        if (Config.isBaseMode() && !isRandomWalk)
            savePosition();
        super.onDestinationTileReached();
    }


    public boolean isSelected() {
        return isSelected;
    }

    public void select() {
        // Bot units can never be selected.
        if (!isSelected && !botActor) {
            if (selectionActor != null)
                selectionActor.setVisible(true);
            isSelected = true;
            selectedActors.add(this);
        }
    }

    public void selectAllFromSameCategory() {
        AttackingCombatActor sameActor;

        for (Iterator<AttackingCombatActor> iterator = squadMap.get(userAsset.getAsset()).iterator(); iterator.hasNext(); ) {
            sameActor = iterator.next();
            // Meta assets, units in transition and units not yet in their last state are left out.
            if (!sameActor.userAsset.isMetaAsset() && !sameActor.isUnderTransition() && sameActor.userAsset.getState().isLastState())
                sameActor.select();
        }
    }

    public static void onPinch(Vector2 bottomLeft, Vector2 topRight) {
        deselectAll();

        for (AttackingCombatActor actor : allActors) {
            actor.toScreenCoordinates(RelativePosition.BOTTOM, actorPositionVector);
            // The test is strict, so a unit whose base point lies exactly on the pinch rectangle's
            // edge stays unselected. With corners (100, 100) and (300, 200), a point at (150, 120)
            // is selected and one at (100, 150) is not.
            if (actorPositionVector.x > bottomLeft.x && actorPositionVector.y > bottomLeft.y && actorPositionVector.x < topRight.x && actorPositionVector.y < topRight.y)
                actor.select();
        }
    }

    public void deselectAllFromSameCategory() {

        AttackingCombatActor sameActor;
        // Nothing is done when no unit is selected.
        if (selectedActors.size > 0)
            for (Iterator<AttackingCombatActor> iterator = squadMap.get(userAsset.getAsset()).iterator(); iterator.hasNext(); ) {
                sameActor = iterator.next();
                sameActor.deselect();
            }
    }

    public static void deselectAll() {

        if (selectedActors.size > 0)
            for (AttackingCombatActor actor : allActors) {
                actor.deselect();
            }
    }

    public static void selectAll() {

        for (AttackingCombatActor actor : allActors) {
            actor.select();
        }
    }

    private void deselect() {
        if (isSelected) {
            selectionActor.setVisible(false);
            isSelected = false;
            selectedActors.removeValue(this, true);
        }
    }

    public void tap(float x, float y, int count) {
        // Dead, paused, meta or transitioning units ignore taps.
        if (!isDamaged() && !isPaused && !userAsset.isMetaAsset() && !isUnderTransition()) {

            if (count == 1) {
                // Tapping a unit that is already selected clears the whole selection and hides the
                // context menu.
                if (isSelected) {
                    deselectAll();
                    KiwiGame.uiStage.activeContextMenu.slideDown();
                } else {
                    KiwiGame.uiStage.activeContextMenu.setActiveContextMenuActiveActor(this);
                    deselectAll();
                    // In enemy mode a single tap picks up the whole squad of that kind, so one tap
                    // sends them all.
                    if (Config.isEnemyMode())
                        selectAllFromSameCategory(); // Send all units for attack
                    else
                        select();
                }

            } else if (count > 1) {
                // A double tap selects the unit's kind in base mode and every unit elsewhere.
                KiwiGame.uiStage.activeContextMenu.slideDown();
                if (Config.isBaseMode())
                    selectAllFromSameCategory();
                else
                    selectAll();
            }
        }
    }

    public List<WidgetId> getContextMenuButtonList() {
        List<WidgetId> listWidgitId = new ArrayList<WidgetId>();
        listWidgitId.add(WidgetId.INFO_BUTTON);
        listWidgitId.add(WidgetId.SELL_BUTTON);
        return listWidgitId;
    }

    protected void onCompleteDamage() {
        super.onCompleteDamage();
        deselect();
        // The unit is taken out of the selection, the unit list and its squad, so no static helper
        // reaches it after it dies.
        selectedActors.removeValue(this, true);
        allActors.removeValue(this, true);
        removeGlowingAction();
        squadMap.get(userAsset.getAsset()).removeValue(this, true);

    }

    private static class ObstructionFinder implements RayCastCallback {
        private MyPlaceableActor obstruction;
        private BaseActor targetActor;
        private CombatActor attackingActor;

        private ObstructionFinder(CombatActor attackingActor) {
            this.attackingActor = attackingActor;
        }

        /**
         * The ray runs from the attacker's center to the target's center; obstruction holds the
         * result once rayCast returns.
         */
        private void scan(BaseActor targetActor) {
            this.targetActor = targetActor;
            obstruction = null;
            Vector2 from = attackingActor.getCenter(), to = this.targetActor.getCenter();
            // Nothing stands between a point and itself, and Box2D stops the process on a ray of no length.
            if (from.dst2(to) > 0)
                attackingActor.getDefaultBody().getWorld().rayCast(this, from, to);
        }

        @Override
        public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
            PlaceableActorBodyData actorBodyData = (PlaceableActorBodyData) fixture.getUserData();
            MyPlaceableActor pActor = (MyPlaceableActor) actorBodyData.getActor();

            // Fixtures whose category does not meet the attacker's bullet mask are ignored by
            // returning -1, so the ray passes through them.
            if ((fixture.getFilterData().categoryBits & attackingActor.getBulletFilterMaskBits()) != 0) {

                // Returning the fraction clips the ray at this hit, so later reports can only be
                // closer fixtures. When the target is nearer than any blocker, the obstruction
                // ends up null; otherwise the nearest blocker remains.
                if (targetActor.equals(pActor)) {
                    obstruction = null;
                } else if (attackingActor.shouldCollideWith(pActor) && attackingActor.isObstruction(pActor)) {
                    obstruction = pActor;
                } else {
                    return -1;
                }
            } else {
                return -1;
            }
            return fraction;
        }
    }

    public static boolean onTileTap(float x, float y, MyTileActor tile) {
        boolean result = false;
        // In base mode only taps inside the base area give orders; the return value tells whether
        // the tap was used.
        if (!Config.isBaseMode() || tile.isInsideBaseArea()) {
            freeTiles.clear();
            // Walkable tiles are gathered around the tap, one per selected unit if possible.
            Utility.ActorUtils.scanForWalkableTiles(tile.isoX, tile.isoY, freeTiles, selectedActors.size, 2);
            // Several units give the follow-order sound; a single unit plays its own select sound
            // and falls back to the order sound only if it has none or it is already playing.
            if (selectedActors.size > 1)
                playFollowOrderSound();
            else if (selectedActors.size == 1) {
                AttackingCombatActor actor = selectedActors.get(0);
                if (!actor.playSelectSound())
                    playFollowOrderSound();
            }
            for (int i = 0; i < selectedActors.size; i++) {
                if (!selectedActors.get(i).isPaused) {
                    // In enemy mode ground units first try scanAttack on the tile and walk only
                    // when it declines; scanAttack here always declines, so the override in a
                    // subtype decides.
                    if (!Config.isEnemyMode() || selectedActors.get(i).isAirUnit || !selectedActors.get(i).scanAttack(tile)) {
                        if (!freeTiles.isEmpty()) {
                            // Tiles are dealt out in turn: with five units and three tiles, units
                            // 0 to 4 go to tiles 0, 1, 2, 0, 1.
                            if (selectedActors.get(i).walkToTarget(freeTiles.get(i % freeTiles.size())))
                                selectedActors.get(i).selectedTarget = null;
                        }
                        selectedActors.get(i).selectedTarget = null;
                    }
                }
            }
            result = true;
        }
        return result;
    }

    private boolean playSelectSound() {
        if (userAsset != null) {
            // The sound name comes from the asset's select-sound property; it returns true only
            // when the sound exists and is not already playing.
            String soundName = userAsset.getAsset().getProperty(Config.SELECT_SOUND_PROPERTY);
            if (soundName != null) {
                SoundName sound = CombatSoundName.get(soundName);
                if (sound != null && !sound.getSoundAsset().isPlaying()) {
                    SharedConfig.soundManager.play(CombatSoundName.get(soundName));
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean scanAttack(BaseActor target) {
        return false;
    }

    protected void onPathFailed() {
        super.onPathFailed();
        // When a walk to a chosen target cannot be planned, the unit casts a ray toward the target
        // and attacks the first blocker found.
        if (selectedTarget != null) {
            obstructionFinder.scan(selectedTarget);
            if (obstructionFinder.obstruction != null) {
                super.attack(obstructionFinder.obstruction);
            }
        }
    }

    public static void onPlaceableActorTap(MyPlaceableActor actor) {
        if (!actor.isDamaged()) {
            TileActor tile = actor.getBasePrimaryTile();
            if (tile != null) {

                // One attack sound per order, not one per unit.
                if (selectedActors.size > 0) {
                    playEnemyAttackSound();
                }

                for (int i = 0; i < selectedActors.size; i++) {
                    if (!selectedActors.get(i).isPaused) {
                        // Air units attack at once, while ground units first let scanAttack handle
                        // the target.
                        if (selectedActors.get(i).isAirUnit) {
                            selectedActors.get(i).attack(actor);
                        } else {
                            if (!selectedActors.get(i).scanAttack(actor))
                                selectedActors.get(i).attack(actor);
                        }
                    }
                }
            }
        }
    }

    public static void playFollowOrderSound() {
        // Values 0 and 1 of 0 to 4 pass, so an order is voiced about two times in five. Both order
        // sounds share lastCommandSound, so a new line never starts over one still playing.
        if (random.nextInt(5) < 2) {
            int soundCount = random.nextInt(SoundList.EventSoundList.UnitOrderSound.length);
            if (lastCommandSound == null || !lastCommandSound.isPlaying()) {
                lastCommandSound = SoundList.EventSoundList.UnitOrderSound[soundCount];
                SoundList.EventSoundList.UnitOrderSound[soundCount].play();
            }
        }
    }

    public static void playEnemyAttackSound() {
        if (random.nextInt(5) < 2) {
            int soundCount = random.nextInt(SoundList.EventSoundList.UnitEnemyAttackSound.length);
            if (lastCommandSound == null || !lastCommandSound.isPlaying()) {
                lastCommandSound = SoundList.EventSoundList.UnitEnemyAttackSound[soundCount];
                SoundList.EventSoundList.UnitEnemyAttackSound[soundCount].play();
            }
        }
    }

    public void onEditModeStart() {
        // The unit and its selection marker stop taking touches while the base is edited, and take
        // them again when editing ends.
        setTouchable(Touchable.disabled);
        selectionActor.setTouchable(Touchable.disabled);
        super.onEditModeStart();
    }

    public void onEditModeEnd() {
        setTouchable(Touchable.enabled);
        selectionActor.setTouchable(Touchable.enabled);
        super.onEditModeEnd();
    }

    public static void disposeOnFinish() {
        // Clears every static collection between sessions so that no actors carry over.
        squadMap.clear();
        selectedActors.clear();
        allActors.clear();
        allNonDefensiveTargets.clear();
        allStaticDefensiveTargets.clear();
        allDefensiveTargets.clear();
        botActors.clear();
    }

    public void delete() {
        deselect();
        super.delete();
        // Like onCompleteDamage, deletion drops the unit from its squad and from the unit list.
        squadMap.get(userAsset.getAsset()).removeValue(this, true);
        allActors.removeValue(this, true);
    }

    public static boolean hasSelectedActors() {
        return selectedActors.size > 0;
    }

    public boolean isBotActor() {
        return botActor;
    }

    public void setBotActor(boolean botActor) {
        this.botActor = botActor;
    }

    public static void damageAll(float damage) {
        // The outer loop walks a copy because damage may remove a unit from the live list; each
        // copy entry damages the first live unit with the same userAsset and then breaks before
        // the live list is read again.
        for (AttackingCombatActor tempactor : new Array<AttackingCombatActor>(allActors)) {
            for (AttackingCombatActor actor : allActors) {
                if (actor.userAsset == tempactor.userAsset) {
                    actor.damage(damage, 1);
                    break;
                }
            }
        }
        for (AttackingCombatActor tempactor : new ArrayList<AttackingCombatActor>(botActors)) {
            for (AttackingCombatActor actor : botActors) {
                if (actor.userAsset == tempactor.userAsset) {
                    actor.damage(damage, 1);
                    break;
                }
            }
        }
    }

    public static void dragUnits(TileActor clickedTile, float duration) {
        if (allActors.size > 0) {
            for (AttackingCombatActor actor : allActors) {
                // Every unit, bot or not, is paused and pushed away from the tile; onDragComplete
                // resumes them.
                actor.isPaused = true;
                actor.dragAwayFromTile(clickedTile, duration);
            }
        }
        for (AttackingCombatActor actor : botActors) {
            actor.isPaused = true;
            actor.dragAwayFromTile(clickedTile, duration);
        }
    }

    public static void startBotAttack() {
        initAutoAttack();
        // Bot units fight from the same target pools as the player's units.
        for (AttackingCombatActor attackingActor : botActors)
            attackingActor.startAutoAttack();
    }

    public static void removeBotActors() {
        AttackingCombatActor actor;
        // Each bot is removed from the list before it leaves the stage, and any walk it was on is
        // stopped first.
        while (botActors.size() > 0) {
            actor = botActors.remove(0);
            if (actor.isWalking())
                actor.stopWalking();
            KiwiGame.gameStage.removeActor(actor);
        }
        botActors.clear();
    }

    public boolean isAutoAttack() {
        return autoAttack;
    }

    public void onDragStart() {
        isPaused = true;
    }

    /**
     * After a drag the unit is unpaused, any walk and collision state is reset, and its targets are
     * dropped so that auto attack picks one again from where the drag left it.
     */
    public void onDragComplete() {
        isPaused = false;
        resetAttack();
        resumeAutoAttack();
    }

    public void resetAttack() {
        stopWalking();
        resetCollisionBehaviour();
    }

    public void resumeAutoAttack() {
        // With the targets cleared and walking stopped, a unit still set to auto attack picks a
        // fresh target in its next act.
        this.setCurrentTarget(null);
        selectedTarget = null;
        stopWalking();
    }

    public static void doStuffOnEndAttack() {
        // Called once an attack ends: every player unit and every bot runs its own end-of-attack
        // step.
        for (Iterator<AttackingCombatActor> iterator = allActors.iterator(); iterator.hasNext(); ) {
            AttackingCombatActor actor = iterator.next();
            actor.onEndAttack();
        }
        for (Iterator<AttackingCombatActor> iterator = botActors.iterator(); iterator.hasNext(); ) {
            AttackingCombatActor botActor = iterator.next();
            botActor.onEndAttack();
        }
    }
}
