package com.draviria.acore.groups;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.SnapshotArray;
import com.draviria.acore.actors.PlaceableActor;
import com.draviria.acore.box2d.ObjectGroupBodyContactListener;
import com.draviria.acore.config.SharedConfig;

import java.util.Comparator;

public class ObjectGroup extends BaseGroup
{
    private Box2DDebugRenderer worldRenderer;
    
    public void renderWorld()
    {
        if (SharedConfig.IS_WORLD_ENABLED)
        {
            if (SharedConfig.debug)
            {
                if (worldRenderer == null)
                {
                    // Draws bodies only: no joints, AABBs, inactive bodies, velocities or contacts.
                    worldRenderer = new Box2DDebugRenderer(true, false, false, false, false, false);
                }
                // Needs the group to be on a stage.
                worldRenderer.render(world, getStage().getCamera().combined);
            }
        }
    }
    
    /**
     * Helper class for int instances
     */
    private class IntWrapper
    {
        /**
         * Mutable int value
         */
        private int value = 0;
    }
    
    public World world;
    
    /**
     * Create an map of type <code> int </code> with <code> IntWrapper </code> value. The map is used to store information about the number of actors
     * with specific zIndex
     */
    private IntMap<IntWrapper> zIndexMap = new IntMap<IntWrapper>();
    /**
     * Pool of IntWrappers, so zIndex changes do not allocate.
     */
    private Array<IntWrapper> freeIntWrappers = new Array<IntWrapper>(false, 10);
    /**
     * Field that represents an actor that should be always to the front
     */
    private PlaceableActor frontChild = null;
    
    public ObjectGroup(String name)
    {
        super(name);
        setTouchable(Touchable.enabled);
        // Zero gravity. Sleeping bodies are allowed.
        world = new World(new Vector2(0, 0), true);
        world.setContactListener(new ObjectGroupBodyContactListener());
        // Null filter falls back to box2d's default filtering instead of ObjectGroupContactFilter.
        world.setContactFilter(null);
    }
    
    /**
     * Sets a correct zIndex for an actor based on the zIndex of old and new one. When operation of setZIndex is done the old zIndex is unset.
     * 
     * @param child
     *            reference to <tt>PlaceableActor</tt> actor
     * @param zIndex
     *            new zIndex
     * @param oldZIndex
     *            old zIndex
     */
    public void setZIndex(PlaceableActor child, int zIndex, int oldZIndex)
    {
        // The new layer is counted before the old one is released, so a pooled wrapper is not
        // reused for the same key.
        if (!zIndexMap.containsKey(zIndex))
        {
            zIndexMap.put(zIndex, freeIntWrappers.size == 0 ? new IntWrapper() : freeIntWrappers.pop());
        }
        
        zIndexMap.get(zIndex).value++;
        
        // Integer.MAX_VALUE as oldZIndex means the child had no layer yet.
        unsetZIndex(child, oldZIndex);
        
        // Draw position is the number of actors on lower layers, placing the child after all of
        // them. For example, 2 actors on layer 0 and 3 on layer 1 put a new layer 2 actor at index
        // 5.
        int toSetZIndex = 0;
        IntMap.Keys keys = zIndexMap.keys();
        while (keys.hasNext)
        {
            int zIndexKey = keys.next();
            
            if (zIndexKey < zIndex)
            {
                toSetZIndex += zIndexMap.get(zIndexKey).value;
            }
        }
        
        child.setZIndex(toSetZIndex);
    }
    
    /**
     * Unsets zIndex for an actor. Removes the reference information of actor with arg zIndex
     * 
     * @param child
     *            reference to <tt>PlaceableActor</tt> actor
     * @param zIndex
     *            zIndex of actor
     */
    public void unsetZIndex(PlaceableActor child, int zIndex)
    {
        // MAX_VALUE marks an actor not counted in any layer.
        if (zIndex != Integer.MAX_VALUE && zIndexMap.containsKey(zIndex))
        {
            zIndexMap.get(zIndex).value--;
            
            if (zIndexMap.get(zIndex).value <= 0)
            {
                freeIntWrappers.add(zIndexMap.remove(zIndex));
            }
        }
    }
    
    /**
     * Sets an actor to the front when object is in clear (touch) mode
     * 
     * @param child
     *            <tt>PlaceableActor</tt> child
     */
    public void toFront(PlaceableActor child)
    {
        frontChild = child;
    }
    
    /**
     * Removes actor that is set to front when object is out of clear (touch) mode
     */
    public void removeFront()
    {
        // Requires toFront to have been called before, or this throws.
        frontChild.resetZIndex();
        frontChild = null;
    }
    
    @Override
    public void clear()
    {
        super.clear();
        // Counts are dropped together with the children. Their wrappers are not returned to the
        // pool.
        zIndexMap.clear();
        frontChild = null;
    }
    
    @Override
    public void act(float delta)
    {
        super.act(delta);
        
        if (frontChild != null)
        {
            // Runs every frame after children act, so the front child stays on top even after
            // zIndex changes.
            frontChild.toFront();
        }
        
        if (SharedConfig.IS_WORLD_ENABLED)
        {
            // Step the physics simulation forward by the frame delta
            world.step(delta, SharedConfig.WORLD_VELOCITY_ITERATIONS, SharedConfig.WORLD_POSITION_ITERATIONS);
        }
    }
    
    /**
     * Creates world coords from coordinates in actor space
     * 
     * @param groupCoords
     *            actor coordinates to be transformed to world coordinates
     */
    public static float getWorldCoords(float groupCoords)
    {
        // For example, with a ratio of 32, 64 pixels become 2 world units.
        return groupCoords / SharedConfig.WORLD_TO_PIXEL_RATIO;
    }
    
    public void sortChild(Actor actor, Comparator<Actor> comparator)
    {
        SnapshotArray<Actor> children = getChildren();
        
        // Remove the actor first
        children.removeValue(actor, true);
        
        // Inserts the actor at the front if it is lower than the first child, otherwise between
        // the first neighbours that bracket it. If none is found, it is appended at the end. This
        // assumes the rest are already sorted.
        if (children.size > 0 && comparator.compare(actor, children.first()) < 0)
        {
            addActorAt(0, actor);
            return;
        }
        
        for (int i = 0; i < children.size - 1; i++)
        {
            Actor leftActor = children.get(i);
            Actor rightActor = children.get(i + 1);
            
            if (comparator.compare(leftActor, actor) <= 0 && comparator.compare(actor, rightActor) <= 0)
            {
                addActorAt(i + 1, actor);
                return;
            }
        }
        
        children.add(actor);
    }
    
    /**
     * Converts the given point through the parent chain of the actor into the actor's local coordinates. The result is stored in the vector given.
     * 
     * @param localCoord Cached local coordinates object for overriding
     */
    public void toLocalCoordinates(Actor actor, Vector2 localCoord)
    {
        if (actor != null)
        {
            // Recurses to the root first, so the transforms are applied from the outermost parent
            // inward.
            toLocalCoordinates(actor.getParent(), localCoord);
            actor.parentToLocalCoordinates(localCoord);
        }
    }
    
    /**
     * Convenience reference
     * 
     * @param localCoord Cached local coordinates object for overriding
     */
    public void toLocalCoordinates(Vector2 localCoord)
    {
        toLocalCoordinates(this, localCoord);
    }
}
