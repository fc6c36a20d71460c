/*
 * Builds one leaderboard-style row for alliance war lists. The background depends on whether the
 * row is the current player's. From left to right the row shows the formatted rank, an insignia
 * over a patch beside the name and optional details, the medal count, and an action button. The
 * constructor picks the background and sets the caller's listener on the row, then
 * initializeFrontView fills it. The button is visible only on rows that are neither the player nor
 * the player's own alliance.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;

import java.text.NumberFormat;

public class AllianceWarAllianceList extends Container implements IClickListener {

	/**
	 * Holds every cell of the row; the outer container only wraps it at a fixed height.
	 */
	Container front;
	/**
	 * The background and patch assets each come in a plain and a "player" variant, picked by
	 * isUser in the constructor and in initializeFrontView.
	 */
	public static UiAsset getBgAsset() {
		return  UiAsset.get("ui/leaderboard/bgleaderboardrow.png", 0, 0, 735, 78, false);
	}
	
	public static UiAsset getUserBgAsset() {
		return  UiAsset.get("ui/leaderboard/bgleaderboardrowplayer.png", 0, 0, 735, 78, false);
	}

	public static UiAsset getInsigniaPatchBgAsset() {
		return  UiAsset.get("ui/leaderboard/bgleaderboardiconpatch.png", 0, 0, 72, 58, false);
	}
	public static UiAsset getUserInsigniaPatchBgAsset() {
		return  UiAsset.get("ui/leaderboard/bgleaderboardiconpatchplayer.png", 0, 0, 72, 58, false);
	}
	
	public AllianceWarAllianceList(WidgetId widget, int rank, String name, String details, int medal, 
			String AllianceFlag, Label.LabelStyle labelStyle, String ButtonText, LeaderboardList.LeaderboardType type, 
			IClickListener listener, boolean isUser) {
		super(ButtonText);
		if (isUser) {
			front = new Container(getUserBgAsset(), WidgetId.QUEST_TASK);
		} else {
			front = new Container(getBgAsset(), WidgetId.QUEST_TASK);
		}
		// The caller's listener is set on the whole row, and again on the button container; this
		// object's own click callback is empty.
		front.setListener(listener);
		initializeFrontView(front, widget, rank, name, details, medal, AllianceFlag, labelStyle, ButtonText, type, listener, isUser);
		add(front).height(UIProperties.SEVENTY_EIGHT.getValue());
	}
	
	private void initializeFrontView(Container front, WidgetId widget, int rank, String name, String deatils, int medal, 
			String AllianceFlag, Label.LabelStyle labelStyle, String buttonText, LeaderboardList.LeaderboardType type, IClickListener listener, boolean isUser) {
		
		Container rankContainer = new Container();
		// NumberFormat uses the default locale, so rank 1234 shows with that locale's grouping,
		// for example "1,234" in English.
		Label rankLabel = new CustomLabel(NumberFormat.getInstance().format(rank), labelStyle);
		rankLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
		
		rankContainer.add(rankLabel).center().padBottom(UIProperties.SIX.getValue()).padLeft(UIProperties.TEN.getValue());
		front.add(rankContainer).width(UIProperties.FIFTY.getValue()).fill().center().padLeft(UIProperties.FOURTY.getValue());
		
		Container InsigniaContainer = new Container();
		
		Container allianceImage =  new Container();
		
		Container allianceImagePatach =  new Container();
		if (isUser) {
			allianceImagePatach.addImage(getUserInsigniaPatchBgAsset()).padTop(UIProperties.SEVEN.getValue());
		} else {
			allianceImagePatach.addImage(getInsigniaPatchBgAsset()).padTop(UIProperties.SEVEN.getValue());
		}
		
		// With a null or empty flag only the patch is shown. A non-empty flag must be decimal
		// digits, because Integer.parseInt throws NumberFormatException on text such as "a1".
		if (AllianceFlag != null && !AllianceFlag.equals("")) {
			allianceImage.addImage(AllianceSelectInsigniaPopUp.getInsigniaImage(Integer.parseInt(AllianceFlag))).
					size(UIProperties.FIFTY_EIGHT.getValue(), UIProperties.FIFTY_EIGHT.getValue()).expand().left().padTop(UIProperties.TEN.getValue());
		}
		// stack layers its children in order, so the insignia image is drawn first and the patch
		// on top of it, both at the same size.
		InsigniaContainer.stack(allianceImage, allianceImagePatach).size(UIProperties.FIFTY_EIGHT.getValue(), UIProperties.FIFTY_EIGHT.getValue()).expand().left().padLeft(UIProperties.FOUR.getValue());
		
		VerticalContainer detailMenu = new VerticalContainer();
		Label nameLabel = new CustomLabel(name, KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class));
		// With details, the name sits at the top and the details label is pulled up by a negative
		// top pad so it sits just under the name. Without details, the name alone expands to fill
		// the block.
		if (deatils != null && !deatils.equals("")) {
			detailMenu.add(nameLabel).left().padLeft(UIProperties.THIRTY.getValue()).padTop(UIProperties.FOUR.getValue());
			
			Label detailLabel = new CustomLabel(deatils, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
			detailMenu.add(detailLabel).expand().left().top().padLeft(UIProperties.THIRTY.getValue()).padTop(-UIProperties.FOUR.getValue());
		} else {
			detailMenu.add(nameLabel).expand().left().padLeft(UIProperties.THIRTY.getValue()).padTop(UIProperties.FOUR.getValue());
		}
		front.stack(InsigniaContainer, detailMenu).width(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).height(UIProperties.FIFTY_EIGHT.getValue()).left().padBottom(UIProperties.TEN.getValue()).padLeft(UIProperties.TWENTY_SIX.getValue());
		
		Container medalLabelContainer = new Container();
		medalLabelContainer.addImage(EndAttackVictoryDefeatPopup.getMedalWonIconAsset()).expand().right();
		Label medalLabel = new CustomLabel(NumberFormat.getInstance().format(medal), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24, true));
		medalLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
		medalLabelContainer.add(medalLabel).padBottom(UIProperties.FOUR.getValue());
		front.add(medalLabelContainer).expand().fill().right().padRight(UIProperties.EIGHT.getValue());
		
		
		Container buttonContainer = new Container();
		buttonContainer.setListener(listener);
		// The widget suffix names the row's user or alliance. On a USER board the button shows
		// unless the suffix is the current user's id. On an ALLIANCE board it shows when the
		// player has no alliance, or when the suffix differs from their alliance id. hasAlliance
		// is checked first, so getUserAlliance is never called for a player without one.
		if (type == LeaderboardList.LeaderboardType.USER && !widget.getSuffix().equals(User.getUserId())) {
			buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_SMALL, UiAsset.BUTTON_BLUE_SMALL_H, widget, buttonText, KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE));
			
		} else if (type == LeaderboardList.LeaderboardType.ALLIANCE && (!User.hasAlliance() || !widget.getSuffix().equals(User.getUserAlliance().getAllianceId()))) {
			buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_SMALL, UiAsset.BUTTON_BLUE_SMALL_H, widget, buttonText, KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE));
		} else {
			// For the player's own row, or for any other board type, the button is still created
			// and then hidden. This keeps the same cells as rows with a visible button.
			CustomDisablingTextButton textButton = buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_SMALL, UiAsset.BUTTON_BLUE_SMALL_H, widget, buttonText, KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE)).getWidget();
			textButton.setVisible(false);
		}
		front.add(buttonContainer).padRight(UIProperties.THIRTY_FOUR.getValue());
	}

	@Override
	public void unfocus() {
		
	}

	@Override
	public void focus() {
		
	}
	
	@Override
	public void click(WidgetId widgetId) {
		// There are no cases here, so a click reaching this object does nothing.
		switch (widgetId) {
		default:
			break;
		}
	}
	
	@Override
	public void doubleClick(WidgetId widgetId) {
		
	}
}
