/*
 * Builds the popup that presents an alliance war or sub-war reward taken from an inbox entry, and
 * sends the player to an inventory message when it is clicked. The constructor picks the title
 * from the reward's context type and then calls initialize, which parses the reward's context id
 * with gameParamFormatSplit into a key-to-values map. initialize then lays out the left panel
 * (alliance name, insignia, rank and alliance reward icons) and the right panel (a scrolling list
 * of alliance members with a per-member reward). It ends with a collect button. resourceWonIcon,
 * resourceQuantityWon and resourceWonFontColor are shared between both panels: whatever the reward
 * logic leaves in them last is what every member row repeats.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane.ScrollPaneStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.AllianceWarMap;
import com.draviria.animaltown.db.AllianceWarReward;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.GenericReward;
import com.draviria.animaltown.db.GenericReward.RewardType;
import com.draviria.animaltown.db.League;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.CustomSkin.FontColor;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserInboxReward;
import com.draviria.animaltown.user.UserInboxReward.RewardContextType;
import com.draviria.animaltown.user.UserNeighbour;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on inherited helpers (getRankBox, getWinLine, getYellowBox, getBlueBox) and inherited
 * fields (membersMenu, scrollPane, myDetailContainer), which initialize fills in.
 */
public class GlobalConflictRewardPopup extends TournamentWinPopup{
	/**
	 * These keys are lowercase because gameParamFormatSplit lowercases every key, so a mixed-case
	 * constant would never match.
	 */
	private static final String CURRENT_RANK = "currentrank";
	private static final String NEXT_RANK = "nextrank";
	private static final String MAP_STRING = "map";
	private static final String VICTORY_POINTS = "victorypoints";
	private static final String NEXT_MILE_STONE = "nextmilestone";
	
	public UserInboxReward reward;
	
