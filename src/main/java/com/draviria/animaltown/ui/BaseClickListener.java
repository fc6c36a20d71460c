/*
 * Connects scene2d input to IClickListener. ClickListener tracks the touch and the tap count;
 * clicked then finds the widget id, plays its sound, calls click or doubleClick, and reports a
 * widget click to the quests.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.db.quests.ActivityTaskType;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.db.quests.WidgetActivity;
import com.draviria.animaltown.ui.common.WidgetId;

/**
 * Turns a click on an actor into a click on the widget id named by the actor's name, and hands it
 * to the click listener it holds. The target can be swapped or cleared later (Container shares one
 * instance among all its buttons); with no target a click does nothing.
 * A second tap within the tap interval is handed on as a double click. Clicks on disabled widgets
 * (buttons) are dropped.
 * With setReceiveParentEvents(false), a touch this listener takes is not passed on to the
 * listeners of the ancestors, so that a button inside a tappable row does not tap the row too.
 * By default the touch goes on to them, as scene2d does (a scroll pane around the widget still
 * scrolls).
 */
public class BaseClickListener extends ClickListener {

	private IClickListener clickListener;

	private boolean receiveParentEvents = true;

	public BaseClickListener(IClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public IClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(IClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setReceiveParentEvents(boolean receiveParentEvents) {
		this.receiveParentEvents = receiveParentEvents;
	}

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		boolean handled = super.touchDown(event, x, y, pointer, button);
		// stop is called only when the superclass took the touch, so touches it ignores still
		// reach the ancestors.
		if (handled && !receiveParentEvents) {
			event.stop();
		}
		return handled;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		// Checked on every click, because the target can be cleared after the listener is
		// attached.
		if (clickListener == null) {
			return;
		}
		// This is the actor the listener is attached to, not the hit actor, so a label inside a
		// button still takes the button's name and disabled state.
		Actor actor = event.getListenerActor();
		if (actor instanceof Button && ((Button) actor).isDisabled()) {
			return;
		}
		// Actors without a name count as the common widget.
		WidgetId widgetId = (actor == null || actor.getName() == null) ? WidgetId.COMMON : WidgetId.getValue(actor.getName());
		widgetId.playSound();
		// A third tap within the interval gives a tap count of 3 and is handled as a single click.
		if (getTapCount() == 2) {
			clickListener.doubleClick(widgetId);
		} else {
			clickListener.click(widgetId);
		}
		// Quest progress is reported for single and double clicks alike, after the target has
		// handled the click.
		QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, widgetId, WidgetActivity.CLICK);
	}
}
