/*
 * Builds the detail column for one attack-log entry. It stacks a victory or defeat heading, a
 * retaliate button tagged with the enemy's id and a "time ago" line, then returns the column for
 * the parent to place.
 */
package com.draviria.animaltown.ui.popupses;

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

public class AttackLogDetailUIES extends AttackLogDetailUI {

	public AttackLogDetailUIES(WidgetId widget, UserAttackedLogs attackLog, PopUp parent) {
		super(widget, attackLog, parent);
	}
	
	@Override
	protected VerticalContainer getAttackDetailContainer(Boolean battleWon, WidgetId widget, UserAttackedLogs attackLog) {
		VerticalContainer attackDetail = new VerticalContainer(this);
        Label victoryDefeatTextLabel;
        // The heading's text and color follow battleWon: victory in custom blue, defeat in custom
        // red. battleWon is a boxed Boolean, so a null value throws when unboxed.
        if (battleWon) {
        	victoryDefeatTextLabel = new CustomLabel(UiText.VICTORY.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
        	victoryDefeatTextLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
    	}
        else {
        	victoryDefeatTextLabel = new CustomLabel(UiText.DEFEAT.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
        	victoryDefeatTextLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMRED));
        }
        // A negative top padding pulls the heading up toward whatever sits above it in the table.
        attackDetail.add(victoryDefeatTextLabel).padTop(-UIProperties.SIX.getValue());
        
        // The button's widget id gets the enemy id as a suffix, so the id carries which enemy the
        // retaliation targets.
        Cell<CustomDisablingTextButton> textButtonCell = attackDetail.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, widget.setSuffix(attackLog.getEnemyId()), UiText.RETALIATE.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_14))
                .width(UIProperties.ONE_HUNDRED_AND_FIFTY_FIVE.getValue());
        textButtonCell.getWidget().getLabelCell().padBottom(UIProperties.FOUR.getValue());
        // The start time is in seconds and is scaled to milliseconds to match the server clock.
        // For example, a start of 1000 s against a server time of 1,060,000 ms gives 60,000 ms
        // elapsed, which is then formatted as text.
        String elapsedtime = Utility.getTimeTextFromDuration(Utility.getCurrentEpochTimeMillisOnServer() - (attackLog.getStartTime() * 1000L));
        // Every "#" in the localized ago text is replaced with the formatted elapsed time.
        Label timeLabel = new CustomLabel (UiText.AGO.getText().replaceAll("#", elapsedtime), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
        // Setting the label's color after construction tints the white-styled text black.
        timeLabel.setColor(Color.BLACK);
        attackDetail.add(timeLabel).padTop(-UIProperties.THREE.getValue());
        return attackDetail;
	}
}
