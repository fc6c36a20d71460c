/*
 * Intro popup for a limited-time quest. It builds a title row with a close button, a description
 * column placed at 180, 30 and, last, an announcer image. The column holds an ends-in label, a
 * timer icon with a countdown to userEndTime, the description text and an OKAY button. Both
 * buttons route to click, which stashes the popup and then calls quest.showIntro. The countdown
 * ending and timer updates trigger nothing.
 */
package com.draviria.animaltown.ui.quest;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.HorizontalButtonViewNew;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.TimeCounter;
import com.draviria.animaltown.ui.common.TimerListener;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;

public class LimitedTimeQuestIntro extends PopUp implements IClickListener, TimerListener {

	VerticalContainer descriptionContainer;
	HorizontalButtonViewNew mainButton;
	private GameAssetManager.TextureAsset questTaskAnnouncer;
	Image announcerImage = null;
	Quest quest;
	Skin skin;
	public LimitedTimeQuestIntro(Quest quest, Skin skin) {
		super(UiAsset.BACKGROUND_LARGE, WidgetId.LIMITED_TIME_QUEST_INTRO_POPUP);
		this.quest = quest;
		this.skin = skin;
		// quest and skin are assigned first because the description step reads the end time from
		// quest and the button style from skin.
		initializeLayout();
	}
	
	protected void initializeLayout() {
		initTitleAndCloseContainer(UiText.LTQ_INTRO_TITLE.getText(), UiAsset.CLOSE_BUTTON, UiAsset.CLOSE_BUTTON_H, LabelStyleName.POPUP_TITLE);
		initializeDescription();
		// descriptionContainer exists only after initializeDescription, so it must run before this
		// positioning.
		descriptionContainer.setX(180);
		descriptionContainer.setY(30);
		addActor(descriptionContainer);
		// Added after the description column, so the announcer image draws over it.
		addAnnouncerImage();
	}
	
	private void initTitleAndCloseContainer(String labelText, UiAsset closeButton, UiAsset closeButton_h, LabelStyleName name) {
		Container titleAndCloseTable = new Container();
		titleAndCloseTable.setListener(this);
		
		Table titleBox = new Table();
		Cell<Label> c1 = titleBox.add(new CustomLabel(labelText,KiwiGame.getSkin().getStyle(name)));
		titleBox.row();
		titleAndCloseTable.add(titleBox).expand().padTop(-4);
		Cell<Button> c = titleAndCloseTable.addImageButton(closeButton,closeButton_h, WidgetId.CLOSE_BUTTON);
		c.right().padRight(20).padTop(7);
		// The left padding is the close button's width plus 15, which offsets the title against
		// the button on the right.
		c1.padLeft(closeButton.getWidth() +15).padTop(10);
		this.add(titleAndCloseTable).expand().fillX().top();
	}
	
	private void initializeDescription() {
		descriptionContainer = new VerticalContainer();
		Label questEndsInLabel = new CustomLabel(UiText.LTQ_INTRO_QUEST_ENDS_IN.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.RATE_APP_POPUP_DESC));
		// Align value 1 is center in libGDX, for both the label and its lines.
		questEndsInLabel.setAlignment(1, 1);
		descriptionContainer.add(questEndsInLabel).padTop(30);
		addTimer();
		Label descLabel = new CustomLabel(UiText.LTQ_INTRO_DESC_TOTEM.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.RATE_APP_POPUP_DESC));
		descLabel.setAlignment(1, 1);
		descLabel.setWrap(true);
		descriptionContainer.add(descLabel).maxWidth(450).minWidth(450);
		// Only this button style comes from the skin passed in; the label styles come from the
		// game skin.
		TextButton.TextButtonStyle  darkGreenButtonStyle = skin.get(Config.SKIN_POPUP_SELL_BUTTON, TextButton.TextButtonStyle.class);
		Cell<Button> c = descriptionContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.LIMITED_TIME_QUEST_INTRO_OKAY_BUTTON, "OKAY", darkGreenButtonStyle).expand().bottom().padBottom(15);
		TextButton button = (TextButton) c.getWidget();
		// The first cell of a TextButton holds its label, so this lifts the text by 8.
		button.getCells().get(0).padBottom(8);
		// Makes the OKAY button report to this popup's click method.
		descriptionContainer.setListener(this);
	}
	
	private void addTimer() {
		Container cont = new Container(200, 200);
		TextureAssetImage timerIcon = new TextureAssetImage(UiAsset.LIMITED_TIME_ICON);
		cont.add(timerIcon);
		// Counts down to the quest's userEndTime, with this popup as listener.
		TimeCounter counter = new TimeCounter(KiwiGame.getSkin().getStyle(LabelStyleName.BOLD_24_ORANGE_RED), this.quest.getSpecialTime("userEndTime"), this);
		cont.add(counter).padLeft(5);
		descriptionContainer.add(cont).padBottom(10);
	}
	
	private void addAnnouncerImage() {
		announcerImage = new TextureAssetImage(getQuestTaskAnnouncer());
		announcerImage.setX(-30);
		announcerImage.setY(-103);
		addActor(announcerImage);
	}

	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		case CLOSE_BUTTON:
		case LIMITED_TIME_QUEST_INTRO_OKAY_BUTTON:
			// The close and OKAY buttons behave the same: stash this popup, then let the quest
			// show its intro.
			stash();
			quest.showIntro();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Created once and cached. Fixed path averyneutral.png with averyhappy.png as the fallback,
	 * and the fixed bounds 0, 0, 256, 512.
	 */
	public GameAssetManager.TextureAsset getQuestTaskAnnouncer() {
		if(questTaskAnnouncer == null) {
			String imagePath = Config.ASSET_FOLDER_CHARACTERS+"/averyneutral.png";
			String defaultImagePath = Config.ASSET_FOLDER_CHARACTERS+"/averyhappy.png";
			questTaskAnnouncer = GameAssetManager.TextureAsset.get(imagePath, defaultImagePath, 0, 0, 256, 512, false);
		}
		return questTaskAnnouncer;
	}

	@Override
	protected void pushRequiredTextureAssets() {
	}

	@Override
	public void endTimer() {
		
	}

	@Override
	public void notifyTimerUpdate() {
	}
}
