/*
 * A scene2d Group that logs and drops null actors instead of adding them. When transform is off,
 * it draws each child by shifting the child's position by the group's own position for the
 * duration of the draw, instead of using a transform matrix. The single-argument constructor
 * leaves transform off, so the shifting path is the default.
 */
package com.draviria.acore.groups;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.SnapshotArray;
import com.draviria.acore.EventLogger;

public class BaseGroup extends Group
{
    public BaseGroup(String name)
    {
        this(name, false);
    }
    
    public BaseGroup(String name, boolean transform)
    {
        setName(name);
        setTransform(transform);
    }
    
    @Override
    public void addActor(Actor actor)
    {
        // A null actor is dropped with a breadcrumb log entry and no exception is raised; each add
        // variant below applies the same check.
        if (actor == null)
        {
            EventLogger.EXCEPTION_HANDLER_BREADCRUMB.info("Adding null actor");
        }
        else
        {
            super.addActor(actor);
        }
    }
    
    @Override
    public void addActorAfter(Actor actorAfter, Actor actor)
    {
        if (actor == null)
        {
            EventLogger.EXCEPTION_HANDLER_BREADCRUMB.info("Adding null actor");
        }
        else
        {
            super.addActorAfter(actorAfter, actor);
        }
    }
    
    @Override
    public void addActorAt(int index, Actor actor)
    {
        if (actor == null)
        {
            EventLogger.EXCEPTION_HANDLER_BREADCRUMB.info("Adding null actor");
        }
        else
        {
            super.addActorAt(index, actor);
        }
    }
    
    @Override
    public void addActorBefore(Actor actorBefore, Actor actor)
    {
        if (actor == null)
        {
            EventLogger.EXCEPTION_HANDLER_BREADCRUMB.info("Adding null actor");
        }
        else
        {
            super.addActorBefore(actorBefore, actor);
        }
    }
    
    @Override
    protected void drawChildren(SpriteBatch batch, float parentAlpha)
    {
        if (isTransform())
        {
            // Vanilla group implementation
            super.drawChildren(batch, parentAlpha);
        }
        else
        {
            SnapshotArray<Actor> children = getChildren();
            // begin() takes a snapshot, so children added or removed while drawing do not disturb
            // this loop; the end() call at the bottom must pair with it.
            Actor[] actors = children.begin();
            float offsetX = getX();
            float offsetY = getY();
            // While children draw with the offset folded into their own positions, the group
            // reports 0,0; its position is restored after the loop.
            setX(0);
            setY(0);
            // The group's alpha is multiplied into the alpha passed to every child.
            parentAlpha *= getColor().a;
            int n = children.size;
            for (int i = 0; i < n; i++)
            {
                Actor child = actors[i];
                if (!child.isVisible())
                {
                    continue;
                }
                // Example: with the group at (100,50), a child at (10,20) is drawn at (110,70) and
                // then moved back to (10,20).
                if (offsetX != 0 || offsetY != 0)
                {
                    float x = child.getX(), y = child.getY();
                    child.setX(x + offsetX);
                    child.setY(y + offsetY);
                    child.draw(batch, parentAlpha);
                    // The position is restored only if draw left it at the shifted value, so a
                    // child that moved itself while drawing keeps its new position.
                    if (child.getX() == x + offsetX)
                    {
                        child.setX(x);
                    }
                    if (child.getY() == y + offsetY)
                    {
                        child.setY(y);
                    }
                }
                else
                {
                    child.draw(batch, parentAlpha);
                }
            }
            setX(offsetX);
            setY(offsetY);
            children.end();
        }
    }
}
