/*
 * Guides the player through a chain of UI widgets, keeping at most one current widget and moving
 * its pointer as the chain advances. activate first resets to getFirstWidgetId, and
 * setCurrentWidget then swaps the pointer, narration and camera focus. GUIDED_TASK_NO_WIDGET marks
 * the end of the chain, and GUIDED_TASK_HIDDEN_WIDGET stands for the hidden group itself. The two
 * abstract hooks handle a widget that is missing or not touchable.
 */
package com.draviria.animaltown.guidedtask;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.draviria.acore.RelativePosition;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.quests.GuidedTask;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GuidedTaskNarrationContainer;
import com.draviria.animaltown.util.Utility;

public abstract class WidgetSequenceTask extends Task {
    public WidgetSequenceTask(GuidedTask guidedTask, int quantity) {
        super(guidedTask, quantity);
    }

    protected WidgetId currentWidgetId = null;
    protected Actor currentWidget;

    protected WidgetId lastWidgetId = null;
    protected WidgetId nextWidgetId = null;

    protected abstract WidgetId getFirstWidgetId();

    @Override
    public boolean activate() {
        reset();
        return super.activate();
    }

    protected Group getPointerGroup() {
        // Pointers go under the hidden group only while the current id is the hidden-widget
        // marker.
        return currentWidgetId == WidgetId.GUIDED_TASK_HIDDEN_WIDGET ? GuidedTaskGroup.hiddenGroup : GuidedTaskGroup.mainGroup;
    }

    protected RelativePosition getPointerDirection() {
        return RelativePosition.TOP;
    }

    @Override
    protected GuidedTaskDirectedPointer getFreePointer() {
        return super.getFreePointer(getPointerGroup(), getPointerDirection());
    }

    @Override
    public Actor refreshUi() {
        // Once the chain has ended there is nothing to refresh, so null is returned.
        return currentWidgetId != WidgetId.GUIDED_TASK_NO_WIDGET ? super.refreshUi() : null;
    }

    @Override
    protected void activateNextWidget() {
        nextWidgetId = getNextWidgetId();

        // The inner check makes the shutdown run once: pointers and narration are hidden, and the
        // last real id is kept in lastWidgetId.
        if (nextWidgetId == WidgetId.GUIDED_TASK_NO_WIDGET) {
            if (currentWidgetId != WidgetId.GUIDED_TASK_NO_WIDGET) {
                lastWidgetId = currentWidgetId;
                currentWidgetId = WidgetId.GUIDED_TASK_NO_WIDGET;
                for (GuidedTaskDirectedPointer pointer : directedPointerMap.values()) {
                    pointer.deactivate();
                }
                KiwiGame.uiStage.getGuidedTaskGroup().narrationContainer.deactivate();
            }
        } else {
            Actor nextWidget = getWidget(nextWidgetId);
            // A widget that exists but is not touchable counts as not visible.
            if (nextWidget != null && Utility.ActorUtils.isTouchable(nextWidget)) {
                setCurrentWidget(nextWidget, nextWidgetId);
            } else {
                nextWidgetNotVisible();
            }
        }
    }

    protected abstract void nextWidgetNotVisible();

    @Override
    protected void focusActorNotVisible(Actor actor) {
        // The actor is ignored; the hook receives the current widget id.
        currentWidgetNotVisible(currentWidgetId);
    }

    protected abstract void currentWidgetNotVisible(WidgetId currentWidgetId);

    protected WidgetId getNextWidgetId() {
        return getFirstWidgetId();
    }

    protected Actor getWidget(WidgetId widgetId) {
        // The hidden-widget marker maps to the hidden group itself, not a stage widget.
        return widgetId == WidgetId.GUIDED_TASK_HIDDEN_WIDGET ? GuidedTaskGroup.hiddenGroup
                : KiwiGame.uiStage.getWidget(widgetId);
    }

    protected void setCurrentWidget(WidgetId widgetId) {
        Actor widget = getWidget(widgetId);
        if (widget != null) {
            setCurrentWidget(widget, widgetId);
        } else {
            currentWidgetNotVisible(widgetId);
        }
    }

    @Override
    protected GuidedTaskNarrationContainer updateNarrationContainer() {
        GuidedTaskNarrationContainer narrationContainer = super.updateNarrationContainer();
        Group newGroup = getPointerGroup();

        // Moves the narration into the pointer group, using the HUD group in place of the main
        // group; it is never moved into the hidden group.
        if ((narrationContainer.getParent() != newGroup) && (newGroup != GuidedTaskGroup.hiddenGroup)) {
            if (newGroup == GuidedTaskGroup.mainGroup) {
                newGroup = GuidedTaskGroup.hudGroup;
            }
            newGroup.addActor(narrationContainer);
        }

        return narrationContainer;
    }

    protected void setCurrentWidget(Actor widget, WidgetId widgetId) {
        // Does nothing when both id and actor are unchanged. currentWidgetId is set before
        // addPointer because getFreePointer picks its group from it, and the old widget is removed
        // before currentWidget is replaced.
        if ((currentWidgetId != widgetId) || (currentWidget != widget)) {
            lastWidgetId = currentWidgetId;
            currentWidgetId = widgetId;

            if (currentWidget != null) {
                remove(currentWidget);
            }
            currentWidget = widget;

            addPointer(currentWidget);
            attachPointer(currentWidget);

            updateNarrationContainer();

            focus(currentWidget);
        }
    }

    protected void focus(Actor actor) {
        GuidedTaskGroup.focus(actor);
    }

    /**
     * Starts the chain again from the first widget.
     */
    protected void reset() {
        setCurrentWidget(getFirstWidgetId());
    }
}
