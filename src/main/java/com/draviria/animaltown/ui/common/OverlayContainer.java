/*
 * Container whose only table cell is an expanding Group, so actors added through add(actor, x, y)
 * sit at absolute positions inside it, free of table layout. Each constructor creates the group
 * before addGroup, which makes it the first cell.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.animaltown.assets.UiAsset;

public class OverlayContainer extends Container {
    private Group group;

    public OverlayContainer() {
        super();
        group = new Group();
        addGroup();
    }

    public OverlayContainer(UiAsset bgAsset) {
        super(bgAsset);
        group = new Group();
        addGroup();
    }

    public OverlayContainer(UiAsset backgroundAsset, WidgetId widgetId) {
        super(backgroundAsset, widgetId);
        group = new Group();
        addGroup();
    }

    public OverlayContainer(WidgetId widgetId, int width, int height) {
        super(widgetId, width, height);
        group = new Group();
        addGroup();
    }

    private void addGroup() {
        add(group).expand().fill();
    }

    /**
     * Returns the group's cell at index 0, not a cell for the actor, so any cell settings chained
     * on the result apply to the whole group.
     */
    public Cell add (Actor actor, float x, float y) {
        group.addActor(actor);
        actor.setX(x);
        actor.setY(y);
        return getCells().get(0);
    }
}
