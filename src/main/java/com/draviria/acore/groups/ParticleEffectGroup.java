package com.draviria.acore.groups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.SnapshotArray;
import com.draviria.acore.PooledParticleEffect;
import com.draviria.acore.actors.BaseActor;

/**
 * A group for drawing all particle effects in
 */
public class ParticleEffectGroup extends BaseGroup
{
    /**
     * The particle effects that are active and should be updated
     */
    private SnapshotArray<PooledParticleEffect> activeEffects = new SnapshotArray<PooledParticleEffect>(false, 4);
    
    public ParticleEffectGroup(String name)
    {
        super(name);
    }
    
    /**
     * Adds the effect at the center of the given actor
     * 
     * @return the added particle effect object
     */
    public PooledParticleEffect addEffect(PooledParticleEffect effect, BaseActor child)
    {
        return addEffect(effect, child.getX() + (child.getWidth() / 2), child.getY() + (child.getHeight() / 2));
    }
    
    /**
     * Adds a copy of the effect at the given coordinates
     * 
     * @return the added particle effect object
     */
    public PooledParticleEffect addEffect(PooledParticleEffect effect, float x, float y)
    {
        // The given effect acts as a template. A pooled copy is started and tracked.
        PooledParticleEffect copiedEffect = PooledParticleEffect.get(effect);
        copiedEffect.start();
        activeEffects.add(copiedEffect);
        copiedEffect.setPosition(x, y);
        
        return copiedEffect;
    }
    
    /**
     * Draw the active particle effects
     * 
     * @param batch the sprite batch to draw in
     */
    protected void drawEffects(SpriteBatch batch)
    {
        // The snapshot lets onComplete change the list during iteration.
        activeEffects.begin();
        
        // Iterate over the active effects, update and draw them
        for (int i = 0; i < activeEffects.size; i++)
        {
            // The effect is advanced by the frame time at draw time, so effects do not move while
            // the group is not drawn.
            activeEffects.get(i).draw(batch, Gdx.graphics.getDeltaTime());
            
            // Remove particle effects that have already been completed
            // Run the onComplete action and remove the object
            if (activeEffects.get(i).isComplete())
            {
                activeEffects.get(i).onComplete();
                activeEffects.removeIndex(i);
                // Undoes the increment, because removeIndex shifts later effects down.
                i--;
            }
        }
        
        activeEffects.end();
    }
    
    @Override
    public void draw(SpriteBatch batch, float parentAlpha)
    {
        super.draw(batch, parentAlpha);
        
        // Effects are drawn after the children, so they appear on top.
        drawEffects(batch);
    }
}
