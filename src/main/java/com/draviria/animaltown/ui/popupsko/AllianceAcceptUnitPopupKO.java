/*
 * KO variant of the alliance accept-units popup, used both to accept requested units and to sell
 * killed alliance units. initializeAll picks the title and creates the outer column.
 * initializeLayout then fills that column in order: a supply progress bar with an overlaid count,
 * a scrollable five-column grid of unit tiles, and a description with one action button. The
 * isAllianceUnitKill flag selects the title, the source of the unit counts, and the button's id
 * and text.
 */
package com.draviria.animaltown.ui.popupsko;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.ui.CalloutMenu;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.ProgressBar;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceAcceptUnitPopup;
import com.draviria.animaltown.ui.popups.AllianceSendUnitPopup;
import com.draviria.animaltown.ui.popups.AttackPreperationPopup;
import com.draviria.animaltown.ui.popups.TournamentPopUp;
import com.draviria.animaltown.user.User;

import java.util.Map;

public class AllianceAcceptUnitPopupKO extends AllianceAcceptUnitPopup {
    /**
     * Used for an incoming unit request; the request details supply the unit counts shown.
     */
    public AllianceAcceptUnitPopupKO(UnitRequest acceptRequestDetails, CalloutMenu allianceCallout){
        super(acceptRequestDetails, allianceCallout);
    }

    /**
     * Used for the killed-units case, where no request details are given and counts come from
     * alliance assets among all attacking actors.
     */
    public AllianceAcceptUnitPopupKO(boolean isAllianceUnitKill) {
        super(isAllianceUnitKill);
    }

    /**
     * Chooses the kill title when isAllianceUnitKill is set, otherwise the received-units title.
     */
    protected void initializeAll() {
        String title = UiText.ALLIANCE_RECEIVED_UNITS.getText();
        if (isAllianceUnitKill){
            title = UiText.ALLIANCE_RECEIVED_UNITS_KILL.getText();
        }
        initTitleAndCloseButton(title, titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,  (int) UIProperties.TWENTY_SIX.getValue(), (int) UIProperties.SIXTEEN.getValue(), (int) UIProperties.TWELVE.getValue());
        // The column must exist before initializeLayout runs, because that method adds every
        // section to it.
        allianceAcceptUnitContainer = new VerticalContainer();
        initializeLayout();
        add(allianceAcceptUnitContainer).expand().top();
    }

