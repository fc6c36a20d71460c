/*
 * Represents one map tile at integer isometric coordinates, tracking which placeable actor
 * occupies it and whether paths may cross it. A static pool lists free tiles: the constructor and
 * unlock add a tile, lock removes it, and the finders search or sample that pool. Multi-tile
 * placement walks a tilesX by tilesY block along +x and +y through the parent TileGroup. It does
 * so first for availability checks and then in place, where it locks each tile, records it on the
 * actor and positions the actor.
 */
package com.draviria.acore.actors;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.PooledParticleEffect;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.groups.TileGroup;
import com.draviria.animaltown.PathFinder;

import java.util.Random;

public class TileActor extends BaseActor {
    /**
     * Shared by all tiles and unordered, so removing a tile moves the last one into its slot;
     * lookups here compare by identity, not equals.
     */
    public static Array<TileActor> freeTiles = new Array<TileActor>(false, 10);
    protected static Random random = new Random();

    public int isoX = 0;
    public int isoY = 0;

    public PlaceableActor placedActor = null;
    protected int absoluteCoord = 0;
    public PathFinder.PathFinderData pathFinderData = new PathFinder.PathFinderData();

    public TileActor(TiledAsset asset, int isoX, int isoY) {
        super("tile(" + isoX + ", " + isoY + ")", asset, null);
        this.isoX = isoX;
        this.isoY = isoY;
        unlock();
    }

    public int getAbsoluteCoord() {
        return absoluteCoord;
    }

    /**
     * Fills and returns result, halving the tile sizes with integer division. For 64x32 tiles, iso
     * (3,1) gives x = 32*(3-1) = 64 and y = 16*(3+1) = 64, each plus the configured tile offset.
     */
    public static Vector2 getMapCoordsFromIsoCoords(int isoX, int isoY, Vector2 result) {
        int tileWidth = TiledAsset.getTileWidth();
        int tileHeight = TiledAsset.getTileHeight();
        result.x = tileWidth / 2 * (isoX - isoY) + SharedConfig.tileOffsetX;
        result.y = tileHeight / 2 * (isoX + isoY) + SharedConfig.tileOffsetY;
        return result;
    }

    public double getAngle(TileActor tA) {
        // radians to degrees
        double result = Math.atan2(tA.getY() - getY(), tA.getX() - getX()) * MathUtils.radiansToDegrees;
        if (result < 0)
            result += 360;
        return result;
    }

    /**
     * Angle in degrees from thisTile to this tile, built from atan with manual quadrant fixes. A
     * vertical difference gives 90 or 270. A purely horizontal difference to the left gets +180;
     * to the right it falls into the last branch and gets +360.
     */
    public double getAngleFromTile(TileActor thisTile)
    {
        double angle;
        if (getX() - thisTile.getX() == 0 && getY() - thisTile.getY() >= 0.0f)
            angle = 90;
        else if (getX() - thisTile.getX() == 0 && getY() - thisTile.getY() < 0.0f)
            angle = 270;
        else {
            // atan only spans -90..90, so the branches below shift the result into the right
            // quadrant, e.g. dx 1, dy -1 gives -45, then 315.
            angle = Math.atan((getY() - thisTile.getY()) / (getX() - thisTile.getX())) * MathUtils.radiansToDegrees;
            if (getY() - thisTile.getY() > 0.0f && getX() - thisTile.getX() > 0.0f)
            //First Quarter
            {
            } else if (getY() - thisTile.getY() >= 0.0f && getX() - thisTile.getX() < 0.0f)
            //Second
            {
                angle += 180;
            } else if (getY() - thisTile.getY() < 0.0f && getX() - thisTile.getX() < 0.0f)
            //Third
            {
                angle += 180;
            } else
            //Fourth
            {
                angle += 360;
            }
        }
        return angle;
    }

    public double getAngle(PlaceableActor pA) {
        // Aims at the middle of the actor's footprint; tile count times tile size is halved in
        // integer math, e.g. 3 tiles of height 32 give 48.
        double result = Math.atan2(pA.getY() + pA.getTilesY() * TiledAsset.getTileHeight() / 2 - getY(), pA.getX() + pA.getTilesX() * TiledAsset.getTileWidth() / 2 - getX()) * MathUtils.radiansToDegrees;
        if (result < 0)
            result += 360;
        return result;
    }

