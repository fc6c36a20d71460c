/*
 * Attack log entry variant whose detail column stacks a victory or defeat heading, a retaliate
 * button and an elapsed-time line. The outcome picks both the heading text and its color, blue for
 * a win and red for a loss. The retaliate button's widget id carries the enemy id as its suffix,
 * so a click identifies which attacker to answer.
 */
package com.draviria.animaltown.ui.popupsde;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AttackLogDetailUI;
import com.draviria.animaltown.user.UserAttackedLogs;
import com.draviria.animaltown.util.Utility;

public class AttackLogDetailUIDE extends AttackLogDetailUI {

    public AttackLogDetailUIDE(WidgetId widget, UserAttackedLogs attackLog, PopUp parent) {
        super(widget, attackLog, parent);
    }

    protected VerticalContainer getAttackDetailContainer(Boolean battleWon, WidgetId widget, UserAttackedLogs attackLog) {
        VerticalContainer attackDetail = new VerticalContainer(this);

        Label victoryDefeatTextLabel;
        if(battleWon){
            victoryDefeatTextLabel = new CustomLabel(UiText.VICTORY.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
            victoryDefeatTextLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
        } else {
            victoryDefeatTextLabel = new CustomLabel(UiText.DEFEAT.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
            victoryDefeatTextLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMRED));
        }

        // Negative top padding pulls the heading up toward the top of the column.
        attackDetail.add(victoryDefeatTextLabel).padTop(-UIProperties.SIX.getValue());

        Cell<CustomDisablingTextButton> textButtonCell =  attackDetail.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, widget.setSuffix(attackLog.getEnemyId()), UiText.RETALIATE.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_14)).width(UIProperties.ONE_HUNDRED_AND_FIFTY_FIVE.getValue());
        // Extra bottom padding on the button's label cell lifts the text inside the button.
        textButtonCell.getWidget().getLabelCell().padBottom(UIProperties.FOUR.getValue());
        // The start time is treated as seconds and scaled to milliseconds with 1000L, so the math
        // runs in long and cannot overflow int; server time 1,000,060,000 ms and start time
        // 1,000,000 s give 60,000 ms elapsed.
        long elapsedduration = Utility.getCurrentEpochTimeMillisOnServer() - (attackLog.getStartTime() * 1000L);
        String elapsedtime =  Utility.getTimeTextFromDuration(elapsedduration);
        // Every "#" in the localized template is replaced with the duration text, and the label is
        // then recolored black over the white style color.
        Label timeLabel = new CustomLabel(UiText.AGO.getText().replaceAll("#", elapsedtime), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
        timeLabel.setColor(Color.BLACK);
        attackDetail.add(timeLabel).padTop(-UIProperties.THREE.getValue());
        return  attackDetail;
    }

}