    protected void initializeLayout(){
        Container progressBarContainer = new Container(AttackPreperationPopup.getAttackPrepBg());
        progressBarContainer.addImage(UiAsset.POPUP_STORAGE_GLOW_ICON).size(UIProperties.THIRTY.getValue(), UIProperties.THIRTY.getValue()).padLeft(UIProperties.FIVE.getValue()).padBottom(UIProperties.EIGHT.getValue());
        Stack progressBarStack = new Stack();
        Container progressBar = new Container();
        // The bar runs from 0 to the alliance HQ capacity and is filled to the current alliance
        // supply count.
        ProgressBar tournamentTimerProgressBar = new ProgressBar(AttackPreperationPopup.getProgressBarBg(), AttackPreperationPopup.getProgressBarFill(), AllianceSendUnitPopup.getBarLeft(),
                AllianceSendUnitPopup.getBarRight(), 0, User.allianceHQ.getCapacity(), User.allianceHQ.getCurrentAllianceSupplyCount(), UIProperties.ONE.getValue(), 0f, false);
        Container timerContainer = new Container();
        // '#' becomes the current count and '?' the capacity, replacing every occurrence of each.
        // For example, a text of "# / ?" with 12 supplies and capacity 20 yields "12 / 20".
        Label remainingTimeLabel = new CustomLabel( UiText.ALLIANCE_SUPPLY_COUNT.getText().replaceAll("#", "" +User.allianceHQ.getCurrentAllianceSupplyCount()).replaceAll("\\?", "" + User.allianceHQ.getCapacity()), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
        // 2 = top, 1 = centered
        remainingTimeLabel.setAlignment(2, 1);
        timerContainer.add(remainingTimeLabel).expand().fill();
        progressBar.add(tournamentTimerProgressBar);
        // The bar goes into the stack first and the label second, so the count text is drawn over
        // the bar.
        progressBarStack.add(progressBar);
        progressBarStack.add(timerContainer);
        progressBarContainer.add(progressBarStack).expand().top().padTop(UIProperties.FIVE.getValue()).padLeft(-UIProperties.TEN.getValue());
        allianceAcceptUnitContainer.add(progressBarContainer).height(UIProperties.FOURTY.getValue()).padTop(UIProperties.SIX.getValue());
        Container userTotalUnitsContainer = new Container();

        ScrollPane scrollPane = new ScrollPane(userTotalUnitsContainer);
        scrollPane.setFadeScrollBars(false);
        // Horizontal scrolling is off and vertical is on, so the grid only scrolls up and down
        // within the fixed pane size.
        scrollPane.setScrollingDisabled(true, false);
        // Never reset inside the loop, so after it this holds the total number of unit types, not
        // the count in the last row.
        int countUnitsInRow = 0;
        Map<Asset, Integer> combatAssetMap;
        // Request mode reads counts from the request. Kill mode builds them from alliance-owned
        // attacking actors.
        if (!isAllianceUnitKill){
            combatAssetMap = acceptRequestDetails.getRequestDetails();
        }else {
            combatAssetMap = AttackPreperationPopup.getCombatAssetMap(User.getAllianceAssets(AttackingCombatActor.allActors));
        }
        // One tile per asset, in the map's iteration order, each showing that asset's count.
        for (Map.Entry<Asset, Integer> entry : combatAssetMap.entrySet()) {
            userTotalUnitsContainer.add(initializeUnitDetailLayout(entry.getKey(), entry.getValue())).top().padTop(UIProperties.THREE.getValue());
            countUnitsInRow++;
            // Starts a new table row after every fifth tile, giving a grid five tiles wide.
            if (countUnitsInRow % 5 == 0){
                userTotalUnitsContainer.row();
            }
        }
        // The filler cell expands to push tiles to the top. With 3 unit types it spans the 2
        // remaining columns; with 0 it spans all 5.
        if (countUnitsInRow < 5){
            userTotalUnitsContainer.add(new Container()).colspan(5 - countUnitsInRow).expand().top();
        }else {
            // With five or more types, the filler goes on its own row spanning the full five
            // columns.
            userTotalUnitsContainer.row();
            userTotalUnitsContainer.add(new Container()).colspan(5).expand().top();
        }
        // The pane has a fixed FOUR_HUNDRED_TWENTY_FOUR by TWO_HUNDRED_FIFTY_TWO size, so grids
        // taller than that scroll.
        allianceAcceptUnitContainer.add(scrollPane).left().width(UIProperties.FOUR_HUNDRED_TWENTY_FOUR.getValue()).height(UIProperties.TWO_HUNDRED_FIFTY_TWO.getValue()).padTop(UIProperties.EIGHT.getValue()).padLeft(UIProperties.TWENTY_TWO.getValue());
        Container textAndButtonContainer = new Container();
        Label memberLabel = new CustomLabel(description.getText(), KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
        // 8 = left
        memberLabel.setAlignment(8);
        memberLabel.setWrap(true);

        Container attackButtonContainer = new Container(TournamentPopUp.getButtonShadowBg());
        // The popup itself receives clicks from this container's button.
        attackButtonContainer.setListener(this);
        CustomDisablingTextButton attackButton;
        // Accept mode uses the accept id and text. Kill mode uses the kill id with the sell text,
        // so click handling can tell the two apart by widget id.
        if (!isAllianceUnitKill){
            attackButton = attackButtonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, WidgetId.ALLIANCE_ACCEPT_UNIT_BUTTON, UiText.ACCEPT.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_32)).getWidget();
        }else {
            attackButton = attackButtonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, WidgetId.ALLIANCE_ACCEPTED_UNIT_KILL_BUTTON, UiText.SELL_BUTTON.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_32)).getWidget();
        }
        // The pressed state shows a white image of TWO_HUNDRED_FIVE by FIFTY_SEVEN at offset 0,0
        // over the button.
        attackButton.setPressedImage(attackButton.getWhiteImage((int) UIProperties.TWO_HUNDRED_FIVE.getValue(), (int) UIProperties.FIFTY_SEVEN.getValue()), 0, 0);
        textAndButtonContainer.add(memberLabel).expand().width(UIProperties.FOUR_HUNDRED_THIRTY.getValue()).padLeft(UIProperties.THIRTY.getValue());
        textAndButtonContainer.add(attackButtonContainer).width(UIProperties.THREE_HUNDRED_FOUTRY.getValue()).padTop(UIProperties.FIVE.getValue());
        // The text-and-button row is the last section, placed below the scroll pane with TEN units
        // of top padding.
        allianceAcceptUnitContainer.add(textAndButtonContainer).height(UIProperties.EIGHTY.getValue()).expand().top().left().padTop(UIProperties.TEN.getValue());
    }

}
