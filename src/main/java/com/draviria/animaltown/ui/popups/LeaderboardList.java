/*
 * Builds one leaderboard row: rank, an alliance insignia under a patch image, the name with
 * optional details, a medal count and an action button. A separate background and patch are used
 * when isUserUI is set. The button is shown for other players or other alliances. It is kept but
 * hidden for the player's own row or own alliance, decided by comparing the widget id suffix with
 * the user id or the alliance id. Clicks on the row and the button go to the listener passed in;
 * the row's own listener methods do nothing.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.quests.IQuestTaskUI;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;

import java.text.NumberFormat;

public class LeaderboardList extends Container implements IClickListener, IQuestTaskUI{

	/**
	 * Decides whether the widget suffix is compared with the user id or with the user's alliance
	 * id.
	 */
	public static enum LeaderboardType {
		USER,
		ALLIANCE
	}

	/**
	 * Row body, 78 high like both row background images.
	 */
	Container front;
	
	public static UiAsset getBgAsset() {
		return UiAsset.get("ui/leaderboard/bgleaderboardrow.png", 0, 0, 735, 78, false);
	}
	
	public static UiAsset getUserBgAsset() {
		return UiAsset.get("ui/leaderboard/bgleaderboardrowplayer.png", 0, 0, 735, 78, false);
	}
	
	public static UiAsset getInsigniaPatchBgAsset() {
		return UiAsset.get("ui/leaderboard/bgleaderboardiconpatch.png", 0, 0, 72, 58, false);
	}
	
	public static UiAsset getUserInsigniaPatchBgAsset() {
		return UiAsset.get("ui/leaderboard/bgleaderboardiconpatchplayer.png", 0, 0, 72, 58, false);
	}

	public  LeaderboardList(WidgetId widget, int rank, String name, String details, int medal, String allianceFlag, Label.LabelStyle labelStyle, String buttonText, LeaderboardType type, IClickListener listener, boolean isUserUI ){
		super(buttonText);
			
		// isUserUI picks the highlighted row and patch variants; both row backgrounds are 735 by
		// 78.
		if (isUserUI)
			front = new Container(getUserBgAsset(), WidgetId.QUEST_TASK);
		else
			front = new Container(getBgAsset(), WidgetId.QUEST_TASK);	
		// Row clicks report WidgetId.QUEST_TASK to the caller's listener.
		front.setListener(listener);
		
		initializeFrontView(front, widget, rank, name, details, medal, allianceFlag, labelStyle, buttonText, type, listener, isUserUI);
		add(front).height(UIProperties.SEVENTY_EIGHT.getValue());
	}

	private void initializeFrontView(Container front, WidgetId widget, int rank, String name, String details, int medal, String allianceFlag, Label.LabelStyle labelStyle, String buttonText, LeaderboardType type, IClickListener listener, boolean isUserUI ) {
		//Container rank text
		Container rankContainer = new Container();
		// Numbers use the default locale's grouping, so 12345 becomes 12,345 in an English locale;
		// the medal count is formatted the same way.
		Label rankLabel = new CustomLabel(NumberFormat.getInstance().format(rank), labelStyle);
		rankLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
		rankContainer.add(rankLabel).center().padBottom(UIProperties.SIX.getValue()).padLeft(UIProperties.TEN.getValue());
		front.add(rankContainer).width(UIProperties.FIFTY.getValue()).fill().center().padLeft(UIProperties.FOURTY.getValue());
		
		//Container for alliance image
		Container InsigniaContainer = new Container();
		
		Container allianceImage = new Container();
		Container allianceImagePatach = new Container();
		if (isUserUI)
			allianceImagePatach.addImage(getUserInsigniaPatchBgAsset()).padTop(UIProperties.SEVEN.getValue());
		else
			allianceImagePatach.addImage(getInsigniaPatchBgAsset()).padTop(UIProperties.SEVEN.getValue());
		// A null or empty flag shows only the patch; otherwise the flag must parse as an integer
		// insignia id.
		if( allianceFlag != null && !allianceFlag.equals(""))
			allianceImage.addImage(AllianceSelectInsigniaPopUp.getInsigniaImage(Integer.parseInt(allianceFlag))).size(UIProperties.FIFTY_EIGHT.getValue(), UIProperties.FIFTY_EIGHT.getValue()).expand().left().padTop(UIProperties.TEN.getValue());
		// The stack draws the insignia first and the patch over it, both in a 58 by 58 cell.
		InsigniaContainer.stack(allianceImage, allianceImagePatach).size(UIProperties.FIFTY_EIGHT.getValue(), UIProperties.FIFTY_EIGHT.getValue()).expand().left().padLeft(UIProperties.FOUR.getValue());
		//container for name and details
		VerticalContainer detailMenu = new VerticalContainer();
		Label nameLabel = new CustomLabel(name, KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class));
		// With details, the name sits above a smaller white detail line pulled up by a negative
		// top pad; without details, the name alone takes the expanding cell.
		if( details != null && !details.equals("")) {
			detailMenu.add(nameLabel).left().padLeft(UIProperties.THIRTY.getValue()).padTop(UIProperties.FOUR.getValue());
			Label detailLabel = new CustomLabel(details, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
			detailMenu.add(detailLabel).expand().left().top().padLeft(UIProperties.THIRTY.getValue()).padTop(-UIProperties.FOUR.getValue());
		} else {
			detailMenu.add(nameLabel).expand().left().padLeft(UIProperties.THIRTY.getValue()).padTop(UIProperties.FOUR.getValue());
		}
		// Insignia and text share one stacked 150 by 58 cell, so they overlap; the text's 30 left
		// pad moves it right of the cell edge.
		front.stack(InsigniaContainer, detailMenu).width(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).height(UIProperties.FIFTY_EIGHT.getValue()).left().padBottom(UIProperties.TEN.getValue()).padLeft(UIProperties.TWENTY_SIX.getValue());

		//Medal
		Container medalLabelContainer = new Container();
		medalLabelContainer.addImage(EndAttackVictoryDefeatPopup.getMedalWonIconAsset()).expand().right();
		Label medalLabel = new CustomLabel(NumberFormat.getInstance().format(medal), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24, true));
		medalLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
		medalLabelContainer.add(medalLabel).padBottom(UIProperties.FOUR.getValue());
		// The expanding fill cell pushes the medal icon and count to the right end of the row.
		front.add(medalLabelContainer).expand().fill().right().padRight(UIProperties.EIGHT.getValue());
		
		//Action button, hidden for the player's own row or own alliance
		Container buttonContainer = new Container();
		buttonContainer.setListener(listener);
		// A USER row whose widget suffix equals User.getUserId() is the player's own row and falls
		// to the hidden branch; for ALLIANCE rows the button is shown whenever the user has no
		// alliance.
		if(type == LeaderboardType.USER && !widget.getSuffix().equals(User.getUserId())) {
			buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_SMALL, UiAsset.BUTTON_BLUE_SMALL_H, widget, buttonText, KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE));
		}
		else if (type == LeaderboardType.ALLIANCE && ( !User.hasAlliance() || !widget.getSuffix().equals(User.getUserAlliance().getAllianceId()) )) {
			buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_SMALL, UiAsset.BUTTON_BLUE_SMALL_H, widget, buttonText, KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE));
		}
		else {
			// The button is still created but made invisible, so the row keeps the same cell
			// layout as rows that show it.
			buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_SMALL, UiAsset.BUTTON_BLUE_SMALL_H, widget, buttonText, KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE)).getWidget().setVisible(false);
		}
		front.add(buttonContainer).padRight(UIProperties.THIRTY_FOUR.getValue());
}

	/**
	 * Clicks are routed to the constructor's listener, so no ids are handled here.
	 */
	@Override
	public void click(WidgetId widgetId) {
		switch(widgetId) {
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

	/**
	 * Required by IQuestTaskUI; the row ignores quantity updates.
	 */
	@Override
	public void updateTaskQuantity(int quantity) {
		
	}


		
		
}
