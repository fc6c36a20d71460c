/*
 * Scrolls the pane by one row per request, animated over Config.STEP_SCROLL_TIMER seconds. A
 * request measures the container row at the edge of the viewport and sets a speed that covers that
 * row's height in the timer's time. Each act call then moves the scroll position until the timer
 * runs out. Requests made while a step is running are ignored, because scrollDirection returns to
 * SCROLL_NONE only when a step ends or there are no rows.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.animaltown.Config;

public class StepScrollPane extends ScrollPane implements StepScrollListener
{		
	private VerticalContainer container;
	private int stepLen = 20;
	private ScrollState scrollDirection = ScrollState.SCROLL_NONE;
	private float scrollTimer = 0f;
	private int stepScrollVelocity = 100;
	
	enum ScrollState
	{
		SCROLL_DOWN, SCROLL_UP, SCROLL_NONE;
	}
	
	public StepScrollPane(Actor widget, String name)
	{
		super(widget);
		setName(name);
		container = (VerticalContainer)widget;
		this.setTouchable(Touchable.childrenOnly);
	}	
	
	public VerticalContainer getWidget()
	{
		return container;
	}
	
	@Override
	public void act(float __delta) 
	{	
		// Each frame moves by its full delta, and the direction resets only once the timer is at
		// or below zero.
		if(scrollTimer > 0f)
		{
			switch(scrollDirection)
			{
			case SCROLL_DOWN:
				setScrollY(getScrollY() - stepScrollVelocity * __delta);
				break;
			case SCROLL_UP:
				setScrollY(getScrollY() + stepScrollVelocity * __delta);
				break;
			default:
				break;
			}
			scrollTimer -= __delta;
			if(scrollTimer <= 0)
			{
				scrollDirection = ScrollState.SCROLL_NONE;
			}
		}
		super.act(__delta);
	}
	
	@Override
	public void stepScrollUp() {
		
		if(scrollDirection == ScrollState.SCROLL_NONE)
		{
			scrollDirection = ScrollState.SCROLL_UP; 
			// Looks up the row 10 units inside the top of the visible area, in the container's
			// y-up coordinates.
			setScrollParamaters(container.getHeight() - getScrollY() - 10);
		}
	}

	@Override
	public void stepScrollDown() {
		
		if(scrollDirection == ScrollState.SCROLL_NONE)
		{
		scrollDirection = ScrollState.SCROLL_DOWN; 
		// Looks up the row 10 units inside the bottom of the visible area: container height minus
		// scroll, minus pane height, plus 10.
		setScrollParamaters(container.getHeight() - getScrollY() - getHeight() + 10);
		}
	}
	
	private void setScrollParamaters(float posY)
	{
		if( container.getCells().size() == 0)
		{
			scrollDirection = ScrollState.SCROLL_NONE;
			return;
		}
		// Positions above or below every row are clamped to the first or last cell.
		int row = container.getRow(posY);
		if( row < 0)
			row = 0;
		if( row >= container.getCells().size())
			row = container.getCells().size() -1; 
		Cell cell = container.getCells().get(row);
		stepLen = getCellVLength(cell);
		// Example: a 60-unit row with a timer of 0.5 s gives a speed of 120 units per second. The
		// speed is truncated to int.
		stepScrollVelocity = (int) (stepLen / Config.STEP_SCROLL_TIMER);
		scrollTimer = Config.STEP_SCROLL_TIMER;
	}
	
	private int getCellVLength(Cell cell)
	{
		// Row length is the widget height plus the top and bottom padding, each padding truncated
		// to int before the sum.
		return (int)(cell.getWidgetHeight() + (int)cell.getPadBottom() + (int)cell.getPadTop());
	}
}
