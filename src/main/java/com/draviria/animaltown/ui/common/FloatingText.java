/*
 * Shows a text label that, once started, waits for startDelay, then either bounces and rises while
 * fading out or simply fades in place, and then removes itself from its parent. Both start methods
 * first call setPosition to pull the label back inside the UI viewport, so its position and size
 * should be set before starting. A click or completed also removes it.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.ui.ActivityStatus;

public class FloatingText extends Container implements IClickListener {

    /**
     * Each instance copies this default at construction, so changing it only affects labels
     * created afterwards.
     */
    public static float ANIMATION_TIME = 2.0f;
	private CustomLabel descLabel;
	private float animationDuration = ANIMATION_TIME;
    private int VERTICAL_DISTANCE = 50;
    private int ZIGZAG_DISTANCE = 6;
    private float ZIGZAG_ANIMATION_TIME = 0.1f;
	private Skin skin;
	/**
	 * Passed to Actions.delay, which takes float seconds, so this counts whole seconds.
	 */
	private long startDelay;

	public FloatingText(Skin skin, String labelStyleName, String text, long startDelay){
		this.skin = skin;
		initializePopup(text, labelStyleName);
        this.startDelay = startDelay;
	}

	/**
	 * Adds a nine-patch background and sizes the container to the label.
	 */
	public FloatingText(Skin skin, String labelStyleName, String text, long startDelay, boolean isSetBackground){
		this.skin = skin;
		initializePopup(text, labelStyleName);
		setBackground(ActivityStatus.getNinePatchBackground());
		this.startDelay = startDelay;
		setWidth(descLabel.getWidth());
		setHeight(descLabel.getHeight());
	}

	public void setAnimationDuration(float animationDuration){
		this.animationDuration = animationDuration;
	}

	private void initializePopup(String text, String labelStyleName) {
		// The label always uses the HYBREA_18 style from the skin.
		Label.LabelStyle labelStyle = skin.get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class);
		descLabel = new CustomLabel(text, labelStyle);
		add(descLabel).expandX().fillX();
	}

	public void addShadow(){
		descLabel.drawShadow(Color.BLACK);
	}

	public void setLabelColor(Color color){
        descLabel.setColor(color);
    }

	public void setLabelText(String text){
        descLabel.setText(text);
    }

	public void startMovingAnimation() {
        setPosition();
        // Moves up 6 and back down 6 at 0.1 s each, then rises 50 while fading to alpha 0 over
        // animationDuration. The last action removes the label and returns true to end the
        // sequence.
        addAction(Actions.delay(startDelay, Actions.sequence(
                Actions.moveBy(0, ZIGZAG_DISTANCE, ZIGZAG_ANIMATION_TIME),
                Actions.moveBy(0, -ZIGZAG_DISTANCE, ZIGZAG_ANIMATION_TIME),
                Actions.parallel(
                        Actions.moveBy(0, VERTICAL_DISTANCE, animationDuration),
                        Actions.alpha(0, animationDuration)
                ),
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        FloatingText.this.remove();
                        return true;
                    }
                }
        )));
    }

	public void startBasicAnimation(){
		setPosition();
		// Fades out in place with no movement, then removes itself.
		addAction(Actions.delay(startDelay, Actions.sequence(
						Actions.parallel(
								Actions.alpha(0, animationDuration)
						),
				new Action() {
					@Override
					public boolean act(float delta) {
						FloatingText.this.remove();
						return true;
					}
				}
		)));
	}

    /**
     * Because of the else-if chain, only the first edge that fails is corrected in a call; a label
     * past both the right and top edges gets only its X fixed. The left test subtracts the width,
     * so x = 30 with width 40 snaps to 0.
     */
    public void setPosition() {
        if (getX() + (getWidth()) > Config.UI_VIEWPORT_WIDTH) {
            setX(Config.UI_VIEWPORT_WIDTH - getWidth());
        }
        else if (getX() - (getWidth()) < 0) {
            setX(0);
        }
        else if (getY() + (getHeight()) > Config.UI_VIEWPORT_HEIGHT) {
            setY(Config.UI_VIEWPORT_HEIGHT - getHeight());
        }
        else if (getY() - (getHeight()) < 0) {
            setY(0);
        }
    }

	@Override
	public void click(WidgetId widgetId) {
        remove();
	}

	@Override
	public void unfocus() {

	}

	@Override
	public void focus() {

	}

	public void completed(Action action) {
		remove();
	}

	public void setStyle (Label.LabelStyle style) {
		descLabel.setStyle(style);
	}

}
