/*
 * A scene2d stage whose camera is panned and zoomed by touch gestures and by timed animations. A
 * touch-down goes to an internal GestureDetector first and reaches actors only for single touches.
 * Drags and releases go to actors first and reach the detector only when no actor claims them; the
 * detector's pan and zoom callbacks then move the camera. Timed pans and zooms run as
 * TemporalActions on the root, each replacing the previous one, while ZoomHandler drives
 * actor-following zooms from act. Camera moves and zooms go through updateCamera, which publishes
 * the visible world rectangle to SharedConfig.stageViewport.
 */
package com.draviria.acore.stages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.draviria.acore.RelativePosition;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.groups.ObjectGroup;
import com.draviria.acore.groups.OverlayGroup;
import com.draviria.acore.groups.TileGroup;
import com.draviria.animaltown.GameEvent;
import com.draviria.animaltown.db.quests.GameEventTask;

import java.util.ArrayList;
import java.util.List;

public class FluidStage extends Stage implements IStage, GestureDetector.GestureListener {

    /**
     * Seconds of animation per unit of zoom change, used by focus to scale its duration; a change
     * of 1.5 takes 0.75 s.
     */
    private static final float PER_UNIT_ZOOM_TIME = 0.5f;
    private OverlayGroup currentOverlayGroup;
    protected int currentTouchUpPointer;
    private boolean touchUpEventHandled;
    protected boolean isMultiTouch = false;
    protected List<PanListener> panListeners = new ArrayList<PanListener>();
    
    /**
     * Camera zoom captured at each touch-down and by the delta zoom methods; pinch zoom scales
     * from it, and zoomTo animates from it rather than from the live zoom.
     */
    private float initialZoom = SharedConfig.DEFAULT_ZOOM;
    /**
     * Field initializers run after the Stage constructor, so the stage's camera already exists
     * here and this is that same camera object.
     */
    protected OrthographicCamera camera = (OrthographicCamera)getCamera();
    /**
     * autoPan fires when a point lies within this many units of an edge; autoPanSize is the step
     * it then moves, before scaling by zoom.
     */
    private int deltaForAutoPan = 10;
    private int autoPanSize = 10;
    
    /**
     * The running timed pan and zoom actions are kept so that a new request can remove the old one
     * from the root first.
     */
    private Action currentPanAction = null;
    private boolean isZoomEnabled = true;
    private Action currentZoomAction = null;
    /**
     * Scratch vector reused by panToActor for coordinate conversion.
     */
    private Vector2 tmp = new Vector2();
    protected GestureDetector gestureDetector = null;
    public ObjectGroup objectsGroup;
    public World world;
    public TileGroup baseTileGroup;
    private ZoomHandler zoomHandler;

    public FluidStage(float width, float height, boolean stretch, SpriteBatch spriteBatch) {
        super(width, height, stretch, spriteBatch);
        // The stage is both the detector's listener and the only feeder of its raw events, so
        // gesture callbacks below fire only for events this stage forwards.
        gestureDetector = new GestureDetector(this);
        gestureDetector.isPanning();
        
        objectsGroup = new ObjectGroup(SharedConfig.GROUP_OBJECTS_NAME);
        // The stage shares the physics world owned by objectsGroup.
        world = objectsGroup.world;
        baseTileGroup = new TileGroup(SharedConfig.GROUP_TILES_NAME);
        zoomHandler = new ZoomHandler(this);
        // Subclass overrides of beforeInitialize run here, before the subclass's own field
        // initializers and constructor body have run.
        beforeInitialize();
    }

    public void addOverlay(OverlayGroup.OverlayGroupListener listener) {
        // Each call builds a new overlay and brings it to the front; any previous overlay is not
        // removed here, only the reference is replaced.
        currentOverlayGroup = new OverlayGroup(this,"OVERLAY_GROUP", listener);
        this.addActor(currentOverlayGroup);
        currentOverlayGroup.toFront();
    }

    public OverlayGroup getOverlay(){
        return currentOverlayGroup;
    }

    public void removeOverlay() {
        // Detaches the overlay from the stage but keeps the reference, so getOverlay still returns
        // it afterwards.
        if(getOverlay() != null) {
            getOverlay().remove();
        }
    }
    
