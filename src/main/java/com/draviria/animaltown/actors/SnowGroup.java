/*
 * Covers the map with looping snow sprites. startAnimation walks a grid of isometric positions and
 * keeps only start points inside the map's horizontal span and not below its lowest point. Each
 * kept point gets a random texture, matching speed and fall distance. Each SnowActor then moves
 * straight down, fades out and jumps back to its start forever. The group ignores touch so it
 * never blocks input to the map, and initialize must be called after construction to spawn the
 * sprites.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.assets.UiAsset;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SnowGroup extends Group {

	/**
	 * snows and speedList are indexed by the same random value, so texture i always pairs with
	 * speed i.
	 */
	List<GameAssetManager.TextureAsset> snows = new ArrayList<GameAssetManager.TextureAsset>();
	List<Integer> speedList = new ArrayList<Integer>();
	/**
	 * Counts grid positions skipped as out of bounds.
	 */
	int counter = 0;

	protected static UiAsset getSnowImage1() {
		return UiAsset.get("ui/snow/snow_1.png", 0, 0, 112, 126, false);
	}
	
	protected static UiAsset getSnowImage2() {
		return UiAsset.get("ui/snow/snow_2.png", 0, 0, 198, 198, false);
	}
	
	protected static UiAsset getSnowImage3() {
		return UiAsset.get("snow/snow_3.png", 0, 0, 190, 198, false);
	}
	
	public SnowGroup() {
		this.setTouchable(Touchable.disabled);
		snows.add(GameAssetManager.TextureAsset.get("ui/snow/snow_1.png", false));
		snows.add(GameAssetManager.TextureAsset.get("ui/snow/snow_2.png", false));
		snows.add(GameAssetManager.TextureAsset.get("ui/snow/snow_3.png", false));
		speedList.add(60);
		speedList.add(100);
		speedList.add(140);
		
	}
	
	public void initialize() {
		startAnimation();
	}
	
	public static Random randomGen = new Random();
	private void startAnimation() {
		int minIsoX = Config.mapStartX + 1;
		int maxIsoX = Config.mapEndX - 1;
		int minIsoY = Config.mapStartY + 1;
		int maxIsoY = Config.mapEndY - 1;
		Vector2 highestPoint = TileActor.getMapCoordsFromIsoCoords(maxIsoX, maxIsoY, new Vector2());
		Vector2 leftMostPoint = TileActor.getMapCoordsFromIsoCoords(minIsoX, maxIsoY, new Vector2());
		Vector2 lowestPoint = TileActor.getMapCoordsFromIsoCoords(minIsoX, minIsoY, new Vector2());
		Vector2 rightMostPoint = TileActor.getMapCoordsFromIsoCoords(maxIsoX, minIsoY, new Vector2());
		Random randomNumberGenerator = new Random();
		
		// Rows step 5 isometric units and columns step 2, with columns reaching past maxIsoX; the
		// bound checks below discard points outside the map.
		for(int i=minIsoY; i < maxIsoY; i+=5) {
			for(int j=minIsoX - 2; j < maxIsoX+22; j+=2) {
				// Fall distance is 1024 to 1535 pixels, and duration is that distance divided by
				// the scaled speed.
				int randomDisplacement = randomNumberGenerator.nextInt(512) + 1024;				
				int rand = randomNumberGenerator.nextInt(3);
				GameAssetManager.TextureAsset snowAsset = snows.get(rand);
				int speed = Config.scaleFS(speedList.get(rand));
				float duration = randomDisplacement / speed;
				// Each grid step offsets the start by 128 pixels from the leftmost x and highest y
				// corner points.
				Vector2 startPoint = new Vector2(leftMostPoint.x + j * 128, highestPoint.y + i * 128);
				boolean insideBound = checkRightBound(startPoint.x, leftMostPoint.x, rightMostPoint.x);
				if(insideBound) {
					insideBound = checkLeftBound(startPoint.y, lowestPoint.y, highestPoint.y);					
				}
				if(!insideBound) {
					counter++;
				}	
				else {
					// The end point shares the start x, so each flake falls straight down.
					Vector2 endPoint = new Vector2(startPoint.x, startPoint.y - randomDisplacement);
					SnowActor image = new SnowActor(snowAsset, startPoint, endPoint, duration);
					addActor(image);								
					image.startAnimation();
				}
			}
		}
			
	}
	
	private boolean checkLeftBound(float yCord, float yLowestCord, float yHighestCord) {
		if(yCord < yLowestCord)
			return false;
		return true;
	}
	
	private boolean checkRightBound(float xPoint, float leftMostXPoint, float rightMostxPoints) {
		if(xPoint < leftMostXPoint || xPoint > rightMostxPoints)
			return false;
		return true;
	}
	
	
	private class SnowActor extends TextureAssetImage {
		
		Vector2 endPoint = null;
		float duration = 1;
		Vector2 startPoint;
		public SnowActor(GameAssetManager.TextureAsset asset, Vector2 startPoint, Vector2 endPoint, float duration) {
			super(asset);
			this.startPoint = startPoint;
			this.endPoint = endPoint;
			this.duration = duration;
			this.setX(startPoint.x);
			this.setY(startPoint.y);

		}
				
		private void startAnimation() {
			// repeat(-1) loops forever; fadeIn(0) restores full alpha instantly after the previous
			// fadeOut, and the final action returns true so it completes in a single frame.
			addAction(Actions.repeat(-1, Actions.sequence(Actions.fadeIn(0), 
							Actions.moveTo(endPoint.x, endPoint.y, duration), 
							Actions.fadeOut(1),	
							new Action() {
								@Override
								public boolean act(float delta) {
									// Reset to the start point for the next fall
									SnowActor.this.setX(startPoint.x);
									SnowActor.this.setY(startPoint.y);
									return true;
								}
							})	 
					));
		}
	}
}
