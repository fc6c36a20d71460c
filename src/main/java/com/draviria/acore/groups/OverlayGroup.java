package com.draviria.acore.groups;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

/**
 * A group that catches every hit on the stage, so actors underneath receive no touch events.
 */
public class OverlayGroup extends BaseGroup
{
    public interface OverlayGroupListener
    {
        /**
         * Interface method for hit on screen
         * 
         * @return true if hit was processed so group can be removed, else false
         */
        public boolean onHit(float x, float y);
    }
    
    private OverlayGroupListener listener;
    
    /**
     * Constructor for <tt>OverlayGroup</tt>
     */
    public OverlayGroup(Stage stage, String name, OverlayGroupListener listener)
    {
        super(name);
        this.listener = listener;
        
        addListener(new ActorGestureListener()
        {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button)
            {
                // Only taps count. Drags and other gestures are still absorbed by hit.
                onHit(x, y);
            };
        });
        
        // The group adds itself to the stage on creation, above the actors already there.
        stage.addActor(this);
    }
    
    private void onHit(float x, float y)
    {
        // The overlay stays until the listener reports that it handled the hit.
        if (listener.onHit(x, y))
        {
            remove();
        }
    }
    
    /**
     * Always returns this group, so hits don't propagate to actors underneath
     */
    @Override
    public Actor hit(float x, float y, boolean touchable)
    {
        return this;
    }
    
}
