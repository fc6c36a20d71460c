/*
 * Base for touchable scene actors built on a tiled asset with a fallback asset. They skip drawing
 * when their bounds lie outside the shared stage viewport, map local anchor points to screen
 * coordinates, and measure center-to-center distances to other actors and tiles. Touch input comes
 * through a gesture listener that forwards down, up, tap and pan events to the actor's own
 * handlers. Taps reach the subclass's tap only while the game stage is not in purchase mode.
 * Subclasses supply tap handling and the attaching of particle effects.
 */
package com.draviria.acore.actors;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Scaling;
import com.draviria.acore.PooledParticleEffect;
import com.draviria.acore.RelativePosition;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.acore.config.SharedConfig;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.util.Utility;

public abstract class BaseActor extends TextureAssetImage 
{
    /**
     * Reused by getCenter, so the returned vector is overwritten on the next call; copy it to keep
     * its value.
     */
    protected Vector2 center = new Vector2();
    /**
     * Scratch rectangle for isViewportVisible, so the check does not allocate each frame.
     */
    private Rectangle boundingRectangle = new Rectangle();

    /**
     * When false, isViewportVisible returns true and the actor is drawn wherever it is.
     */
    public boolean checkViewport = true;

    public BaseActor(String child, TiledAsset tiledAsset, TiledAsset fallBackAsset) {
        super(tiledAsset, fallBackAsset, true, Scaling.none, child);

        setTouchable(Touchable.enabled);
    }

    public Vector2 getCenter() 
    {
        return center.set(getX() + getWidth()/2f, getY() + getHeight()/2f);
    }

    /**
     * Overlap test of two axis-aligned boxes with inclusive edges. Example: with viewport x 0 and
     * width 800, an actor at x 810 is hidden because 810 > 800, while an actor at x -50 with width
     * 60 is drawn because its right edge 10 is >= 0.
     */
    public boolean isViewportVisible() 
    {
        boolean visible = true;
        if (checkViewport) 
        {
            // An actor with no size, or one not yet on a stage, has no usable bounds, so it is
            // drawn rather than culled.
            if ((getWidth() <= 0) || (getHeight() <= 0) || getStage() == null) 
            {
                return true;
            }

            boundingRectangle.set(getX(), getY(), getWidth(), getHeight());

            float viewportLeft = SharedConfig.stageViewport.x;
            float viewportRight = viewportLeft + SharedConfig.stageViewport.width;
            float viewportBottom = SharedConfig.stageViewport.y;
            float viewportTop = viewportBottom + SharedConfig.stageViewport.height;

            visible = (boundingRectangle.x <= viewportRight && 
                    boundingRectangle.y <= viewportTop &&
                    (boundingRectangle.x + boundingRectangle.width) >= viewportLeft &&
                    (boundingRectangle.y + boundingRectangle.height) >= viewportBottom);

        }
        return visible;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) 
    {

        if (isViewportVisible()) {
            super.draw(batch, parentAlpha);
        }
    }

    public void show() {
        fadeIn();
        setVisible(true);
    }

    public void hide() {
        setVisible(false);
    }

    /**
     * Converts in place and returns the same vector; the actor must be on a stage.
     */
    public Vector2 toScreenCoordinates(Vector2 coords) {
        Utility.ActorUtils.localToStageCoordinates(this, coords);
        getStage().toScreenCoordinates(coords, getStage().getSpriteBatch().getTransformMatrix());
        return coords;
    }

    /**
     * Only RIGHT, LEFT and TOP have their own cases; every other value, including CENTER and the
     * corners, falls to bottom-center. Example: a 100x40 image at image position (10, 0) with
     * RIGHT gives (100, 20) + (10, 0) = (110, 20) before the screen conversion.
     */
    public Vector2 toScreenCoordinates(RelativePosition pos, Vector2 out) {
        switch (pos) {
            case RIGHT:
                out.set(getImageWidth(), getImageHeight() / 2.0f);
                break;
            case LEFT:
                out.set(0, getImageHeight() / 2.0f);
                break;
            case TOP:
                out.set(getImageWidth() / 2.0f, getImageHeight());
                break;
            default:
            case BOTTOM:
                out.set(getImageWidth() / 2.0f, 0);
                break;
        }
        out.add(this.getImageX(), this.getImageY());
        return toScreenCoordinates(out);
    }

