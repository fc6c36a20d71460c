/*
 * Shows the attack log in a vertical scroll pane, with one detail widget per log entry or a
 * message when there is nothing to show. The constructor clears the table, adds the title with a
 * close button, then builds the list. A game parameter set to 1 limits the list to entries where
 * isLastEnemyAttack is true, and shows the empty message when no enemy entries exist. The only
 * button handled is close, which stashes the popup.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.UserAttackedLogs;

import java.util.List;

public class AttackedLogPopUp extends PopUp implements IClickListener {

    private ScrollPane scrollPane;
    private VerticalContainer attackLogContainer;
    private Container selectionMenu;

    public static CustomNinePatch getBgAsset(){
        return UiAsset.get("ui/attacklog/bg/bgattacklog", 49, 50, 637 + 101, 329 + 87, 13, 14, false);
    }

    public AttackedLogPopUp(List<UserAttackedLogs> userAttackedLogs , String attackLog , WidgetId attackLogPopup) {
        super(getBgAsset(), attackLogPopup);
        // Empties the table so the title and list are added to a clean layout.
        clear();
        initializeAll(userAttackedLogs);
    }

    protected void initializeAll(List<UserAttackedLogs> userAttackedLogs) {
        // Uses a title padding of 18 by default.
        initializeAll(userAttackedLogs,UIProperties.EIGHTEEN.getValue());
    }

    protected void initializeAll(List<UserAttackedLogs> userAttackedLogs, float titlePadding){
        initTitleAndCloseButton(UiText.ATTACK_LOGS.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, titlePadding, UIProperties.FIFTEEN.getValue(), UIProperties.TWELVE.getValue());
        initializeLayout(userAttackedLogs);
    }

    public void initializeLayout(List<UserAttackedLogs> userAttackedLogs) {
        attackLogContainer = new VerticalContainer();
        attackLogContainer.setListener(this);
        // No background and no horizontal bar; only the vertical track and knob from SettingsPopUp
        // are set.
        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, SettingsPopUp.getScrollBarBoundary(attackLogContainer), SettingsPopUp.getScrollBarBody(attackLogContainer));
        scrollPane = new ScrollPane(attackLogContainer, scrollStyle);
        scrollPane.setFadeScrollBars(false);
        scrollPane.setScrollingDisabled(true, false);
        if(userAttackedLogs.size() > 0) {
            // If filtering is on and no entry is an enemy attack, the empty message is shown in
            // place of an empty list.
            if(GameParameter.GameParam.ONLY_SHOW_ENEMY_ATTACK_ENTRIES.getIntValue(0) == 1 && !UserAttackedLogs.hasEnemyAttackEntries(userAttackedLogs)){
                attackLogContainer.addLabel(UiText.NO_ATTACK_LOGS_TEXT.getText(), KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class)).expand().center();
            } else {
                for (UserAttackedLogs attackLog : userAttackedLogs) {
                    // Under filtering, entries for which isLastEnemyAttack is false are skipped.
                    if (GameParameter.GameParam.ONLY_SHOW_ENEMY_ATTACK_ENTRIES.getIntValue(0) == 1 && !attackLog.isLastEnemyAttack(userAttackedLogs))
                        continue;
                    // The factory builds the detail widget from the three arguments, whose types
                    // are given in the same order as the constructor parameter types.
                    AttackLogDetailUI attackLogDetailUI = IntlObjGeneratorFactory.getIntlPopupObj(AttackLogDetailUI.class, new Object[]{WidgetId.ATTACKED_LOGS_BUTTON, attackLog, this}, WidgetId.class, UserAttackedLogs.class, PopUp.class);
                    attackLogContainer.add(attackLogDetailUI.padRight(UIProperties.TWENTY.getValue()));
                }
                // A trailing expanding cell keeps the entries packed at the top.
                attackLogContainer.add(new Container()).expand().top();
            }
        } else {
            attackLogContainer.addLabel(UiText.NO_ATTACK_LOGS_TEXT.getText(), KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class)).expand().center();
        }
        add(scrollPane).height(UIProperties.THREE_HUNDRED_SEVENTY.getValue()).width(UIProperties.SEVEN_HUNDRED_FIFTY.getValue()).padTop(UIProperties.EIGHTEEN.getValue());
        // Filler below the scroll pane takes the remaining height.
        add(new Container()).expand().fill().top();
    }

    @Override
    public void click(WidgetId widgetId) {
        // Only the close button acts; other ids are ignored.
        switch (widgetId) {
            case CLOSE_BUTTON:
                stash();
                break;
            default:
                break;
        }
    }

    @Override
    public void doubleClick(WidgetId widgetId) {}

    @Override
    public void unfocus() {

    }

    @Override
    public void focus() {

    }

    @Override
    protected void pushRequiredTextureAssets() {
    }
}
