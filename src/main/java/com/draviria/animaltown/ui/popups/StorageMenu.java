/*
 * Shows an upgrade popup for one UpgradableActor, with a text panel listing its level, capacity or
 * production details and upgrade cost, plus a countdown label, the asset's image and two buttons.
 * The constructor first picks the resource and cost for the upgrade button, then builds the
 * layout, which reads those two fields. Button clicks come back to click, which closes the popup,
 * collects resources from generating actors, or tries to start the upgrade. The upgrade call
 * receives this popup as its purchase listener, so afterResourcePurchaseFinish can rerun the same
 * check. updateTimerValue is fed the remaining time from outside and closes the popup near zero.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.IAfterResourcePurchaseActionListener;
import com.draviria.animaltown.actors.ResourceGeneratingActor;
import com.draviria.animaltown.actors.StorageActor;
import com.draviria.animaltown.actors.UpgradableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.ui.common.CompositeButton;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.GameStack;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.util.Utility;

import java.util.HashMap;

public class StorageMenu extends PopUp implements IClickListener,IAfterResourcePurchaseActionListener {
    private UpgradableActor             upgradableActor;
    /**
     * Amount printed on the upgrade button; it stays 0 if the upgrade cost map is empty.
     */
    private int                         speedCost;
    /**
     * Starts as GOLD, is replaced by the category's resource and then by the cost map's key in
     * populateBackedResource.
     */
    private DbResource.Resource         speedupResource         = DbResource.Resource.GOLD;
    /**
     * Created in initializeLayout, so updateTimerValue relies on the layout having been built.
     */
    private Label                       timerLabel              = null;

    public StorageMenu(final UpgradableActor pParent) {
        
        super(UiAsset.BACKGROUND_MEDIUM, WidgetId.SPEED_UP_POPUP.setSuffix("storagemenu"));
        // Registers the popup as its own click listener, so button ids are delivered to click
        // below.
        this.setListener(this);
        upgradableActor = pParent;
        // Places the title 57 pixels below the top of the background across its full width; the
        // returned stack is kept so the title text can be swapped for fuel assets.
        GameStack titleStack = initTitleAndCloseButton(upgradableActor.userAsset.getAsset().name, (int) this.getHeight() - 57, (int) this.getWidth(), UiAsset.CLOSE_BUTTON_SMALL,
                UiAsset.CLOSE_BUTTON_SMALL_H, LabelStyleName.SPEEDUP_POPUP_TITLE);
        this.getCell(WidgetId.CLOSE_BUTTON).padTop(10f).padRight(17f);
        // Must run before initializeLayout, which reads speedupResource and speedCost to build the
        // upgrade button.
        populateBackedResource(titleStack);
        initializeLayout();
    }
    
    private void populateBackedResource(GameStack titleStack) {
        speedupResource = upgradableActor.userAsset.getAsset().getAssetCategory().getSpedResource();
        // Only the title changes for fuel; the resource itself may still be replaced below by the
        // cost map.
        if (speedupResource.equals(DbResource.Resource.FUEL)) {
            ((Label) titleStack.findActor(POPUP_TITLE)).setText(UiText.FUEL_SPEEDUP_POPUP_TITLE.getText());
        }
        // The cost is computed once from the upgrade cost at construction and is not refreshed
        // while the popup stays open.
        HashMap<DbResource.Resource, Integer> upgradeCost = upgradableActor.getUpgradeState().getAssetStateCost(upgradableActor.userAsset.getLevel());
        // Each entry overwrites the pair, so with one entry such as GOLD=500 the button shows GOLD
        // and 500; with several, the entry last in HashMap iteration order wins, and an empty map
        // keeps the category resource with a cost of 0.
        for (DbResource.Resource resource : upgradeCost.keySet()) {
            speedupResource = resource;
            speedCost = upgradeCost.get(resource);
        }
    }

    private void initializeLayout() {
        Container announcement = new Container(UiAsset.BACKGROUND_WINDOW_BROWN_MEDIUM);
        this.add(announcement);
        Container leftContainer = new VerticalContainer();
        announcement.add(leftContainer).pad(5).padLeft(20).padBottom(10);
        upgradableActor.userAsset.getState().getActivity();
        String labeltext = "";
        // Builds one newline-separated block: the level first, then the type-specific lines, then
        // the cost lines.
        labeltext +=  UiText.LEVEL.getText() + upgradableActor.getLevel() +"\n";
        // Storage actors add current and next-level capacity; an actor that is also
        // resource-generating gets the production line too.
        if(upgradableActor instanceof StorageActor){
        	StorageActor storage = (StorageActor)(upgradableActor);
        	labeltext +=  UiText.CURRENT_CAPACITY.getText() + storage.getCapacity() +"\n" ;
        	labeltext +=  UiText.NEXT_CAPACITY.getText() + storage.nextLevelCapacity() +"\n" ;
        	
        	
        }
        if(upgradableActor instanceof ResourceGeneratingActor){
        	labeltext +=  UiText.NEXT_PRODUCTION_RATE.getText() + ((ResourceGeneratingActor)(upgradableActor)).getProductionRate() +"\n" ;
        }
        labeltext += UiText.UPGRADE_COST.getText();
        HashMap<DbResource.Resource, Integer> upgradeCost = upgradableActor.getUpgradeState().getAssetStateCost(upgradableActor.userAsset.getLevel());
        // Unlike the button, the text lists every cost entry, one line each, as the resource's
        // camel name, a colon and the amount.
        for(DbResource.Resource resource: upgradeCost.keySet()){
			labeltext +=  resource.getCamelName() +":"+ String.valueOf(upgradeCost.get(resource)) + "\n";
		}
        Label label =null;
        if (Utility.toLowerCase(upgradableActor.userAsset.getAsset().id).contains(Config.FIRST_BORDER_NAME)) {
        	label = new CustomLabel(labeltext, KiwiGame.getSkin().getStyle(LabelStyleName.SPEEDUP_POPUP_ACTIVITY_NAME));
        }else {
        	label = new CustomLabel(labeltext, KiwiGame.getSkin().getStyle(LabelStyleName.SPEEDUP_POPUP_ACTIVITY_NAME));
        }
        // Both arguments are 1, the libGDX center alignment value, so the label and each of its
        // lines are centered.
        label.setAlignment(1, 1);
        leftContainer.add(label);
        Container timerContainer = new Container();
        TextureAssetImage timerIcon = new TextureAssetImage(UiAsset.SPEEDUP_POPUP_TIMER_ICON);
        timerContainer.add(timerIcon);
        setRequiredImage(timerIcon);
        // Starts empty and is filled only by updateTimerValue.
        timerLabel = new CustomLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.SPEEDUP_POPUP_TIMER));
        timerContainer.add(timerLabel).expand().left().minWidth(50);
        leftContainer.add(timerContainer);
        TextureAssetImage marketImage = new TextureAssetImage(upgradableActor.userAsset.getAsset().getPopupTextureAsset(), Asset.getDefaultMarketAsset(), true);
        announcement.add(marketImage).expand();
        setRequiredImage(marketImage);
        Container c = new Container();
        c.setListener(this);
        String buttonText = UiText.CANCEL_UPGRADE.getText();
        // Generating actors get a collect label in place of cancel; click handles both under the
        // same widget id.
        if (upgradableActor instanceof ResourceGeneratingActor) {
            buttonText = UiText.COLLECT.getText();
        }
        ((TextButton) c.addTextButton(UiAsset.BUTTON_BLUE_LONG, UiAsset.BUTTON_BLUE_LONG_D, WidgetId.SPEED_POPUP_ABANDON_TASK_BUTTON, buttonText,
                KiwiGame.getSkin().getStyle(TextButtonStyleName.SPEEDUP_POPUP_CONFIRM_BUTTON)).left().padRight(20f).getWidget()).getCells().get(0).padBottom(10f);
        // Button textures are looked up by name as the resource's absolute name upper-cased plus
        // _BUTTON or _BUTTON_H, so each backing resource needs matching UiAsset entries.
        UiAsset resButton = UiAsset.getAssetByName(Utility.toUpperCase(speedupResource.getAbsoluteName()) + "_BUTTON");
        UiAsset resButton_h = UiAsset.getAssetByName(Utility.toUpperCase(speedupResource.getAbsoluteName()) + "_BUTTON_H");
        // The composite button shows speedCost beside the upgrade text and reports both its main
        // and sub button ids to this popup.
        Cell<CompositeButton> compositeButtonCell = c.add(new CompositeButton(UiAsset.BUTTON_BLUE_LONG, UiAsset.BUTTON_BLUE_LONG_H, LabelStyleName.SPEEDUP_POPUP_MAIN_BUTTON, resButton, resButton_h,
                TextButtonStyleName.SPEEDUP_POPUP_CONFIRM_SUB_BUTTON, WidgetId.SPEED_POPUP_FINISH_BUTTON, WidgetId.SPEED_POPUP_FINISH_LABEL, "" + speedCost, UiText.UPGRADE_BUTTON.getText(), this))
                .right();
        compositeButtonCell.getWidget().getCell(WidgetId.SPEED_POPUP_FINISH_LABEL).padRight(17F).padTop(4f);
        ((Button) compositeButtonCell.getWidget().getCell(WidgetId.SUB_BUTTON).getWidget()).getCells().get(0).center().padLeft(20f).padTop(2f);
        compositeButtonCell.getWidget().addListener(getListener());
        // Replaces the right padding of 17 set on this cell above, so 11 is the value that takes
        // effect.
        compositeButtonCell.getWidget().getCell(WidgetId.SPEED_POPUP_FINISH_LABEL).padRight(11F);
        this.add(c).bottom().expand().padBottom(25);
    }

    /**
     * Shows the remaining time as text and closes the popup once under 1.5 seconds remain; 1200 ms
     * stashes it, 1500 ms does not, and the visibility check keeps a hidden popup from being
     * stashed again.
     */
    public void updateTimerValue(long remainingTimeInMillis) {
        timerLabel.setText(Utility.getTimeTextFromDuration(remainingTimeInMillis));
        if (remainingTimeInMillis < 1500 && this.isVisible()) {
            this.stash();
        }
    }

    @Override
    public void unfocus() {
    }

    @Override
    public void focus() {
    }

    @Override
    protected void pushRequiredTextureAssets() {
    }

    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
        case CLOSE_BUTTON:
            this.stash();
            break;
        // This id serves both the cancel and the collect label; only generating actors collect,
        // and the popup closes in either case.
        case SPEED_POPUP_ABANDON_TASK_BUTTON:
            if (upgradableActor instanceof ResourceGeneratingActor) {
                ((ResourceGeneratingActor) upgradableActor).collectResource();
            }

            stash();
            break;
        case SUB_BUTTON:
        // Both the composite button and its sub button lead to the same upgrade attempt.
        case SPEED_POPUP_FINISH_BUTTON:
        	startUpgrade();
            break;
        default:
            break;
        }
    }

    /**
     * Upgrades only when the asset is in its last state, closing the popup before calling upgrade
     * with this popup as callback; otherwise it shows an upgrade-in-progress message and leaves
     * this popup open.
     */
    private void startUpgrade() {
    	if (upgradableActor.userAsset.getState().isLastState()) {
            stash();
            upgradableActor.upgrade(this);
        } else {
            PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.ABANDON_TASK_TEXT.getText(), UiText.UPGRADE_ALREADY_INPROGRESS.getText(), WidgetId.UPGRADE_ALREADY_IN_PROCESS_BUTTON));
        }
	}

	/**
	 * Reached after a resource purchase finishes; it reruns startUpgrade so the state check
	 * happens again before upgrading.
	 */
	@Override
    public void afterResourcePurchaseFinish() {
        startUpgrade();
    }
}
