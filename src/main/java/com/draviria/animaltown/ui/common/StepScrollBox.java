/*
 * Wraps a vertical container in a StepScrollPane with a fixed preferred size, and turns quest
 * scroll up and down button clicks into one-step scrolls of that pane.
 */
package com.draviria.animaltown.ui.common;

import com.draviria.acore.ui.IClickListener;

public class StepScrollBox extends VerticalContainer implements IClickListener
{	
	private StepScrollListener listener;
	
	private StepScrollPane scrollPane;
	
	public StepScrollBox(WidgetId widgetId, WidgetId paneId, int _width, int _height)
	{
		super(widgetId);
		// Registers itself as the container's click listener; click acts only on the two quest
		// scroll button ids and ignores any other id.
		setListener(this);
		VerticalContainer questBox = new VerticalContainer();
		scrollPane = new StepScrollPane(questBox, paneId.getName());
		add(scrollPane).prefWidth(_width).prefHeight(_height);	
		scrollPane.setWidth(_width);
		// The pane is also the step listener, so each button click starts at most one animated row
		// step.
		listener = scrollPane;
		
		
	}
	
	public VerticalContainer getScrollBox()
	{
		return scrollPane.getWidget();
	}

	@Override
	public void click(WidgetId widgetId)
	{
		switch(widgetId)
		{
		case QUEST_SCROLL_DOWN_BUTTON:
			listener.stepScrollDown();
			break;
		case QUEST_SCROLL_UP_BUTTON:
			listener.stepScrollUp();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void unfocus() {
		
	}

	@Override
	public void focus() {
		
	}

	@Override
	public void doubleClick(WidgetId widgetId) {
		
	}
}
