/*
 * Scroll pane that behaves like an endless wheel of cells along one axis. A spin flings the pane
 * through its own gesture listener, and while it spins, each draw checks how far it has scrolled.
 * Near either end it moves the outermost widgets to the opposite end of the container's cells and
 * moves the scroll offset by the same distance, so the view does not jump. layout() supplies the
 * cell size and shift count that draw() relies on. spin() starts the cycle and stopSpin() lets the
 * fling run out; at the end the pane centres on the target, restores its style and touch state,
 * and notifies the listener.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.tablelayout.Cell;

import java.util.List;

public class GenericCircularScrollPane extends ScrollPane{
	
	private static final int SPIN_TIME_IN_SECS = 1; // time, in seconds, taken for flick
	private static final float SPIN_VELOCITY = 2000; // velocity of spin
	
	private Container itemContainer;
	private CircularScrollPane.CircularScrollPaneListener listener;
	
	private float widgetWidth = 10; // any non-zero value to avoid divide-by-zero
	private float widgetHeight = 10; // any non-zero value to avoid divide-by-zero
	private int shiftSize = 1; // number of cells to shift when rotating, set to a quarter of the cell count
	
	private boolean isSpinning = false;
	private boolean stopSpin = false;
	private Container nextSpinTarget = null;
	private boolean directionInY = false;

	private Touchable previousTouchable;
	private ScrollPaneStyle style;
	
	/**
	 * a temporary list to hold the cells' widgets while they are rotated
	 * in {@link #rotateCells(int, boolean)}.
	 */
	private Array<Object> widgetShiftArray = new Array<Object>(5);
	private Vector2 coords = new Vector2();
	
	private ActorGestureListener flickScrollListener;
	
	/**
	 * Keeps the ActorGestureListener that ScrollPane registered for flick scrolling (the last one,
	 * if there are several); if none is found, spin() only records its target.
	 */
	public GenericCircularScrollPane(Container scrollContainer, ScrollPaneStyle style, CircularScrollPane.CircularScrollPaneListener listener, boolean scrollDirectionInY) {
		super(scrollContainer);
		if (style != null) {
			this.style = style;
			setStyle(style);
		}
		itemContainer = scrollContainer;
		setWidget(itemContainer);
		this.listener = listener;
		// Fling momentum decays over one second.
		setFlingTime(1);
		Array<EventListener> listeners = getListeners();
		for (int i = 0; i < listeners.size; ++i) {
			if (listeners.get(i) instanceof ActorGestureListener) {
				flickScrollListener = (ActorGestureListener) listeners.get(i);
			}
		}
		
		directionInY = scrollDirectionInY;
	}
	
	public Container getItemContainer() {
		return itemContainer;
	}
	
	@Override
	public void layout() {
		super.layout();
		// Assumes every child takes an equal share of the container. For example, 12 children in a
		// 1200 px wide container give widgetWidth 100 and shiftSize 3.
		widgetWidth = itemContainer.getWidth() / itemContainer.getChildren().size;
		widgetHeight = itemContainer.getHeight() / itemContainer.getChildren().size;
		// set shift size to a quarter of the number of cells
		shiftSize = itemContainer.getChildren().size / 4;
	}
	
	/**
	 * Restarts momentum by sending a synthetic fling with a null event at SPIN_VELOCITY on the
	 * chosen axis; it does nothing when no gesture listener was found.
	 */
	private void continueSpin() {
		if (flickScrollListener != null) {
			if (directionInY) {
				flickScrollListener.fling(null, 0, SPIN_VELOCITY, 0);
			} else {
				flickScrollListener.fling(null, SPIN_VELOCITY, 0, 0);
			}
		}
	}
	
	/**
	 * A null target returns before any fling, so no spin state changes.
	 */
	public void spin(Container target) {
		nextSpinTarget = target;
		if (nextSpinTarget == null) {
			return;
		}
		if (flickScrollListener != null) {
			continueSpin();
			onSpinStart();
		}
	}
	
	public void stopSpin() {
		stopSpin = true;
	}

	/**
	 * Saves and disables touchability so input cannot interfere mid-spin, and swaps in an empty
	 * style for the duration. It also clears stopSpin, so a stop requested before this spin does
	 * not end it at once.
	 */
	private void onSpinStart() {
		previousTouchable = getTouchable();
		setTouchable(Touchable.disabled);
		if (style != null) {
			setStyle(new ScrollPaneStyle());
		}
		if (listener != null) {
			listener.onSpinStart();
		}
		isSpinning = true;
		stopSpin = false;
	}
	
	/**
	 * Order matters: the original style comes back first, the target is centred and the container
	 * is invalidated so it re-lays out, then the listener hears of it and input is re-enabled.
	 */
	private void onSpinEnd(Actor hit) {
		if (style != null) {
			setStyle(style);
		}
		scrollToCenter(nextSpinTarget.getX(), nextSpinTarget.getY(), nextSpinTarget.getWidth(), nextSpinTarget.getHeight());
		getItemContainer().invalidate();
		if (listener != null) {
			listener.onSpinEnd(nextSpinTarget);
		}
		if (previousTouchable != null) {
			setTouchable(previousTouchable);
		}
	}
	
	/**
	 * Rotates the widgets, not the cells, circularly by cellsToRotate places. Widgets A B C D E
	 * rotated 2 towards the right become D E A B C; towards the left they become C D E A B.
	 * cellsToRotate must not exceed the cell count, and fewer than two cells is a no-op.
	 */
	private void rotateCells(int cellsToRotate, boolean towardsRight) {
		List<Cell> cells = itemContainer.getCells();
		if (cells.size() <= 1) {
			return;
		}
		/*
		 * cache the widgets that get shifted out of view
		 */
		widgetShiftArray.clear();
		
		if (towardsRight) {
			// if shift is towards-right, take widgets from right-most cells
			
			// store right-most cells
			for (int i = 0; i < cellsToRotate; ++i) {
				Cell rightCell = cells.get(cells.size() - cellsToRotate + i);
				widgetShiftArray.add(rightCell.getWidget());
				rightCell.setWidget(null);
			}
			
			// shift the remaining widgets to the right, starting from the right-most cell
			for (int i = 0; i < cells.size() - cellsToRotate; ++i) {
				// Walking from the end means each widget moves into a slot that is already empty,
				// so nothing is overwritten.
				Cell leftCell = cells.get(cells.size() - cellsToRotate - 1 - i);
				Cell rightCell = cells.get(cells.size() - 1 - i);
				Object leftCellWidget = leftCell.getWidget();
				leftCell.setWidget(null);
				rightCell.setWidget(leftCellWidget);
			}
			
			// put the cached widgets into the first cells
			for (int i = 0; i < cellsToRotate; ++i) {
				cells.get(i).setWidget(widgetShiftArray.get(i));
			}
		} else {
			// cache the left most widgets
			for (int i = 0; i < cellsToRotate; ++i) {
				Cell leftCell = cells.get(i);
				widgetShiftArray.add(leftCell.getWidget());
				leftCell.setWidget(null);
			}
			
			// shift the remaining widgets to the left, starting from the left-most cell
			for (int i = 0; i < cells.size() - cellsToRotate; ++i) {
				// Mirrors the right shift: walking from the start, each widget lands in a slot
				// already vacated.
				Cell leftCell = cells.get(i);
				Cell rightCell = cells.get(cellsToRotate + i);
				Object rightCellWidget = rightCell.getWidget();
				rightCell.setWidget(null);
				leftCell.setWidget(rightCellWidget);
			}
			
			// put cached widgets in the last cells
			for (int i = 0; i < cellsToRotate; ++i) {
				cells.get(cells.size() + i - cellsToRotate).setWidget(widgetShiftArray.get(i));
			}
		}	
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (isSpinning) {
			if (directionInY) {
				float scrollPercentY = getScrollPercentY();
				boolean isShifted = false;
				// In the first or last 20% of the scroll range, widgets rotate toward that end and
				// scrollY moves by the same distance, so the content under the viewport stays put.
				// For example, shiftSize 3 and widgetHeight 100 move scrollY by 300.
				if (scrollPercentY < 0.2f) {
					rotateCells(shiftSize, true);
					setScrollY(getScrollY() + shiftSize * widgetHeight);
					isShifted = true;
				} else if (scrollPercentY > 0.8f) {
					rotateCells(shiftSize, false);
					setScrollY(getScrollY() - shiftSize * widgetHeight);
					isShifted = true;
				}
				// The spin can finish only on a frame with no shift or once a stop is requested;
				// without a stop, the fling is renewed first.
				if (stopSpin || !isShifted) {
					if (!stopSpin) {
						continueSpin();
					}
					if (getVelocityY() >= 0) {
						isSpinning = false;
						// Picks the cell under the viewport's centre: scrollY 250, height 400 and
						// widgetHeight 100 give (250 + 200) / 100 = 4.
						int cellIndex = (int)((getScrollY() + getHeight() / 2) / widgetHeight);
						Actor hit = (Actor)itemContainer.getCells().get(cellIndex).getWidget();
						onSpinEnd(hit);
					}
				}
			} else {
				float scrollPercentX = getScrollPercentX();
				boolean isShifted = false;
				// Same wrap-around logic as the Y branch, using widths and scrollX.
				if (scrollPercentX < 0.2f) {
					rotateCells(shiftSize, true);
					setScrollX(getScrollX() + shiftSize * widgetWidth);
					isShifted = true;
				} else if (scrollPercentX > 0.8f) {
					rotateCells(shiftSize, false);
					setScrollX(getScrollX() - shiftSize * widgetWidth);
					isShifted = true;
				}
				if (stopSpin || !isShifted) {
					if (!stopSpin) {
						continueSpin();
					}
					// The X branch ends on the opposite sign to the Y branch (velocity zero or
					// below).
					if (getVelocityX() <= 0) {
						isSpinning = false;
						int cellIndex = (int)((getScrollX() + getWidth() / 2) / widgetWidth);
						Actor hit = (Actor)itemContainer.getCells().get(cellIndex).getWidget();
						onSpinEnd(hit);
					}
				}
			}
		}
		// Drawing after the rotation and scroll change makes this frame show the adjusted content.
		super.draw(batch, parentAlpha);
	}
}
