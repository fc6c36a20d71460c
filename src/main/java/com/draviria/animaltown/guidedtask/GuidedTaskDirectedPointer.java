/*
 * Draws an animated arrow, with an optional number, next to a target actor and keeps it there. The
 * constructor picks the arrow image and calls setPosition, which sets the rotation, position
 * offsets and a looping bob animation for the given side. setTarget or attach then record the
 * target and start that animation once. Every frame act re-attaches the pointer to the target
 * while both are visible, so it follows the target as it moves.
 */
package com.draviria.animaltown.guidedtask;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.RelativePosition;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.util.Utility;

public class GuidedTaskDirectedPointer extends Container {

	private RelativePosition position = null;
	private float xOffset = 0;
	private float yOffset = 0;
	private Label textLabel = null;
	/**
	 * Last number passed to setText(int); starting at -1 means the first call with any other value
	 * builds the label.
	 */
	private int lastIntValue = -1;
	/**
	 * Seconds for each half of the bob, so one full out-and-back cycle lasts 0.7 seconds.
	 */
	private static final float ARROW_ANIMATION_TIME = 0.35f;
	private Group pointerGroup = new Group();
	/**
	 * Single looping action built in setPosition; it is added to pointerGroup only while that
	 * group has no actions, so two copies never run at once.
	 */
	private Action animationAction;
	private Actor currentActor;

	public GuidedTaskDirectedPointer(RelativePosition position) {
		super(UiAsset.GUIDED_TASK_DIRECTED_POINTER_RIGHT.getWidth(), UiAsset.GUIDED_TASK_DIRECTED_POINTER_RIGHT.getHeight());
		pointerGroup.setSize(UiAsset.GUIDED_TASK_DIRECTED_POINTER_RIGHT.getWidth(), UiAsset.GUIDED_TASK_DIRECTED_POINTER_RIGHT.getHeight());
		TextureAssetImage pointerImage;
		// Vertical sides use the down-pointing image and horizontal sides the right-pointing one;
		// BOTTOM and RIGHT turn it around in setPosition.
		if (position.equals(RelativePosition.TOP) || position.equals(RelativePosition.BOTTOM)) {
			pointerImage = new TextureAssetImage(UiAsset.GUIDED_TASK_DIRECTED_POINTER_DOWN.getAsset());
		} else {
			pointerImage = new TextureAssetImage(UiAsset.GUIDED_TASK_DIRECTED_POINTER_RIGHT.getAsset());
		}
		pointerGroup.addActor(pointerImage);
		add(pointerGroup);
		setPosition(position);
		setDefaultTouchable(Touchable.disabled);
	}

	public void setText(int text) {
		if (text != lastIntValue) {
			setText(text + "");
			lastIntValue = text;
		}
	}

	public void setText(String text) {
		if (text != null) {
			// The label is created on the first non-null text and reused afterwards; null leaves
			// any existing text unchanged.
			if (textLabel == null) {
				textLabel = new Label(text, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
				textLabel.setX(pointerGroup.getWidth() / 2f - UIProperties.FIVE.getValue());
				textLabel.setY(pointerGroup.getHeight() / 4f);
				pointerGroup.addActor(textLabel);
			} else {
				textLabel.setText(text);
			}
		}
	}

	private void setPosition(RelativePosition position) {
		this.position = position;

		switch (position) {
		case TOP:
			// Each side bobs 50 units away and back along its own axis: TOP moves up first, BOTTOM
			// down, LEFT left and RIGHT right.
			animationAction = Actions.forever(Actions.sequence(Actions.moveBy(0, 50, ARROW_ANIMATION_TIME), Actions.moveBy(0, -50, ARROW_ANIMATION_TIME)));
			break;
		case BOTTOM:
			// Rotating 180 degrees about the group's origin moves the image off its unrotated box,
			// so the offsets set here are added to the position after each attach.
			pointerGroup.setRotation(180);
			yOffset = this.getWidth();
			animationAction = Actions.forever(Actions.sequence(Actions.moveBy(0, -50, ARROW_ANIMATION_TIME), Actions.moveBy(0, 50, ARROW_ANIMATION_TIME)));
			break;
		case LEFT:
			animationAction = Actions.forever(Actions.sequence(Actions.moveBy(-50, 0, ARROW_ANIMATION_TIME), Actions.moveBy(50, 0, ARROW_ANIMATION_TIME)));
			break;
		case RIGHT:
			pointerGroup.setRotation(180);
			xOffset = this.getWidth();
			yOffset = this.getHeight();
			animationAction = Actions.forever(Actions.sequence(Actions.moveBy(50, 0, ARROW_ANIMATION_TIME), Actions.moveBy(-50, 0, ARROW_ANIMATION_TIME)));
			break;
		default:
			break;
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Re-attaches only while both the pointer and its target are visible, so a hidden target
		// leaves the pointer at its last place.
		if (isVisible() && currentActor != null && Utility.ActorUtils.isVisible(currentActor)) {
			attach(currentActor, position);
			setX(getX() + xOffset);
			setY(getY() + yOffset);
		}
	}

	/**
	 * Unlike attach, this neither hides the pointer nor places it now; placement waits for the
	 * next act.
	 */
	public void setTarget(Actor actor) {
		currentActor = actor;
		if (pointerGroup.getActions().size <= 0)
			pointerGroup.addAction(animationAction);
	}

	public void attach(Actor actor) {
		if (currentActor != actor) {
			// A new target hides the pointer for half a second before it reappears; calling again
			// with the same target only re-places it.
			setVisible(false);
			addAction(Actions.delay(0.5f, Actions.visible(true)));
			if (pointerGroup.getActions().size <= 0)
				pointerGroup.addAction(animationAction);
			currentActor = actor;
		}
		// Places the pointer at once, then shifts it by the side's offsets, as act does.
		attach(actor, position);
		setX(getX() + xOffset);
		setY(getY() + yOffset);
	}
}