    public abstract PooledParticleEffect addEffect(PooledParticleEffect particleEffect, float x, float y);

    public abstract PooledParticleEffect addEffect(PooledParticleEffect particleEffect);

    /**
     * Euclidean distance between centers, taken as the root of squareDistanceFrom.
     */
    public float distanceFrom(TileActor b) {
        return (float)Math.sqrt(this.squareDistanceFrom(b));
    }
    
    /**
     * Uses squared distance between centers, which is enough for comparisons and needs no square
     * root.
     */
    public float squareDistanceFrom(BaseActor b) {
        return this.squareDistanceFrom(b.getX() + b.getWidth() / 2.0f, b.getY() + b.getHeight() / 2.0f);
    }
    
    public float squareDistanceFrom(float x, float y) {
        float dx = this.getX() + this.getWidth() / 2.0f - x;
        float dy = this.getY() + this.getHeight() / 2.0f - y;
        float sqrDistance = dx * dx + dy * dy;
        return sqrDistance;
    }
    
    public abstract void tap(float x, float y, int count);

    /**
     * super.onTap always runs; the subclass tap is skipped while the game stage is in purchase
     * mode.
     */
    @Override
	public void onTap(InputEvent event, float x, float y, int count) {
		super.onTap(event, x, y, count);
		if (!KiwiGame.gameStage.purchaseMode) {
			this.tap(x, y, count);
		}
	}

	@Override
	public EventListener getDefaultEventListener() {
		// Arguments are half the tap square size (40), the tap count interval (0.4 s), the
		// long-press duration (1.1 s) and the maximum fling delay (0.15 s).
		return new ActorGestureListener(40, 0.4f, 1.1f, 0.15f) {
			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// On touch down the actor handler runs before the detector; on touch up it runs
				// after, with the pointer passed as -1.
				BaseActor.this.onTouchDown(event, x, y, pointer);
				super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				BaseActor.this.onTouchUp(event, x, y, -1, button);
			}

			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				super.tap(event, x, y, count, button);
				BaseActor.this.onTap(event, x, y, count);
			}

			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				super.pan(event, x, y, deltaX, deltaY);
				BaseActor.this.onTouchDragged(event, x, y, -1);
			}
		};
	}
    
    /**
     * Steps from fromTile toward toTile along one iso axis and returns the tile whose center is
     * nearest this actor. Offsets run from 1 to the difference minus 1, so toTile itself is never
     * checked; if toTile is not ahead on that axis, fromTile is returned. Example: with isoX
     * values 3 and 6, only the tiles at isoX 4 and 5 are checked. The strict < keeps the earlier
     * tile on ties.
     */
    protected TileActor getClosestTile(TileActor fromTile, TileActor toTile, boolean alongX) {
		TileActor closestTile;
		float squareDistance;
		
		closestTile = fromTile;
		squareDistance = this.squareDistanceFrom(fromTile);
		
		if(alongX) {
			for(int x = 1; x < toTile.isoX - fromTile.isoX; x++) {
				TileActor checkingTile = fromTile.getNextTile(x, 0);
				float checkingSquareDistance = this.squareDistanceFrom(checkingTile);
				if(checkingSquareDistance < squareDistance) {
					squareDistance = checkingSquareDistance;
					closestTile = checkingTile;
				}
			}
		} else {
			for(int y = 1; y < toTile.isoY - fromTile.isoY; y++) {
				TileActor checkingTile = fromTile.getNextTile(0, y);
				float checkingSquareDistance = this.squareDistanceFrom(checkingTile);
				if(checkingSquareDistance < squareDistance) {
					squareDistance = checkingSquareDistance;
					closestTile = checkingTile;
				}
			}
		}
		return closestTile;
	}
}
