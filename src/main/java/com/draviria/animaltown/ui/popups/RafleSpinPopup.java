/*
 * Shows a raffle wheel built from the rewards of the asset's reward group, charges a spin price
 * and credits whichever reward the wheel lands on. The constructor loads the rewards and either
 * builds the layout or deactivates the popup when there are none. Pressing spin takes the next
 * target from the circular scroll pane, checks the user's balance, then starts the spin and locks
 * the button. The pane listener's onSpinEnd deducts the cost, adds the reward to the inbox and
 * unlocks input. currentSpinTarget is shared by click, checkCost and giveReward, so it must be set
 * before checkCost runs and read before onSpinEnd clears it.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.EventLogger;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.ProbabilityReward;
import com.draviria.animaltown.sound.SoundList;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.CircularScrollPane;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.LocaleUiProperty;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserInboxReward;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RafleSpinPopup extends PopUp{
	/**
	 * Set in click before the cost check, read by checkCost and giveReward, and null between spins
	 * or after a failed check.
	 */
	private RafleItem currentSpinTarget;
	private CircularScrollPane scrollPane;
	private Container spinBarContainer;
	private CustomDisablingTextButton spinButton;
	/**
	 * Kept so the spin-end callback can re-enable the same button that click disabled.
	 */
	private Cell<CustomDisablingTextButton> spinButtonCell;
	/**
	 * Handed to the scroll pane in initialize; its two callbacks drive the spin-bar tint and the
	 * reward payout.
	 */
	private CircularScrollPane.CircularScrollPaneListener scrollPaneListener = new CircularScrollPane.CircularScrollPaneListener() {

		@Override
		public void onSpinStart() {
			Array<Actor> spinBars = spinBarContainer.getChildren();
			for(int i=0; i<spinBars.size; i++){
				// Each spin bar fades to orange over 1.5 seconds, then back to white over 4
				// seconds, while the wheel turns.
				spinBars.get(i).addAction(Actions.sequence(Actions.color(Color.ORANGE, 1.5f), Actions.color(Color.WHITE, 4f)));
			}
		}

		@Override
		public void onSpinEnd(Actor hit) {
			// Must run before currentSpinTarget is cleared below, because giveReward reads the
			// target's reward.
			giveReward();
			SoundList.EventSoundList.RAFLE_LOCK.play();
			currentSpinTarget = null;
			// Un-ignoring the cell lets the button take part in layout again before it is
			// re-enabled.
			spinButtonCell.ignore(false);
			spinButtonCell.getWidget().setDisabled(false);
			spinButtonCell.getWidget().setTouchable(Touchable.enabled);
			scrollPane.setTouchable(Touchable.enabled);
		}
		
	};
	
	

	private static CustomNinePatch getBgAsset(){
		return UiAsset.getNonFullScreenBg("ui/raflespin/bg/bgdailybonus", 46, 50, 638, 328, 24, 25, false);
	}
	private static UiAsset getSpinImage(){
		return UiAsset.get("ui/raflespin/spingear.png", 0, 0, 665, 15, false);
	}
	
	private static UiAsset getItemBg(){
		return UiAsset.get("ui/raflespin/dailybonusbox.png", 0, 0, 150, 129, false);
	}
	
	public static UiAsset getEdgeAsset(){
		return UiAsset.get("ui/raflespin/edge.png", 0, 0, 141, 185, false);
	}
	
	public static UiAsset getSelectionAsset(){
		return UiAsset.get("ui/raflespin/bluehighlight.png", 0, 0, 139, 206, false);
	}	
	
	/**
	 * Spin price in units of resource; set in initialize from the first shuffled reward, and stays
	 * 0 if initialize never runs.
	 */
	private int cost = 0;
	private DbResource.Resource resource = DbResource.Resource.GOLD;
	private Asset asset;
	/**
	 * Comes from the asset's "rewardgroup" property and is shuffled in place by initialize.
	 */
	private List<ProbabilityReward> rewards;
	
	public RafleSpinPopup(Asset asset) {
		super(getBgAsset(), WidgetId.RAFLESPIN_POPUP);
		this.setListener(this);		
		this.asset = asset;
        final Label.LabelStyle titleStyle = new Label.LabelStyle(KiwiGame.getSkin().get(LabelStyleName.HYBREA_42.getName(), Label.LabelStyle.class));
        initTitleAndCloseButton(UiText.RAFLESPIN_TITLE.getText(), titleStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TWELVE.getValue(), UIProperties.TEN.getValue(), UIProperties.TWENTY.getValue());
        rewards = ProbabilityReward.getRewards(asset.getProperty("rewardgroup"));
        // With a null or empty list, initialize is skipped, so scrollPane, spinButtonCell and the
        // cost stay unset and the popup is deactivated.
        if(rewards != null && !rewards.isEmpty()){
        	initialize();
        }else{
        	deactivate();
        }
        
	}
	
    private void initialize() {
        final Label.LabelStyle subtitleStyle = new Label.LabelStyle(KiwiGame.getSkin().get(LocaleUiProperty.RAFLESPIN_POPUP_SUBTITLE.getValue().getName(), Label.LabelStyle.class));
        addLabel(UiText.RAFLESPIN_SUBTITLE.getText(), subtitleStyle);
        Stack stack = new Stack();
        scrollPane = new CircularScrollPane(scrollPaneListener);
        if(rewards != null && !rewards.isEmpty()){
        	// The shuffle makes the first reward random, so resource and cost can differ on each
        	// opening. Only rewards with that same cost in that resource join the wheel, weighted
        	// by their probability. Example: gold costs 10, 10 and 20 with a 10 first gives two
        	// items.
        	Collections.shuffle(rewards);
        	resource = rewards.get(0).getResource();
        	cost = rewards.get(0).getCost(resource);
        	for(int i=0; i<rewards.size(); i++){
        		ProbabilityReward reward = rewards.get(i);
        		if(reward.getCost(resource) == cost){
        			RafleItem item = new RafleItem(reward);
        			scrollPane.addItem(item, reward.getProbability(), UIProperties.FIVE, null, UIProperties.THIRTEEN, null);
        		}
        	}
        }
        stack.add(scrollPane);
        spinBarContainer = new VerticalContainer();
        // The two spin bars sit at the top and bottom of the stack; they are the children
        // onSpinStart tints.
        spinBarContainer.addImage(getSpinImage(), true).expand().top().padTop(UIProperties.TWENTY.getValue());
        spinBarContainer.addImage(getSpinImage(), true).expand().bottom().padBottom(UIProperties.TWENTY.getValue());
        stack.add(spinBarContainer);
        Container shadeContainer = new Container();
        // The shade layer holds a left edge, a centre selection highlight and a flipped right
        // edge, all untouchable so touches pass through to the scroll pane below in the stack.
        Cell<TextureAssetImage> leftCell = shadeContainer.addImage(getEdgeAsset(), true);
        leftCell.expandX().left().padLeft(-UIProperties.TEN.getValue());
        leftCell.getWidget().setTouchable(Touchable.disabled);
        Cell<TextureAssetImage> selectionCell = shadeContainer.addImage(getSelectionAsset());
        selectionCell.getWidget().setTouchable(Touchable.disabled);
        selectionCell.padTop(UIProperties.SEVEN.getValue());
        Cell<TextureAssetImage> imageCell = shadeContainer.addImage(getEdgeAsset(), true);
        imageCell.expandX().right();
        TextureAssetImage rightImage = imageCell.getWidget();
        rightImage.flip();
        rightImage.setTouchable(Touchable.disabled);
        stack.add(shadeContainer);        
        this.add(stack).expandY().padLeft(UIProperties.THIRTY.getValue()).padRight(UIProperties.THIRTY_FIVE.getValue());
        Container buttonContainer = new Container(this);
        spinButtonCell = buttonContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.RAFLESPIN_POPUP_SPIN_BUTTON, UiText.RAFLESPIN_SPIN_BUTTON.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24));
        spinButtonCell.padRight(UIProperties.TEN.getValue());
        spinButton = spinButtonCell.getWidget();
        spinButton.getLabel().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
        // Alignment 8 is libGDX's left alignment; the left padding leaves room for the icon and
        // price drawn inside the button.
        spinButton.getLabel().setAlignment(8);
        spinButton.getLabelCell().padLeft(UIProperties.FOURTY.getValue());
        // The price label and gold icon are placed at fixed offsets inside the button rather than
        // laid out by a cell.
        CustomLabel spinCost = new CustomLabel(""+cost, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true));
    	spinCost.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
    	spinCost.setAlignment(8);
    	spinCost.setX(UIProperties.ONE_HUNDRED_AND_FOURTY.getValue());
    	spinCost.setY(UIProperties.EIGHTEEN.getValue());
    	TextureAssetImage goldImage = new TextureAssetImage(UiAsset.POPUP_GOLD_ICON);
    	goldImage.setX(UIProperties.ONE_HUNDRED.getValue());
    	goldImage.setY(UIProperties.TEN.getValue());
    	goldImage.size(UIProperties.THIRTY_TWO.getValue(), UIProperties.THIRTY_TWO.getValue());
    	spinButton.addActor(goldImage);
    	spinButton.addActor(spinCost);
        this.add(buttonContainer).padBottom(UIProperties.TWENTY.getValue());
    }    
    
    /**
     * Returns false and opens JamPopup with the shortfall when the balance is below cost; an equal
     * balance passes (10 held, cost 10). It reads currentSpinTarget, so it must follow
     * setNextSpinTarget.
     */
    private boolean checkCost(){
    	if(User.getResourceCount(resource) < cost) {
            Gdx.app.debug(SpeedUpPopup.class.getName(), "\n Don't have enough resources");
            JamPopup.show(null, resource, cost, JamPopup.JamPopupSource.RAFLESPIN, "", currentSpinTarget.getProbabilityReward().getReward());
            return false;
        }
    	return true;
    }
    
    private void giveReward(){
		Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
		// The cost is taken from the resource picked from the rewards, the same one checkCost reads.
		resourcesDifference.put(resource, -cost);
		User.updateResourceCount(resourcesDifference);
    	// The cost deduction map goes to the inbox reward together with the item, so both are
    	// recorded in one step.
    	UserInboxReward.add(currentSpinTarget.getProbabilityReward().getReward(), currentSpinTarget.getProbabilityReward().getQuantity(), currentSpinTarget.getProbabilityReward().getRewardType(), UserInboxReward.RewardContextType.RAFLE, null, resourcesDifference);
    }
	
	@Override
	public void click(WidgetId widgetId) {
		switch(widgetId){
			case RAFLESPIN_POPUP_SPIN_BUTTON:
				// The target is chosen before the cost check and cleared on failure, so no stale
				// target survives a refused spin.
				currentSpinTarget = (RafleItem)scrollPane.setNextSpinTarget();
				if(checkCost()){					
					EventLogger.GENERAL.debug("Current Rafle Spin target : ", currentSpinTarget);
					scrollPane.spin();
					// The button stays disabled and untouchable until onSpinEnd restores it.
					spinButtonCell.getWidget().setDisabled(true);
					spinButtonCell.getWidget().setTouchable(Touchable.disabled);
					SoundList.EventSoundList.RAFLE_SPIN.play();
				}else{
					currentSpinTarget = null;
				}
				break;
				
			case CLOSE_BUTTON:
				SoundList.EventSoundList.RAFLE_SPIN.stop();
				break;
		}
		// Called for every widget id, after this popup's own handling.
		super.click(widgetId);
	}

	@Override
	protected void pushRequiredTextureAssets() {
	}
	
	/**
	 * One wheel cell for a ProbabilityReward, drawn over the item background box.
	 */
	private class RafleItem extends CircularScrollPane.CircularScrollPaneItem{
		
		private RafleItem(ProbabilityReward reward){
			super(reward, RafleSpinPopup.getItemBg());			
		}
		
		@Override
		protected TextureAssetImage getRewardImage() {
			// Only ASSET rewards get an icon; every other reward type yields null.
			switch(getProbabilityReward().getRewardType()){
	        case ASSET:
	        	return ResearchBuildingPopUp.getTextureUnitIcon(getProbabilityReward().getReward(), 1);
			default: return null;
			}
		}

		@Override
		protected CircularScrollPane.CircularScrollPaneItem getDuplicate() {
			// Returns a fresh item for the same reward whenever the pane asks for a copy.
			return new RafleItem(getProbabilityReward());
		}
	}

}
