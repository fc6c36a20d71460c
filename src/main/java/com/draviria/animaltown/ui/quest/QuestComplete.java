/*
 * Builds and shows the popup for one finished quest: a title bar with a close button, the quest
 * name and completion text, a rewards tile, a character image that slides in, and a bottom close
 * button. The constructor stores the quest and skin and then runs initializePopup, which calls the
 * section builders in order; they all read those two fields. The rewards tile walks the quest's
 * reward list twice: once for resource and skin rewards, laid out in a small grid, and once for
 * asset rewards, shown as unit icons with counts. Any click activates the quest's dependent quest,
 * and the close button also stashes the popup.
 */
package com.draviria.animaltown.ui.quest;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.GenericReward;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.quests.QuestReward;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.CustomSkin.FontColor;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.EndAttackVictoryDefeatPopup;
import com.draviria.animaltown.ui.popups.ResearchBuildingPopUp;
import com.draviria.animaltown.ui.popups.RewardInventory;
import com.draviria.animaltown.ui.popups.UnitTrainingMenu;

import java.text.NumberFormat;

public class QuestComplete extends PopUp implements IClickListener {

	/**
	 * Both styles are looked up from the same HYBREA_18 skin entry in initializePopup, so they
	 * start out identical.
	 */
	protected Label.LabelStyle descriptionLabelStyle, integerLabelStyle;

	/**
	 * Source of the name, completion text, rewards and widget-id suffix; it must be set before
	 * initializePopup runs.
	 */
	Quest quest;

	protected CustomSkin skin;

	/**
	 * Added with addActor rather than as a table cell, so it is positioned by hand and ignored by
	 * the table layout.
	 */
	private TextureAssetImage announcerImage; 

	public QuestComplete(Quest quest) {
		// super runs before the quest field is assigned, so the id suffix is read from the
		// parameter and the background comes from a static helper.
		super(QuestComplete.getBgAsset(), WidgetId.QUEST_COMPLETE_POPUP.setSuffix(quest.id));
		this.quest = quest;
		skin = KiwiGame.getSkin();
		// Called last because every builder it triggers reads quest and skin.
		initializePopup();
	}

