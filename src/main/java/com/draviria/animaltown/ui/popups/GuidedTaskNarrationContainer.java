/*
 * Shows a narration panel with a character portrait and a wrapped label whose text is typed out
 * one character at a time. setNarrationText either activates the panel and restarts the one reused
 * RollingTextAction on the label, or deactivates the panel when the text is null or blank. The
 * close button also deactivates it. The panel is built once in the constructor and placed at the
 * bottom of the viewport, and setPosition can move it later against any edge or corner.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.RelativePosition;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.WidgetId;

public class GuidedTaskNarrationContainer extends Container implements IClickListener {
    private Label narrationLabel = null;
    /**
     * Default narrator name, read by initializeLayout during construction to pick the portrait.
     */
    private String narratorName = "averyneutral";
    private CustomSkin skin = null;
    private RollingTextAction currentRollingTextAction = null;
    /**
     * Last text shown, so a repeated call with the same string does not restart the typing effect.
     */
    private String currentNarrationText = "";
    Container narrationMenuContainer;
    Cell<Label> narrationLabelCell;

    private static final int BORDER_PADDING = 10;

    public GuidedTaskNarrationContainer(CustomSkin skin) {
        super(UiAsset.GUIDED_TASK_NARRATIVE_POPUP_BG);
        this.skin = skin;
        narrationMenuContainer = new Container();
        initializeLayout();
        setListener(this);
    }

    protected void initializeLayout() {

        narrationMenuContainer.addImage(GenericCharacterMessagePopup.getCharacter(this.narratorName))
                .size(UIProperties.ONE_HUNDRED_AND_THIRTY_TWO.getValue(), UIProperties.ONE_HUNDRED_AND_THREE.getValue()).expand().left()
                .padBottom(UIProperties.FOURTEEN.getValue()).padLeft(UIProperties.SIX.getValue());

        Container narrationTextContainer = new Container();
        this.narrationLabel = new CustomLabel("", this.skin.getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
        this.narrationLabel.setWrap(true);
        this.narrationLabel.setAlignment(8, 8);

        narrationLabelCell = narrationTextContainer.add(this.narrationLabel).center().expand().fill();
        narrationMenuContainer.add(narrationTextContainer).width(UIProperties.ONE_HUNDRED_AND_EIGHTY.getValue())
                .height(UIProperties.SEVENTY_SIX.getValue()).padRight(UIProperties.FIVE.getValue()).padTop(UIProperties.EIGHT.getValue());

        add(narrationMenuContainer).expand().left().padLeft(-UIProperties.SIX.getValue());
        setPosition(RelativePosition.BOTTOM);
    }

    /**
     * Only the field changes here; the portrait is read from this field when initializeLayout
     * builds the layout.
     */
    public void setNarrator(String narratorName) {
        this.narratorName = narratorName;
    }

    public void setNarrationText(String narrationText) {
        if (narrationText != null && !narrationText.trim().equals("")) {
            activate();
            // The panel has already been activated above, so repeated text keeps it visible
            // without replaying the animation.
            if (narrationText.equals(this.currentNarrationText)) {
                // No need to set the narration since it is the same one
                return;
            }
            this.currentNarrationText = narrationText;
            // A single action instance is reused: a running one is detached from this actor before
            // it is reset, and the first call creates it.
            if (this.currentRollingTextAction != null) {
                removeAction(this.currentRollingTextAction);
            } else {
                this.currentRollingTextAction = new RollingTextAction();
            }
            // reset must come before addAction because it sets the duration from the text length,
            // for example 40 characters × 0.05 s = 2 s.
            this.currentRollingTextAction.reset(narrationText, narrationLabel);
            addAction(this.currentRollingTextAction);
        } else {
            deactivate();
        }
    }

    public void setPosition(RelativePosition relativePosition) {
        switch (relativePosition) {
        case BOTTOM:
            // Centres horizontally, for example a viewport 800 wide and a panel 300 wide give x =
            // 400 − 150 = 250.
            setX((Config.UI_VIEWPORT_WIDTH / 2) - (getWidth() / 2));
            setY(10);
            break;
        case TOP:
            setX((Config.UI_VIEWPORT_WIDTH / 2) - (getWidth() / 2));
            setY(Config.UI_VIEWPORT_HEIGHT - this.getHeight() - BORDER_PADDING);
            break;
        case RIGHT:
            setX(Config.UI_VIEWPORT_WIDTH - getWidth() - BORDER_PADDING);
            setY((Config.UI_VIEWPORT_HEIGHT / 2) - (getHeight() / 2));
            break;
        case LEFT:
            setX(BORDER_PADDING);
            setY((Config.UI_VIEWPORT_HEIGHT / 2) - (getHeight() / 2));
            break;
        case BOTTOMRIGHT:
            setX(Config.UI_VIEWPORT_WIDTH - getWidth() - BORDER_PADDING);
            setY(BORDER_PADDING);
            break;
        case BOTTOMLEFT:
            setX(BORDER_PADDING);
            setY(BORDER_PADDING);
            break;
        case TOPLEFT:
            setX(BORDER_PADDING);
            setY(Config.UI_VIEWPORT_HEIGHT - this.getHeight() - BORDER_PADDING);
            break;
        case TOPRIGHT:
            setX(Config.UI_VIEWPORT_WIDTH - getWidth() - BORDER_PADDING);
            // Unlike the other top cases, this subtracts the active mode HUD height instead of
            // BORDER_PADDING, so the panel sits just below the HUD.
            setY(Config.UI_VIEWPORT_HEIGHT - this.getHeight() - KiwiGame.uiStage.activeModeHud.getHeight());
            break;
        default:
            break;
        }
    }

    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
        case CLOSE_BUTTON:
            deactivate();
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

    private static class RollingTextAction extends TemporalAction {
        private static final float PER_CHAR_TIME = 0.05f;
        private String text = "";
        private Label label = null;
        private int numChars = 0;
        /**
         * Starts at -1, so the first update of a new instance always writes to the label, even
         * when zero characters are shown.
         */
        private int lastCharIndex = -1;

        public RollingTextAction() {
        }

        public void reset(String text, Label label) {
            this.text = text;
            this.numChars = this.text.length();
            this.label = label;
            super.reset();
            // Duration grows linearly with length, so empty text gives a zero duration.
            setDuration(PER_CHAR_TIME * this.numChars);
        }

        @Override
        protected void update(float percent) {
            // percent runs from 0 to 1 over the duration, for example 40 characters at percent 0.5
            // show the first 20; the clamp keeps substring within bounds.
            int charIndex = (int) (this.numChars * percent);
            if (charIndex > this.numChars) {
                charIndex = this.numChars;
            }
            // The label is rewritten only when the visible character count changes, not on every
            // frame.
            if (charIndex != this.lastCharIndex) {
                this.label.setText(this.text.substring(0, charIndex));
                this.lastCharIndex = charIndex;
            }
        }
    }
}
