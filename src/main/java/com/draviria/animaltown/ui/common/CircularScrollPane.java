/*
 * Horizontal scroll pane that acts as an endless spinning wheel of reward items and stops on an
 * item drawn from a weighted probability model. Each added item is placed twice, as itself and as
 * its duplicate, and both enter the model with half the given weight. layout fixes the cell width
 * and how many cells move per wrap step. draw rotates widgets between the two ends of the row
 * whenever the scroll nears an edge, so the row seems to wrap, while spin flings the pane through
 * its gesture listener. When the fling stops, draw centers the item under the middle, and
 * onSpinEnd swaps the chosen target into that cell before notifying the listener and the items.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.ProbabilityReward;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.util.DistributedProbabilityModel;

import java.util.List;

public class CircularScrollPane extends ScrollPane {
	// width of each item at center based on current layoutable data.
	private float widgetWidth = 10f;
	/**
	 * Horizontal fling velocity that spin passes to the gesture listener; it is positive, so draw
	 * treats a velocity at or below zero as the end of a spin.
	 */
	private static final float SPIN_VELOCITY = 5000f;
	private static final int SPIN_TIME_IN_SECS = 5;
	/**
	 * Number of cells moved per wrap step; layout sets it to a quarter of the child count, rounded
	 * down, so with fewer than four children it is 0 and the row never wraps.
	 */
	private int shiftSize = 1;
	/**
	 * Item the wheel should stop on; spin draws one from the model only when none is set, and
	 * onSpinEnd leaves it set, so later spins reuse it until setNextSpinTarget is called again.
	 */
	private CircularScrollPaneItem nextSpinTarget = null; 
	private Container itemContainer;
	private CircularScrollPaneListener listener;
	/**
	 * ScrollPane's own gesture listener, found in the constructor; spin does nothing when it is
	 * absent.
	 */
	private ActorGestureListener flickScrollListener;
	private DistributedProbabilityModel<CircularScrollPaneItem> probModel;
	/**
	 * True from onSpinStart until draw sees the fling stop with the item centered.
	 */
	private boolean isSpinning = false;
	/**
	 * Scratch list that rotateCells fills with the widgets it lifts off one end before moving the
	 * rest.
	 */
	private Array<Object> widgetShiftArray = new Array<Object>(SPIN_TIME_IN_SECS);
	private Vector2 coords = new Vector2();
	public CircularScrollPane(CircularScrollPaneListener listener, ScrollPaneStyle style) {
		super(null);
		if(style != null ) {
			setStyle(style);
		}
		itemContainer = new Container();
		setWidget(itemContainer);
		this.listener = listener;
		setOverscroll(false, false);
		// The five-second fling time sets how long a spin runs before the pane comes to rest.
		setFlingTime(5f);
		// Picks up the flick-scroll gesture listener that ScrollPane registers on itself; if
		// several match, the last one wins.
		Array<EventListener> listeners = getListeners();
		for(int i = 0 ; i < listeners.size ; i++) {
			if(listeners.get(i) instanceof ActorGestureListener) {
				flickScrollListener = (ActorGestureListener)listeners.get(i);
			}
		}
		probModel = new DistributedProbabilityModel<CircularScrollPane.CircularScrollPaneItem>(new FloatArray(), true);
	}
	
	public CircularScrollPane(CircularScrollPaneListener listener) {
		this(listener, null);
	}
	
	/*
	 * Adds a circular scroll pane item to the container (thus creating duplicate and returns nothing, add would return the table cell)
	 */

	public void addItem(CircularScrollPaneItem item, float probability, UIProperties padLeft, UIProperties padRight, UIProperties padTop, UIProperties padBottom) {
		Cell cell = itemContainer.add(item);
		if(padLeft != null) {
			cell.padLeft(padLeft.getValue());
		}
		if(padRight != null) {
			cell.padRight(padRight.getValue());
		}
		if(padTop != null) {
			cell.padTop(padTop.getValue());
		}
		if(padBottom != null) {
			cell.padBottom(padBottom.getValue());
		}
		
		// Each copy gets half the weight, so the pair is drawn with the full given probability;
		// for example, 0.4 gives 0.2 to the item and 0.2 to its duplicate.
		probModel.addProbability(probability/2f, item);
		
		//lets create a dummy duplicate item
		CircularScrollPaneItem duplicate = item.getDuplicate();
		// The duplicate gets the same padding as the original, which keeps the cells even for the
		// width split in layout.
		cell = itemContainer.add(duplicate);
		
		if(padLeft != null) {
			cell.padLeft(padLeft.getValue());
		}
		if(padRight != null) {
			cell.padRight(padRight.getValue());
		}
		if(padTop != null) {
			cell.padTop(padTop.getValue());
		}
		if(padBottom != null) {
			cell.padBottom(padBottom.getValue());
		}
		
		probModel.addProbability(probability/2f, duplicate);
		
	}
	
	public void addRow(){
	    itemContainer.row();
	}
	
	/**
	 * Draws a fresh target from the weighted model, stores it for the next spin and returns it, so
	 * a caller knows the result before the wheel stops.
	 */
	public CircularScrollPaneItem setNextSpinTarget() {
		nextSpinTarget =  probModel.getNextItem();
		return nextSpinTarget;
	}

	public Container getItemContainer() {
		return itemContainer;
	}
	
	@Override
	public void layout() {
		super.layout();
		//lets lock widget width
		widgetWidth = itemContainer.getWidth() / itemContainer.getChildren().size;
			//lock number of cells to be rotated
		shiftSize = itemContainer.getChildren().size / 4;
	}
	
	/**
	 * Starts a spin only when the gesture listener was found; without it no fling happens and
	 * onSpinStart is not called.
	 */
	public void spin() {
		if(nextSpinTarget == null) {
			setNextSpinTarget();
		}
		if(flickScrollListener != null) {
			flickScrollListener.fling(null, SPIN_VELOCITY, 0, 0);
			onSpinStart();
		}
	}
	
	/**
	 * Disables touch on the pane for the spin, tells the listener, and makes every item show its
	 * hidden face.
	 */
	private void onSpinStart(){
		setTouchable(Touchable.disabled);
		if(listener != null) {
			listener.onSpinStart();
		}
		Array<Actor> items = itemContainer.getChildren();
		for(int i = 0; i < items.size; i++) {
			if(items.get(i) instanceof CircularScrollPaneItem) {
				((CircularScrollPaneItem) items.get(i)).onSpinStart();
			}
		}
		isSpinning =  true;
	}
	
	/**
	 * Puts nextSpinTarget into the cell where the wheel stopped and moves the stopped actor into
	 * the target's old cell, so the picked reward is the one shown at the center. When hit is the
	 * target, both cells are the same and it stays in place. When either cell is missing, no swap
	 * happens but the listener and items are still notified. The listener receives hit, the actor
	 * found at the center.
	 */
	private void onSpinEnd(Actor hit){
		// remove target from hit cell and then place it to the correct position
		Cell<CircularScrollPaneItem> firstCell = getItemContainer().getCell(hit);
		Cell<CircularScrollPaneItem> secondCell = getItemContainer().getCell(nextSpinTarget);
			
		if(firstCell != null && secondCell != null) {
			// Clearing the target's cell first detaches the target before it is set into the hit
			// cell.
			secondCell.setWidget(null);
			firstCell.setWidget(nextSpinTarget);
			secondCell.setWidget((CircularScrollPaneItem)hit);
		}
		getItemContainer().invalidate();
		if(listener != null) {
			listener.onSpinEnd(hit);
		}
		Array<Actor> items = itemContainer.getChildren();
		for(int i = 0; i < items.size; i++) {
			if(items.get(i) instanceof CircularScrollPaneItem) {
				((CircularScrollPaneItem) items.get(i)).onSpinEnd();
			}
		}
	}
	
	/**
	 * Rotates the widgets, not the cells, by cellsToRotate places, wrapping those pushed off one
	 * end to the other. Example with widgets A B C D E and 2: towards the right gives D E A B C,
	 * towards the left gives C D E A B. Does nothing with fewer than two cells.
	 */
	private void rotateCells(int cellsToRotate, boolean towardsRight) {
		List<Cell> cells = itemContainer.getCells();
		if(cells.size() > 1) {
			widgetShiftArray.clear();
			if(towardsRight) {
				// first backup all the cells that will have to shift their data to the beginning
				for(int i = 0; i < cellsToRotate; i++) {
					Cell rightCell = cells.get(cells.size() - cellsToRotate + i);
					widgetShiftArray.add(rightCell.getWidget());	
					rightCell.setWidget(null);
				}
			
				//reladjust all the cells from left to right
				for(int i = 0; i < cells.size() - cellsToRotate; i++) {
					// Walks from the right end so each widget moves into a cell already emptied by
					// the backup or the previous step, never onto one still to be read.
					Cell leftCell = cells.get(cells.size() - cellsToRotate -1 - i);
					Cell rightCell = cells.get(cells.size() - 1 - i);
					Object leftCellWidget = leftCell.getWidget();
					leftCell.setWidget(null);
					rightCell.setWidget(leftCellWidget);
				}
			
				//now copy the cells that were backed up and push them at the beginning
				for(int i = 0; i < cellsToRotate; i++) {
					// The lifted widgets fill the first cells in their original order.
					cells.get(i).setWidget(widgetShiftArray.get(i));
				}
			} else {
				for(int i = 0; i < cellsToRotate; i++) {
					Cell leftCell = cells.get(i);
					widgetShiftArray.add(leftCell.getWidget());	
					leftCell.setWidget(null);
				}
			
				//reladjust all the cells from right to left
				for(int i = 0; i < cells.size() - cellsToRotate; i++) {
					// Walks from the left so each target cell was already emptied by the backup or
					// the previous step.
					Cell leftCell = cells.get(i);
					Cell rightCell = cells.get(cellsToRotate + i);
					Object rightCellWidget = rightCell.getWidget();
					rightCell.setWidget(null);
					leftCell.setWidget(rightCellWidget);
				}
			
				//now copy the cells that were backed up and push them at the end
				for(int i = 0; i < cellsToRotate; i++) {
					cells.get(cells.size() + i - cellsToRotate).setWidget(widgetShiftArray.get(i));
				}
			}
		}
	}
		
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// Wraps the row whenever the scroll enters the outer fifth on either side: widgets rotate
		// by shiftSize and the scroll moves by the same width, so the visible items do not jump.
		// Example: with shiftSize 2 and widgetWidth 100, a scroll percent of 0.1 rotates two
		// widgets to the front and adds 200 to scrollX.
		float scrollPercentX = getScrollPercentX();
		boolean isShifted = false;
		if(scrollPercentX < 0.2) {
			rotateCells(shiftSize, true);
			setScrollX(getScrollX() + shiftSize * widgetWidth);
			isShifted = true;
		} else if(scrollPercentX > 0.8) {
			rotateCells(shiftSize, false);
			setScrollX(getScrollX() - shiftSize * widgetWidth);
			isShifted = true;
		}
		
		// A spin ends only on a frame with no wrap and no remaining positive velocity.
		if(isSpinning && isShifted == false && getVelocityX() <= 0 ) {
			isSpinning = false;
			// Index of the cell under the pane's horizontal center, assuming equal cell widths;
			// for example, scrollX 250, pane width 300 and widgetWidth 100 give (250 + 150) / 100
			// = 4.
			int childIndex = (int)((getScrollX() + getWidth() / 2.0f) / widgetWidth);
			Actor hit = (Actor)itemContainer.getCells().get(childIndex).getWidget();
			// coords becomes the item's center in container coordinates; subtracting scrollX and
			// half the pane width gives its offset from the visible center, adjusted by
			// UIProperties.TWO. With no listener or no widget, isSpinning stays false and
			// onSpinEnd is not called.
			if(listener != null && hit != null) {
				//adjust child position to center
				hit.localToParentCoordinates(coords.set(hit.getWidth() / 2.0f, hit.getHeight()  /2f));
				//now remove complete scroll and add childrens x to get final value
				float deltaX = coords.x - getScrollX() - getWidth() / 2.0f + UIProperties.TWO.getValue();
				
				// A leftover offset of half a pixel or more that the scroll can still take re-centers
				// and keeps spinning, so onSpinEnd fires on the frame where the item is centered, or
				// the scroll is held at its edge.
				if(Math.abs(deltaX) >= 0.5f && MathUtils.clamp(getScrollX() + deltaX, 0, getMaxX()) != getScrollX()) {
					setScrollX(getScrollX() + deltaX);
					isSpinning = true;
				} else {
					onSpinEnd(hit);
				}
			}
		}
		super.draw(batch, parentAlpha);
	}
	
	/**
	 * onSpinStart fires when the fling begins, and onSpinEnd fires with the actor found at the
	 * center once it has settled.
	 */
	public static interface CircularScrollPaneListener {
		public void onSpinEnd(Actor targetedItem);
		public void onSpinStart();
	}
	
	/**
	 * Wheel entry for one ProbabilityReward that shows a '?' label while spinning and its reward
	 * content at rest; subclasses supply the image and a duplicate for the wheel's second copy.
	 */
	public static abstract class CircularScrollPaneItem extends VerticalContainer{
		private ProbabilityReward probabilityReward;
		private Label hideLabel;
		private Container showContainer;
		/**
		 * initialize runs inside this constructor, before subclass field initializers, so subclass
		 * overrides of getRewardImage and addQuantity see their own fields unset;
		 * probabilityReward is assigned first so addQuantity can read it.
		 */
		protected CircularScrollPaneItem(ProbabilityReward probabilityReward, UiAsset bgAsset) {
			super(bgAsset);
			this.probabilityReward = probabilityReward;
			initialize();
		}
		
		public ProbabilityReward getProbabilityReward(){
			return probabilityReward;
		}
		
		/**
		 * Builds the reward view, adds the '?' label, then calls onSpinEnd so a new item starts
		 * with its reward shown.
		 */
		protected void initialize () {
			showContainer = new VerticalContainer();
			TextureAssetImage rewardImage = getRewardImage();
			if(rewardImage != null) {
				showContainer.add(rewardImage);
			}
			addQuantity();
			
			hideLabel = addLabel("?", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_52)).getWidget();
			hideLabel.setAlignment(Align.center, Align.center);
			onSpinEnd();
		}
		
		/**
		 * Adds a right-aligned label of "x" plus the quantity, for example x3; items without a
		 * reward get no quantity label.
		 */
		protected void addQuantity() {
			if(probabilityReward != null) {
				showContainer.addLabel("x" + probabilityReward.getQuantity(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24)).expandX().right().padRight(UIProperties.TWENTY_FIVE.getValue());
			}
		}
		
		protected abstract CircularScrollPaneItem getDuplicate();
		
		/**
		 * Puts the reward view back into the item's first cell, sets its alpha to 0 and fades it
		 * in over 1.5 seconds.
		 */
		public void onSpinEnd(){
			getCells().get(0).setWidget(showContainer);
			getCells().get(0).fill().expand();
			showContainer.getColor().a = 0f;
			showContainer.addAction(Actions.alpha(1f, 1.5f));
		}
		
		/**
		 * Replaces the first cell's content with the '?' label, so the reward stays hidden while
		 * the wheel spins.
		 */
		public void onSpinStart(){
			getCells().get(0).setWidget(hideLabel);
		}
		
		protected abstract TextureAssetImage getRewardImage();
		
		@Override
		public String toString() {
			if(probabilityReward != null) {
				return "CircularScrollPaneItem : " + probabilityReward.getReward() + ":" + probabilityReward.getQuantity();
			} else {
				return "CircularScrollPaneItem";
			}
		}
	}
}
