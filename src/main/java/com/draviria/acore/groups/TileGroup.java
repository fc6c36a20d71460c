/*
 * Keeps isometric tile actors in a scene2d group and finds them by integer iso coordinates. The
 * lookup uses an array sized by initCache or, when there is none, a "basetile-x:y" name search.
 * addActor names each tile, stores it and tracks two edge tiles. hit uses those edge tiles to turn
 * a screen point into an approximate iso cell, tests the nine cells around it, then falls back to
 * the parent hit. Drawing and acting depend on static SharedConfig flags, so activate switches
 * every instance at once.
 */
package com.draviria.acore.groups;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.acore.config.SharedConfig;
import com.draviria.animaltown.actors.MyTileActor;

import java.util.Comparator;

public class TileGroup extends ParticleEffectGroup {

    /**
     * Replaced in addActor when a new tile has isoX no greater and isoY no smaller; its x and its
     * isoX - isoY anchor the horizontal axis in hit.
     */
    private TileActor leftMostTile;
    /**
     * Replaced when a new tile has neither isoX nor isoY larger; its y and its isoX + isoY anchor
     * the vertical axis in hit.
     */
    private TileActor bottomMostTile;
    /**
     * Scratch vector that every hit call overwrites with tile-local coordinates.
     */
    private Vector2 point = new Vector2();
    private TileComparator comparator = new TileComparator();

    /**
     * Indexed [isoX - minIsoX][isoY - minIsoY]; while it is null, lookups go through actor names.
     */
    private TileActor cache[][] = null;

    private int minIsoX;
    private int minIsoY;
    private int maxIsoX;
    private int maxIsoY;


    public TileGroup(String name) {
        super(name);
    }

    /**
     * Bounds are inclusive: minX -2 and maxX 3 give width 6, with isoX -2 in column 0. Only the
     * first call takes effect, and tiles added before it are not copied in.
     */
    public void initCache(int minX, int maxX, int minY, int maxY) {
        if(cache == null) {
            final int height = maxY - minY + 1;
            final int width = maxX - minX + 1;
            cache = new TileActor[width][];
            for (int i = 0; i < width; i++) {
                cache[i] = new TileActor[height];
            }
            minIsoX = minX;
            minIsoY = minY;
            maxIsoX = maxX;
            maxIsoY = maxY;
        }
    }

    @Override
    protected void drawChildren(SpriteBatch batch, float parentAlpha) {
        if (SharedConfig.shouldDrawBaseTiles)
        super.drawChildren(batch, parentAlpha);
    }

    @Override
    public void act(float delta) {
        if (SharedConfig.shouldActBaseTiles)
        super.act(delta);
    }

    /**
     * These flags are static, so every TileGroup is switched, not only this one.
     */
    public void activate(boolean shouldDraw, boolean shouldAct) {
        SharedConfig.shouldDrawBaseTiles = shouldDraw;
        SharedConfig.shouldActBaseTiles = shouldAct;
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
    	int tilewx = TiledAsset.getTileWidth()/2;
    	int tilehy = TiledAsset.getTileHeight()/2;

        // A step of half a tile width changes isoX - isoY by one, and a step of half a tile height
        // changes isoX + isoY by one. Example with half sizes 32 and 16: leftMost at iso (0,4) has
        // x 100, bottomMost at (0,0) has y 50, and the point is (164,98). The offsets are 2 and 3,
        // so the difference is -2 and the sum is 3. That gives the estimate (0,2).
        if(leftMostTile != null && bottomMostTile != null) {
            int offsetX = (int) (x - leftMostTile.getX());
            int offsetY = (int) (y - bottomMostTile.getY());
            offsetX /= tilewx;
            offsetY /= tilehy;

            int isoXPlusY = bottomMostTile.isoX + bottomMostTile.isoY + offsetY;
            int isoXMinusY = leftMostTile.isoX - leftMostTile.isoY + offsetX;

            int approximateIsoX = (isoXPlusY + isoXMinusY) / 2;
            int approximateIsoY = (isoXPlusY - isoXMinusY) / 2;

            // The 3x3 search absorbs truncation from the int casts and divisions; the first tile
            // whose own hit succeeds wins, scanning i and then j upward.
            for(int i=approximateIsoX-1; i<=approximateIsoX+1; i++) {
                for(int j=approximateIsoY-1; j<=approximateIsoY+1; j++) {
                    TileActor tileActor = getTileAt(i,j);
                    if(tileActor != null && tileActor.isVisible()) {
                        tileActor.parentToLocalCoordinates(point.set(x, y));
                        Actor hit = tileActor.hit(point.x, point.y, touchable);
                        if(hit != null) {
                            return hit;
                        }
                    }
                }
            }
        }
        return super.hit(x, y, touchable);
    }

