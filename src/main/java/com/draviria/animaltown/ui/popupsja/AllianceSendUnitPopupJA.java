/*
 * Japanese variant of the popup for sending units to an alliance member. It adds its own message
 * label and supply count overlay. If the request has no id, it shows a loading indicator and asks
 * the server for the sender's pending requests; otherwise it builds the layout at once.
 */
package com.draviria.animaltown.ui.popupsja;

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

public class AllianceSendUnitPopupJA extends AllianceSendUnitPopup {

	public AllianceSendUnitPopupJA(UnitRequest unitRequest) {
		super(unitRequest);
	}
	
	@Override
	protected void addSendTroopMessage(){
		Label memberLabel = new CustomLabel(UiText.SEND_TROOP_MESSAGE.getText(), KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
		// A negative top padding pulls the message up closer to the section above it.
		allianceSendUnitContainer.add(memberLabel).height(UIProperties.FOURTY.getValue()).expand().top().padTop(-UIProperties.SIX.getValue());
	}
	
	
	@Override
	protected Container addremainingTimeLabel(){
		Container timerContainer = new Container();
		// '#' becomes the current supply count and '?' becomes the total shared supply; the '?' is
		// escaped because replaceAll reads its pattern as a regular expression.
		Label remainingTimeLabel = new CustomLabel(UiText.SUPPLY_COUNT.getText().replaceAll("#", ""+currentSupplyCount).replaceAll("\\?", ""+totalSupplyShared),KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
		remainingTimeLabel.setAlignment(2, 1);
		timerContainer.add(remainingTimeLabel).expand().fill().padTop(UIProperties.ONE.getValue());
		return timerContainer;
	}

	@Override
	protected void initializeAll(UnitRequest unitsRequest) {
		initTitleBackAndCloseButton(UiText.ALLIANCE_SEND_UNITS.getText(), titleLabelStyle,this, 
				UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,UiAsset.BACK_BUTTON_BLUE, UiAsset.BACK_BUTTON_BLUE ,UIProperties.TWENTY_FOUR.getValue(),UIProperties.EIGHT.getValue(), UIProperties.EIGHTEEN.getValue(), UIProperties.FOURTEEN.getValue(), UIProperties.TWELVE.getValue());		
		allianceSendUnitContainer = new VerticalContainer(this);
		// A request without an id has no details yet, so this popup is passed to the server call,
		// and the layout can only be built once a reply arrives.
		if(unitsRequest.id == null){
			addLoadingActor(allianceSendUnitContainer);
			ServerApi.getPendingUnitRequests(unitsRequest.fromUserId, this);
		}else{
			// The request must be stored before initializeLayout, which builds the layout from it.
			updateUnitRequest(unitsRequest);
			initializeLayout();
		}
		add(allianceSendUnitContainer).expand().fill().top();
	}

}