    public boolean isPanning() {
        return gestureDetector!=null?gestureDetector.isPanning():false;
    }


    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // Recording the zoom before the gesture starts lets zoom() scale relative to it.
        initialZoom = camera.zoom;
        boolean gestureDetectorTouchDownResponse = gestureDetector.touchDown(x, y, pointer, button);

        isMultiTouch = false;
        if (gestureDetectorTouchDownResponse) {
            // Pointers 0 and 1 both down means a second finger joined; the event then goes only to
            // the detector, so a pinch does not also press an actor.
            isMultiTouch = Gdx.input.isTouched(0) && Gdx.input.isTouched(1) ;

            /**
             * If IT IS NOT a MULTI TOUCH, Call the Actor's touchdown()
             */
            if (!isMultiTouch) {
                gestureDetectorTouchDownResponse = super.touchDown(x, y, pointer, button);
            }
        }

        // When the detector rejects the touch, actors never see it and false is returned.
        return gestureDetectorTouchDownResponse;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {

        // Actors get first claim on drags; only unclaimed drags feed the detector, which may then
        // call pan or zoom.
        boolean touchDragged = super.touchDragged(x, y, pointer);
        if(!touchDragged){
            gestureDetector.touchDragged(x, y, pointer);
            if(isMultiTouch) {
                touchDragged = false;
            }
        }

        return touchDragged;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {	
        currentTouchUpPointer = pointer;		
        // Actors get the release first; the detector only sees releases no actor handled, and such
        // releases during multi-touch report false.
        touchUpEventHandled = super.touchUp(x, y, pointer, button);			
        if(!touchUpEventHandled){
            gestureDetector.touchUp(x, y, pointer, button);
            if(isMultiTouch) {
                return false;
            }
        }

        return touchUpEventHandled;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        return false;
    }

    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    @Override
    public void onStageInit(Stage stage) {
    }

    /**
     * Claiming every touch-down lets the detector track the pointer so later pan, zoom and pinch
     * callbacks can fire.
     */
    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        return true;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        return false;
    }
    
    @Override
    public boolean pinch(Vector2 initialFirstPointer, Vector2 initialSecondPointer,	Vector2 firstPointer, Vector2 secondPointer) {
        return false;
    }
    
    @Override
    public void beforeInitialize() {
    }

    @Override
    public boolean afterInitialize(int renderIndex) {
        return false;
    }
    @Override
    public void firstRender() {
    }

    @Override
    public void secondRender() {	
        // The second render pass publishes the initial viewport rectangle from the camera state.
        updateCamera();
    }

    public boolean autoPan(int x, int y) {
        // Edges are tested against the stage size times the default zoom; both axes are checked,
        // so a corner point pans diagonally.
        boolean autoPanRightX = (getWidth() * SharedConfig.DEFAULT_ZOOM < deltaForAutoPan + x);
        boolean autoPanLeftX = (x - deltaForAutoPan < 0);
        boolean autoPanTopY = (getHeight() * SharedConfig.DEFAULT_ZOOM < deltaForAutoPan + y);
        boolean autoPanBottomY = (y - deltaForAutoPan < 0);

        int panX = 0;
        int panY = 0;
        
        if(autoPanRightX)
            panX = -autoPanSize;
        // Left is tested after right, so if both hold the positive step wins; likewise bottom wins
        // over top.
        if (autoPanLeftX)
            panX = autoPanSize;
        if(autoPanTopY)
            panY = -autoPanSize;
        if (autoPanBottomY)
            panY = autoPanSize;
        
        boolean panned = false;
        
        if(panX != 0 || panY != 0) {
            // X is negated back, so a point near the right edge moves the camera right by 10 times
            // the zoom, and a point near the upper y bound moves it by -10 on y.
            moveCamera(-panX, panY);
            panned = true;
        }
        return panned;
    }

    private void moveCamera(float deltaX, float deltaY) {
        // Deltas are in screen-sized units scaled by zoom: at zoom 2 a delta of 5 moves the camera
        // 10 world units. The viewport rectangle is refreshed after every move.
        this.camera.translate(this.camera.zoom * deltaX,this.camera.zoom * deltaY);
        updateCamera();
    }

