/*
 * Builds the alliance "send units" popup with its own layout values by overriding three build
 * hooks of AllianceSendUnitPopup. initializeAll sets the title bar, creates
 * allianceSendUnitContainer and then takes one of two paths. If the request has no id, it shows a
 * loading actor and asks ServerApi for the sender's pending requests, passing this popup as the
 * callback. Otherwise it fills the layout at once. addSendTroopMessage and addremainingTimeLabel
 * build the message line and the supply counter that go into that layout.
 */
package com.draviria.animaltown.ui.popupsko;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.popups.AllianceSendUnitPopup;

public class AllianceSendUnitPopupKO extends AllianceSendUnitPopup
{
    public AllianceSendUnitPopupKO(UnitRequest unitsRequest)
    {
        super(unitsRequest);
    }

    @Override
    protected void addSendTroopMessage() {
        Label memberLabel			= new CustomLabel(UiText.SEND_TROOP_MESSAGE.getText(), KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
        // The negative top pad pulls the message up into the space above its cell.
        allianceSendUnitContainer.add(memberLabel).height(UIProperties.FOURTY.getValue()).expand().top().padTop(-UIProperties.SIX.getValue());
    }

    @Override
    protected Container addremainingTimeLabel() {
        Container timerContainer = new Container();
        // replaceAll takes a regex, so "?" must be escaped while "#" matches as is; a template "#
        // / ?" with currentSupplyCount 3 and totalSupplyShared 10 becomes "3 / 10".
        Label remainingTimeLabel		= new CustomLabel(UiText.SUPPLY_COUNT.getText().replaceAll("#",(""+currentSupplyCount)).replaceAll("\\?",(""+totalSupplyShared)), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
        // label aligned to the top, lines centered
        remainingTimeLabel.setAlignment(2, 1);
        timerContainer.add(remainingTimeLabel).expand().fill().padTop(UIProperties.ONE.getValue());

        return timerContainer;
    }

    @Override
    protected void initializeAll(UnitRequest unitsRequest) {
        initTitleBackAndCloseButton(UiText.ALLIANCE_SEND_UNITS.getText(), titleLabelStyle,this, UiAsset.CLOSE_BUTTON_BLUE,UiAsset.CLOSE_BUTTON_BLUE_H,UiAsset.BACK_BUTTON_BLUE,UiAsset.BACK_BUTTON_BLUE,UIProperties.TWENTY_FOUR.getValue(),UIProperties.EIGHT.getValue(),UIProperties.EIGHTEEN.getValue(),UIProperties.FOURTEEN.getValue(),UIProperties.TWELVE.getValue());

        // The container is created before the branch because the loading branch puts its loading
        // actor straight into it.
        allianceSendUnitContainer = new VerticalContainer(this);

        if(unitsRequest.id == null) {
            addLoadingActor(allianceSendUnitContainer);
            ServerApi.getPendingUnitRequests(unitsRequest.fromUserId, this);
        } else  {
            updateUnitRequest(unitsRequest);
            initializeLayout();
        }

        // Added in both branches, so the loading actor is visible while the server request runs.
        add(allianceSendUnitContainer).expand().fill().top();
    }
}
