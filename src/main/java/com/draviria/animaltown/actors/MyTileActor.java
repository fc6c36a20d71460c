/*
 * Represents one isometric map tile and adds game rules on top of TileActor. A rectangle centred
 * on iso (0,0), bounded by Config.BASE_AREA_isoX and BASE_AREA_isoY, is the base area, and
 * drawing, locking, unlocking, walkability and base-mode availability depend on whether the tile
 * lies in it. Static helpers look tiles up through KiwiGame.gameStage.baseTileGroup and pick
 * random, rally-point or nearest free tiles, using the inherited random generator and freeTiles
 * pool. A tap notifies the combat and UI layers, then flashes one of two shared cursor images,
 * which are created lazily on the stage's boundary group and dropped by onExit.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.actors.PlaceableActor;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.acore.assets.TiledAssetType;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.combat.actors.CombatActor;
import com.draviria.animaltown.util.Utility;

import java.util.Collections;
import java.util.Random;

public class MyTileActor extends TileActor implements IHelperInteraction {
    /**
     * Cursor flashed for non-defensive taps in the player's area, or anywhere outside base mode;
     * null until first requested.
     */
    private static TextureAssetImage tapTileBlueImage;
    /**
     * Cursor flashed for defensive taps and for taps outside the base area in base mode.
     */
    private static TextureAssetImage tapTileRedImage;
    /**
     * Built unordered with capacity 4, so removals may reorder entries and index 0 is not
     * necessarily the first one added; getPlaceableActor reads index 0.
     */
    private Array<ActionActor> actionActorList = new Array<ActionActor>(false, 4);

    public String namePrefix;

    public MyTileActor(int isoX, int isoY) {
        super(getAsset(isoX, isoY), isoX, isoY);

        Vector2 coords = getMapCoordsFromIsoCoords(isoX, isoY, new Vector2());
        setX(coords.x);
        setY(coords.y);

        // Row-major index isoX * NUMBER_OF_TILES + isoY, e.g. with 100 tiles per row, tile (2, 5)
        // gets 205.
        absoluteCoord = this.isoX * Config.NUMBER_OF_TILES + this.isoY;
        setWidth(Config.getBaseTileWidth());
        setHeight(Config.getBaseTileHeight());

    }

    @Override
    public boolean isWalkable() {
        // Tiles outside the base area are always walkable, whatever the parent reports.
        return super.isWalkable() || !isInsideBaseArea();
    }

    public static TiledAsset getAsset(int isoX, int isoY) {
        // Every tile gets the same cached 1x1 BASE asset; the coordinates are not consulted.
        return TiledAsset.getCached(TiledAssetType.BASE, 1, 1);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // Only base-area tiles in base mode are drawn; in any other case the tile renders nothing.
        if (Config.isBaseMode() && isInsideBaseArea()) {
            super.draw(batch, parentAlpha);
        }
    }

    public static TextureAssetImage getTapTileBaseImage() {
        // Built once, hidden, and attached to the boundary group so later taps only move and fade
        // it.
        if (tapTileBlueImage == null) {
            tapTileBlueImage = new TextureAssetImage(GameAssetManager.TextureAsset.get(Config.ASSET_FOLDER_COMBAT
                    + "/tapcursor.png", false));
            tapTileBlueImage.setVisible(false);
            KiwiGame.gameStage.boundaryGroup.addActor(tapTileBlueImage);
        }
        return tapTileBlueImage;
    }

    public static TextureAssetImage getTapTileEnemyImage() {
        if (tapTileRedImage == null) {
            tapTileRedImage = new TextureAssetImage(GameAssetManager.TextureAsset.get(Config.ASSET_FOLDER_COMBAT
                    + "/circlered.png", false));
            tapTileRedImage.setVisible(false);
            KiwiGame.gameStage.boundaryGroup.addActor(tapTileRedImage);
        }
        return tapTileRedImage;
    }

    /**
     * Only clears the static references, so the next getter call builds and attaches fresh images.
     */
    private static void destroyTapTileImage() {
        tapTileBlueImage = null;
        tapTileRedImage = null;
    }

    public static MyTileActor getTileActorAt(int isoX, int isoY) {
        return (MyTileActor) KiwiGame.gameStage.baseTileGroup.getTileAt(isoX, isoY);
    }

    /**
     * Resolves by hit-testing stage coordinates with touchability ignored; int arguments select
     * the iso overload instead.
     */
    public static MyTileActor getTileActorAt(float stageX, float stageY) {
        return (MyTileActor) KiwiGame.gameStage.baseTileGroup.hit(stageX, stageY, false);
    }

    /**
     * Always passes true for sorting; use the four-argument form to skip it.
     */
    public static MyTileActor getTileActorAt(int isoX, int isoY, boolean shouldCreate) {
        return (MyTileActor) KiwiGame.gameStage.baseTileGroup.getTileAt(isoX, isoY, shouldCreate, true);
    }

    public static MyTileActor getTileActorAt(int isoX, int isoY, boolean shouldCreate, boolean shouldSort) {
        return (MyTileActor) KiwiGame.gameStage.baseTileGroup.getTileAt(isoX, isoY, shouldCreate, shouldSort);
    }

    @Override
    public boolean isAvailable() {
        // In base mode the tile must also lie in the base area; outside base mode the parent's
        // answer stands.
        return super.isAvailable() && (!Config.isBaseMode() || isInsideBaseArea());
    }

    public boolean hasPath() {
        // True only when the occupant is a path piece; the occupant is cast to MyPlaceableActor.
        return placedActor != null && ((MyPlaceableActor) placedActor).isPath();
    }

    public static MyTileActor getRandomFreeTile() {
        return (MyTileActor) TileActor.getRandomFreeTile();
    }

    /**
     * Picks a tile in a ring of width radius around the base. isoY covers mapStartY+1..mapEndY;
     * rows beyond the base may take any x in the widened span, while base rows are pushed to a
     * side strip. Example with base -10..10 and radius 3: isoY = 0 gives x in -14..-12 (bottom) or
     * 11..13 (top). nextInt needs radius > 0.
     */
    public static MyTileActor getRandomAttackAreaTile(int radius) {
        int mapStartX = Config.baseStartX - radius;
        int mapEndX = Config.baseEndX + radius;
        int mapStartY = Config.baseStartY - radius;
        int mapEndY = Config.baseEndY + radius;
        int isoY = mapEndY - random.nextInt(mapEndY - mapStartY);
        int isoX;
        if (isoY > Config.baseEndY || isoY < Config.baseStartY) {
            isoX = mapEndX - random.nextInt(mapEndX - mapStartX);
        }else {
            boolean bottom = Utility.nextRandomBoolean();
            // bottom
            if (bottom) {
                isoX = Config.baseStartX - 2 - random.nextInt(radius);
            } else {
                // top
                isoX = Config.baseEndX + random.nextInt(radius) + 1;
            }
        }
        return getTileActorAt(isoX, isoY);
    }

    /**
     * Quadrants 1 to 4 give x and y in 1..BASE_AREA with the signs (+,+), (-,+), (-,-), (+,-);
     * e.g. with BASE_AREA_isoX 5, quadrant 2 gives x in -5..-1. Any other value leaves (0, 0).
     */
    public static MyTileActor getRandomAttackTileByQuadrant(int quadrant) {
        int isoX = 0;
        int isoY = 0;
        if (quadrant == 1) {
            isoX = random.nextInt(Config.BASE_AREA_isoX) + 1;
            isoY = random.nextInt(Config.BASE_AREA_isoY) + 1;
        }

        if (quadrant == 2) {
            isoX = -random.nextInt(Config.BASE_AREA_isoX) - 1;
            isoY = random.nextInt(Config.BASE_AREA_isoY) + 1;
        }

        if (quadrant == 3) {
            isoX = -random.nextInt(Config.BASE_AREA_isoX) - 1;
            isoY = -random.nextInt(Config.BASE_AREA_isoY) - 1;
        }

        if (quadrant == 4) {
            isoX = random.nextInt(Config.BASE_AREA_isoX) + 1;
            isoY = -random.nextInt(Config.BASE_AREA_isoY) - 1;
        }

        return getTileActorAt(isoX, isoY);
    }
    
    public static MyTileActor getRandomFreeTile(boolean includeRelativeActors) {
        MyTileActor tileActor = getRandomFreeTile();
        if (includeRelativeActors && tileActor == null) {
            // No free tile left: fall back to the tile of a relative actor.
            tileActor = getRandomRelativeActorTile();
        }
        return tileActor;
    }

    /**
     * Shuffles the list returned by getRelativeActorList, then returns the primary base tile of
     * its first entry, or null when the list is empty.
     */
    public static MyTileActor getRandomRelativeActorTile() {
        Collections.shuffle(RelativeActor.getRelativeActorList());
        return RelativeActor.getRelativeActorList().size() > 0 ? RelativeActor.getRelativeActorList().get(
                0).getBasePrimaryTile() : null;
    }

    @Override
    public boolean hasSameCategoryPlaced(TileActor tileActor) {
        // Compares the user assets of both occupants; false when the other tile or either occupant
        // is missing.
        return placedActor != null && tileActor != null && tileActor.placedActor != null ? ((MyPlaceableActor) placedActor)
                .userAsset.hasSameAsset(((MyPlaceableActor) tileActor.placedActor).userAsset) : false;
    }

    public static Vector2 getISoCoordinatesFromMapCoordinates(int x_pos, int y_pos, Vector2 coords) {
        int tileWidth = TiledAsset.getTileWidth();
        int tileHeight = TiledAsset.getTileHeight();

        // Each division is integer and truncates before the sum; e.g. with 64x32 tiles, map (130,
        // 70) gives 2 + 2 and 2 - 2, so iso (4, 0).
        coords.x = y_pos / tileHeight + x_pos / tileWidth;
        coords.y = y_pos / tileHeight - x_pos / tileWidth;
        return coords;
    }

    public static MyTileActor getScreenCenterTileActor() {
        int x = Config.viewportWidth / 2;
        int y = Config.viewportHeight / 2;

        Vector2 out = new Vector2();
        out.x = x;
        out.y = y;

        // Converts the viewport centre to stage coordinates before the touchable hit test, which
        // returns null if no tile is there.
        KiwiGame.gameStage.screenToStageCoordinates(out);

        MyTileActor tileActor = (MyTileActor) KiwiGame.gameStage.baseTileGroup.hit(out.x, out.y, true);
        return tileActor;
    }

    /**
     * Moves both axes the same way, by 0 to 2 each, so the result lies in a 3x3 block up-right or
     * down-left of (isoX, isoY), the tile itself included; e.g. true with draws 2 and 1 gives
     * (isoX+2, isoY+1). A new Random is made per call.
     */
    public static MyTileActor getRallyPointTileActor(int isoX, int isoY) {
        Random randomNumber = new Random();
        int rallyX,rallyY;
        if (randomNumber.nextBoolean()) {
            rallyX = isoX + randomNumber.nextInt(3);
            rallyY = isoY + randomNumber.nextInt(3);
        } else {
            rallyX = isoX - randomNumber.nextInt(3);
            rallyY = isoY - randomNumber.nextInt(3);
        }
        MyTileActor tileActor = getTileActorAt(rallyX, rallyY);
        return tileActor;
    }

    public void performTappingAnimation(float x, float y, boolean isDefensive) {
        // Nothing is shown unless some combat actor is selected.
        if (AttackingCombatActor.hasSelectedActors()) {
            TextureAssetImage tapImage = (!isDefensive) && (!Config.isBaseMode() || isInsideBaseArea()) ? 
                    getTapTileBaseImage() : getTapTileEnemyImage();

            float tapImageWidth = tapImage.getWidth();
            float tapImageHeight = tapImage.getHeight();
            // A zero width or height falls back to one tile, so the image is still centred around
            // the tap point.
            if (tapImage.getWidth() == 0) {
                tapImageWidth = TiledAsset.getTileWidth();
            }
            if (tapImage.getHeight() == 0) {
                tapImageHeight = TiledAsset.getTileHeight();
            }

            tapImage.setX(x - tapImageWidth / 2);
            tapImage.setY(y - tapImageHeight / 2);

            Action fadeOutAction = Actions.fadeOut(0.5f);
            // Earlier fade actions are cleared first so a rapid second tap restarts the effect
            // instead of overlapping it; the image is then shown again before the new half-second
            // fade-out.
            tapImage.clearActions();
            tapImage.fadeIn();
            tapImage.setVisible(true);
            tapImage.addAction(fadeOutAction);
        }
    }

    @Override
    public void tap(float x, float y, int count) {
        if (KiwiGame.gameStage.editMode) {
            // In edit mode a tile tap drops the current context actor first.
            KiwiGame.gameStage.removeContextActor();
        }
        KiwiGame.uiStage.activeContextMenu.slideDown();

        // Combat handling runs before the UI stage sees the tap.
        CombatActor.onTileTap(x, y, this);
        KiwiGame.uiStage.onTap(this);

        // The tap point is offset by the tile position to place the cursor.
        performTappingAnimation(getX() + x, getY() + y, false);
    }

    /**
     * Euclidean distance in tile units, e.g. (0,0) to (3,4) is 5.
     */
    public float distanceFrom(MyTileActor targetTile) {
        float x_d = (float) (targetTile.isoX - this.isoX);
        float y_d = (float) (targetTile.isoY - this.isoY);
        return (float) Math.sqrt(x_d * x_d + y_d * y_d);
    }

    @Override
    public void doHelperAction(HelperActor helper) {
        // Sends the helper here; helperReached does nothing on arrival.
        helper.walkToTarget(this);
    }

    @Override
    public void helperReached(HelperActor helper) {
    }

    @Override
    public void delete() {
        remove();
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        Actor actor = super.hit(x, y, touchable);
        if (actor == null) {
            actor = null;
        } else if (isTransparent((int) x, (int) y)) {
            actor = null;
        }

        return actor;
    }

    @Override
    public void onTouchDragged(InputEvent inputEvent, float x, float y, int pointer) {
        super.onTouchDragged(inputEvent, x, y, pointer);
        if (KiwiGame.gameStage.isEditModeActive()) {
            // In edit mode, after the parent handles the drag, the stage's touch focus is
            // cancelled with this tile given as the excepted actor.
            getStage().cancelTouchFocus(null, (Actor) this);
        }
    }

    /**
     * Scans the square ring of radius rad around the tile, starting at (x+rad, y+rad) and moving
     * along x-, y-, x+ then y+. For rad 1 around (5,5): (6,6),(5,6),(4,6), then (4,6),(4,5),(4,4),
     * then (4,4),(5,4),(6,4), then (6,4),(6,5),(6,6). Corners are visited twice and missing tiles
     * are skipped.
     */
    public static MyTileActor findClosestFreeTile(MyTileActor actor, int rad) {
        // An unoccupied start tile is returned as is.
        if (actor.placedActor == null) {
            return actor;
        }

        MyTileActor tempActor = null;
        int x = actor.isoX + rad;
        int y = actor.isoY + rad;
        int i = 0;
        for (i = 0; i < rad * 2 + 1; i++) {
            tempActor = getTileActorAt(x - i, y);
            if (tempActor != null && tempActor.placedActor == null) {
                return tempActor;
            }
        }

        x = x - i + 1;
        for (i = 0; i < rad * 2 + 1; i++) {
            tempActor = getTileActorAt(x, y - i);
            if (tempActor != null && tempActor.placedActor == null) {
                return tempActor;
            }
        }

        y = y - i + 1;
        for (i = 0; i < rad * 2 + 1; i++) {
            tempActor = getTileActorAt(x + i, y);
            if (tempActor != null && tempActor.placedActor == null) {
                return tempActor;
            }
        }

        x = x + i - 1;
        for (i = 0; i < rad * 2 + 1; i++) {
            tempActor = getTileActorAt(x, y + i);
            if (tempActor != null && tempActor.placedActor == null) {
                return tempActor;
            }
        }

        y = y + i - 1;
        // Nothing free on this ring, so the search widens by one.
        return findClosestFreeTile(actor, rad + 1);
    }

    /**
     * Falls back from the screen-centre tile to the default centre coordinates (recentring the
     * camera), then to a random free tile.
     */
    public static MyTileActor findClosestFreeTileOnScreenCenter() {
        MyTileActor targetBaseTile = getScreenCenterTileActor();
        if (targetBaseTile == null) {
            int[] centerCoordinates = Config.getDefaultGameCenterCoords();
            targetBaseTile = MyTileActor.getTileActorAt(centerCoordinates[0], centerCoordinates[1]);
            KiwiGame.gameStage.centerGameScreen();
        }
        if (targetBaseTile == null) {
            targetBaseTile = getRandomFreeTile();
        }
        // The ring search only runs while freeTiles reports at least one free tile.
        if (targetBaseTile != null && freeTiles.size > 0) {
            targetBaseTile = MyTileActor.findClosestFreeTile(targetBaseTile, 0);
        }
        return targetBaseTile;
    }

    /**
     * Same fallback chain as the screen-centre search, starting from a random rally point near
     * (isoX, isoY).
     */
    public static MyTileActor findClosestRallyPointTileOnScreen(int isoX, int isoY) {
        MyTileActor targetBaseTile = getRallyPointTileActor(isoX, isoY);
        if (targetBaseTile == null) {
            int[] centerCoordinates = Config.getDefaultGameCenterCoords();
            targetBaseTile = MyTileActor.getTileActorAt(centerCoordinates[0], centerCoordinates[1]);
            KiwiGame.gameStage.centerGameScreen();
        }
        if (targetBaseTile == null) {
            targetBaseTile = getRandomFreeTile();
        }
        if (targetBaseTile != null && freeTiles.size > 0) {
            targetBaseTile = MyTileActor.findClosestFreeTile(targetBaseTile, 0);
        }
        return targetBaseTile;
    }

    /**
     * Clears the shared free-tile pool and the cursor references, so later calls rebuild them.
     */
    public static void onExit() {
        freeTiles.clear();
        destroyTapTileImage();
    }

    /**
     * The argument is ignored. A non-path occupant wins, then the first action actor, else null.
     */
    public MyPlaceableActor getPlaceableActor(ActionActor actionActor) {
        return placedActor != null && !((MyPlaceableActor) placedActor).isPath() ? (MyPlaceableActor) placedActor :
                hasActionActors() ? actionActorList.get(0) : null;
    }

    /**
     * Reverse priority: the first action actor, otherwise whatever is placed, which may be a path
     * or null.
     */
    public MyPlaceableActor getPlaceableActor() {
        return hasActionActors() ? actionActorList.get(0) : (MyPlaceableActor) placedActor;
    }

    public boolean hasActionActors() {
        return actionActorList.size > 0;
    }

    public Array<ActionActor> getActionActorsList() {
        return actionActorList;
    }

    public boolean isInsideBaseArea() {
        // Bounds are inclusive, e.g. with BASE_AREA_isoX 10, x from -10 to 10 is inside and 11 is
        // not.
        return Math.abs(isoX) <= Config.BASE_AREA_isoX && Math.abs(isoY) <= Config.BASE_AREA_isoY;
    }

    public static boolean isInsideBaseArea(int isoX, int isoY) {
        return Math.abs(isoX) <= Config.BASE_AREA_isoX && Math.abs(isoY) <= Config.BASE_AREA_isoY;
    }

    @Override
    public void lock(PlaceableActor actor) {
        if (isInsideBaseArea()) { // tiles outside the base area never get locked
            super.lock(actor);
        }
    }

    @Override
    public void unlock() {
        // Limited to the base area, matching lock.
        if (isInsideBaseArea()) {
            super.unlock();
        }
    }

    /**
     * A 1x1 actor uses the parent check plus the base-area rule. Larger footprints walk the
     * next-tile links from this tile as the corner, e.g. 2x3 checks six tiles. Each must exist, be
     * inside the base area when isBaseArea is set, and be empty or held by actor itself, so an
     * actor's own tiles do not block it.
     */
    public boolean isAvailable(PlaceableActor actor, boolean isBaseArea) {
        if (actor.getTilesX() == 1 && actor.getTilesY() == 1) {
            return (!isBaseArea || isInsideBaseArea()) && super.isAvailable(actor, 1, 1);
        }

        MyTileActor nextActorOnYAxis, nextActorOnXAxis = this;
        for (int x = 0; x < actor.getTilesX(); x++) {
            if (nextActorOnXAxis == null) {
                return false;
            }

            nextActorOnYAxis = nextActorOnXAxis;
            for (int y = 0; y < actor.getTilesY(); y++) {
                if (nextActorOnYAxis == null || (isBaseArea && !nextActorOnYAxis.isInsideBaseArea())
                        || (nextActorOnYAxis.placedActor != null && (actor == null || nextActorOnYAxis.placedActor != actor))) {
                    return false;
                }

                nextActorOnYAxis = (MyTileActor) nextActorOnYAxis.getNextTileActorOnYAxis();
            }
            nextActorOnXAxis = (MyTileActor) nextActorOnXAxis.getNextTileActorOnXAxis();
        }
        return true;
    }

    /**
     * Same footprint walk as the actor version, but any occupant blocks.
     */
    public boolean isAvailable(int tilesX, int tilesY, boolean isBaseArea) {
        if (tilesX == 1 && tilesY == 1) {
            return (!isBaseArea || isInsideBaseArea()) && super.isAvailable(tilesX, tilesY);
        }
        MyTileActor nextActorOnYAxis, nextActorOnXAxis = this;
        for (int x = 0; x < tilesX; x++) {
            if (nextActorOnXAxis == null) {
                return false;
            }

            nextActorOnYAxis = nextActorOnXAxis;
            for (int y = 0; y < tilesY; y++) {
                if (nextActorOnYAxis == null || (isBaseArea && !nextActorOnYAxis.isInsideBaseArea())
                        || nextActorOnYAxis.placedActor != null) {
                    return false;
                }

                nextActorOnYAxis = (MyTileActor) nextActorOnYAxis.getNextTileActorOnYAxis();
            }
            nextActorOnXAxis = (MyTileActor) nextActorOnXAxis.getNextTileActorOnXAxis();
        }
        return true;
    }

    public void generateWave() {
        // Takes the tile centre into screen coordinates through the sprite batch transform.
        Vector2 vec = new Vector2(getWidth() / 2 + getX(), getHeight() / 2 + getY());
        vec = KiwiGame.gameStage.toScreenCoordinates(vec, KiwiGame.gameStage.getSpriteBatch().getTransformMatrix());
        if (!Config.upScaled) {
            // Unless Config.upScaled is set, the screen point is divided by scaleX and scaleY
            // before the cache manager receives it.
            KiwiGame.gameStage.cacheManager.tap(vec.x / Config.scaleX, vec.y / Config.scaleY);
        } else {
            KiwiGame.gameStage.cacheManager.tap(vec.x, vec.y);
        }
    }
}
