/*
 * Builds the player's town on the game stage from the loaded user assets. The constructor creates
 * the map tiles first. initializeAfterDiff then sorts the assets into buckets and places ordinary
 * assets at their saved tiles. After that it places or relocates the other buckets in a fixed
 * order, and actors that had to move are synced once at the end. The static maps are shared by all
 * instances and outlive any one initializer until the dispose methods run.
 */
package com.draviria.animaltown;

import com.draviria.acore.EventLogger;
import com.draviria.animaltown.actors.ActionActor;
import com.draviria.animaltown.actors.AutoDebrisActor;
import com.draviria.animaltown.actors.BorderActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.actors.RelativeActor;
import com.draviria.animaltown.actors.UnitGenerator;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.combat.actors.DefensiveCombatActor;
import com.draviria.animaltown.combat.actors.DefensiveStaticCombatActor;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserAssetInitializer {

    /**
     * Keyed by the index that baseTilesPositionModel gives for a coordinate, so nearby tiles share
     * one list. Emptied only by disposeOnFinish.
     */
    public static HashMap<Integer, ArrayList<Integer[]>> baseTileCoords = new HashMap<Integer, ArrayList<Integer[]>>();
    /**
     * Holds the copy built in placeUserAsset, not the loaded asset. A second asset with the same
     * id replaces the first entry.
     */
    public static Map<Long, UserAsset> userAssetIdMap = new HashMap<Long, UserAsset>();
    /**
     * Set true by the constructor; nothing in this class sets it back to false.
     */
    public static boolean initialRender = false;
    private List<RelativeActor> relativeActorList = new ArrayList<RelativeActor>();
    /**
     * Set only by createTiles, so these bounds stay 0 when ServerConfig.UPDATE_MARKET is false.
     */
    private int minIsoX = 0;
    private int minIsoY = 0;
    private int maxIsoX = 0;
    private int maxIsoY = 0;

    /**
     * filterAssets puts each kept asset into exactly one of these buckets. Skipped assets go into
     * none.
     */
    private List<UserAsset> firstPriorityAssets = new ArrayList<UserAsset>();
    /**
     * Filled by placeFirstPriorityAssets and retried on a free tile ahead of every other bucket,
     * so these assets claim open space first.
     */
    private List<UserAsset> failedFirstPriorityAssets = new ArrayList<UserAsset>();
    private List<UserAsset> leastPriorityAssets = new ArrayList<UserAsset>();
    private List<UserAsset> combatAssets = new ArrayList<UserAsset>();
    private List<UserAsset> helperAssets = new ArrayList<UserAsset>();

    private List<UserAsset> wallAssets = new ArrayList<UserAsset>();
    private static final int DEFAULT_GENERATION_MAX_LIMIT = 50;

    /**
     * The id map is replaced rather than reused, so each initializer starts empty even after
     * disposeAfterInitialize set it to null.
     */
    public UserAssetInitializer() {
        userAssetIdMap = new HashMap<Long, UserAsset>();
        initialRender = true;

        if (ServerConfig.UPDATE_MARKET) {
            createTiles();
        }
    }

    public int getMinIsoX() {
        return minIsoX;
    }

    public int getMinIsoY() {
        return minIsoY;
    }

    public int getMaxIsoX() {
        return maxIsoX;
    }

    public int getMaxIsoY() {
        return maxIsoY;
    }

    /**
     * The order matters: bucket and place first-priority assets, add the alliance train, place the
     * remaining buckets, regenerate auto debris, then set z-indexes. Without UPDATE_MARKET the
     * buckets stay empty, so afterAssetPlacement has nothing to place.
     */
    public void initializeAfterDiff() {
        long starttime = System.currentTimeMillis();

        if (ServerConfig.UPDATE_MARKET) {
            filterAssets();
            placeFirstPriorityAssets();
        }

        if (User.hasAlliance()) {
            KiwiGame.gameStage.addActor(User.getUserAlliance().getAllianceTrain());
            User.getUserAlliance().getAllianceTrain().reset();
        }

        afterAssetPlacement();

        if (Config.isBaseMode()) {
            // On the first run an empty preference is stored. Later runs parse id-to-count pairs;
            // for example, counts 2 and 3 give a total of 5 for canGenerate. Each id's asset is
            // then created that many times, and ids with no matching asset are skipped.
            if (User.getPreference(Config.AUTO_DEBRIS_ACTOR) == null) {
                User.setPreference(Config.AUTO_DEBRIS_ACTOR, "");
            } else {
                HashMap<String, Integer> countAutoDebris = AutoDebrisActor.parseAutoDebrisString(User.getPreference(Config.AUTO_DEBRIS_ACTOR));
                int totalCount = 0;
                for (Integer i : countAutoDebris.values()) {
                    totalCount += i;
                }
                if (AutoDebrisActor.canGenerate(totalCount)) {
                    for (String idAutoDebris : countAutoDebris.keySet()) {
                        int count = countAutoDebris.get(idAutoDebris);
                        for (int i = 0; i < count; i++) {
                            Asset asset = AssetHelper.getAsset(idAutoDebris);
                            if (asset != null) {
                                AutoDebrisActor.createActorWithUserAsset(asset);
                            }
                        }
                    }
                }
            }
        }

        // Runs after all placement and debris creation, so every actor in the list, including
        // relocated ones, gets its z-index set.
        for (int i = 0; i < KiwiGame.gameStage.placeableActorsList.size; i++) {
            KiwiGame.gameStage.placeableActorsList.get(i).setZIndex();
        }
        EventLogger.LIFECYCLE.debug("initialize After diff  : ", (System.currentTimeMillis() - starttime));
    }

    /**
     * Each array is read as triples of asset id, x and y, building UserAssets with ids 1001, 2001
     * or 3001 plus the triple's offset. With the arrays empty, no loop body runs.
     */
    @Deprecated
    private void addTestActors(List<UserAsset> userAssets) {
        Object[] attackDetails = {};
        for (int i = 0; i < attackDetails.length; i += 3) {
            Asset asset = AssetHelper.getAsset((String) attackDetails[i]);
            UserAsset uAsset = new UserAsset(1001 + i, asset.getFirstState(), (Integer) attackDetails[i + 1], (Integer) attackDetails[i + 2]);
            uAsset.actorClass = AttackingCombatActor.class;
            userAssets.add(uAsset);
        }

        Object[] defenseDetails = {};
        for (int i = 0; i < defenseDetails.length; i += 3) {
            Asset asset = AssetHelper.getAsset((String) defenseDetails[i]);
            UserAsset uAsset = new UserAsset(2001 + i, asset.getFirstState(), (Integer) defenseDetails[i + 1], (Integer) defenseDetails[i + 2]);
            uAsset.actorClass = DefensiveCombatActor.class;
            userAssets.add(uAsset);
        }

        Object[] staticDefenseDetails = {};
        for (int i = 0; i < staticDefenseDetails.length; i += 3) {
            Asset asset = AssetHelper.getAsset((String) staticDefenseDetails[i]);
            UserAsset uAsset = new UserAsset(3001 + i, asset.getFirstState(), (Integer) staticDefenseDetails[i + 1], (Integer) staticDefenseDetails[i + 2]);
            uAsset.actorClass = DefensiveStaticCombatActor.class;
            userAssets.add(uAsset);
        }
    }

    /**
     * Clearing the list first means only actors moved during this pass are synced. Buckets run in
     * order, so earlier buckets take contested tiles before later ones.
     */
    private void afterAssetPlacement() {
        KiwiGame.gameStage.repositionedActors.clear();
        for (UserAsset userAsset : failedFirstPriorityAssets) {
            placeUserAssetOnFreeTile(userAsset);
        }
        for (UserAsset userAsset : wallAssets) {
            MyTileActor tile = MyTileActor.getTileActorAt(userAsset.xpos, userAsset.ypos);
            // A wall keeps its saved spot only if the tile exists and its whole numTilesX by
            // numTilesY footprint is free; otherwise it is moved.
            if (tile == null || !tile.isAvailable(userAsset.getAsset().numTilesX, userAsset.getAsset().numTilesY)) {
                placeUserAssetOnFreeTile(userAsset);
            } else {
                placeUserAsset(userAsset);
            }
        }
        for (UserAsset userAsset : leastPriorityAssets) {
            MyTileActor requiredTile = MyTileActor.getTileActorAt(userAsset.xpos, userAsset.ypos);
            if (requiredTile == null || !requiredTile.isAvailable(userAsset.getAsset().numTilesX, userAsset.getAsset().numTilesY)) {
                placeUserAssetOnFreeTile(userAsset);
            } else {
                placeUserAsset(userAsset);
            }
        }

        for (UserAsset userAsset : combatAssets) {
            MyTileActor tile = MyTileActor.getTileActorAt(userAsset.xpos, userAsset.ypos);
            // Combat assets are judged by base-area membership and ActionActor availability rather
            // than by footprint.
            if (tile == null || !tile.isInsideBaseArea() || !ActionActor.isAvailable(tile))
                placeUserAssetOnFreeTile(userAsset);
            else
                placeUserAsset(userAsset);
        }
        for (UserAsset userAsset : helperAssets) {
            MyTileActor tile = MyTileActor.getTileActorAt(userAsset.xpos, userAsset.ypos);
            // The tile is null-checked here, like the other buckets.
            if (tile != null && tile.isInsideBaseArea()) {
                placeUserAsset(userAsset);
            } else {
                placeUserAssetOnFreeTile(userAsset);
            }
        }

        // One sync covers every relocated actor, and it is skipped when nothing moved.
        if (!KiwiGame.gameStage.repositionedActors.isEmpty())
            KiwiGame.gameStage.syncRepositionedActors();

        setRelativeActorsOrientation();
    }

    /**
     * Runs after every bucket is placed, so the corner checks see all neighbouring relative
     * actors.
     */
    private void setRelativeActorsOrientation() {
        for (RelativeActor actor : relativeActorList) {
            actor.checkForCorner();
        }
    }


    /**
     * True only for auto-debris assets; auto debris that is also combat still lands in the
     * least-priority bucket.
     */
    private boolean isLeastPriorityAsset(UserAsset uAsset) {
        if (uAsset.getAsset().isAutoDebris()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Entries with no asset are logged and dropped. Assets the current location does not support
     * are skipped. In enemy mode, debris, auto debris and non-unit assets still in their first
     * state are hidden. Bucket checks go auto debris, combat, wall, helper, then everything else.
     */
    private void filterAssets() {
        for (UserAsset userAsset : User.userDataWrapper.userAssets) {
            Asset asset = userAsset.getAsset();
            if (asset == null) {
                EventLogger.GENERAL.debug("ASSET ERROR", "asset state id" + userAsset.assetStateId);
            } else {
                if (!Config.CURRENT_LOCATION.isSupported(asset)) {
                    continue;
                }

                if (Config.isEnemyMode() && (userAsset.getAsset().isDebris() || userAsset.getAsset().isAutoDebris() || (userAsset.getState().isFirstState() && !asset.isUnit()))) {
                    continue;
                }
                if (isLeastPriorityAsset(userAsset)) {
                    leastPriorityAssets.add(userAsset);
                } else if (asset.isCombat()) {
                    combatAssets.add(userAsset);
                } else if (asset.isWall()) {
                    wallAssets.add(userAsset);
                } else if (asset.isHelperAsset()) {
                    helperAssets.add(userAsset);
                } else {
                    firstPriorityAssets.add(userAsset);
                }
            }
        }
    }

    /**
     * Tiles span one tile inside each map edge, inclusive at both ends; mapStartX 0 and mapEndX 40
     * give columns 1 to 39. The cache is initialised with these bounds before the loop and sorted
     * after it.
     */
    private void createTiles() {
        minIsoX = Config.mapStartX + 1;
        maxIsoX = Config.mapEndX - 1;
        minIsoY = Config.mapStartY + 1;
        maxIsoY = Config.mapEndY - 1;
        KiwiGame.gameStage.baseTileGroup.initCache(minIsoX, maxIsoX, minIsoY, maxIsoY);

        // Looking up each tile creates it in the tile cache
        for (int j = minIsoX; j <= maxIsoX; j++) {
            for (int k = minIsoY; k <= maxIsoY; k++) {
                MyTileActor.getTileActorAt(j, k, true, false);
            }
        }

        KiwiGame.gameStage.baseTileGroup.sort();
    }


    /**
     * Combat assets first try the tile nearest any unit generator, then fall back to the first
     * tile that fits the footprint. A found tile overwrites the asset's saved xpos and ypos. If
     * the placed actor still has no primary tile, the actor's own free-tile search runs, and if
     * that also fails it is removed from the stage. Returns null when no tile exists or placement
     * fails, and the callers here ignore the result.
     */
    private MyPlaceableActor placeUserAssetOnFreeTile(UserAsset userAsset) {
        MyTileActor availableTile = null;
        MyPlaceableActor actor = null;

        if (userAsset.getAsset().isCombat()) {
            MyPlaceableActor anyGenerator = UnitGenerator.getAnyUnitGenerator();
            availableTile = UnitGenerator.findClosestUnitGenerationTileOnScreen(anyGenerator);
        }

        if (availableTile == null)
            availableTile = (MyTileActor) MyTileActor.getFirstAvailableTile(userAsset.getAsset().numTilesX, userAsset.getAsset().numTilesY);

        if (availableTile != null) {
            userAsset.xpos = availableTile.isoX;
            userAsset.ypos = availableTile.isoY;
            actor = placeUserAsset(userAsset);
        } else {
            return null;
        }

        if (actor.getBasePrimaryTile() == null) {
            actor.placeOnFreeTile();
            if (actor.getBasePrimaryTile() == null) {
                KiwiGame.gameStage.removeActor(actor);
                return null;
            }
        }
        KiwiGame.gameStage.repositionedActors.add(actor);
        return actor;
    }

    /**
     * A fresh copy carrying id, state, position, activity time, flip, properties, level and actor
     * class is what gets registered and placed. The sound setup uses the original. The copy is put
     * into the id map before place() runs.
     */
    private MyPlaceableActor placeUserAsset(UserAsset uasset) {
        UserAsset newAsset = new UserAsset(uasset.id, uasset.getState(), uasset.xpos, uasset.ypos,
                uasset.getActivityStartTime(), uasset.flipStatus);
        newAsset.userAssetProperties = uasset.userAssetProperties;
        newAsset.setLevel(uasset.getLevel());
        newAsset.actorClass = uasset.actorClass;
        EventLogger.INIT_USER_DATA.debug("Adding Asset : ", newAsset);
        userAssetIdMap.put(newAsset.id, newAsset);
        MyPlaceableActor actor = newAsset.place();
        User.onActorPlacement(actor);
        if (actor instanceof RelativeActor) {
            relativeActorList.add((RelativeActor) actor);
        }
        User.initilizePostInitSoundNames(uasset);
        return actor;
    }

    /**
     * The saved tile must exist and pass the three-argument availability check. An actor that ends
     * up without a primary tile is removed, and its own userAsset (the copy) is queued for retry.
     */
    private void placeFirstPriorityAssets() {
        for (UserAsset userAsset : firstPriorityAssets) {
            MyTileActor target = MyTileActor.getTileActorAt(userAsset.xpos, userAsset.ypos);
            if (target != null && target.isAvailable(userAsset.getAsset().numTilesX, userAsset.getAsset().numTilesY, true)) {
                MyPlaceableActor actor = placeUserAsset(userAsset);
                if (actor.getBasePrimaryTile() == null) {
                    KiwiGame.gameStage.removeActor(actor);
                    failedFirstPriorityAssets.add(actor.userAsset);
                }
            } else {
                failedFirstPriorityAssets.add(userAsset);
            }
        }
    }

    /**
     * Element 0 is read as x and element 1 as y. The list for an index is created on first use and
     * stored back each time.
     */
    public static void addToBaseTiles(Integer[] baseTileCoord) {
        int index = User.baseTilesPositionModel.getIndexForPositionWithPercentage(baseTileCoord[0], baseTileCoord[1]);
        ArrayList<Integer[]> list = baseTileCoords.get(index);
        if (list == null) {
            list = new ArrayList<Integer[]>();
        }
        list.add(baseTileCoord);
        baseTileCoords.put(index, list);
    }

    /**
     * Shuffles the list returned by getBorderAssets and takes its first element, giving a random
     * pick. An empty list makes get(0) throw.
     */
    public static BorderActor createBorderAsset(MyTileActor targetBaseTile) {

        List<Asset> borderAssets = AssetHelper.getBorderAssets();
        Collections.shuffle(borderAssets);
        BorderActor thicketActor = borderAssets.get(0).place(targetBaseTile, BorderActor.class);
        return thicketActor;
    }

    /**
     * Leaves userAssetIdMap null, so placeUserAsset cannot run again until a new instance is
     * constructed.
     */
    public static void disposeAfterInitialize() {
        userAssetIdMap.clear();
        userAssetIdMap = null;
    }

    /**
     * Empties the shared coordinate map but keeps the same map object for later use.
     */
    public static void disposeOnFinish() {
        baseTileCoords.clear();
    }
}