    public void notifyToPanListeners(float deltaX, float deltaY) {
        // Listeners get the raw gesture deltas after the camera has already moved.
        for (int i = 0; i < panListeners.size(); i++) {
            panListeners.get(i).pan(deltaX, deltaY);
        }
    }

    public void addPanListener(PanListener panListener) {
        panListeners.add(panListener);
    }

    public void removePanListener(PanListener panListener) {
        panListeners.remove(panListener);
    }

    public boolean zoom(float originalDistance, float currentDistance) {
        // Spreading fingers makes currentDistance larger and the ratio smaller: 100 to 200 from an
        // initial zoom of 1 gives 0.5, a closer view. setZoom ignores this when zoom is disabled,
        // but the event is still reported.
        float ratio = originalDistance / currentDistance;
        setZoom(initialZoom * ratio);
        // Fingers moving together raise the camera zoom, so that case is reported as zooming out.
        if(originalDistance > currentDistance)
            GameEventTask.notifyAction(GameEvent.ZOOM_OUT);
        else
            GameEventTask.notifyAction(GameEvent.ZOOM_IN);
        return false;
    }
    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        // Deltas are truncated to whole units; x is negated so the view follows the finger, while
        // y passes through because screen y grows downward and world y upward.
        moveCamera(-(int)deltaX, (int)deltaY);
        notifyToPanListeners(deltaX,deltaY);
        return false;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        return false;
    }

    public void pan(final float deltaX, final float deltaY, float time) {
        final float tmpDeltaX = deltaX;
        final float tmpDeltaY = deltaY;
        // Only one timed pan runs at a time; a new one cancels the old.
        if(currentPanAction != null)
            getRoot().removeAction(currentPanAction);

        final float initCamX = getCamera().position.x;
        final float initCamY = getCamera().position.y;
        // Each frame computes where the camera should be at this percent and moves by the
        // remaining difference, so other camera moves during the pan get corrected. The difference
        // is divided by zoom because moveCamera multiplies by it: at zoom 2, a target 50 units
        // away becomes moveCamera(25) and then a 50-unit translate.
        currentPanAction = new TemporalAction(time) {
            @Override
            protected void update(float percent) {
                float deltaX = initCamX + tmpDeltaX * percent - getCamera().position.x;
                float deltaY = initCamY + tmpDeltaY * percent - getCamera().position.y;
                moveCamera(deltaX / camera.zoom, deltaY / camera.zoom);
            }
        };

        getRoot().addAction(currentPanAction);
    }
    
    public void toggleZoom(boolean isZoomEnabled) {
        this.isZoomEnabled = isZoomEnabled;
    }
    
    /**
     * Immediate zoom that does nothing while zoom is disabled.
     */
    public void setZoom(float zoom) {
        if(isZoomEnabled) {
            this.camera.zoom = zoom;
            updateCamera();
        }
    }
    
    public void setZoom(final float zoom, float duration, Action afterZoomAction) {
        if(isZoomEnabled) {
            final float initialZoom = this.camera.zoom;
            if(currentZoomAction != null)
                getRoot().removeAction(currentZoomAction);
            
            // Stopping ZoomHandler keeps act from overwriting camera.zoom while this animation
            // runs.
            zoomHandler.stop();
            
            // Linear from the zoom at call time: from 1 to 3 at percent 0.25 gives 1.5. Each step
            // goes through setZoom, so disabling zoom mid-animation freezes it.
            currentZoomAction = new TemporalAction(duration) {
                @Override
                protected void update(float percent) {
                    setZoom(initialZoom + (zoom - initialZoom) * percent);
                }
            };
            
            if(afterZoomAction == null) {
                getRoot().addAction(currentZoomAction);
            } else {
                // The follow-up runs only after the zoom completes, as one sequence stored in
                // currentZoomAction, so a later call cancels both.
                currentZoomAction = Actions.sequence(currentZoomAction, afterZoomAction);
                getRoot().addAction(currentZoomAction);
            }
        }
    }  
    
    public void zoomTo(Actor actor, float time, float targetZoom) {
        if(isZoomEnabled) {
            // Starts from initialZoom, the zoom recorded at the last touch-down or delta zoom,
            // which may differ from the live zoom; act then advances it.
            zoomHandler.start(actor,initialZoom,targetZoom,time);
        }
    }
    
    public void focus(final Actor leftActor, final Actor rightActor) {
        
        // The span runs from leftActor's origin to rightActor's far edge, and the larger
        // span-to-viewport ratio wins so both fit. A 1200-wide span over an 800 viewport gives
        // 1.5, then 1.9 after the 0.4 margin; from a current zoom of 1 the animation takes 0.45 s.
        float distanceX = Math.abs( rightActor.getX() + rightActor.getWidth() - leftActor.getX() );
        float zoomX = distanceX/SharedConfig.viewportWidth;
        float distanceY = Math.abs( rightActor.getY() + rightActor.getHeight() - leftActor.getY() );
        float zoomY = distanceY/SharedConfig.viewportHeight;
        float zoom =  (zoomY < zoomX) ? zoomX : zoomY;
        
        zoom += 0.4f;
 
        setZoom(zoom, Math.abs(getCameraZoom() - zoom) * PER_UNIT_ZOOM_TIME, new Action() {
            @Override
            public boolean act(float delta) {
                // Returning true finishes this action after one call, so the pan to the right
                // actor is scheduled once.
                panToActor(rightActor, 1.f, RelativePosition.RIGHT);
                return true;
            }
        });
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // ZoomHandler writes camera zoom and position directly, so the camera is refreshed here
        // after each step.
        if(zoomHandler.isZooming()) {
            zoomHandler.update(delta);
            updateCamera();
        }
    }

    protected void updateCamera() {
        // The subclass hook runs before camera.update, then the visible rectangle is published: at
        // position x 500, zoom 2 and viewport width 800, it starts at -300 and is 1600 wide.
        beforeUpdateCamera();
        camera.update();
        SharedConfig.stageViewport.set(camera.position.x - camera.zoom*camera.viewportWidth / 2,camera.position.y - camera.zoom*camera.viewportHeight / 2,
                                camera.zoom*camera.viewportWidth, camera.zoom*camera.viewportHeight);
    }
    
    protected void checkCameraZoom() {
        
    }
    
    public void deltaZoomIn() {
        initialZoom = camera.zoom;       
        // Distances 5 and 6 give a ratio of 5/6, cutting the zoom by about 17% and reporting
        // ZOOM_IN; deltaZoomOut uses 6/5 instead.
        zoom(5.0f,6.0f);
    }
    
    public void deltaZoomOut() {
        initialZoom = camera.zoom;
        zoom(6.0f,5.0f);
    }
    
    public float getCameraZoom() {
        return camera.zoom; 
    }
    
    protected void beforeUpdateCamera() {
        checkCameraZoom();
    }

    public void panToActor(Actor actor,float time) {
        panToActor(actor,time, RelativePosition.CENTER);
    }
    public void panToActor(Actor actor,float time, RelativePosition relativePosition) {
        float deltaX,deltaY;
        deltaX = deltaY = 0;
        switch (relativePosition) {
        case CENTER:
            // Converts the screen center to stage coordinates; the delta moves the actor's center
            // onto it.
            screenToStageCoordinates(tmp.set(camera.viewportWidth/2, camera.viewportHeight/2));
            deltaX = (actor.getX() + actor.getWidth()/2 - tmp.x);
            deltaY = (actor.getY() + actor.getHeight()/2 - tmp.y);
            break;
        case RIGHT:
            screenToStageCoordinates(tmp.set(camera.viewportWidth, camera.viewportHeight/2));
            // Uses the right-middle screen point, so the actor's right edge lines up with the
            // right side of the view and its vertical center with the middle.
            deltaX = -(tmp.x - actor.getX() - actor.getWidth());
            deltaY = (actor.getY() + actor.getHeight()/2 - tmp.y);
            break;

        // Other positions leave both deltas zero, yet a pan action is still started and cancels
        // any running pan.
        default:
            break;
        }

        pan(deltaX,deltaY,time);
    }

}
