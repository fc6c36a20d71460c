/*
 * Builds the popup shown after a tournament ends. The left column shows the alliance name, its
 * insignia over an optional league emblem, its tournament rank, and the gold and asset rewards
 * looked up from the league, tournament id and rank. The right column is a scrolling list of
 * member rows, sorted and numbered, with the current user's row drawn in yellow and kept in a
 * field. The detailed constructor sets the title, stores the details and builds the whole layout
 * through initialize. After that, act waits for the pane to be laid out and then queues a single
 * scroll to the user's row; any click stashes the popup and opens a follow-up message popup.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GenericReward;
import com.draviria.animaltown.db.League;
import com.draviria.animaltown.db.TournamentReward;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.tournament.TournamentRewardDetails;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserTournamentReward;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TournamentWinPopup extends PopUp {

	protected ScrollPane scrollPane;
	protected Container myDetailContainer;
	protected VerticalContainer membersMenu;
	private boolean notScrolledYet = false;
	private TournamentRewardDetails tournamentRewardDetails;

	/**
	 * This is static because it is evaluated as an argument to super(...), where no instance
	 * members can be used yet.
	 */
	private static CustomNinePatch getBgAsset() {
		return UiAsset.getTournamentWinBg("ui/tournament_win/bg/bgtournamentwin", 45, 50, 638, 328, 25, 30, false);
	}

	/**
	 * The blue and yellow row boxes are both 247 by 37, so a highlighted row takes up the same
	 * space as any other row.
	 */
	protected static UiAsset getBlueBox(){return UiAsset.get("ui/tournament_win/bluebox.png", 0, 0, 247, 37,false );}
	protected static UiAsset getRankBox(){return UiAsset.get("ui/tournament_win/rankbox.png", 0, 0, 47, 28,false );}
	protected static UiAsset getWinLine(){return UiAsset.get("ui/tournament_win/tournamentwinline.png", 0, 0, 364, 2,false );}
	protected static UiAsset getYellowBox(){return UiAsset.get("ui/tournament_win/yellowbox.png", 0, 0, 247, 37,false);}

	/**
	 * Only the popup base is set up here: there is no title, no content, and
	 * tournamentRewardDetails stays null.
	 */
	public TournamentWinPopup(WidgetId widgetId) {
		super(getBgAsset(), widgetId);
	}

	/**
	 * The title and close button are added before the content, so they come first in the popup's
	 * layout.
	 */
	public TournamentWinPopup(TournamentRewardDetails tournamentRewardDetails){
		super(getBgAsset(), WidgetId.TOURNAMENT_WIN_POPUP);
		initTitleAndCloseButton(UiText.TOURNAMENT_REWARD_TITLE.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_32), this, UiAsset.CLOSE_BUTTON_BLUE,
				UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.SEVENTEEN.getValue(), UIProperties.EIGHT.getValue(), UIProperties.SEVENTEEN.getValue());
		// The field must be assigned before initialize runs, because initialize reads
		// tournamentRewardDetails directly for the reward lookup and the member list, not only the
		// alliance passed in.
		this.tournamentRewardDetails = tournamentRewardDetails;
		initialize(this.tournamentRewardDetails.getTournamentAlliance());
		setListener(this);
	}

	private void initialize(UserAlliance alliance){
		Container detailContainer = new Container();
		detailContainer.setListener(this);

		VerticalContainer leftContainer = new VerticalContainer();

		Container allianceInfoContainer = new Container();
		VerticalContainer allianceNameDetail = new VerticalContainer();
		Cell<CustomLabel> allianceNameCell = allianceNameDetail.addLabel(Utility.toUpperCase(alliance.getName()), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24)).expandX();
		leftContainer.debug();
		// In libGDX an alignment of 1 means centre, so the upper-cased alliance name is centred in
		// its cell.
		allianceNameCell.getWidget().setAlignment(1);
		leftContainer.add(allianceNameDetail).expand().fill().padTop(UIProperties.TEN.getValue());

		TextureAssetImage leagueEmblemBg = null;
		String leagueId = alliance.getLeagueId();
		// The emblem is only built when a league id is present. With a null or empty id, the
		// insignia is added below without a background stack.
		if (leagueId != null && !leagueId.equals("")) {
			leagueEmblemBg = new TextureAssetImage(AllianceInfoPopup.getAllianceLeagueAsset(leagueId));
		}

		VerticalContainer leagueDetail = new VerticalContainer();

		VerticalContainer allianceLogo = new VerticalContainer();
		// The flag string is parsed as an int to pick the insignia, so a flag that is not numeric
		// throws NumberFormatException here. The negative bottom pad pulls the 80 by 80 image down
		// inside its cell.
		allianceLogo.addImage(AllianceSelectInsigniaPopUp.getInsigniaImage(Integer.parseInt(alliance.getFlag())), 0f, 0f)
				.size(UIProperties.EIGHTY.getValue(), UIProperties.EIGHTY.getValue()).expand().bottom().padBottom(-UIProperties.TEN.getValue());

		// The league name is looked up from the same id parsed as an int and drawn in black under
		// the insignia.
		if (leagueId != null&& !leagueId.equals("")) {
			((Label)allianceLogo.addLabel(League.getLeague(Integer.parseInt(leagueId)).name, KiwiGame.getSkin().get(LabelStyleName.HYBREA_14.getName(), Label.LabelStyle.class)).padBottom(UIProperties.TEN.getValue()).padLeft(-UIProperties.FOUR.getValue()).getWidget()).setColor(Color.BLACK);
		}

		if(leagueEmblemBg != null){
			// A Stack draws its children in the order they are added, so the emblem sits behind
			// the insignia and its label.
			leagueDetail.stack(leagueEmblemBg,allianceLogo);
		}else{
			leagueDetail.add(allianceLogo);
		}
		allianceInfoContainer.add(leagueDetail).size(UIProperties.ONE_HUNDRED_AND_SIXTY.getValue(), UIProperties.ONE_HUNDRED_AND_TWENTY.getValue()).padLeft(UIProperties.SIX.getValue()).padTop(-UIProperties.TWENTY.getValue());

		Container allianceRankContainer = new Container();
		allianceRankContainer.addLabel(UiText.RANK.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)).padTop(-UIProperties.FOUR.getValue());
		// The rank is converted to text by concatenating it with an empty string and drawn inside
		// the small rank box.
		Container rankContainer = new Container(getRankBox());
		((CustomLabel)rankContainer.addLabel("" + alliance.getTournamentRank(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)).expand().padTop(-UIProperties.FOUR.getValue()).padLeft(-UIProperties.FOUR.getValue()).getWidget()).setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
		allianceRankContainer.add(rankContainer).expand().left().padLeft(UIProperties.TEN.getValue());

		allianceInfoContainer.add(allianceRankContainer).expand().fill().left().padLeft(UIProperties.TWENTY.getValue());

		leftContainer.add(allianceInfoContainer).expandX().fillX();

		leftContainer.addImage(getWinLine()).padTop(-UIProperties.EIGHT.getValue()).padRight(UIProperties.FIVE.getValue());
		((CustomLabel)leftContainer.addLabel(UiText.ALLIANCE_REWARDS.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)).padTop(-UIProperties.EIGHTEEN.getValue()).padRight(UIProperties.FIVE.getValue()).getWidget()).setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));


		Container rewardsDetailContainer = new Container();
		rewardsDetailContainer.addImage(UiAsset.POPUP_GOLD_GLOW_ICON).padLeft(-UIProperties.FOUR.getValue());
		// Every key is converted to a String by concatenation, so a null league id reaches the
		// lookup as the text "null".
		List<TournamentReward> tournamentRewards = AssetHelper.getTournamentRewards("" + tournamentRewardDetails.getTournamentAlliance().getLeagueId()
				, "" + tournamentRewardDetails.getTournamentId(), "" + tournamentRewardDetails.getTournamentAlliance().getTournamentRank());
		// goldWon stays 0 when no reward matches. When several GOLD rewards match, the last one
		// wins rather than a sum: GOLD 500 followed by GOLD 200 shows 200.
		int goldWon = 0;
		for (TournamentReward reward : tournamentRewards) {
			if(reward.rewardid.equalsIgnoreCase(DbResource.Resource.GOLD.getAbsoluteName())){
				goldWon = reward.rewardCount;
			}
		}
		((Label)rewardsDetailContainer.addLabel(NumberFormat.getInstance().format(goldWon), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21)).padLeft(UIProperties.SIXTEEN.getValue()).getWidget()).setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));

		Container specialRewards = new Container();
		// Each reward's count is stored under its Asset, and a second reward with an equal key
		// replaces the first count. ObjectIntMap keeps no insertion order, so the order of the
		// tiles is not the order of the rewards.
		ObjectIntMap<Asset> levelUpAssetRewards = new ObjectIntMap<Asset>();
		for (TournamentReward reward : tournamentRewards) {
			if(reward.rewardType.equals(GenericReward.RewardType.ASSET.toString())){
				levelUpAssetRewards.put(AssetHelper.getAsset(reward.rewardid), reward.rewardCount);
			}
		}
		for (ObjectIntMap.Entry<Asset> award : levelUpAssetRewards.entries()) {
			// A count of zero or less produces no tile.
			if (award.value > 0) {
				Container unitDetail = new Container(UnitTrainingMenu.getTrainingQueueBgAsset());
				Stack stack = new Stack();
				Container bgContainer = new Container();
				TextureAssetImage unitImage = ResearchBuildingPopUp.getTextureUnitIcon(award.key.id, Asset.getAssetCurrentLevel(award.key));
				bgContainer.addImage(unitImage, .9f, 0.9f, false);
				stack.addActor(bgContainer);
				// The count badge appears only for more than one unit: 3 shows "3" in the tile's
				// top-left corner, while 1 shows just the icon.
				if (award.value > 1) {
					VerticalContainer contentContainer = new VerticalContainer();

					Label countLabel = new CustomLabel(String.valueOf(award.value), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14));
					contentContainer.add(countLabel).expand().top().left().padLeft(UIProperties.FIVE.getValue());
					stack.addActor(contentContainer);
				}
				unitDetail.add(stack).expand().fill();
				// Each tile is sized to 90% of its background and truncated to an int, so a width
				// of 100 becomes 90.
				specialRewards.add(unitDetail).size((int) (unitDetail.getWidth() * .9), (int) (unitDetail.getHeight() * .9)).padLeft(UIProperties.SIX.getValue());
			}
		}
		rewardsDetailContainer.add(specialRewards).padLeft(UIProperties.TWENTY.getValue()).expand().right();
		leftContainer.add(rewardsDetailContainer).height(UIProperties.SEVENTY.getValue()).padTop(UIProperties.TWO.getValue());
		// This empty expanding cell takes up the leftover height, which keeps the rows above it
		// pressed to the top of the column.
		leftContainer.add(new Container()).expand().top();

		detailContainer.add(leftContainer).width(UIProperties.THREE_HUNDRED_EIGHTY.getValue()).expandY().fill();

		VerticalContainer rightContainer = new VerticalContainer();
		rightContainer.addLabel(UiText.MEMBER_REWARDS.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14)).padTop(UIProperties.TWO.getValue());
		membersMenu = new VerticalContainer();

		// The first three style entries are null, so the pane draws no background and only the
		// vertical scroll bar parts.
		ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, SettingsPopUp.getScrollBarBoundary(membersMenu), SettingsPopUp.getScrollBarBody(membersMenu));
		scrollPane = new ScrollPane(membersMenu, scrollStyle);
		scrollPane.setFadeScrollBars(false);
		// Horizontal scrolling is off and vertical scrolling stays on, and fade is disabled so the
		// scroll bar stays visible.
		scrollPane.setScrollingDisabled(true, false);
		// rank only increases for rows that are actually shown, because asset rows are skipped
		// before the increment. In the sorted list [gold A, asset B, gold C], A is ranked 1 and C
		// is ranked 2.
		int rank = 1;
		List<UserTournamentReward> membersRewards = Arrays.asList(tournamentRewardDetails.getTournamentMembersRewards());
		// Arrays.asList is backed by the array, so this sort reorders that array itself, using the
		// natural ordering of UserTournamentReward.
		Collections.sort(membersRewards);
		for (UserTournamentReward member : membersRewards) {
			if (member.getRewardType() == GenericReward.RewardType.ASSET) {
				continue;
			}
			boolean myContainer = false;
			Container memberDetailContainer;
			// The row whose user id equals the signed-in user's id is highlighted. If more than
			// one row matches, myDetailContainer ends up pointing at the last one.
			if(member.getUserId().equals(User.getUserId())){
				memberDetailContainer = new Container(getYellowBox(), WidgetId.ALLIANCE_LIST_ROW.setSuffix(member.getUserId()));
				myDetailContainer = memberDetailContainer;
				myContainer = true;
			}else{
				memberDetailContainer = new Container(getBlueBox(), WidgetId.ALLIANCE_LIST_ROW.setSuffix(member.getUserId()));
			}
			// Giving the rank label a fixed width of 46 keeps every name that follows it starting
			// at the same x position.
			Cell<Label> memberRankCell = memberDetailContainer.addLabel("" + rank, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24)).padBottom(UIProperties.FOUR.getValue()).width(UIProperties.FOURTY_SIX.getValue());
			if(myContainer){
				memberRankCell.getWidget().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
			} else {
				memberRankCell.getWidget().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
			}
			Cell<Label> playerNameCell = memberDetailContainer.addLabel(member.getUserTournamentDetails().getBaseName(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)).expandY().top().padLeft(UIProperties.TEN.getValue()).padTop(-UIProperties.THREE.getValue()).width(UIProperties.ONE_HUNDRED_AND_THIRTY_TWO.getValue());
			// An alignment of 8 is left in libGDX, so names line up on the left within their
			// 132-wide cell.
			playerNameCell.getWidget().setAlignment(8);
			if(myContainer){
				playerNameCell.getWidget().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
			} else {
				playerNameCell.getWidget().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
			}

			Container goldWonContainer = new Container();
			goldWonContainer.addImage(UiAsset.POPUP_GOLD_GLOW_SMALL_ICON);
			// Each shown row displays its own reward count next to the small gold icon, formatted
			// the same way as the alliance gold.
			int memberGoldWon = member.getRewardCount();
			goldWonContainer.addLabel(NumberFormat.getInstance().format(memberGoldWon), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.GOLDYELLOW));
			memberDetailContainer.add(goldWonContainer).expand().left().bottom().padRight(UIProperties.EIGHT.getValue());

			membersMenu.add(memberDetailContainer).expandX().left().padLeft(UIProperties.TEN.getValue()).padTop(UIProperties.TEN.getValue());
			rank ++;
		}
		// This filler cell keeps the rows stacked at the top when the list is shorter than the
		// pane.
		membersMenu.add(new Container()).expand().top();
		membersMenu.setListener(this);

		rightContainer.add(scrollPane).expand().fill().top().padBottom(UIProperties.SIXTEEN.getValue()).padRight(UIProperties.SIX.getValue());
		detailContainer.add(rightContainer).expand().fill().left();
		// row() starts a new table row, so the OK button sits under both columns, with colspan(2)
		// spreading it across them.
		detailContainer.row();
		detailContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.COLLECT_ITEM,
				UiText.OK_TEXT.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).colspan(2).
				padTop(UIProperties.TEN.getValue()).padBottom(UIProperties.TWENTY_SIX.getValue());
		add(detailContainer).expand().fill().top().padTop(UIProperties.EIGHT.getValue()).padLeft(UIProperties.FOURTEEN.getValue()).padRight(UIProperties.TWENTY.getValue());
	}

	public void scrollTo(Container container){
		// Invalidating the hierarchy forces a fresh layout. The scroll itself is queued as an
		// action, so it runs on a later act pass instead of right away.
		invalidateHierarchy();
		addAction(new ScrollAction(container));
	}

	/**
	 * Runs once and then finishes: act returns true, so the popup removes the action after its
	 * first call.
	 */
	private class ScrollAction extends Action{

		private Container container;

		public ScrollAction(Container con) {
			container = con;
		}

		@Override
		public boolean act(float delta) {
			// The row's bounds are relative to membersMenu, which is the pane's widget. That is
			// the coordinate space ScrollPane.scrollTo expects.
			scrollPane.scrollTo(container.getX(), container.getY(), container.getWidth(), container.getHeight());
			return true;
		}
	}

	@Override
	public void click(WidgetId widgetId) {
		super.click(widgetId);
		// Both branches stash the popup, so the widget id does not change the result here.
		switch (widgetId) {
			case COLLECT_ITEM:
				stash();
				break;
			default:
				stash();
				break;
		}
		// Whatever was clicked, the inventory message popup is queued after this popup has been
		// stashed.
		PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.TOURNAMENT_REWARD_INVENTORY_TITLE.getText(),
				UiText.TOURNAMENT_REWARD_INVENTORY_TEXT.getText(), WidgetId.TOURNAMENT_REWARD_INVENTORY_BUTTON));

	}

	@Override
	protected void pushRequiredTextureAssets() {

	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// notScrolledYet is true once the scroll has already been queued, so this fires only once.
		// A positive getMaxY is used as the sign that the pane has been laid out, so the row
		// positions are real before scrolling.
		if (!notScrolledYet && myDetailContainer != null && scrollPane.getMaxY() > 0) {
			// Nothing scrolls when the current user has no visible row, because myDetailContainer
			// is then still null.
			scrollTo(myDetailContainer);
			notScrolledYet = true;
		}
	}
}
