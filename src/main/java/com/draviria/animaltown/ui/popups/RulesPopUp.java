/*
 * Builds a popup that shows a "rules" heading above a vertically scrolling list of rule entries,
 * followed by an OK button. Each constructor stores either one delimited string or an array,
 * registers the popup as its own click listener, and then calls initialize, which reads whichever
 * field was set. Each entry becomes a row with a scaled target icon and a wrapped label. Pressing
 * OK stashes the popup before the click is passed to the superclass.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;

public class RulesPopUp extends PopUp {

    private String rules;
    private String[] rulesList;

    public RulesPopUp(String rules) {
        super(WelcomeScreenPopup.getBgAsset(), WidgetId.RULES_POPUP);
        this.rules = rules;
        // Registers this popup as its own listener so that its click method below receives widget
        // clicks.
        setListener(this);
        initialize();
        // With clipping on, children drawn outside the popup's bounds are cut off.
        setClip(true);
    }

    public RulesPopUp(String[] rulesList) {
        super(WelcomeScreenPopup.getBgAsset(), WidgetId.RULES_POPUP);
        this.rulesList = rulesList;
        setListener(this);
        initialize();
        setClip(true);
    }

    private void initialize() {
        VerticalContainer gameUpdateDetailContainer = new VerticalContainer(this);
        Label updatesText = new CustomLabel(UiText.RULES.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_32));
        gameUpdateDetailContainer.add(updatesText).left().padLeft(UIProperties.TWENTY_EIGHT.getValue()).padTop(UIProperties.TWENTY.getValue());

        VerticalContainer updateTextContainer = new VerticalContainer();

        // The libGDX argument order is background, horizontal bar, horizontal knob, vertical bar,
        // vertical knob, so only the vertical bar and knob get drawables.
        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, SettingsPopUp.getScrollBarBoundary(updateTextContainer), SettingsPopUp.getScrollBarBody(updateTextContainer));
        ScrollPane updateTextPane = new ScrollPane(updateTextContainer, scrollStyle);
        // Keeps the scroll bar visible at all times.
        updateTextPane.setFadeScrollBars(false);
        // Locks horizontal scrolling and leaves vertical scrolling on, so wrapped rows only move
        // up and down.
        updateTextPane.setScrollingDisabled(true, false);

        // A single rules string holds its entries separated by "//"
        if (rulesList == null) {
            // Java's split drops trailing empty strings, so "A//B//" gives the two entries "A" and
            // "B".
            rulesList = rules.split("//");
        }
        if (rulesList != null) {
            for (String rules : rulesList) {
                updateTextContainer.add(bulletContentDetails(rules)).left().padTop(UIProperties.FIVE.getValue());
            }
        }

        // The pane has a fixed height of UIProperties.THREE_HUNDRED, so a list taller than that
        // scrolls.
        gameUpdateDetailContainer.add(updateTextPane).expand().left().height(UIProperties.THREE_HUNDRED.getValue()).width(UIProperties.SEVEN_HUNDRED.getValue());
        this.addOKButton(gameUpdateDetailContainer);
        add(gameUpdateDetailContainer).expand().left().width(UIProperties.SIX_HUNDRED_TWENTY.getValue()).padLeft(UIProperties.SIXTY.getValue());
    }

    @Override
    protected void pushRequiredTextureAssets() {
    }

    protected void addOKButton(Container gameUpdateDetailContainer) {
        gameUpdateDetailContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.OK_BUTTON, UiText.OKAY.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).expand().bottom().center().padLeft(UIProperties.SEVENTY.getValue()).padTop(UIProperties.TEN.getValue());
    }

    private Container bulletContentDetails(String bulletText) {
        Container bulletDataContainer = new Container();

        Label updateText = new CustomLabel(bulletText, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18), true);
        updateText.setWrap(true);
        updateText.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
        // The icon is drawn at 80% of its size, so a 40 by 40 icon becomes 32 by 32.
        bulletDataContainer.addImage(WelcomeScreenPopup.getTargetIcon()).size(WelcomeScreenPopup.getTargetIcon().getWidth() * 0.80f, WelcomeScreenPopup.getTargetIcon().getHeight() * 0.80f).left().padLeft(UIProperties.TWENTY_TWO.getValue());
        // Wrapping needs a definite width, and this cell width provides it.
        bulletDataContainer.add(updateText).width(UIProperties.SIX_HUNDRED_TWENTY.getValue()).expandX().left().padLeft(UIProperties.FOUR.getValue()).padBottom(UIProperties.FOUR.getValue());
        return bulletDataContainer;
    }


    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
            case OK_BUTTON:
                // The popup is stashed first, and then the click is still passed on to the
                // superclass.
                stash();
                break;
            default:
                break;
        }
        super.click(widgetId);
    }

}
