/*
 * Shows a confirmation popup for one placed actor that either sells it, clears it (debris) or
 * reloads it (a damaged mine opened with isReload set). The constructor fills resaleResourceMap,
 * picks the title and then calls initializeLayout, which reads that map, so the map must be filled
 * first. initializeLayout and click both use the same three-way test: debris, then mine-reload
 * (mine, not at full health, isReload), then plain sale. The layout shows that case's cost, and
 * the main button carries out the matching action before the popup is stashed.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.DebrisActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.IAssetCost;
import com.draviria.animaltown.db.intl.IntlTranslation;
import com.draviria.animaltown.db.quests.ActivityTaskType;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.notifications.NotificationTask;
import com.draviria.animaltown.ui.ActivityStatus;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.ClippingProgressBar;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class SellUnitPopup extends PopUp {
    protected MyPlaceableActor sellActor;
    /**
     * Only changes behaviour when the asset is also a mine that is not at full health; in every
     * other case the popup stays a sale or a clear.
     */
    protected boolean isReload=false;
    protected VerticalContainer sellUnitDetailContainer;
    /**
     * Filled once by the constructor through getResaleValue and later read by initializeLayout for
     * the fuel, steel and crystal figures of a sale. Click recomputes its own map instead of
     * reading this one.
     */
    protected Map<DbResource.Resource, Integer> resaleResourceMap = User.getNewResourceDifferenceMap();

    /**
     * The inset image placed behind the icon and message row; initializeLayout stacks that row on
     * top of it.
     */
    protected static UiAsset getBlackBgAsset() {
        return UiAsset.get("ui/sellunit/bginset2.png", 0, 0, 620, 173, false);
    }

    public SellUnitPopup(final MyPlaceableActor actor) {
        // Passes false, so a mine opened through this constructor is always shown as a sale, never
        // as a reload.
        this(actor,false);
    }
    
    public SellUnitPopup(final MyPlaceableActor actor,boolean isReload) {
        super(GenericCharacterMessagePopup.getBgAsset(), WidgetId.SELL_ITEM_POPUP);
        this.isReload=isReload;
        this.sellActor = actor;
        // Must run before initializeLayout below, which reads the map when choosing the costs to
        // show.
        sellActor.userAsset.getResaleValue(resaleResourceMap);
        sellUnitDetailContainer = new VerticalContainer(this);

        // The title depends on the asset kind. Debris gives "clear" plus the name in upper case. A
        // defense gives "reload" or "sell" plus the name. A wall gives the wall text. Anything
        // else keeps the generic sell-unit text.
        String titleText = UiText.SELL_UNIT.getText();
        if (actor.userAsset.getAsset().isDebris()) {
            titleText = UiText.CLEAR.getText() + " "+Utility.toUpperCase(actor.userAsset.getAsset().name);
        } else if (actor.userAsset.getAsset().isDefense()) {
        	// Same reload test as in initializeLayout and click, but here it is only reached for
        	// defense assets. Keep the three copies in step when changing it.
        	if(sellActor.userAsset.getAsset().isMine() && !sellActor.isCompleteHealth() && isReload){
        		titleText=UiText.RELOAD.getText();
        	}else{
        		titleText=UiText.SELL_BUTTON.getText();
        	}
        	titleText+=" "+Utility.toUpperCase(actor.userAsset.getAsset().name);
        } else if (sellActor.userAsset.getAsset().isWall()) {
        	titleText = UiText.SELL_WALL.getText();
        }
        
        initTitleAndCloseButton(titleText, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_32), this,
                UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, 0, -UIProperties.FIVE.getValue(),
                UIProperties.TWENTY_FOUR.getValue());
        titleLabel.setColor(Color.BLACK);
        titleLabel.drawShadow(Color.WHITE);
        // Builds everything into sellUnitDetailContainer, which is then added to the popup as one
        // block.
        this.initializeLayout();
        add(sellUnitDetailContainer);
    }

    @Override
    protected void pushRequiredTextureAssets() {}

    protected void initializeLayout() {
        Container backgroundDetailImageContainer = new Container();
        backgroundDetailImageContainer.addImage(getBlackBgAsset());

        Container unitImageAndDetailContainer = new Container();

        VerticalContainer unitImageContainer = new VerticalContainer();
        
        // The bar scale comes from the training-center property. For example, a configured value
        // of 80 gives 80 / 100 = 0.8. A key missing from the map falls back to 100, giving 1.0.
        // Assets without the property keep 1.0.
        float scaleFactor = 1.0f;
		String trainingCenter = sellActor.userAsset.getAsset().getProperty("trainingcenter");
		if(trainingCenter!=null){
			 scaleFactor = Config.HEALTHBAR_SCALED_VALUES.get(trainingCenter, 100)/100.0f;			
		}
		ClippingProgressBar healthprogressbar = new ClippingProgressBar(ActivityStatus.getProgressBarBaseAsset().getAsset(),
				ActivityStatus.getProgressBarGreenFill().getAsset(),
				ActivityStatus.getProgressBarBrownFill().getAsset(),
				ActivityStatus.getProgressBarRedFill().getAsset());
		// The bar runs from 0 to the full health cast to int, so fractional full health is
		// truncated before the current health is applied.
		healthprogressbar.initialize(0, (int) sellActor.getFullHealth());
		healthprogressbar.setScale(scaleFactor);
		healthprogressbar.updateProgress(sellActor.getHealth());
		TextureAssetImage image = null;
		// Units use their training icon for the current level. All other assets use their tiled
		// image for that level.
		if(sellActor.userAsset.getAsset().isUnit()){
			image = UnitTrainingInfo.getUnitTextureIcon(sellActor.userAsset.getAsset().id,
					sellActor.userAsset.getLevel());
		} else {
			image = sellActor.userAsset.getAsset().getTiledAsset(sellActor.userAsset.getLevel());
		}
        unitImageContainer.addImage(image, 0, 0).size(UIProperties.TWO_HUNDRED.getValue(), UIProperties.ONE_HUNDRED_AND_FIFTY_ONE.getValue()).padBottom(-UIProperties.TEN.getValue());
        healthprogressbar.setX(UIProperties.NINETY_FIVE.getValue());
		healthprogressbar.setY(UIProperties.ONE_HUNDRED_AND_TWENTY_NINE.getValue());
        // The bar is shown only when the actor is neither at full health nor reported as damaged
        // by isDamaged.
        if(!sellActor.isCompleteHealth() && !sellActor.isDamaged())
        	unitImageContainer.addActor(healthprogressbar);
        unitImageAndDetailContainer.add(unitImageContainer).width(UIProperties.TWO_HUNDRED_FOURTY.getValue());

        VerticalContainer sellMessageContainer = new VerticalContainer();
        int steelCost;
        int fuelCost;
        // The "#" placeholder takes the translated name for a sale. Debris and reload texts below
        // use the raw name instead.
        String sellUnitText = UiText.SELL_CONFIRMATION.getText().replaceAll("#", IntlTranslation.getTranslation(sellActor.userAsset.getAsset().name));
        if (sellActor.userAsset.getAsset().isDebris()) {
            sellUnitText = UiText.REMOVE_CONFIRMATION.getText().replaceAll("#", sellActor.userAsset.getAsset().name);
        } else if(sellActor.userAsset.getAsset().isMine() && !sellActor.isCompleteHealth() && isReload){
            sellUnitText = UiText.RELOAD_CONFIRMATION.getText().replaceAll("#", sellActor.userAsset.getAsset().name);
            // The "?" is escaped because replaceAll treats its first argument as a regular
            // expression; the placeholder is replaced with the actor's level.
            sellUnitText = sellUnitText.replaceAll("\\?",sellActor.getLevel()+"");
        }

        Label sellUnitTextLabel = new CustomLabel(sellUnitText, KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class));
        sellUnitTextLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
        // centered
        sellUnitTextLabel.setAlignment(1);

        // setting fuel cost.
        if (sellActor.userAsset.getAsset().isDebris()) {
            // Debris reads the cost of its current state, and a mine reload reads the asset's cost
            // at its level. A sale reads the resale map, where a missing entry shows as 0. For
            // example, a sale map holding FUEL=500 displays 500.
            fuelCost = getDebrisRemovingCost(DbResource.Resource.FUEL);
        } else if(sellActor.userAsset.getAsset().isMine() && !sellActor.isCompleteHealth() && isReload){
            fuelCost=getMineReloadCost(DbResource.Resource.FUEL);
        } else {
            if (resaleResourceMap.get(DbResource.Resource.FUEL) == null) {
                fuelCost = 0;
            } else {
                fuelCost = resaleResourceMap.get(DbResource.Resource.FUEL);
            }
        }

        // setting steel cost.
        if (sellActor.userAsset.getAsset().isDebris()) {
            // Chosen by the same three cases as fuel, with the same 0 fallback for a missing
            // resale entry.
            steelCost = getDebrisRemovingCost(DbResource.Resource.STEEL);
        } else if(sellActor.userAsset.getAsset().isMine() && !sellActor.isCompleteHealth() && isReload){
            steelCost=getMineReloadCost(DbResource.Resource.STEEL);
        } else {
            
            if (resaleResourceMap.get(DbResource.Resource.STEEL) == null) {
                steelCost = 0;
            } else {
                steelCost = resaleResourceMap.get(DbResource.Resource.STEEL);
            }
        }

        //crystal cost
        if (resaleResourceMap.get(DbResource.Resource.CRYSTAL) != null && resaleResourceMap.get(DbResource.Resource.CRYSTAL) != 0) {
            Container crystalCostContainer = new Container();
            int crystalCost;
            if (resaleResourceMap.get(DbResource.Resource.CRYSTAL) == null) {
                crystalCost = 0;
            } else {
                crystalCost = resaleResourceMap.get(DbResource.Resource.CRYSTAL);
            }
            crystalCostContainer.addImage(UiAsset.POPUP_CRYSTAL_GLOW_ICON).size(UIProperties.TWENTY_THREE.getValue(), UIProperties.TWENTY_SEVEN.getValue()).expand().fill().right();
            Label crystalCostLabel = new CustomLabel(NumberFormat.getInstance().format(crystalCost), KiwiGame.getSkin().getStyle(
                    LabelStyleName.HYBREA_21));
            crystalCostContainer.add(crystalCostLabel).width(UIProperties.TWO_HUNDRED_TEN.getValue()).left().padTop(-UIProperties.TWO.getValue())
                    .padLeft(UIProperties.FOUR.getValue());
            // The crystal row is passed in the steel slot and null in the fuel slot, so
            // addSellText adds exactly one cost row.
            addSellText(sellMessageContainer, crystalCostContainer, null, sellUnitTextLabel);
        } else {
            Container fuelCostContainer = new Container();
            fuelCostContainer.addImage(UiAsset.POPUP_FUEL_ICON).size(UIProperties.TWENTY_ONE.getValue(), UIProperties.TWENTY_FIVE.getValue()).expand().fill()
                    .right().padRight(UIProperties.TWO.getValue());
            Label fuelCostLabel = new CustomLabel(NumberFormat.getInstance().format(fuelCost), KiwiGame.getSkin().getStyle(
                    LabelStyleName.HYBREA_21));
            fuelCostLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.OILORANGE));
            fuelCostContainer.add(fuelCostLabel).width(UIProperties.TWO_HUNDRED_TEN.getValue()).left().padLeft(UIProperties.FOUR.getValue());

            Container steelCostContainer = new Container();
            steelCostContainer.addImage(UiAsset.POPUP_STEEL_ICON).size(UIProperties.TWENTY_THREE.getValue(), UIProperties.TWENTY_SEVEN.getValue()).expand().fill()
                    .right();
            Label steelCostLabel = new CustomLabel(NumberFormat.getInstance().format(steelCost), KiwiGame.getSkin().getStyle(
                    LabelStyleName.HYBREA_21));
            steelCostContainer.add(steelCostLabel).width(UIProperties.TWO_HUNDRED_TEN.getValue()).left().padTop(-UIProperties.TWO.getValue())
                    .padLeft(UIProperties.FOUR.getValue());

            // Steel is passed before fuel, so addSellText places the steel row above the fuel row.
            addSellText(sellMessageContainer, steelCostContainer, fuelCostContainer, sellUnitTextLabel);
        }

        unitImageAndDetailContainer.add(sellMessageContainer).expand().fill().top().left().padBottom(UIProperties.FIFTEEN.getValue());

        // Stacking overlays the icon and message row on the background inset, so both take the
        // same cell.
        sellUnitDetailContainer.stack(backgroundDetailImageContainer, unitImageAndDetailContainer);

        // The button text is "clear" for debris and "okay" otherwise. Its id, SELL_MAIN_BUTTON, is
        // what click acts on.
        sellUnitDetailContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.SELL_MAIN_BUTTON, 
                sellActor.userAsset.getAsset().isDebris() ? UiText.CLEAR.getText() : UiText.OKAY.getText(), KiwiGame.getSkin().getStyle(
                        TextButtonStyleName.HYBREA_24)).padTop(UIProperties.SIX.getValue());

    }

    /**
     * Adds the message label first, with 10 px top padding in high resolution or 6 px otherwise.
     * It then adds up to two cost rows, skipping any passed as null. Only the fuel row takes
     * expand, so it absorbs spare height and pushes content to the top.
     */
    protected void addSellText(Container sellMessageContainer, Container steelCostContainer, Container fuelCostContainer, Label sellUnitTextLabel) {
        if (Config.HIGH_RESOLUTION) {
            sellMessageContainer.add(sellUnitTextLabel).top().width(UIProperties.THREE_HUNDRED_FIFTY.getValue()).padTop(UIProperties.TEN.getValue());
        } else {
            sellMessageContainer.add(sellUnitTextLabel).top().width(UIProperties.THREE_HUNDRED_FIFTY.getValue()).padTop(UIProperties.SIX.getValue());
        }
        if (steelCostContainer != null) {
            sellMessageContainer.add(steelCostContainer).fillX().padTop(UIProperties.TEN.getValue());
        }
        if (fuelCostContainer != null) {
            sellMessageContainer.add(fuelCostContainer).fillX().expand().top().padTop(UIProperties.SIX.getValue());
        }
    }

    @Override
    public void click(WidgetId widgetId) {
        // SUB_BUTTON and SELL_MAIN_BUTTON share one path. Close only stashes. Every id except a
        // failed guard also reaches super.click at the end.
        switch (widgetId) {

        case SUB_BUTTON:
        case SELL_MAIN_BUTTON:
            // The exception is only a jump to the logging branch. If the base tile or userAsset is
            // null, the method returns early, so the popup is neither stashed nor passed to
            // super.click.
            try {
                if (sellActor.getBasePrimaryTile() == null) {
                    throw new Exception();
                }
                if (sellActor.userAsset == null) {
                    throw new Exception();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Gdx.app.debug(getClass().getName(), " sell item base primary tile or user asset null" + sellActor);
                return;
            }
            if (sellActor.userAsset.getAsset().isDebris()) {
                // Debris is cleared only in its last state; in any other state the popup just
                // closes. The cast expects debris assets to be placed as DebrisActor.
                if (sellActor.userAsset.getState().isLastState())
                	((DebrisActor) sellActor).clearDebris();
            } else if(sellActor.userAsset.getAsset().isMine() && !sellActor.isCompleteHealth() && isReload){
            	// The reload test matches the one used for the layout, so the action taken matches
            	// the cost the player was shown.
            	sellActor.completeRepairActivity();
            	
            }else {
                // For a sale, supply counts are updated first. Then sell quest progress is
                // reported for both the asset and its category, and the actor's pending gameplay
                // notification is cancelled.
                sellActor.userAsset.updateSupplyCount(User.getNewResourceDifferenceMap(), false);
                QuestTask.notifyAction(ActivityTaskType.ASSET_ACTIVITY, sellActor.userAsset.getAsset(), Activity.findActivity(Config.ActivityName.SELL));
            	QuestTask.notifyAction(ActivityTaskType.CATEGORY_ACTIVITY, sellActor.userAsset.getAsset().getAssetCategory(), Activity.findActivity(Config.ActivityName.SELL));
                NotificationTask.cancel(User.getGamePlayNotificationId(sellActor.userAsset.id));
                // A fresh map is filled with the resale value at click time. It is sent to the
                // server and then added to the user's resources, so the server and the local
                // totals get the same numbers.
                Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
                sellActor.userAsset.getResaleValue(resourcesDifference);
                ServerApi.sellActor(sellActor, resourcesDifference);
                User.updateResourceCount(resourcesDifference, true, false);
            }
            // Stashing happens after any of the three actions, including a debris tap that cleared
            // nothing.
            stash();
            break;

        case CLOSE_BUTTON:
            stash();
            break;

        default:
            break;
        }
        super.click(widgetId);
    }

    /**
     * Looks up the current state's cost at the asset's level. A missing map or a missing resource
     * key both yield 0, so the label shows 0 rather than failing.
     */
    protected int getDebrisRemovingCost(DbResource.Resource resource) {
        HashMap<DbResource.Resource, Integer> costMap = sellActor.userAsset.getState().getAssetStateCost(sellActor.userAsset.getLevel());
        return costMap != null && costMap.containsKey(resource) ? costMap.get(resource) : 0;
    }
    
    /**
     * Reads the asset's cost for this resource at the current level; no cost entry gives 0.
     */
    protected int getMineReloadCost(DbResource.Resource resource){
    	IAssetCost costMap=sellActor.userAsset.getAsset().getCost(resource, sellActor.userAsset.getLevel());
    	return costMap!=null?costMap.getQuantity():0;
    }
}
