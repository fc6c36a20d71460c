/*
 * Coordinate helpers. One walks an actor's parent chain to turn local coordinates into stage
 * coordinates; the other projects stage coordinates through the stage camera into screen
 * coordinates.
 */
package com.draviria.acore.utils;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class CommonUtils {
	/**
	 * Converts local coordinates of an actor, to stage's coordinates.
	 */
	public static Vector2 toStageCoordinates(Actor actor, float x, float y){
		Vector3 tmpVector = new Vector3(x, y, 0);
		Actor currActor = actor;
		// At each ancestor the point is scaled, then offset by that actor's position. Example:
		// (10,10) in an actor at (5,5) with scale 2, under a root at the origin with scale 1,
		// gives (25,25). Rotation is not applied.
		while(currActor != null){
			if(currActor != null){
				tmpVector.x *= currActor.getScaleX();
				tmpVector.y *= currActor.getScaleY();
			}
			tmpVector.x += currActor.getX();
			tmpVector.y += currActor.getY();
			currActor = currActor.getParent();
		}
		Vector2 newCoordinates = new Vector2(tmpVector.x, tmpVector.y);
		return newCoordinates;
	}
	
	/**
	 * Converts stage coordinates to screen coordinates
	 */
	public static Vector2 stageToScreenCoordinates(Stage stage, float x, float y){
		Vector3 tmpVector = new Vector3(x, y, 0);
		// project changes tmpVector in place, using the camera's viewport.
		stage.getCamera().project(tmpVector);
		
		Vector2 newCoordinates = new Vector2(tmpVector.x, tmpVector.y);
		return newCoordinates;
	}
}
