/*
 * Shows a popup listing one quest's rewards: an info heading, then a scroll pane holding one card
 * for each reward whose quantity is above zero. The constructor stores the quest before building
 * the layout, because the layout reads the quest's rewards. Each card (RewardItem) shows an
 * upper-cased title, an optional description and an image picked through RewardInventory by reward
 * type and id. Static helpers supply the card background and build reward images from a type name
 * and id. Resource images come from a file path built from the id and a per-resource level.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.GenericReward;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.quests.QuestReward;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.util.Utilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LEQuestRewardsPopup extends PopUp {
	/**
	 * Column that receives the heading and the scroll pane; the field initializer creates it, so
	 * it exists before the constructor body calls initializeAll.
	 */
	VerticalContainer detailContainer = new VerticalContainer();
	 private Quest quest ;
	 
	public static UiAsset getItemBgAsset() {
		return UiAsset.get("ui/rewardinventory/categorybox.png", 0, 0, 233, 321, false);
	}
	 
	public LEQuestRewardsPopup(Quest quest) {
		super(LeaderboardPopup.getBgAsset(), WidgetId.QUEST_REWARDS_POPUP);
         // Must be set before initializeAll, since initilizeLayout iterates this quest's rewards.
         this.quest = quest;
        
        initializeAll();
        // The column is attached only after it has been filled.
        add(detailContainer);
    }

    private void initializeAll() {
        initTitleAndCloseButton(UiText.CHALLENGE_MISSION_REWARD.getText(), titleLabelStyle, this,
                UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TEN.getValue(),
                UIProperties.THREE.getValue(), UIProperties.TWELVE.getValue());
        initilizeLayout();
    }

    @Override
    protected void pushRequiredTextureAssets() {

    }

    protected void initilizeLayout() {
    	Label collectDetailLabel = new CustomLabel(UiText.LE_MISSION_INFO_TEXT.getText(), KiwiGame.getSkin().get(LabelStyleName.HYBREA_21.getName(), Label.LabelStyle.class));
    	detailContainer.add(collectDetailLabel).padTop(UIProperties.FIFTEEN.getValue());
    	Container rewardItemContainer = new Container();
    	ScrollPane  mScrollPane = new ScrollPane(rewardItemContainer);

		// Rewards with quantity zero or below get no card; if none qualify, the pane holds only
		// the spacer cell below.
		for(QuestReward questReward : this.quest.getRewards()){
			if(questReward.quantity > 0) {
				rewardItemContainer.add(new RewardItem(questReward));
			}
		}
		// Empty trailing cell of fixed height that expands and anchors top-left, giving the card
		// area its height even with few cards.
		rewardItemContainer.add().height(UIProperties.THREE_HUNDRED_FIFTY.getValue()).expand().top().left();
    	
    	detailContainer.add(mScrollPane).left().width(UIProperties.SEVEN_HUNDRED_SIXTY_FIVE.getValue());
    
    }
    
    class RewardItem extends Container implements IClickListener{
    	
   	   private QuestReward questReward = null;
   	
   	   
   	RewardItem(QuestReward questReward){
   		this.questReward = questReward;
   		VerticalContainer rewardDetail = new VerticalContainer(getItemBgAsset());

   		rewardDetail.setListener(this);
   		// Title is upper-cased and padded 30 from the card top.
   		rewardDetail.addLabel(Utilities.toUpperCase(questReward.getGenericReward().getTitle()), KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class)).padRight(UIProperties.EIGHT.getValue()).padTop(UIProperties.THIRTY.getValue());
   		
   		String description = questReward.getGenericReward().getDescription();
   		// A null, empty or whitespace-only description adds no label, so the image follows the
   		// title directly.
   		if(description!=null && ! description.trim().equals("")){
   			 rewardDetail.addLabel(description, KiwiGame.getSkin().get(LabelStyleName.HYBREA_14.getName(), Label.LabelStyle.class)).padRight(UIProperties.EIGHT.getValue()).padTop(UIProperties.FIVE.getValue());
   		 }
   		
   		    Cell<TextureAssetImage>  imageCell;
			// ASSET and SKIN images are forced to 200 by 160; other types keep the image's own
			// size.
			if(questReward.getGenericReward().getRewardType().equals(GenericReward.RewardType.ASSET)){
   		     imageCell = rewardDetail.addImage(RewardInventory.getRewardImage( questReward.getGenericReward().getRewardType().name(), questReward.getGenericReward().getRewardId())).size(UIProperties.TWO_HUNDRED.getValue(), UIProperties.ONE_HUNDRED_AND_SIXTY.getValue());	
   		} else if(questReward.getGenericReward().getRewardType().equals(GenericReward.RewardType.SKIN)){
   		     imageCell = rewardDetail.addImage(RewardInventory.getRewardImage( questReward.getGenericReward().getRewardType().name(), questReward.getGenericReward().getRewardId())).size(UIProperties.TWO_HUNDRED.getValue(), UIProperties.ONE_HUNDRED_AND_SIXTY.getValue());
   		} else {
   		     imageCell = rewardDetail.addImage(RewardInventory.getRewardImage( questReward.getGenericReward().getRewardType().name(), questReward.getGenericReward().getRewardId()));	   	 	
   		}
   			
   		// Lets the image cell take the remaining vertical space in the card.
   		imageCell.expandY();
   		
   		add(rewardDetail).padTop(UIProperties.THIRTY.getValue());
   		
   		
   	}
   	
   	
   	public String  getTimeInText(long dateTime){
   	        
   	        // Input is seconds since the epoch, hence the multiply by 1000; formatting uses the
   	        // default time zone, so 86400 gives 01/02 in UTC but can give another day elsewhere.
   	        Date date = new Date(dateTime * 1000);
			DateFormat dateFormat = new SimpleDateFormat("MM/dd");
			return dateFormat.format(date);
		}
    
    
   	
   	@Override
   	public void click(WidgetId widgetId) {
   		// Delegates to Container first; no widget ids are handled here.
   		super.click(widgetId);
   		switch(widgetId){
   		default:
   			break;
   		}
   		
   		
   	}		
   }

	 public static TextureAssetImage getRewardImage(String rewardType , String rewardTypeId) {

	     TextureAssetImage image = null;
	        
	        // ASSET ids are drawn as unit icons at level 1, RESOURCE ids go through
	        // getResourceImage, and every other type returns null.
	        switch (GenericReward.RewardType.getRewardType(rewardType)) {
	            case ASSET:
	                image =  UnitTrainingInfo.getUnitTextureIcon(rewardTypeId, 1) ;
	            	break;
	            case RESOURCE:
	            	image =  getResourceImage(rewardTypeId);
	            	break;
	            default:

	                break;
	        }
	        return image;

	}
	 
	 private static TextureAssetImage getResourceImage(String rewardTypeId){
		 // Level in the file name defaults to 1; only fuel and steel use other levels.
		 int level = 1;
		 if(rewardTypeId.equals("fuel"))
			 level = 10;
		 else if(rewardTypeId.equals("steel"))
			 level = 8;
	        // For steel this builds ASSET_FOLDER_UI + /plans/steel_8_market.png, cut to the market
	        // item size from Config.
	        GameAssetManager.TextureAsset rewardTypeTexture = GameAssetManager.TextureAsset.get(Config.ASSET_FOLDER_UI
	                + "/" + "plans" + "/"
	                + rewardTypeId + "_" + level + "_market.png", 0, 0,
	                Config.MARKET_ITEM_IMAGE_WIDTH, Config.MARKET_ITEM_IMAGE_HEIGHT,
	                false);
	        return new TextureAssetImage(rewardTypeTexture);
		 
	}	 
}