	protected void initializePopup() {
		descriptionLabelStyle = skin.get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class);
		integerLabelStyle = skin.get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class);
		// Passing this as the listener routes the title close button to click(); titleLabelStyle
		// is not set in this class.
		initTitleAndCloseButton(UiText.QUEST_COMPLETE.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TWELVE.getValue(),
				UIProperties.ELEVEN.getValue(), UIProperties.TWENTY_TWO.getValue()).padLeft(UIProperties.THIRTY.getValue());

		// Each builder appends a cell to the popup's table, so this call order sets the
		// top-to-bottom order of the sections.
		addQuestTitleAndCompleteText();
		addRewardsTile();
		addAnnouncerImageAndText();
		
		addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, 
				WidgetId.CLOSE_BUTTON, UiText.ALLIANCE_STATUS_CLOSE_TEXT.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21)).expand().center().bottom().padBottom(UIProperties.TWENTY_FOUR.getValue());
		// Positioned from the popup's size at this point: horizontally centred, FOURTY below the
		// top edge.
		addRotatingImage(this, 1f, this.getWidth() / 2, this.getHeight() - UIProperties.FOURTY.getValue());
	}

	protected void addQuestTitleAndCompleteText() {
		// The negative top paddings pull the title and text upward into a fixed 94-unit-high
		// block.
		addQuestTitleAndCompleteText(-UIProperties.TWO.getValue(), -UIProperties.SIX.getValue(), UIProperties.NINETY_FOUR.getValue());
	}
	
	/**
	 * The three parameters let subclasses shift the block and change its height without rebuilding
	 * it.
	 */
	protected void addQuestTitleAndCompleteText(float paddingTopTitle, float paddingTopText, float widgetHeight) {
		VerticalContainer questTitleAndCompleteTextContainer = new VerticalContainer();

		CustomLabel questTitleLabel = new CustomLabel(quest.name, new Label.LabelStyle(KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_32)), true);
		questTitleLabel.setColor(Color.BLACK);
		questTitleLabel.drawShadow(Color.WHITE);
		questTitleLabel.setAlignment(Align.center);
		questTitleAndCompleteTextContainer.add(questTitleLabel).padTop(paddingTopTitle);

		CustomLabel completeTextLabel = new CustomLabel(quest.questCompleteText, new Label.LabelStyle(KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21)), true);
		completeTextLabel.setColor(Color.BLACK);
		completeTextLabel.drawShadow(Color.WHITE);
		// The later single-argument setAlignment call sets both label and line alignment to
		// center, replacing the center/top pair given here.
		completeTextLabel.setAlignment(Align.center, Align.top);
		completeTextLabel.setWrap(true);
		completeTextLabel.setAlignment(Align.center);

		// The fixed width of 300 gives the wrapped completion text its line width; without it a
		// wrapping label has no width to break at.
		questTitleAndCompleteTextContainer.add(completeTextLabel).width(UIProperties.THREE_HUNDRED.getValue()).expand().top().padTop(paddingTopText);
		add(questTitleAndCompleteTextContainer).height(widgetHeight).top();
	}
	
	protected void addAnnouncerImageAndText(){
		announcerImage = new TextureAssetImage(getQuestCompleteAnnouncer());
		// The image starts below and to the left of the popup's origin.
		announcerImage.setX(-UIProperties.TWO_HUNDRED_FIFTY.getValue());
		announcerImage.setY(-UIProperties.TWO_HUNDRED_EIGHTY.getValue());
		// Over half a second the image slides 115 units to the right, for example from x = -250 to
		// x = -135 if the property returns 250.
		announcerImage.addAction(Actions.moveBy(115, 0,.5f));
		addActor(announcerImage);
	}
	
	private GameAssetManager.TextureAsset getQuestCompleteAnnouncer(){
		String imageName = Config.ASSET_FOLDER_CHARACTERS+ "/averyhappy.png";
		String defaultName = Config.ASSET_FOLDER_CHARACTERS+ "/averyneutral.png";
		// The region size comes from UIProperties values rounded to whole pixels.
		return GameAssetManager.TextureAsset.get(imageName, defaultName, 0, 0,
				Math.round(UIProperties.THREE_HUNDRED_SIXTY_ONE.getValue()), Math.round(UIProperties.SEVEN_HUNDRED_THIRTEEN.getValue()), false);
	}

	protected void addRewardsTile() {
		VerticalContainer rewardsTile = new VerticalContainer();
		rewardsTile.addImage(EndAttackVictoryDefeatPopup.getBlueDividerAsset()).padTop(UIProperties.TWENTY_SIX.getValue()).padLeft(UIProperties.TEN.getValue());

		Label rewardLabel = new CustomLabel(UiText.REWARDS.getText(), new Label.LabelStyle(KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)));
		rewardLabel.setColor(KiwiGame.getSkin().getColor(FontColor.CUSTOMBLUE));
		rewardsTile.add(rewardLabel).padTop(-UIProperties.EIGHTEEN.getValue()).padLeft(UIProperties.EIGHT.getValue());
		

		final Container rewardsDetailContainer = new Container();

		final Container resourceAwardContainer = new Container();
		// Counts the rewards placed in the grid; it drives the single row break below.
		int i=0;
		for (QuestReward questReward : quest.getRewards()) {
			// Rewards with zero or negative quantity are skipped and do not advance the counter.
			if (questReward.quantity > 0) {
				// The break happens only when i equals 2, so there are at most two rows. With four
				// rewards the layout is 2+2; with six it is 2+4.
				if (i==2) {// start a second row after the first two rewards
					resourceAwardContainer.row().padTop(UIProperties.SIX.getValue());
				}
				// Types other than RESOURCE and SKIN add nothing here and leave i unchanged; ASSET
				// rewards are drawn by the second loop.
				switch (GenericReward.RewardType.getRewardType(questReward.rewardType)) {
				case RESOURCE:
					Label label;
					// Resources other than these four cases add no cell and do not advance i.
					switch (questReward.getGenericReward().getResource()) {
					case XP:
						resourceAwardContainer.addImage(getXPIcon()).padLeft(UIProperties.TWENTY.getValue());
						// The locale's grouping format is used, so 1500 becomes "+1,500" in an
						// English locale.
						label = new CustomLabel("+"+NumberFormat.getInstance().format(questReward.quantity), new Label.LabelStyle(KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24, true)));
						label.setAlignment(Align.right,Align.bottom);
						label.setColor(KiwiGame.getSkin().getColor(FontColor.CUSTOMBLUE));
						resourceAwardContainer.add(label).padBottom(UIProperties.FOUR.getValue()).padLeft(UIProperties.SIX.getValue()).width(UIProperties.EIGHTY.getValue());
						i += 1;
						break;
					case GOLD:
						resourceAwardContainer.addImage(UiAsset.POPUP_GOLD_GLOW_ICON).padLeft(UIProperties.TWENTY.getValue());
						// Gold is the only resource shown without a leading "+".
						label = new CustomLabel(NumberFormat.getInstance().format(questReward.quantity), new Label.LabelStyle(KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24, true)));
						label.setAlignment(Align.right,Align.bottom);
						label.setColor(KiwiGame.getSkin().getColor(FontColor.GOLDYELLOW));
						resourceAwardContainer.add(label).padBottom(UIProperties.FOUR.getValue()).padLeft(UIProperties.SIX.getValue()).width(UIProperties.EIGHTY.getValue());
						i += 1;
						break;
					case STEEL:
						// Steel and fuel icons get no left padding, unlike the XP and gold icons.
						resourceAwardContainer.addImage(UiAsset.POPUP_STEEL_GLOW_ICON);
						label = new CustomLabel("+"+NumberFormat.getInstance().format(questReward.quantity), new Label.LabelStyle(KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24, true)));
						label.setAlignment(Align.right,Align.bottom);
						label.setColor(KiwiGame.getSkin().getColor(FontColor.WHITE));
						resourceAwardContainer.add(label).padLeft(UIProperties.SIX.getValue()).padBottom(UIProperties.FOUR.getValue()).width(UIProperties.EIGHTY.getValue());
						i += 1;
						break;
					case FUEL:
						resourceAwardContainer.addImage(UiAsset.POPUP_FUEL_GLOW_ICON);
						label = new CustomLabel("+"+NumberFormat.getInstance().format(questReward.quantity), new Label.LabelStyle(KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24, true)));
						label.setAlignment(Align.right,Align.bottom);
						label.setColor(KiwiGame.getSkin().getColor(FontColor.OILORANGE));
						resourceAwardContainer.add(label).padBottom(UIProperties.FOUR.getValue()).padLeft(UIProperties.SIX.getValue()).width(UIProperties.EIGHTY.getValue());
						i += 1;
						break;
					}
					break;
				case SKIN:
					TextureAssetImage im = RewardInventory.getRewardImage(questReward.getGenericReward().getRewardType().name(), questReward.getGenericReward().getRewardId());
					// The skin image is a 150-unit square pulled up by the negative top pad so
					// that it overlaps the row above.
					resourceAwardContainer.addImage(im).padLeft(UIProperties.NINETY.getValue()).padTop(-UIProperties.FOURTY.getValue()).size(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue());
					Label skinAwardedLabel = new CustomLabel(questReward.getGenericReward().getDescription(), new Label.LabelStyle(KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true)));
					skinAwardedLabel.setAlignment(Align.right, Align.center);
					resourceAwardContainer.add(skinAwardedLabel).padBottom(UIProperties.FOUR.getValue()).padLeft(UIProperties.SIX.getValue()).width(UIProperties.TWO_HUNDRED.getValue());
					i += 1;
					break;
				}
			}
		}
		// The detail container has two columns: this grid on the left and the asset icons on the
		// right.
		rewardsDetailContainer.add(resourceAwardContainer).width(UIProperties.TWO_HUNDRED_SEVENTY.getValue()).padLeft(-UIProperties.FOURTY.getValue());

		Container specialRewards = new Container();
		rewardsDetailContainer.add(specialRewards).width(UIProperties.TWO_HUNDRED_TEN.getValue()).padLeft(UIProperties.TWENTY.getValue());
		rewardsTile.add(rewardsDetailContainer).padLeft(UIProperties.ONE_HUNDRED_AND_FOURTY.getValue()).padTop(UIProperties.TEN.getValue());

		//asset rewards are shown separately as unit icons with their count
		for (QuestReward reward : quest.getRewards()) {
			// A zero quantity hides an asset reward, just as it does in the first loop.
			if (reward.quantity > 0) {
				switch (GenericReward.RewardType.getRewardType(reward.rewardType)) {
				case ASSET:
					Container unitDetail = new Container(UnitTrainingMenu.getTrainingQueueBgAsset());
					Stack stack = new Stack();
					Container bgContainer = new Container();
					Asset asset = AssetHelper.getAsset(reward.getGenericReward().id);
					// The icon is chosen by the asset's current level, so it reflects the player's
					// present level rather than the reward's.
					TextureAssetImage unitImage = ResearchBuildingPopUp.getTextureUnitIcon(reward.getGenericReward().id, Asset.getAssetCurrentLevel(asset));
					// The unit image is drawn at 90% scale, underneath the count label in the
					// stack.
					bgContainer.addImage(unitImage, 0.9f, 0.9f, false);
					stack.addActor(bgContainer);

					VerticalContainer contentContainer = new VerticalContainer();
					// The raw quantity is shown with no digit grouping or "+", unlike the resource
					// labels.
					Label countLabel = new CustomLabel(""+reward.quantity, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true));
					contentContainer.add(countLabel).expand().top().left().padLeft(UIProperties.FIVE.getValue());

					stack.addActor(contentContainer);
					unitDetail.add(stack).expand().fill();
					// The cell is sized to unitDetail's current width and height, truncated to
					// int.
					specialRewards.add(unitDetail).size((int)unitDetail.getWidth(), (int)unitDetail.getHeight()).padLeft(UIProperties.SIX.getValue());
					break;
				}
			}
		}
		// The tile takes the remaining space and keeps its content at the top, above the
		// bottom-anchored close button.
		add(rewardsTile).expand().top();
	}

	private static CustomNinePatch getBgAsset() {
		return UiAsset.getQuestCompleteBg("ui/quest/quest_complete/bg/bgquestcomplete", 49, 53, 633, 325, 26, 25, false);
	}

	public static UiAsset getXPIcon() {
		return UiAsset.get("ui/quest/quest_complete/iconxp.png", 0, 0, 36, 33, false);
	}

	@Override
	public void click(WidgetId widgetId) {
		// Only CLOSE_BUTTON has a case; any other widget id skips the stash and the animation
		// restart.
		switch (widgetId) {
		case CLOSE_BUTTON:
			stash();
			// Restarts the quest queue UI's animation after the popup is stashed.
			KiwiGame.uiStage.questQueueUI.restartAnimation();
			break;
		}
		// This runs after the switch for every click, so the dependent quest is activated
		// whichever widget was clicked.
		activateNextQuest();
	}

	private void activateNextQuest() {
		quest.activateDependentQuest();
	}

	@Override
	protected void setPosition() {
		// Only delegates to PopUp, so the popup keeps the base class's placement.
		super.setPosition();
	}

	@Override
	public void unfocus() {
	}

	@Override
	protected void pushRequiredTextureAssets() {
	}

	@Override
	public void focus() {
	}
}
