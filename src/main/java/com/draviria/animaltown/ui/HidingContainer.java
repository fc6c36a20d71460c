/*
 * A container that slides off one edge of the UI viewport to hide and slides back to a remembered
 * spot to show. align stores the aligned position as that spot, and setDirection picks the edge.
 * Both must be set before hide or show, since hide switches on the direction and show moves to the
 * stored coordinates. Hiding ends with a cached action that deactivates the container once the
 * move finishes.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.draviria.acore.ui.Alignment;
import com.draviria.acore.ui.Direction;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.ui.common.Container;

public class HidingContainer extends Container {

    float locationX;
    float locationY;
    Direction direction;
    private Action deactivateAction;

    @Override
    public void align(Alignment align) {
        super.align(align);
        locationX = getX();
        locationY = getY();
    }

    public void hide(float duration) {
        // Clearing first stops a show still in progress from competing with the hide move.
        clearActions();
        switch (direction) {
        case DOWN:
            // Moving to the negative preferred height places the top edge at y 0, just below the
            // viewport; e.g. a 120-high panel ends at y -120.
            addAction(Actions.sequence(Actions.moveTo(getX(), -getPrefHeight(), duration), getDeactivateAction()));
            break;
        case UP:
            addAction(Actions.sequence(Actions.moveTo(getX(), Config.UI_VIEWPORT_HEIGHT, duration), getDeactivateAction()));
            break;
        case LEFT:
            addAction(Actions.sequence(Actions.moveTo(-getPrefWidth(), getY(), duration), getDeactivateAction()));
            break;
        case RIGHT:
            addAction(Actions.sequence(Actions.moveTo(Config.UI_VIEWPORT_WIDTH, getY(), duration), getDeactivateAction()));
            break;
        default:
            break;
        }
        this.hidden = true;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public void hide() {
        hide(Config.HUD_HIDE_DURATION);
    }

    public void show(float duration) {
        activate();
        // Dropping pending actions also cancels a hide whose deactivate step has not run yet.
        clearActions();
        addAction(Actions.moveTo(locationX, locationY, duration));
        this.hidden = false;
    }

    public void show() {
        show(Config.HUD_HIDE_DURATION);
    }

    public Action getDeactivateAction() {
        if (deactivateAction == null) {
            // Built once and reused by every hide; act returns true, so the sequence treats it as
            // finished right after it deactivates its actor.
            deactivateAction = new Action() {
                @Override
                public boolean act(float delta) {
                    ((HidingContainer) getActor()).deactivate();
                    return true;
                }
            };
        }
        return deactivateAction;
    }

    public boolean isActivated() {
        return isVisible() && getTouchable() != Touchable.disabled;
    }
}