	/**
	 * The title and close button are set before initialize builds the body. setListener(this)
	 * routes widget clicks to click below.
	 */
	public GlobalConflictRewardPopup(UserInboxReward reward) {
		super(WidgetId.ALLIANCE_WAR_REWARD_POPUP);
		this.reward = reward;
		initTitleAndCloseButton((reward.getContextType() == RewardContextType.SUB_WAR)?UiText.SUBWAR_REWARDS_TITLE.getText():UiText.WAR_REWARDS_TITLE.getText(),
				KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_32), this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, 
				UIProperties.SEVENTEEN.getValue(),UIProperties.EIGHT.getValue(), UIProperties.SEVENTEEN.getValue());
		initialize(User.getUserAlliance(), reward);
		setListener(this);
	}
	
	/**
	 * Splits on commas, then splits each piece at its first colon only. The lowercased key maps to
	 * a list of values in the order they appear, and pieces without a colon are dropped. For
	 * example, "currentRank:3,resource:gold:500,resource:wood:20" gives {"currentrank":["3"],
	 * "resource":["gold:500","wood:20"]}. An empty payload yields an empty map, and values can
	 * never contain commas.
	 */
	public static Map<String,List<String>> gameParamFormatSplit(String payLoad) {
		Map<String,List<String>> rewardPayLoad = new HashMap<String, List<String>>();
		String[] arr = payLoad.split(",");
		String[] parts = null;
		List<String> values = null;
		for(String s : arr) {
			// The limit of 2 keeps any further colons inside the value, which the reward parsing
			// later splits again into id and count.
			parts = s.split(":",2);
			if(parts.length == 2) {
				if(rewardPayLoad.containsKey(parts[0].toLowerCase())) 
					rewardPayLoad.get(parts[0].toLowerCase()).add(parts[1]);
				else {
					values = new ArrayList<String>();
					values.add(parts[1]);
					rewardPayLoad.put(parts[0].toLowerCase(), values);
				}
			}
		}
		return rewardPayLoad;
	}
	
	protected void initialize(UserAlliance alliance, UserInboxReward reward) {
		// detail container - left- right container 
		Cell<Label> cell;
		
		Container detailContainer = new Container();
		detailContainer.setListener(this);
		VerticalContainer leftContainer = new VerticalContainer();
		Container allianceInfoContainer = new Container();
		
		VerticalContainer allianceNameDetail = new VerticalContainer();
		// cell is reused for several labels; the setWrap call further down still targets this
		// alliance-name label, because no other addLabel has reassigned cell by then. Alignment 1
		// centres the text.
		cell = allianceNameDetail.addLabel(Utility.toUpperCase(alliance.getName()), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24)).expandX();
		cell.getWidget().setAlignment(1);
		leftContainer.add(allianceNameDetail).expand().fill().padTop(UIProperties.TEN.getValue());
		
		TextureAssetImage leagueEmblemBg = null;
		
		// An ObjectIntMap put replaces the earlier count when the same asset is added twice, so
		// the last source written wins.
		ObjectIntMap<Asset> levelUpAssetRewards = new ObjectIntMap<Asset>();
		String leagueId = "";
		
		String currentRank = null;
		if(leagueId != null && !leagueId.equals("")) {
			leagueEmblemBg = new TextureAssetImage(AllianceInfoPopup.getAllianceLeagueAsset(leagueId));
		}
		VerticalContainer leagueDetail = new VerticalContainer();
		
		VerticalContainer allianceLogo = new VerticalContainer();
		// The alliance flag is parsed as an integer insignia index; a non-numeric flag throws
		// NumberFormatException.
		Cell<TextureAssetImage> insigniaCell =  allianceLogo.addImage(AllianceSelectInsigniaPopUp.getInsigniaImage(Integer.parseInt(alliance.getFlag())), 0f, 0f);
		insigniaCell.size(UIProperties.EIGHTY.getValue(), UIProperties.EIGHTY.getValue());
		// The negative bottom pad lets the insignia sink toward the rank row below it.
		insigniaCell.expand().bottom().padBottom(-UIProperties.TEN.getValue());
		
		Map<String,List<String>> rewardPayLoad = gameParamFormatSplit(reward.getContextId());
		
		if(leagueId != null && !leagueId.equals("")){
			String leagueName = League.getLeague(Integer.parseInt(leagueId)).name;
			((Label) allianceLogo.addLabel(leagueName, KiwiGame.getSkin().get(LabelStyleName.HYBREA_14.getName(), Label.LabelStyle.class)).
			padBottom(UIProperties.TEN.getValue()).padLeft(- UIProperties.FOUR.getValue()).getWidget()).setColor(Color.BLACK);
		}
		
		// When an emblem exists, the insignia is stacked over it; otherwise the insignia is added
		// on its own.
		if(leagueEmblemBg != null) 
			leagueDetail.stack(leagueEmblemBg, allianceLogo);
		else 
			leagueDetail.add(allianceLogo);
		
		allianceInfoContainer.add(leagueDetail).size(UIProperties.ONE_HUNDRED_AND_SIXTY.getValue(), 
				UIProperties.ONE_HUNDRED_AND_TWENTY.getValue()).padLeft(UIProperties.SIX.getValue()).padTop(- UIProperties.TWENTY.getValue());

		cell.getWidget().setWrap(true);
		// Only the first value is used if the payload repeats currentrank.
		if(rewardPayLoad.containsKey(CURRENT_RANK))
			currentRank = rewardPayLoad.get(CURRENT_RANK).get(0);
		
		// The rank box appears only when the payload carries currentrank.
		if(currentRank != null){
			Container allianceRankContainer = new Container();
			allianceRankContainer.addLabel(UiText.RANK.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)).padTop(-UIProperties.FOUR.getValue());
			
			Container rankContainer = new Container(getRankBox());
			cell = rankContainer.addLabel(currentRank, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)).expand().padTop(-UIProperties.FOUR.getValue()).padLeft(-UIProperties.FOUR.getValue());
			cell.getWidget().setColor(KiwiGame.getSkin().getColor(FontColor.CUSTOMBLUE));	
			
			allianceRankContainer.add(rankContainer).expand().left().padLeft(UIProperties.TEN.getValue());
			allianceInfoContainer.add(allianceRankContainer).expand().fill().left().padLeft(UIProperties.TWENTY.getValue());
			
		}
		
		leftContainer.add(allianceInfoContainer).expandX().fillX();
		
		leftContainer.addImage(getWinLine()).padTop(-UIProperties.EIGHT.getValue()).padRight(UIProperties.FIVE.getValue());
		
		// The negative top pad pulls the heading up onto the win line image added just before it.
		cell = leftContainer.addLabel(UiText.ALLIANCE_REWARDS.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)).padTop(-UIProperties.EIGHTEEN.getValue()).padRight(UIProperties.FIVE.getValue());
		cell.getWidget().setColor(KiwiGame.getSkin().getColor(FontColor.CUSTOMBLUE));
		
		Container rewardsDetailContainer = new Container();
		
		// Null means no per-member reward icon; the power branch or the resource loop below may
		// set it.
		UiAsset resourceWonIcon = null;
		CustomSkin.FontColor resourceWonFontColor = FontColor.GOLDYELLOW;
		
		HashMap<String, Integer> resourceRewardMap = new HashMap<String, Integer>(); 
		int resourceQuantityWon = 0;
		
		Map<String,List<String>> otherRewards = new HashMap<String, List<String>>();
		String nextMilestoneString = null;
		
		// Sub-war rewards come from the payload (victory points, next milestone), the reward's own
		// POWER count, and a shared game parameter list.
		if(reward.getContextType() == RewardContextType.SUB_WAR) {
			// A missing victorypoints key defaults to "0", so no victory icon is drawn.
			int victoryPoints = Integer.parseInt(rewardPayLoad.containsKey(VICTORY_POINTS)?rewardPayLoad.get(VICTORY_POINTS).get(0):"0");
			
			if(victoryPoints>0){
				rewardsDetailContainer.addImage(UiAsset.POPUP_VICTORYPOINTS_GLOW_ICON).padLeft(UIProperties.FOURTY.getValue());
				cell = rewardsDetailContainer.addLabel(NumberFormat.getInstance().format(victoryPoints), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
				cell.getWidget().setColor(KiwiGame.getSkin().getColor(FontColor.GOLDYELLOW));
				cell.left();
			}
			
			// The power icon set here is replaced by the resource loop further down if any known
			// resource appears in resourceRewardMap.
			if (reward.getRewardType() == GenericReward.RewardType.POWER) {
				resourceQuantityWon = reward.getRewardCount();
				resourceWonIcon = UiAsset.POPUP_BATTLEPOWER_GLOW_ICON;
				
				rewardsDetailContainer.addImage(resourceWonIcon).padLeft(UIProperties.TWENTY.getValue());				
				cell = rewardsDetailContainer.addLabel(NumberFormat.getInstance().format(resourceQuantityWon), 
						KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
				cell.getWidget().setColor(KiwiGame.getSkin().getColor(FontColor.GOLDYELLOW));
			}
			
			
			// The game parameter uses the same comma and colon format. For example,
			// "resource:gold:500" gives the key "resource" with the value "gold:500", so the loop
			// stores gold as 500.
			Map<String,List<String>> otherEventRewards =  gameParamFormatSplit(GameParameter.GameParam.AW_SUBWAR_REWARDS.getValue());
			
			String[] resourceRewarditem;
			
			for( String r : otherEventRewards.keySet()){
				// Keys other than resource and asset are ignored.
				if(GenericReward.RewardType.RESOURCE.toString().equalsIgnoreCase(r)){
					for(String resourceReward : otherEventRewards.get(r)) {
						resourceRewarditem = resourceReward.split(":");
						resourceRewardMap.put(resourceRewarditem[0].toLowerCase(), Integer.parseInt(resourceRewarditem[1]));
					}
				} else if(GenericReward.RewardType.ASSET.toString().equalsIgnoreCase(r)){
					for(String assetReward : otherEventRewards.get(r)) {
						String[] assetRewardItem = assetReward.split(":");
						// For asset entries, the first segment is the asset id and the last is the
						// count, so any middle segments are skipped.
						levelUpAssetRewards.put(AssetHelper.getAsset(assetRewardItem[0]), Integer.parseInt(assetRewardItem[assetRewardItem.length - 1]));
					}
				}
				
			}
			
			String nextRank = null;
			if(rewardPayLoad.containsKey(NEXT_RANK))
				nextRank = rewardPayLoad.get(NEXT_RANK).get(0);
			
			// Milestone text needs three things: nextmilestone present, nextmilestone not "-1",
			// and nextrank present. For example, nextmilestone:1200 with nextrank:2 fills the text
			// with "1200" and the string getRankString returns for 2.
			if(rewardPayLoad.containsKey(NEXT_MILE_STONE) && !rewardPayLoad.get(NEXT_MILE_STONE).get(0).equals("-1") && nextRank != null){
				String victoryRequired;
				String rankRequired;
				victoryRequired = rewardPayLoad.get(NEXT_MILE_STONE).get(0);
				rankRequired = CurrentWarLeaderBoardPopUp.getRankString(Integer.parseInt(nextRank));
				nextMilestoneString = UiText.NEXT_MILESTONE_STRING.getTextWithPlaceholders(victoryRequired, rankRequired);
			}
			
		} else if(reward.getContextType() == RewardContextType.WAR) {
			
			// WAR payloads must carry currentrank, since parseInt throws on a null or non-numeric
			// value.
			int rank = Integer.parseInt(currentRank);
			List<AllianceWarReward> allianceWarRewards = new ArrayList<AllianceWarReward>();
			// The helper fills allianceWarRewards with the AllianceWarReward rows matching this
			// rank.
			CurrentWarLeaderBoardPopUp.getAwardsListAndMaximumRange(rank, AssetHelper.getAll(AllianceWarReward.class), allianceWarRewards);
			
			// The inbox item goes in first, so a table reward with the same key overwrites its
			// count in the loop below.
			switch (reward.getRewardType()) {
			case RESOURCE:
				resourceRewardMap.put(reward.getRewardTypeId(), reward.getRewardCount());
				break;
			case ASSET:
				levelUpAssetRewards.put(AssetHelper.getAsset(reward.getRewardTypeId()), reward.getRewardCount());
				break; 
			default:
				break;
			}
			
			for(AllianceWarReward allianceReward : allianceWarRewards) {
				// The type is compared case-insensitively, so "Resource" and "RESOURCE" both count
				// as resources.
				if(allianceReward.type.equalsIgnoreCase(RewardType.RESOURCE.toString())) {
					resourceRewardMap.put(allianceReward.rewardid.toLowerCase(), allianceReward.quantity);
				}
				else if(allianceReward.type.equalsIgnoreCase(RewardType.ASSET.toString().toLowerCase())) {
					levelUpAssetRewards.put(AssetHelper.getAsset(allianceReward.rewardid), allianceReward.quantity);
				}
			}
			
			// Only rank 1 gets the claimed-map line.
			if(rank < 2) {
				String mapString = "";
				if(rewardPayLoad.containsKey(MAP_STRING))
					mapString = rewardPayLoad.get(MAP_STRING).get(0);
				
				// If the map lookup fails, the stack trace is printed and the raw payload id stays
				// in the label text.
				try {
					AllianceWarMap map = AssetHelper.getInstance(AllianceWarMap.class, mapString.toLowerCase());
					mapString = map.name;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				Container tempContainer = new Container();
				tempContainer.addImage(UiAsset.POPUP_VICTORYPOINTS_GLOW_ICON).padLeft(UIProperties.FIFTEEN.getValue());
				cell = tempContainer.addLabel(mapString + " " + UiText.MAP_CLAIMED.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14));
				cell.getWidget().setColor(KiwiGame.getSkin().getColor(FontColor.GOLDYELLOW));
				rewardsDetailContainer.add(tempContainer);
				
				// With more than one resource, a new row starts so the resource icons sit below
				// the map line.
				if(resourceRewardMap.keySet().size() > 1)
					rewardsDetailContainer.row().fill().expand().center();
				
			}
		}
		
		Container specialRewards = new Container();
		
		// Iterating the enum, not the map, fixes the icon order to the enum's order. Map keys that
		// match no enum constant are never shown. The icon name is built as POPUP_ + the
		// uppercased constant + _GLOW_ICON.
		for( DbResource.Resource s : DbResource.Resource.values()){
			if(resourceRewardMap.containsKey(s.toString().toLowerCase())) {
				resourceWonIcon = UiAsset.getAssetByName("POPUP_"+s.toString().toUpperCase()+"_GLOW_ICON");
				// These fields are overwritten for each match, so after the loop they hold the
				// last matching resource in enum order; the member rows repeat it.
				resourceQuantityWon = (int)resourceRewardMap.get(s.toString().toLowerCase());
				specialRewards.addImage(resourceWonIcon).padLeft(UIProperties.SIX.getValue());
				cell = specialRewards.addLabel(NumberFormat.getInstance().format(resourceQuantityWon), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
				resourceWonFontColor = s.getColor();
				cell.getWidget().setColor(KiwiGame.getSkin().getColor(resourceWonFontColor));
			}
		}
		rewardsDetailContainer.add(specialRewards).padLeft(UIProperties.TWENTY.getValue()).expand().right();
		
		Container specialRewards1 = new Container();
		
		for(ObjectIntMap.Entry<Asset> award : levelUpAssetRewards.entries()){
			// Assets with a count of zero or less are skipped. The count badge is drawn only for
			// counts above 1, so a single unit shows the plain icon.
			if(award.value > 0) {
				Container unitDetail = new Container(UnitTrainingMenu.getTrainingQueueBgAsset());
				Stack stack = new Stack();
				Container bgContainer= new Container();
				TextureAssetImage unitImage = ResearchBuildingPopUp.getTextureUnitIcon(award.key.id,Asset.getAssetCurrentLevel(award.key));
				bgContainer.addImage(unitImage, 0.9f, 0.9f, false);
				stack.addActor(bgContainer);	
				
				if(award.value > 1) {
					VerticalContainer contentContainer = new VerticalContainer();
					Label countLabel = new CustomLabel(award.value +"", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14));
					contentContainer.add(countLabel).expand().top().left().padLeft(UIProperties.FIVE.getValue());
					stack.addActor(contentContainer);
				}
				
				unitDetail.add(stack).expand().fill();
				// The cell is 90% of the training-queue background size, matching the 0.9 image
				// scale above.
				specialRewards1.add(unitDetail).size((int)(unitDetail.getWidth() * 0.9), (int)(unitDetail.getHeight() * 0.9)).padLeft(UIProperties.SIX.getValue());
			}
		}
		rewardsDetailContainer.add(specialRewards1).padLeft(UIProperties.TWENTY.getValue()).expand().right();
		leftContainer.add(rewardsDetailContainer).padTop(UIProperties.TWO.getValue());

		if(nextMilestoneString != null)
			leftContainer.add(new CustomLabel(nextMilestoneString, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14))).padLeft(UIProperties.THIRTY.getValue());

		// An empty expanding filler pushes the left panel's content to the top.
		leftContainer.add(new Container()).expand().top();
		
		detailContainer.add(leftContainer).width(UIProperties.THREE_HUNDRED_EIGHTY.getValue()).expandY().fill();
		
		// right container 
		VerticalContainer rightContainer = new VerticalContainer();
		//right container label
		rightContainer.addLabel(UiText.MEMBER_REWARDS.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14)).padTop(UIProperties.TWO.getValue());
		// right container label end
		
		//scroller start
		
		membersMenu = new VerticalContainer();
		// The scroll bar's boundary and body come from SettingsPopUp helpers, and no background or
		// scroll bar images are given for the other slots.
		ScrollPaneStyle scrollStyle = new ScrollPaneStyle(null,null,null, SettingsPopUp.getScrollBarBoundary(membersMenu), SettingsPopUp.getScrollBarBody(membersMenu));
		scrollPane = new ScrollPane(membersMenu, scrollStyle);
		scrollPane.setFadeScrollBars(false);
		// Horizontal scrolling is disabled and vertical scrolling is kept.
		scrollPane.setScrollingDisabled(true, false);
		
		// The displayed rank is just the position in the sorted member array, counting from 1; it
		// is not the war rank.
		int rank = 1;
		
		//sort the members
		Arrays.sort(User.getUserAlliance().getAllianceMembers());
		Container memberDetailContainer;
		Cell<Label> memberRankCell;
		Cell<Label> playerNameCell;
		
		for(UserNeighbour member : User.getUserAlliance().getAllianceMembers()){
			 boolean myContainer = false;
			// The current user's row gets the yellow box and gold text and is remembered in
			// myDetailContainer; all other rows get the blue box and blue text.
			if(member.getUserId().equals(User.getUserId())) {
				memberDetailContainer = new Container(getYellowBox(), WidgetId.ALLIANCE_LIST_ROW.setSuffix(member.getUserId()));
				myDetailContainer = memberDetailContainer;
				myContainer = true;
			} else
				 memberDetailContainer = new Container(getBlueBox(), WidgetId.ALLIANCE_LIST_ROW.setSuffix(member.getUserId()));
			 memberRankCell = memberDetailContainer.addLabel(rank+"", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24)).padBottom(UIProperties.FOUR.getValue()).width(UIProperties.FOURTY_SIX.getValue());
			 if(myContainer)
				 memberRankCell.getWidget().setColor(KiwiGame.getSkin().getColor(FontColor.GOLDYELLOW));
			 else
				 memberRankCell.getWidget().setColor(KiwiGame.getSkin().getColor(FontColor.CUSTOMBLUE));
			 
			 playerNameCell = memberDetailContainer.addLabel(member.getBaseName(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14)).
					 expandY().top().padLeft(UIProperties.TEN.getValue()).padTop(-UIProperties.THREE.getValue());
			 // Alignment 8 left-aligns the player name.
			 playerNameCell.getWidget().setAlignment(8);
			 
			 if(myContainer)
				 playerNameCell.getWidget().setColor(KiwiGame.getSkin().getColor(FontColor.GOLDYELLOW));
			 else
				 playerNameCell.getWidget().setColor(KiwiGame.getSkin().getColor(FontColor.CUSTOMBLUE));
			 
			 // Each member row shows the count of the icon's reward, not the alliance totals. The row
			 // is only added when an icon was chosen above, either the power icon or the last
			 // resource icon.
			 if(resourceWonIcon != null) {
				 Container quantityWonContainer = new Container();
				 quantityWonContainer.addImage(resourceWonIcon);
				 quantityWonContainer.addLabel(NumberFormat.getInstance().format(resourceQuantityWon),
						 KiwiGame.getSkin().getHybrea14LabelStyle(resourceWonFontColor));
				 memberDetailContainer.add(quantityWonContainer).expand().right().bottom().padRight(UIProperties.EIGHT.getValue());
			 }
			 membersMenu.add(memberDetailContainer).expandX().left().padLeft(UIProperties.TEN.getValue()).padTop(UIProperties.TEN.getValue());
			 rank++;
		}
		// A trailing expanding filler keeps the rows packed at the top of the scroll pane.
		membersMenu.add(new Container()).expand().top();
		// <- end of membersMenu
		membersMenu.setListener(this);
		
		//scroller end
		
		rightContainer.add(scrollPane).expand().fill().top().padBottom(UIProperties.SIXTEEN.getValue()).padRight(UIProperties.SIX.getValue());
		
		detailContainer.add(rightContainer).expand().fill().left();
		detailContainer.row();
		// The collect button spans both panel columns via colspan(2). Its click reaches click
		// through the popup listener.
		detailContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.COLLECT_ITEM, UiText.COLLECT.getText(),
				KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).colspan(2).padTop(UIProperties.TEN.getValue()).padBottom(UIProperties.TWENTY_SIX.getValue());
		
		// Places the whole two-column body under the title set in the constructor.
		add(detailContainer).expand().fill().top().padTop(UIProperties.EIGHT.getValue()).padLeft(UIProperties.FOURTEEN.getValue()).padRight(UIProperties.TWENTY.getValue());
	}
	
	@Override
	protected void pushRequiredTextureAssets() {
	}

	@Override
	public void click(final WidgetId widgetId) {
		stash();
		
		PopupGroup.addPopUp(new GenericCharacterMessagePopup(
				UiText.WAR_REWARD_INVENTORY_TITLE.getText(),
				UiText.WAR_REWARD_INVENTORY_TEXT.getText(),
				WidgetId.WAR_REWARD_INVENTORY_BUTTON));
	}
}
