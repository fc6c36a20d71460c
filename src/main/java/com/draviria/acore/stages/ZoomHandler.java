/*
 * Animates a stage camera's zoom linearly over a set time while keeping a chosen actor inside an
 * inset area of the view. start arms it; each update adds elapsed time, nudges the camera toward
 * the actor, then sets the zoom. Reaching the end or calling stop disarms it. It writes the camera
 * fields directly, so the caller must run camera.update.
 */
package com.draviria.acore.stages;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.draviria.animaltown.Config;

public class ZoomHandler {
    
    Stage stage;
    float initialZoom;
    float targetZoom;
    private boolean zoomStart = false;
    float totalTime;
    float start;
    private Actor actor;
    
    public ZoomHandler(Stage stage) {
       this.stage = stage;
    }
    
    /**
     * Elapsed time restarts at zero, and actor must be non-null before update runs because the
     * follow step reads it.
     */
    public void start(Actor actor, float initialZoom, float targetZoom, float time) {
        this.initialZoom = initialZoom;
        this.targetZoom = targetZoom;
        zoomStart = true;
        totalTime = time;
        start = 0;
        this.actor = actor;
    }
    
    public void stop() {
        zoomStart = false;
    }
    public boolean isZooming() {
        return zoomStart;
    }
    public void update(float deltaTime) {
        start += deltaTime;
        beforeZoomUpdate(deltaTime);
        OrthographicCamera camera = (OrthographicCamera)stage.getCamera();
        // Past the total time the zoom snaps to the target and the handler disarms; before that it
        // interpolates: 1 to 2 over 1 s gives 1.25 at 0.25 s.
        if(start > totalTime) {
            camera.zoom = targetZoom;
            zoomStart = false;
        } else {
            camera.zoom = initialZoom + ((targetZoom-initialZoom)*(start/totalTime));
        }
    }
    
    public void beforeZoomUpdate(float deltaTime) {
        float deltaX,deltaY;
        deltaX = deltaY = 0;
        OrthographicCamera camera = (OrthographicCamera)stage.getCamera();

        // The viewport is shrunk by 140 and scaled by zoom. If the actor is more than half of that
        // away from the camera center on an axis, the camera shifts just enough to put it on the
        // edge: with an inset width of 800 at zoom 1, an actor 500 right of center moves the
        // camera 100.
        float viewPortWidth = (Config.viewportWidth-140)*camera.zoom;
        float viewPortHeight = (Config.viewportHeight-140)*camera.zoom;
        if(actor.getX() - camera.position.x > 0) {
            if(actor.getX() - camera.position.x > (viewPortWidth)/2)
                deltaX = actor.getX() - (viewPortWidth)/2 - camera.position.x; 
        } else {
            if(camera.position.x - actor.getX()  > (viewPortWidth)/2)
                deltaX = actor.getX() + (viewPortWidth)/2 - camera.position.x;
        }
        
        if(actor.getY() - camera.position.y > 0) {
            if(actor.getY() - camera.position.y > (viewPortHeight)/2)
                deltaY = actor.getY() - (viewPortHeight)/2 - camera.position.y;
        } else {
            if(camera.position.y - actor.getY() > (viewPortHeight)/2)
               deltaY = actor.getY() + (viewPortHeight)/2 - camera.position.y;
        }
        
        camera.position.add(Vector3.tmp.set(deltaX, deltaY, 0));
    }

}
