/*
 * Manages the border pieces on the edge of the playable area and the expansion that replaces them
 * with new land. Tiles are split into 2x2 TileGroups. Tapping a piece first selects it, and the
 * static selectedForExpansion holds one piece at a time. A second tap charges the cost locally and
 * starts the asset's state transitions. While they run, fade locks every actor in the group, and
 * cancelling unlocks it and refunds the cost. When they end, expandGameArea clears the group's
 * tiles, turns the second-border pieces around it into new BorderActors, and reports the added and
 * deleted pieces and the resource change to the server.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.draviria.acore.actors.PlaceableActor;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.ExpansionHandler;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.UserAssetInitializer;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.ui.popups.JamPopup;
import com.draviria.animaltown.user.User;
import com.draviria.backend.ServerAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BorderActor extends PlaceableActorWithoutStatus {

    /**
     * Side codes passed to TileGroup.removeSecondBorderActor to say where around a 2x2 group a
     * replaced piece lies.
     */
    public static final int TOP = 0;
    public static final int RIGHT = 1;
    public static final int BOTTOM = 2;
    public static final int LEFT = 3;
    public static final int TOPLEFT = 4;
    public static final int TOPRIGHT = 5;
    public static final int BOTTOMRIGHT = 6;
    public static final int BOTTOMLEFT = 7;
    public static final int NONE = 8;
    /**
     * The one border piece currently selected. A tap on a different piece deselects the old one
     * before taking its place, and delete clears it when it points at the deleted actor.
     */
    public static BorderActor selectedForExpansion = null;

    /**
     * The 2x2 group this piece belongs to, built lazily by getTileGroup or handed over by
     * TileGroup.initializeMemberActors.
     */
    private TileGroup tileGroup = null;
    /**
     * Offsets that decide which tiles start a group: a tile starts a group when its coordinate
     * plus this offset is even.
     */
    public static int gameAreaStartX = 1;
    public static int gameAreaStartY = 1;
    /**
     * Radius for spiralSearchTileActors; 3 gives 6 row, 6 column and 12 diagonal lookups, 24 in
     * all.
     */
    private static int SPIRAL_ORDER = 3;

    @Override
    public boolean isBody() {
        return false;
    }

    /**
     * Filled per expansion: expandGameArea makes both lists fresh, removed border pieces go into
     * deletedInExpansion, and TileGroup.addBorderActor appends new pieces to addedInExpansion of
     * the group's in-expansion actor; both are sent in the EXPANSION action.
     */
    public List<BorderActor> addedInExpansion;
    public List<BorderActor> deletedInExpansion;

    @Override
    public void cancelStateTransition() {
        super.cancelStateTransition();
        disableLastSelectedExpansion();

        tileGroup.setUnLockedForExpansion();

        //refund the expansion cost to the locally known resources
        Map<DbResource.Resource, Integer> resourcesDifferenceCost = userAsset.getAsset().getResourcesDifferenceForRefund(userAsset.getLevel());
        User.updateResourceCount(resourcesDifferenceCost);
    }

    public BorderActor(String name, AssetState state, MyTileActor baseTile, boolean flipped) {
        super(name, state, baseTile, flipped);
    }

    @Override
    public void afterStateTransition(AssetState prevState, AssetState nextState) {
        // A null next state means the asset has no state left to move to, so the expansion is
        // carried out here.
        if (nextState == null) {
            expandGameArea(prevState);
        }
    }

    /**
     * Returns the cached group, building a new one from the base tile when none exists or
     * forceEvaluate is set; stays null while the actor has no base tile. Building also marks this
     * actor as the group's in-expansion actor.
     */
    private TileGroup getTileGroup(boolean forceEvaluate) {
        if ((tileGroup == null || forceEvaluate) && getBasePrimaryTile() != null) {
            tileGroup = new TileGroup(getBasePrimaryTile());
            tileGroup.setInExpansionBorderActor(this);
        }
        return tileGroup;        
    }

    public void setTileGroup(TileGroup tileGroup) {
        this.tileGroup = tileGroup;
    }

    /**
     * Expansion needs at least two BorderActors in the same 2x2 group, as counted by
     * initializeMemberActors; a piece with no base tile is never expandable.
     */
    public boolean isExpandable() {
        TileGroup tileGroup = getTileGroup(false);
        if (tileGroup != null)
            return tileGroup.isExpandable;
        return false;
    }

    @Override
    public boolean canTransition() {
        return isExpandable();
    }

    /**
     * Deactivates the selected piece's status unless it is locked in an expansion, then clears the
     * selection even when nothing was selected.
     */
    public static void disableLastSelectedExpansion() {
        if (selectedForExpansion != null) {
            selectedForExpansion.deselectForExpansion();
        }
        selectedForExpansion = null;
    }

    /**
     * Deselects any earlier piece first so only one shows its status, then sets up transitions
     * with false and shows the activity status; the expansion itself waits for a second tap.
     */
    private void selectForExpansion() {
        if(selectedForExpansion!=null)
            selectedForExpansion.deselectForExpansion();
        super.initializeStateTransitions(false);
        activateActivityStatus();
        selectedForExpansion = this;
    }

    private void deselectForExpansion() {
        if(!isBeingRemovedInExpansion)
            deactivateActivityStatus();
    }

    @Override
    public void delete(){
        // Clearing the selection here keeps a later disableLastSelectedExpansion from deselecting
        // an actor that has left the stage.
        if(selectedForExpansion == this){
            selectedForExpansion = null;
        }
        super.delete();
    }

    @Override
    public void tap(float x, float y, int count) {
        if (!KiwiGame.gameStage.editMode) {
            // Every piece in a locked group forwards the tap to the group's in-expansion actor, so
            // a tap on any of its pieces acts on the one expansion in progress.
            if (isBeingRemovedInExpansion) {
                BorderActor target = this.getTileGroup(false).inExpansionBorderActor;
                if (this != target) {
                    Gdx.app.debug(this.getClass().getSimpleName(), "Tapped on some other border actor in the group : " + this);
                    target.tap(x, y, count);
                    return;
                }
            }
            // A non-null lacking resource shows the shortage popup and blocks both selecting and
            // expanding below.
            DbResource.Resource neededResourceForExpansion = userAsset.getAsset().getLackingResource();
            int neededAmount = userAsset.getAsset().getResourceQuantity(neededResourceForExpansion);

            boolean isUserShort = false;
            if (neededResourceForExpansion != null) {
                isUserShort = true;
                JamPopup.show(userAsset.getAsset(), neededResourceForExpansion, neededAmount, JamPopup.JamPopupSource.EXPANSION, "", "");
            }

            // First tap on a piece only selects it and returns. A tap on the already selected
            // piece charges the cost to the local counts when a free helper is near, rebuilds the
            // group and starts the transitions. A piece already locked in an expansion skips
            // straight to the base tap.
            if (isExpandable() && !isUserShort) {
                if (!isBeingRemovedInExpansion) {
                    if (selectedForExpansion != this) {
                        selectForExpansion();
                        return;
                    } else if(HelperActor.getNearestFreeHelper(getBasePrimaryTile()) != null) {
                        Map<DbResource.Resource, Integer> resourcesDifferenceCost = userAsset.getAsset().getResourcesDifferenceForCost(userAsset.getLevel());
                        //update locally known resources
                        User.updateResourceCount(resourcesDifferenceCost);
                    }

                    // Forcing a rebuild counts the group's border pieces from the tiles as they
                    // are now, not from a cached group.
                    tileGroup = getTileGroup(true);
                    tileGroup.setInExpansionBorderActor(this);

                    initializeStateTransitions();
                }
                super.tap(x, y, count);
            }
        }
    }

    /**
     * Completes the expansion: collects rewards, clears the four member tiles, records the base
     * tile, swaps the surrounding second-border pieces for border pieces, then sends one EXPANSION
     * action with the combined cost and reward change.
     */
    private void expandGameArea(AssetState prevState) {
        deletedInExpansion = new ArrayList<BorderActor>();
        addedInExpansion = new ArrayList<BorderActor>();

        Map<DbResource.Resource, Integer> resourcesDifferenceRewards = doDoobersWork(prevState);

        tileGroup = getTileGroup(false);
        // The group must point at this actor, and both lists must exist, before
        // initializeNeighbourTiles runs, because addBorderActor appends to its in-expansion
        // actor's addedInExpansion.
        tileGroup.setInExpansionBorderActor(this);

        if (tileGroup != null) {
            // Any actor on a member tile is removed from the stage; only border pieces are
            // reported as deleted.
            for (MyTileActor tile : tileGroup.members) {
                PlaceableActor actor = tile.placedActor;
                if (actor instanceof BorderActor) {
                    deletedInExpansion.add((BorderActor) actor);
                }
                if (actor != null) {
                    KiwiGame.gameStage.removeActor(actor);
                }
                
                // Only the base primary tile is added to the base tiles, one coordinate pair for
                // the whole 2x2 block.
                if(tile == tileGroup.basePrimaryTile)
                    UserAssetInitializer.addToBaseTiles(new Integer[]{tile.isoX, tile.isoY});
            }

            //create new border actors
            tileGroup.initializeNeighbourTiles();

        }
        // The cost is written into a fresh empty map and merged with the reward map from
        // doDoobersWork, so the server gets one net change.
        Map<DbResource.Resource, Integer> resourcesDifferenceCost = User.getNewResourceDifferenceMap();
        Map<DbResource.Resource, Integer> resourcesDifferenceTotal = User.combineResourceDifferenceMaps(userAsset.getAsset().getResourcesDifferenceForCost(resourcesDifferenceCost, userAsset.getLevel()), resourcesDifferenceRewards);
        ServerApi.takeAction(ServerAction.EXPANSION, this, addedInExpansion, deletedInExpansion, resourcesDifferenceTotal, true);

        // Absolute resource sending, turned off when the group was locked, is turned back on after
        // the expansion handler runs; a false result from the handler makes the stage reorder its
        // asset list.
        boolean result = ExpansionHandler.afterExpansion(tileGroup.basePrimaryTile);
        ServerApi.enableSendingAbsResources();
        if (!result) {
            KiwiGame.gameStage.reOrderAssetList();
        }
    }

    @Override
    public void fade() {
        TileGroup tileGroup = getTileGroup(false);
        tileGroup.setLockedForExpansion();
    }

    @Override
    public void fadeIn() {
        TileGroup tileGroup = getTileGroup(false);
        tileGroup.setTouchableTrue();
    }

    /**
     * A 2x2 block of tiles aligned on even coordinates after the gameAreaStart offsets; starting
     * from any of the four tiles yields the same four members.
     */
    public static class TileGroup {
        public static final int GROUPSIZE = 2; //group is 2x2
        /**
         * Corners used to find the ring of tiles around the block: left is (base x, base y + 2)
         * and right is (base x + 2, base y).
         */
        public int leftCornerIsoX;
        public int leftCornerIsoY;
        public int rightCornerIsoX;
        public int rightCornerIsoY;
        public MyTileActor basePrimaryTile;
        public boolean isExpandable;
        /**
         * The tile the group was built from, which may be any of the four members.
         */
        public MyTileActor currentTile;

        public TileGroup(MyTileActor tileActor) {
            currentTile = tileActor;
            initializeMemberTiles();
            setCornerIsoCoordinates();
        }

        /**
         * The piece that owns the current expansion: taps on locked pieces go to it, and new
         * border pieces are recorded in its addedInExpansion.
         */
        private BorderActor inExpansionBorderActor;

        public void setInExpansionBorderActor(BorderActor inExpansionBorderActor) {
            Gdx.app.debug(this.getClass().getSimpleName(), "Setting the target expansion border actor : " + inExpansionBorderActor);
            this.inExpansionBorderActor = inExpansionBorderActor;
        }

        public List<MyTileActor> members;

        private void initializeMemberTiles() {
            members = new ArrayList<MyTileActor>();
            int baseIsoX;
            // With gameAreaStartX = 1, tile x 5 gives 6, which is even, so the block starts at 5;
            // tile x 4 gives 5, which is odd, so it starts at 3. The same rule picks the y start.
            if ((currentTile.isoX + gameAreaStartX) % GROUPSIZE == 0)
                baseIsoX = currentTile.isoX; //set isoX as the first member's isoX
            else
                baseIsoX = currentTile.isoX - 1;

            int baseIsoY;
            if ((currentTile.isoY + gameAreaStartY) % GROUPSIZE == 0)
                baseIsoY = currentTile.isoY;
            else
                baseIsoY = currentTile.isoY - 1;

            basePrimaryTile = MyTileActor.getTileActorAt(baseIsoX, baseIsoY, true);

            // Member order is base, base plus one y, base plus one x, then base plus one in both;
            // basePrimaryTile is always first.
            members.add(basePrimaryTile);
            members.add(MyTileActor.getTileActorAt(baseIsoX, baseIsoY + 1, true));
            members.add(MyTileActor.getTileActorAt(baseIsoX + 1, baseIsoY, true));
            members.add(MyTileActor.getTileActorAt(baseIsoX + 1, baseIsoY + 1, true));

            initializeMemberActors();
        }

        /**
         * Links each member's border or second-border piece back to this group; only BorderActors
         * count toward the two needed for isExpandable.
         */
        public void initializeMemberActors() {
            int numberOfBorderActorsInGroup = 0;
            for (MyTileActor member : members) {
                if (member.placedActor instanceof BorderActor) {
                    ((BorderActor) member.placedActor).setTileGroup(this);
                    ++numberOfBorderActorsInGroup;
                } else if(member.placedActor instanceof SecondBorderActor) {
                    ((SecondBorderActor) member.placedActor).setTileGroup(this);
                }
            }
            if (numberOfBorderActorsInGroup >= 2) //at least two border actors are required for expansion of border
                isExpandable = true;
            else
                isExpandable = false;
        }

        public void setTouchableTrue() {
            for (MyTileActor member : members) {
                if (member.placedActor != null) {
                    member.placedActor.setTouchable(Touchable.enabled);
                }
            }
        }

        /**
         * Besides fading and disabling touch, sets isBeingRemovedInExpansion on each actor, which
         * forwards its taps to the in-expansion actor and keeps deselection from clearing its
         * status; absolute resource sending stays off until unlock or expansion end.
         */
        public void setLockedForExpansion() {
            for (MyTileActor member : members) {
                if (member.placedActor != null) {
                    member.placedActor.addAction(Actions.alpha(0.5f, 0.05f));
                    member.placedActor.setTouchable(Touchable.disabled);
                    ((MyPlaceableActor) member.placedActor).isBeingRemovedInExpansion = true;
                }
            }
            ServerApi.disableSendingAbsResources();
        }

        public void setUnLockedForExpansion() {
            for (MyTileActor member : members) {
                if (member.placedActor != null) {
                    // Touch is not re-enabled here; fadeIn restores it.
                    member.placedActor.addAction(Actions.fadeIn(0.05f));
                    ((MyPlaceableActor) member.placedActor).isBeingRemovedInExpansion = false;
                }
            }
            ServerApi.enableSendingAbsResources();
        }

        /**
         * Base tile (3, 5) gives left corner (3, 7) and right corner (5, 5).
         */
        private void setCornerIsoCoordinates() {
            leftCornerIsoX = basePrimaryTile.isoX;
            rightCornerIsoX = basePrimaryTile.isoX + (GROUPSIZE);
            leftCornerIsoY = basePrimaryTile.isoY + (GROUPSIZE);
            rightCornerIsoY = basePrimaryTile.isoY;
        }

        /**
         * Walks the twelve tiles that ring the 2x2 block, two on each side and one at each corner.
         * With base (3, 5): top (3, 7) and (4, 7), left (2, 6) and (2, 5), right (5, 5) and (5,
         * 6), bottom (4, 4) and (3, 4), corners (2, 7), (5, 7), (5, 4) and (2, 4).
         */
        public void initializeNeighbourTiles() {
            //TOP BORDER PIECES
            MyTileActor tile = MyTileActor.getTileActorAt(leftCornerIsoX, leftCornerIsoY, false);
            removeSecondBorderActor(tile, TOP);
            tile = MyTileActor.getTileActorAt(leftCornerIsoX + 1, leftCornerIsoY, false);
            removeSecondBorderActor(tile, TOP);

            //LEFT BORDER PIECES
            tile = MyTileActor.getTileActorAt(leftCornerIsoX - 1, leftCornerIsoY - 1, false);
            removeSecondBorderActor(tile, LEFT);
            tile = MyTileActor.getTileActorAt(leftCornerIsoX - 1, leftCornerIsoY - 2, false);
            removeSecondBorderActor(tile, LEFT);

            //RIGHT BORDER PIECES
            tile = MyTileActor.getTileActorAt(rightCornerIsoX, rightCornerIsoY, false);
            removeSecondBorderActor(tile, RIGHT);
            tile = MyTileActor.getTileActorAt(rightCornerIsoX, rightCornerIsoY + 1, false);
            removeSecondBorderActor(tile, RIGHT);

            //BOTTOM BORDER PIECES
            tile = MyTileActor.getTileActorAt(rightCornerIsoX - 1, rightCornerIsoY - 1, false);
            removeSecondBorderActor(tile, BOTTOM);
            tile = MyTileActor.getTileActorAt(rightCornerIsoX - 2, rightCornerIsoY - 1, false);
            removeSecondBorderActor(tile, BOTTOM);

            //TOP LESSER BORDER PIECES
            tile = MyTileActor.getTileActorAt(leftCornerIsoX - 1, leftCornerIsoY, false);
            removeSecondBorderActor(tile, TOPLEFT);
            tile = MyTileActor.getTileActorAt(leftCornerIsoX + 2, leftCornerIsoY, false);
            removeSecondBorderActor(tile, TOPRIGHT);

            // BOTTOM LESSER BORDER PIECES
            tile = MyTileActor.getTileActorAt(rightCornerIsoX, rightCornerIsoY - 1, false);
            removeSecondBorderActor(tile, BOTTOMRIGHT);
            tile = MyTileActor.getTileActorAt(rightCornerIsoX - 3, rightCornerIsoY - 1, false);
            removeSecondBorderActor(tile, BOTTOMLEFT);
        }



        /**
         * Only a piece whose name contains SECOND_BORDER_NAME is replaced; null tiles, empty tiles
         * and other actors are left alone.
         */
        private void removeSecondBorderActor(MyTileActor tile, int side) {
            if (tile != null && tile.placedActor != null) {
                boolean setLocked = false;
                if (tile.placedActor.getName().contains(Config.SECOND_BORDER_NAME)) {
                    TileGroup tileGroup = null;
                    BorderActor borderActor = null;

                    // A second-border piece already locked by another group's expansion passes
                    // that state on: the new piece gets the same fade, no touch, the lock flag and
                    // the old piece's group.
                    if (((MyPlaceableActor) tile.placedActor).isBeingRemovedInExpansion) {
                        setLocked = true;
                        tileGroup = ((SecondBorderActor) tile.placedActor).getTileGroup();
                    }

                    KiwiGame.gameStage.removeActor(tile.placedActor);
                    borderActor = addBorderActor(tile, side);

                    if (setLocked) {
                        borderActor.addAction(Actions.alpha(0.5f, 0.05f));
                        borderActor.setTouchable(Touchable.disabled);
                        borderActor.isBeingRemovedInExpansion = true;
                        borderActor.setTileGroup(tileGroup);
                    }
                }
            }
        }

        /**
         * Creates the border asset on the tile and records it for the server report;
         * inExpansionBorderActor and its addedInExpansion list must already be set.
         */
        private BorderActor addBorderActor(MyTileActor tileActor, int side){
            BorderActor borderActor = UserAssetInitializer.createBorderAsset(tileActor);
            inExpansionBorderActor.addedInExpansion.add(borderActor);
            return borderActor;
        }

    }

    /**
     * Returns the first expandable BorderActor in search order. If none is expandable it returns
     * the last BorderActor seen, or null if none is found. The order is that of
     * spiralSearchTileActors, not distance.
     */
    public static BorderActor findNearestBorderActor(MyPlaceableActor actor) {
        int originIsoX = actor.getBasePrimaryTile().isoX;
        int originIsoY = actor.getBasePrimaryTile().isoY;
        BorderActor nearest = null;
        List<MyTileActor> tiles = spiralSearchTileActors(originIsoX, originIsoY, SPIRAL_ORDER);
        for (MyTileActor tile : tiles) {
            if (tile != null) {
                if (tile.placedActor instanceof BorderActor) {
                    nearest = (BorderActor) tile.placedActor;
                    if (nearest.isExpandable())
                        break;
                }
            }
        }
        return nearest;
    }

    /**
     * Collects tiles along four lines through (x, y), skipping the centre: the row from x - order
     * to x + order, then the column, then both diagonals in pairs. The caller skips null entries.
     */
    private static List<MyTileActor> spiralSearchTileActors(int x, int y, int order) {
        List<MyTileActor> tileActors = new ArrayList<MyTileActor>();
        for (int i = -order; i <= order; i++) {
            if (i != 0) {
                tileActors.add(MyTileActor.getTileActorAt(x + i, y));
            }
        }
        for (int i = -order; i <= order; i++) {
            if (i != 0) {
                tileActors.add(MyTileActor.getTileActorAt(x, y + i));
            }
        }
        for (int i = -order; i <= order; i++) {
            if (i != 0) {
                tileActors.add(MyTileActor.getTileActorAt(x + i, y + i));
                tileActors.add(MyTileActor.getTileActorAt(x + i, y - i));
            }
        }

        return tileActors;
    }

    @Override
    public void completeStateTransitionAtGameStart() {
        // An expansion restored at game start charges its level's cost to the local resource
        // counts before the base class completes it.
        Map<DbResource.Resource, Integer> resourcesDifferenceCost = userAsset.getAsset().getResourcesDifferenceForCost(userAsset.getLevel());
        //update locally known resources
        User.updateResourceCount(resourcesDifferenceCost);
        super.completeStateTransitionAtGameStart();
    }

    @Override
    public void startStateTransitionAtGameStart() {
        // Same local charge for an expansion restored while still in progress, before the base
        // class resumes it.
        Map<DbResource.Resource, Integer> resourcesDifferenceCost = userAsset.getAsset().getResourcesDifferenceForCost(userAsset.getLevel());
        //update locally known resources
        User.updateResourceCount(resourcesDifferenceCost);
        super.startStateTransitionAtGameStart();
    }
}