    public void lock(PlaceableActor placed) {
        // Takes the tile out of the free pool and refreshes the cached walkable flag from the new
        // occupant.
        freeTiles.removeValue(this, true);
        placedActor = placed;
        checkWalkable();
    }

    public void unlock() {
        // The check keeps a tile from being added to the pool twice.
        if (!freeTiles.contains(this, true)) {
            freeTiles.add(this);
        }
        placedActor = null;
        checkWalkable();
    }

    public void tap(float x, float y, int count) {
    }

    /**
     * Walks the block from this tile along +x, then along +y within each column, through parent
     * lookups; a missing tile or one held by another actor fails at once. Tiles already held by
     * the given actor count as free, so an actor can test a spot that overlaps its own footprint,
     * while a null actor lets only empty tiles pass.
     */
    public boolean isAvailable(PlaceableActor actor, int tilesX, int tilesY) {
        boolean canPlace = false;

        // A 1x1 request checks only this tile and makes no neighbour lookups.
        boolean isOne = (tilesX == 1 && tilesY == 1);

        if (isOne) {
            canPlace = isAvailable() || (placedActor != null && placedActor == actor);
        } else {
            TileActor nextX = this;
            for (int x = 0; x < tilesX; x++) {
                if (nextX == null) {
                    return canPlace;
                }

                TileActor nextY = nextX;

                for (int y = 0; y < tilesY; y++) {
                    if (nextY != null && (nextY.isAvailable() || (actor != null && nextY.placedActor == actor))) {
                        nextY = nextY.getNextTileActorOnYAxis();
                    } else {
                        return canPlace;
                    }
                }

                nextX = nextX.getNextTileActorOnXAxis();
            }

            canPlace = true;
        }

        return canPlace;
    }

    public boolean isAvailable() {
        return placedActor == null;
    }

    public boolean isAvailable(PlaceableActor actor) {
        return isAvailable(actor, actor.getTilesX(), actor.getTilesY());
    }

    public boolean isAvailable(int tilesX, int tilesY) {
        return isAvailable(null, tilesX, tilesY);
    }

    /**
     * Returns the first pool tile the rider accepts, or null; since the pool is unordered, which
     * tile comes first depends on earlier removals.
     */
    public static TileActor getFirstAvailableTile(PlaceableActor rider) {
        TileActor toRet = null;
        for (TileActor t : freeTiles) {
            if (rider.canPlaceOn(t)) {
                toRet = t;
                break;
            }
        }
        return toRet;
    }
    
    public static TileActor getFirstAvailableTile(int xTiles, int yTiles) {
        TileActor toRet = null;
        for (TileActor t : freeTiles) {
            if (t.isAvailable(null, xTiles, yTiles)) {
                toRet = t;
                break;
            }
        }
        return toRet;
    }

    public static TileActor getRandomFreeTile() {
        // Returns null when no tile is free.
        return freeTiles.size > 0 ? freeTiles.get(random.nextInt(freeTiles.size)) : null;
    }

    public void move(PlaceableActor actor) {
        // Centres the actor horizontally on the tile, e.g. a tile width of 64 and an actor width
        // of 128 put the actor 32 to the left of the tile, then raises it by its bottom
        // displacement.
        actor.setX(getX() - (actor.getWidth() / 2 - getWidth() / 2));
        actor.setY(getY() + actor.getBottomDisplacement());
    }

    public Vector2 getPosition(PlaceableActor actor, Vector2 toRet) {
        // Uses the same x as move, but keeps the tile's own y with no bottom displacement.
        return toRet.set(getX() - (actor.getWidth() / 2 - getWidth() / 2), getY());
    }

    public TileGroup getParent() {
        // The cast requires the tile's parent to be a TileGroup, and every neighbour lookup
        // depends on it.
        return (TileGroup) super.getParent();
    }

    public TileActor getPrevTileActorOnXAxis(int x) {
        return getNextTile(-x, 0);
    }

    public TileActor getPrevTileActorOnXAxis() {
        return getPrevTileActorOnXAxis(1);
    }

    public TileActor getNextTileActorOnXAxis(int x) {
        return getNextTile(x, 0);
    }

    public TileActor getNextTileActorOnXAxis() {
        return getNextTileActorOnXAxis(1);
    }

    public TileActor getPrevTileActorOnYAxis(int y) {
        return getNextTile(0, -y);
    }