    /**
     * Sorts by isoY descending, then isoX descending; scene2d draws children in list order, so
     * tiles with larger isoY are drawn first and sit beneath.
     */
    private class TileComparator implements Comparator<Actor>{

        @Override
        public int compare(Actor o1, Actor o2) {
            if (((TileActor) o2).isoY != ((TileActor) o1).isoY)
                return ((TileActor) o2).isoY - ((TileActor) o1).isoY;
            else
                return ((TileActor) o2).isoX - ((TileActor) o1).isoX;
        }

    }

    @Override
    public Actor findActor(String name) {
        // The cache check also stops the uncached getTileAt, which calls findActor, from looping
        // back here. A name with a negative coordinate splits into too few pieces and goes to the
        // parent lookup.
        if(cache != null && name.startsWith("basetile")) {
            String coord[] = name.split("-")[1].split(":");
            if (coord.length > 1) {
                try {
                    int x = Integer.parseInt(coord[0]);
                    int y = Integer.parseInt(coord[1]);
                    // Coordinates outside the cache bounds return null without trying the parent
                    // lookup.
                    return getTileAt(x,y);
                } catch (NumberFormatException ignore) {

                }
            }
        }
        return super.findActor(name);
    }

    /**
     * Every added actor must be a TileActor; the name set here is the key for findActor and the
     * uncached getTileAt.
     */
    public void addActor (Actor actor) {
        super.addActor(actor);

        TileActor tileActor = (TileActor) actor;
        tileActor.setName("basetile-" + tileActor.isoX + ":" + tileActor.isoY);

        if (cache != null)
            cache[tileActor.isoX - minIsoX][tileActor.isoY - minIsoY] = tileActor;

        if(leftMostTile == null) {
            leftMostTile = tileActor;
            bottomMostTile = tileActor;
        } else {
            if(tileActor.isoX <= leftMostTile.isoX && tileActor.isoY >= leftMostTile.isoY) {
                leftMostTile = tileActor;
            }
            if(tileActor.isoX <= bottomMostTile.isoX && tileActor.isoY <= bottomMostTile.isoY) {
                bottomMostTile = tileActor;
            }
        }
    }

    public TileActor getTileAt(int isoX, int isoY) {
        if (cache != null) {
            if (isoX <= maxIsoX && isoY <= maxIsoY && isoX >= minIsoX && isoY >= minIsoY) {
                return cache[isoX - minIsoX][isoY - minIsoY];
            } else {
                return null;
            }
        } else {
            return (TileActor) findActor("basetile-" + isoX + ":" + isoY);
        }
    }

    public void sort() {
        getChildren().sort(comparator);
    }

    /**
     * When creating many tiles, pass needToSort false and call sort once afterwards, instead of
     * re-sorting all children on every insert.
     */
    public TileActor getTileAt(int isoX, int isoY, boolean create, boolean needToSort) {
        TileActor tileActor = getTileAt(isoX, isoY);
        if(tileActor == null && create) {
            tileActor = new MyTileActor(isoX, isoY);
            addActor(tileActor);
            if(needToSort) {
                sort();
            }
        }
        return tileActor;
    }
}
