/*
 * Builds the popup for sending units to an alliance member. It has title, back and close buttons,
 * a send message, and a supply label that fills in the current and total supply counts. If the
 * request has no id yet, it shows a loading actor and asks the server for the sender's pending
 * requests, with this popup as the callback. Otherwise it applies the request and lays out at
 * once.
 */
package com.draviria.animaltown.ui.popupsru;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.popups.AllianceSendUnitPopup;

public class AllianceSendUnitPopupRU extends AllianceSendUnitPopup {
    public AllianceSendUnitPopupRU(UnitRequest unitsRequest) {
        super(unitsRequest);
    }

    @Override
    protected void addSendTroopMessage (){
            Label memberLabel = new CustomLabel(UiText.SEND_TROOP_MESSAGE.getText(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));

            // Pulled up by SIX and given a fixed height of FOURTY.
            allianceSendUnitContainer.add(memberLabel).height(UIProperties.FOURTY .getValue()).expand().top().padTop(-UIProperties.SIX.getValue());
        }

    @Override
        protected Container addremainingTimeLabel (){
            Container timerContainer = new Container();
            // "#" becomes currentSupplyCount and "?" (escaped for the regex) becomes
            // totalSupplyShared. A text like "#/?" with 3 and 10 would read "3/10".
            Label remainingTimeLabel = new CustomLabel(UiText.SUPPLY_COUNT.getText().replaceAll("#", "" + currentSupplyCount).replaceAll("\\?", "" + totalSupplyShared), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
            // In libGDX, 2 is top and 1 is center: the label sits at the top, with lines centered.
            remainingTimeLabel.setAlignment(2, 1);
            timerContainer.add(remainingTimeLabel).expand().fill().padTop(UIProperties.ONE .getValue());
            return timerContainer;
        }
    @Override
    protected void initializeAll(UnitRequest unitsRequest) {
        // BACK_BUTTON_BLUE is passed for both the normal and pressed back-button states.
        initTitleBackAndCloseButton(UiText.ALLIANCE_SEND_UNITS.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UiAsset.BACK_BUTTON_BLUE, UiAsset.BACK_BUTTON_BLUE, UIProperties.TWENTY_FOUR.getValue(), UIProperties.EIGHT .getValue(), UIProperties.EIGHTEEN .getValue(), UIProperties.FOURTEEN .getValue(), UIProperties.TWELVE.getValue());
        allianceSendUnitContainer = new VerticalContainer(this);
        // A null id means the request details are not loaded yet, so layout waits for the server
        // reply.
        if (unitsRequest.id == null) {
            addLoadingActor(allianceSendUnitContainer);
            ServerApi.getPendingUnitRequests(unitsRequest.fromUserId, this);
        } else {
            // The request is applied before initializeLayout, so the layout reads the updated
            // values.
            updateUnitRequest(unitsRequest);
            initializeLayout();
        }
        // The container is added in both branches, so the loading actor shows at once while the
        // request is pending.
        add(allianceSendUnitContainer).expand().fill().top();
    }
}
