/*
 * Runs tile path searches on one shared background thread and hands each result to a listener.
 * findPath takes a PathFinder from a static pool, resets it and submits it. run() then does either
 * a straight-line walk or a best-first search over squared distances, using OpenArray to pick the
 * lowest-scoring open tile. Both searches fill finalPath, which maps a tile's absolute coordinate
 * to the next tile. The search keeps its per-tile state in each TileActor's PathFinderData, so the
 * single-thread executor keeps one search at a time from touching those fields. Callers call
 * free() when done, and the finder goes back to the pool once both free() and run() have finished.
 */
package com.draviria.animaltown;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pool;
import com.draviria.acore.EventLogger;
import com.draviria.acore.actors.TileActor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PathFinder implements Runnable, Pool.Poolable {

    /**
     * Limits how many neighbour lookups a best-first search may do before it stops growing the
     * open list; the first ring around the source counts toward it.
     */
    private static final int MAX_TILES_SCAN = 1000;

    /**
     * Shared by every caller, so obtain and free are always done while holding a lock on this
     * object.
     */
    private static PathFinderPool pool = new PathFinderPool();
    /**
     * With only one worker thread, submitted searches run strictly one after another, which the
     * shared PathFinderData fields on tiles depend on.
     */
    private static ExecutorService service = Executors.newFixedThreadPool(1);

    /**
     * Its callbacks are invoked from the worker thread, not from the thread that called findPath.
     */
    private PathFinderListener listener;

    private TileActor sourceTile = null;
    private TileActor destinationTile = null;
    private boolean isPathFound = false;
    private boolean isPathFailed = false;
    private boolean isStraightLinePath = false;

    private OpenArray opened = new OpenArray();
    private Array<TileActor> closed = new Array<TileActor>(false, 16);
    /**
     * Keyed by a tile's absolute coordinate, and the value is the tile to step to next; the
     * destination has no entry.
     */
    private IntMap<TileActor> finalPath = new IntMap<TileActor>();

    /**
     * isFinished is set by run() and isUnused by free(), and both are read and written under this
     * object's lock, so whichever call comes second is the one that returns the finder to the
     * pool.
     */
    private boolean isFinished = false;
    private boolean isUnused = false;

    /**
     * The listener is set before reset, and the task is submitted last, so the worker thread never
     * sees stale search state. The returned finder can be polled with isPathFound or isPathFailed,
     * or passed to free().
     */
    public static PathFinder findPath(TileActor sourceTile, TileActor destinationTile, PathFinderListener listener, boolean isStraightLinePath) {
        PathFinder pathFinder;
        synchronized (pool) {
            pathFinder = pool.obtain();
        }
        pathFinder.listener = listener;
        pathFinder.reset(sourceTile, destinationTile, isStraightLinePath);
        service.submit(pathFinder);
        return pathFinder;
    }

    @Override
    public String toString() {
        return "Path Finder :: Source tile : " + sourceTile + ", Destination tile : " + destinationTile;
    }

    /**
     * Points the open list back at this finder, because OpenArray is a static class and reads the
     * destination through it when scoring tiles.
     */
    private void reset(TileActor sourceTile, TileActor destinationTile, boolean isStraightLinePath) {
        this.sourceTile = sourceTile;
        this.destinationTile = destinationTile;
        this.isStraightLinePath = isStraightLinePath;

        this.isUnused = false;
        this.isFinished = false;
        this.isPathFound = false;
        this.isPathFailed = false;

        opened.clear();
        opened.pathFinder = this;
        closed.clear();
        finalPath.clear();
    }

    @Override
    public void reset() {
        reset(null, null, false);
    }

    public TileActor getSourceTile() {
        return sourceTile;
    }

    public TileActor getDestinationTile() {
        return destinationTile;
    }

    public boolean isPathFound() {
        return isPathFound;
    }

    public boolean isPathFailed() {
        return isPathFailed;
    }

    /**
     * If the search is still running, this only marks the finder so that run() frees it when it
     * ends; freeing it at once would let the pool hand it out while the worker still uses it.
     */
    public void free() {
        synchronized (this) {
            if (!isFinished) {
                this.isUnused = true;
            } else {
                synchronized (pool) {
                    pool.free(this);
                }
            }
        }
    }

    @Override
    public void run() {
        try {
            long timeStamp = System.currentTimeMillis();
            int tilesScanned = this.isStraightLinePath ? this.findStraightLinePath() : this.findShortestPath();
            EventLogger.PATH_FINDER.debug("Time taken : ", (System.currentTimeMillis() - timeStamp));
            EventLogger.PATH_FINDER.debug("Tiles Scanned : ", tilesScanned);
        } catch (Exception e) {
            EventLogger.PATH_FINDER.debug("Failed to find path", e);
            this.onPathFailed();
        }
        // Clears the closed flags on every tile this search closed, because those flags live on
        // shared tiles and the next search expects them to start false.
        for (int i = 0; i < closed.size; i++) {
            closed.get(i).pathFinderData.isClosed = false;
        }
        synchronized (this) {
            this.isFinished = true;
            if (this.isUnused) {
                synchronized (pool) {
                    pool.free(this);
                }
            }
        }
    }

    /**
     * Walks parent links back from the destination to the source and records each step forward.
     * For a source S, a tile A and a destination D, the first pass stores A to D and sets A's
     * child to D, and the second stores S to A; the loop stops once the parent reached is S.
     */
    private void setFinalPath() {
        TileActor temp1 = null, temp2 = destinationTile;
        while (temp1 != sourceTile) {
            temp1 = temp2.pathFinderData.parent;
            temp1.pathFinderData.child = temp2;
            finalPath.put(temp1.getAbsoluteCoord(), temp2);
            temp2 = temp1;
        }

        this.onPathFound();
    }

    /**
     * Returns null for a null tile, and also for any tile that is not on the path, which includes
     * the destination.
     */
    public TileActor getNextTile(TileActor parentActor) {
        return parentActor == null ? null : finalPath.get(parentActor.getAbsoluteCoord());
    }

    private void onPathFound() {
        EventLogger.PATH_FINDER.debug("Path Finding Successful : ", destinationTile);
        this.isPathFound = true;
        if (listener != null) {
            listener.onPathFinderSuccess(this);
        }
    }

    private void onPathFailed() {
        EventLogger.PATH_FINDER.debug("Path Finding Failed : ", destinationTile);
        this.isPathFailed = true;
        if (listener != null) {
            listener.onPathFinderFailure(this);
        }
    }

    /**
     * Only succeeds when source and destination share isoX or isoY. It steps one tile at a time
     * toward the destination and fails at the first tile that is not walkable, the destination
     * included. For example, from (2,5) to (2,8) it takes three steps in the (0,1) direction and
     * counts three tiles scanned. A diagonal pair fails at once with zero scanned.
     */
    private int findStraightLinePath() {
        int tilesScanned = 0;
        if (this.sourceTile == this.destinationTile) {
            this.onPathFound();
        } else if (this.sourceTile.isoX == this.destinationTile.isoX) {
            if (this.sourceTile.isoY < this.destinationTile.isoY) {
                TileActor curTile = this.sourceTile;
                for (int i = 0; i < (this.destinationTile.isoY - this.sourceTile.isoY); i++) {
                    TileActor tempTile = curTile.getNextTile(0, 1);
                    tilesScanned++;
                    if (!tempTile.isWalkable) {
                        this.onPathFailed();
                        return tilesScanned;
                    }
                    finalPath.put(curTile.getAbsoluteCoord(), tempTile);
                    curTile = tempTile;
                }
            } else if (this.sourceTile.isoY > this.destinationTile.isoY) {
                TileActor curTile = this.sourceTile;
                for (int i = 0; i < (this.sourceTile.isoY - this.destinationTile.isoY); i++) {
                    TileActor tempTile = curTile.getNextTile(0, -1);
                    tilesScanned++;
                    if (!tempTile.isWalkable) {
                        this.onPathFailed();
                        return tilesScanned;
                    }
                    finalPath.put(curTile.getAbsoluteCoord(), tempTile);
                    curTile = tempTile;
                }
            }
            this.onPathFound();
        } else if (this.sourceTile.isoY == this.destinationTile.isoY) {
            if (this.sourceTile.isoX < this.destinationTile.isoX) {
                TileActor curTile = this.sourceTile;
                for (int i = 0; i < (this.destinationTile.isoX - this.sourceTile.isoX); i++) {
                    TileActor tempTile = curTile.getNextTile(1, 0);
                    tilesScanned++;
                    if (!tempTile.isWalkable) {
                        this.onPathFailed();
                        return tilesScanned;
                    }
                    finalPath.put(curTile.getAbsoluteCoord(), tempTile);
                    curTile = tempTile;
                }
            } else if (this.sourceTile.isoX > this.destinationTile.isoX) {
                TileActor curTile = this.sourceTile;
                for (int i = 0; i < (this.sourceTile.isoX - this.destinationTile.isoX); i++) {
                    TileActor tempTile = curTile.getNextTile(-1, 0);
                    tilesScanned++;
                    if (!tempTile.isWalkable) {
                        this.onPathFailed();
                        return tilesScanned;
                    }
                    finalPath.put(curTile.getAbsoluteCoord(), tempTile);
                    curTile = tempTile;
                }
            }
            this.onPathFound();
        } else {
            this.onPathFailed();
        }
        return tilesScanned;
    }

    /**
     * A best-first search in which both the step cost and the estimate are squared distances, so
     * an orthogonal step costs 1 and a diagonal step costs 2. The source's walkable neighbours are
     * seeded first. Then the lowest f tile is closed and its 3x3 ring is expanded until the
     * destination is popped or the open list runs empty.
     */
    private int findShortestPath() {
        int tilesScanned = 0;
        if (this.sourceTile != this.destinationTile) {
            TileActor tempActor = null, tempBest = null;
            for (int i = this.sourceTile.isoX - 1; i <= this.sourceTile.isoX + 1; i++) {
                for (int j = this.sourceTile.isoY - 1; j <= this.sourceTile.isoY + 1; j++) {
                    tempActor = KiwiGame.gameStage.baseTileGroup.getTileAt(i, j);
                    tilesScanned++;
                    if (tempActor != null && tempActor.isWalkable && tempActor != this.sourceTile) {
                        tempActor.pathFinderData.parent = this.sourceTile;
                        opened.add(tempActor, opened.distanceSqr(tempActor, this.sourceTile));
                    }
                }
            }
            this.sourceTile.pathFinderData.isClosed = true;
            closed.add(this.sourceTile);
            openLoop:
            while (opened.size > 0) {
                tempBest = opened.removeLeastFValueTile();
                tempBest.pathFinderData.isClosed = true;
                closed.add(tempBest);
                if (tempBest.equals(this.destinationTile)) {
                    this.setFinalPath();
                    return tilesScanned;
                }
                for (int i = tempBest.isoX - 1; i <= tempBest.isoX + 1; i++) {
                    for (int j = tempBest.isoY - 1; j <= tempBest.isoY + 1; j++) {
                        tempActor = KiwiGame.gameStage.baseTileGroup.getTileAt(i, j);
                        // past the scan limit no more neighbours are added; the open list just drains
                        if (++tilesScanned > MAX_TILES_SCAN) continue openLoop;
                        // The destination is accepted even when it is not walkable, so a path can
                        // end on an occupied tile.
                        if (tempActor != null && (tempActor.isWalkable || tempActor == this.destinationTile) && !tempActor.pathFinderData.isClosed && tempActor != tempBest) {
                            float heuristicGScore = tempBest.pathFinderData.gScore + opened.distanceSqr(tempActor, tempBest);
                            // A tile already in the open list is only re-parented when the route
                            // through tempBest gives it a lower g score.
                            if (!opened.contains(tempActor, true)) {
                                tempActor.pathFinderData.parent = tempBest;
                                opened.add(tempActor, heuristicGScore);
                            } else if (heuristicGScore < tempActor.pathFinderData.gScore) {
                                tempActor.pathFinderData.parent = tempBest;
                                opened.updateScore(tempActor, heuristicGScore);
                            }
                        }
                    }
                }
            }

            this.onPathFailed();
        } else
            this.onPathFound();

        return tilesScanned;
    }

    /**
     * An unordered list of open tiles that remembers which tile has the lowest f score. Removing
     * that tile costs a linear rescan.
     */
    private static class OpenArray extends Array<TileActor> {
        private PathFinder pathFinder;

        private TileActor leastFValueTile = null;
        /**
         * A value of -1 means no minimum has been recorded yet; real f scores are sums of squares
         * and are never negative.
         */
        private float leastFValue = -1;

        public OpenArray() {
            super(false, 16);
        }

        @Override
        public void clear() {
            super.clear();
            this.leastFValue = -1;
            this.leastFValueTile = null;
        }

        public void add(TileActor tile, float gscore) {
            super.add(tile);
            this.updateScore(tile, gscore);
        }

        /**
         * The f score is g plus the squared distance to the destination. For example, a tile at
         * (3,3) with g 2 and a destination at (5,4) gets f 2+4+1=7. The cached minimum is only
         * updated downward, which holds because scores are only ever lowered here.
         */
        public float updateScore(TileActor tile, float gscore) {
            float fScore = gscore + this.distanceSqr(tile, pathFinder.destinationTile);
            tile.pathFinderData.gScore = gscore;
            tile.pathFinderData.fScore = fScore;
            if (fScore < this.leastFValue || this.leastFValue < 0) {
                this.leastFValueTile = tile;
                this.leastFValue = fScore;
            }
            return fScore;
        }

        /**
         * Must not be called on an empty list, since the cached tile would be null.
         */
        public TileActor removeLeastFValueTile() {
            TileActor targetTile = this.leastFValueTile;
            super.removeValue(this.leastFValueTile, true);
            this.leastFValue = -1;
            this.recalculateLeastFValueTile();
            return targetTile;
        }

        /**
         * On ties, the earliest tile in the list wins, because only a strictly lower score
         * replaces it.
         */
        private void recalculateLeastFValueTile() {
            if (this.size > 0) {
                leastFValueTile = this.first();
                leastFValue = leastFValueTile.pathFinderData.fScore;

                float fValue;
                for (int i = 1; i < this.size; i++) {
                    fValue = get(i).pathFinderData.fScore;
                    if (fValue < this.leastFValue) {
                        this.leastFValueTile = get(i);
                        this.leastFValue = fValue;
                    }
                }
            }
        }

        private float distanceSqr(TileActor current, TileActor targetTile) {
            float x_d = targetTile.isoX - current.isoX;
            float y_d = targetTile.isoY - current.isoY;
            return x_d * x_d + y_d * y_d;
        }
    }

    private static class PathFinderPool extends Pool<PathFinder> {
        @Override
        protected PathFinder newObject() {
            return new PathFinder();
        }

        @Override
        public PathFinder obtain() {
            PathFinder pathFinder = super.obtain();
            if (pathFinder == null) {
                EventLogger.PATH_FINDER.error("Failed to get a free path finder, clear the pool and retry...");
                this.clear();
                pathFinder = super.obtain();
            }
            return pathFinder;
        }
    }

    public static interface PathFinderListener {
        public void onPathFinderSuccess(PathFinder finder);
        public void onPathFinderFailure(PathFinder finder);
    }

    /**
     * Per-tile search state. A tile's parent and gScore are overwritten when it is added to an
     * open list, and isClosed is cleared at the end of each run.
     */
    public static class PathFinderData {
        public TileActor parent;
        public TileActor child;
        public float gScore = 0;
        public float fScore = 0;
        public boolean isClosed = false;
    }
}