    public TileActor getPrevTileActorOnYAxis() {
        return getPrevTileActorOnYAxis(1);
    }

    public TileActor getNextTileActorOnYAxis(int y) {
        return getNextTile(0, y);
    }

    public TileActor getNextTileActorOnYAxis() {
        return getNextTileActorOnYAxis(1);
    }

    public TileActor getNextTile(int x, int y) {
        // Offsets are in iso units; callers above treat a null result as no tile at that spot.
        return getParent().getTileAt(isoX + x, isoY + y);
    }

    /**
     * Cached result of isWalkable(), refreshed by lock and unlock.
     */
    public boolean isWalkable = true;

    protected void checkWalkable() {
        isWalkable = isWalkable();
    }

    public boolean isWalkable() {
        // if tile is available
        if (isAvailable()) {
            return true;
        }

        // if placedActor is walkable
        if (placedActor != null) {
            if (placedActor.isWalkable()) {
                return true;
            }

            // check whether this tile lies within the actor's walkable span on either axis
            TileActor baseTile = placedActor.getBasePrimaryTile();

            // An occupied tile still counts as walkable inside the actor's walk span on either
            // axis; with base tile (4,4) and 1 walk tile on x, a tile at isoX 4 passes because 4 <
            // 5, whatever its isoY.
            int endXForWalkTiles = baseTile.isoX + placedActor.getWalkTilesX();
            boolean isWithinXTiles = (isoX < endXForWalkTiles);
            if (isWithinXTiles) {
                return true;
            }

            int endYForWalkTiles = baseTile.isoY + placedActor.getWalkTilesY();
            boolean isWithinYTiles = (isoY < endYForWalkTiles);
            if (isWithinYTiles) {
                return true;
            }
        }

        return false;
    }

    public boolean hasSameCategoryPlaced(TileActor tile) {
        return false;
    }

    public boolean place(PlaceableActor actor) {
        boolean success = false;

        // On the last column a wide actor would run past the map, so placement restarts tilesX-1
        // tiles back, e.g. mapEndX 20 and 3 tiles start at 18; the last row is handled the same
        // way for tilesY.
        if (isoX == SharedConfig.mapEndX && actor.getTilesX() > 1) {
            TileActor tileActor = getPrevTileActorOnXAxis(actor.getTilesX() - 1);
            if(tileActor != null)
            {
          	  success = tileActor.place(actor);
            }
        } else if (isoY == SharedConfig.mapEndY && actor.getTilesY() > 1) {
        	TileActor tileActor = getPrevTileActorOnYAxis(actor.getTilesY() - 1);
        	if(tileActor != null)
          	  success = tileActor.place(actor);
        	
        } else {
            // The earlier footprint is cleared before the new one is recorded, with this tile as
            // primary.
            actor.clearBaseTiles();
            actor.modifyBasePrimaryTile(this);

            TileActor nextX = this;
            for (int x = 0; x < actor.getTilesX(); x++) {
                TileActor nextY = nextX;

                // Each tile of the block is locked to the actor and added to its base tiles,
                // column by column.
                for (int y = 0; y < actor.getTilesY(); y++) {
                    nextY.lock(actor);
                    actor.getAllBaseTiles().add(nextY);
                    nextY = nextY.getNextTileActorOnYAxis();
                }

                nextX = nextX.getNextTileActorOnXAxis();
            }

            // The actor is positioned from this primary tile, its first footprint tile.
            move(actor);
            success = true;
        }

        return success;
    }

    public String toString() {
        return "[Tile :: isoX:" + isoX + ", isoY:" + isoY + "] " + super.toString();
    }

    public int hashCode() {
        // Hash and equality use only the iso coordinates, so two tile objects at the same
        // coordinates are equal.
        final int prime = 31;
        int result = 1;
        result = prime * result + isoX;
        result = prime * result + isoY;
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof TileActor))
            return false;
        TileActor other = (TileActor) obj;
        if (isoX != other.isoX)
            return false;
        if (isoY != other.isoY)
            return false;
        return true;
    }

    @Override
    public PooledParticleEffect addEffect(PooledParticleEffect effect) {
        // Effects are added through the parent group and anchored to this tile.
        return getParent().addEffect(effect, this);
    }

    @Override
    public PooledParticleEffect addEffect(PooledParticleEffect effect, float x, float y) {
        return getParent().addEffect(effect, x, y);
    }
}
