/*
 * Builds a full-viewport combat popup that lists the power-ups the user owns, four icons per row,
 * under a title and close button. Clicking an icon pops one UserAsset from the shared map, places
 * it as a hidden, selected PowerupCombatActor, deactivates the popup and records the asset id so
 * it cannot be picked twice. A later click first returns a still-unused earlier pick to the map
 * and removes it from the stage. updatePowerups refreshes each icon's count label and greys out
 * icons whose power-up has been used.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.PowerupCombatActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.sound.SoundList;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.UserAsset;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PowerUpPopUp extends PopUp implements IClickListener{
    
    /**
     * Actor placed by the most recent selection; it is undone on the next icon click unless its
     * isUsed flag is set.
     */
    private PowerupCombatActor lastSelectedActor;
    private GenericCharacterMessagePopup messagePopUp;
    /**
     * Asset ids selected during this popup's life; an id present here blocks a repeat selection
     * and drives the grey-out in updatePowerups.
     */
    private List<String> usedAssets = new ArrayList<String>();
    /**
     * Shared with the caller and mutated in place: click pops entries out and pushes undone
     * selections back.
     */
    private Map<Asset, Array<UserAsset>> powerupUserAssets;
    private VerticalContainer powerUp;
    public static UiAsset getCloseButtonBgAsset() {
        return UiAsset.get("ui/powerup/bgpowerupsclosebase.png", 0, 0, 127, 129, false);
    }

    public static UiAsset getBgPowerUpAsset() {
        return UiAsset.get("ui/powerup/iconpowerups.png", 0, 0, 126, 126, false);
    }


    public PowerUpPopUp(Map<Asset, Array<UserAsset>> powerupUserAssets){
        super(Config.UI_VIEWPORT_WIDTH, Config.UI_VIEWPORT_HEIGHT, WidgetId.COMBAT_POWERUP_POPUP);
        this.powerupUserAssets = powerupUserAssets;
        // powerUp must exist before initTitleAndCloseButton runs, because the override adds the
        // title row to it; the title row is added before the icon grid, so it sits on top.
        powerUp = new VerticalContainer();
        initTitleAndCloseButton(UiText.POWERUPS.getText());
        initialize();
        add(powerUp).width(Config.UI_VIEWPORT_WIDTH).height(Config.UI_VIEWPORT_HEIGHT).expand().fill();
    }
    @Override
    protected Cell<Container> initTitleAndCloseButton(String labelText) {
        Container titleAndCloseButtonContainer =  new Container();
        // Left padding equal to the close button background's width offsets the title against the
        // close button placed on the right.
        titleAndCloseButtonContainer.addLabel(labelText , titleLabelStyle).expand().top().padLeft(getCloseButtonBgAsset().getWidth()).padTop(UIProperties.THIRTY.getValue());
        Container closeButtonContainer = new Container(getCloseButtonBgAsset());
        closeButtonContainer.setListener(this);
        closeButtonContainer.addTextButton(UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, WidgetId.CLOSE_BUTTON, "", KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).expand().top().right().padTop(UIProperties.FOUR.getValue()).padRight(UIProperties.TWO.getValue());
        titleAndCloseButtonContainer.add(closeButtonContainer).top().right();
        // The title row goes into powerUp rather than into the popup itself; the constructor adds
        // powerUp to the popup afterwards.
        return powerUp.add(titleAndCloseButtonContainer).expandX().fillX();
    }


    private void initialize(){
        Container powerUpsContainer = new Container();
        // i counts only assets with a non-empty array, so empty entries leave no gap; with 6 owned
        // power-ups, row() runs at i=0 and i=4, giving rows of 4 and 2. Icon order follows the
        // map's keySet iteration.
        int i = 0;
        for(Asset asset : powerupUserAssets.keySet()){
            Array<UserAsset> userAssets = powerupUserAssets.get(asset);
            if(userAssets != null && userAssets.size > 0){
                if(i % 4 == 0){
                    powerUpsContainer.row();
                }
                powerUpsContainer.add(getPowerUpContainer(asset));
                i++;
            }
        }


        if(i == 0){
            addNoPowerupsMessage(powerUpsContainer);
        }
        // A negative top pad pulls the grid up toward the title row.
        powerUp.add(powerUpsContainer).expand().fill().top().padTop(-UIProperties.THIRTY_FOUR.getValue());
    }

    protected void addNoPowerupsMessage(Container powerUpsContainer)  {
        Label noPowerUpLabel = new CustomLabel(UiText.NO_POWERUPS.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_52));
        noPowerUpLabel.getStyle().fontColor=Color.WHITE;
        powerUpsContainer.add(noPowerUpLabel).expand();
    }
     
    public void updatePowerups() {
        for(Asset asset : powerupUserAssets.keySet()){
            Array<UserAsset> powerupAssets = powerupUserAssets.get(asset);
            int powerupCount = 0;
            if(powerupAssets != null){
                powerupCount = powerupAssets.size - (usedAssets.contains(asset) ? -1 : 0);
            }
            
            // Looks the icon up by the same suffixed widget id that getPowerUpContainer gave it;
            // there is no icon, and the result is null, for assets whose array was empty when the
            // popup was built.
            Actor actor = findActor(WidgetId.COMBAT_POWERUP_SELECT_BUTTON.setSuffix(asset.id).getName());
            if(actor != null && actor instanceof Group){            	
            	// Any Label child gets the count; the only one added is the "0" label from
            	// getPowerUpContainer.
            	for (Actor child : ((Group) actor).getChildren() ) {
					if (child instanceof Label){
						((Label) child).setText(""+powerupCount);
					}
            	}
            }
            if(usedAssets.contains(asset.id)){
                // A used power-up is greyed unless it is the current selection that has not been
                // deployed yet, so the pending pick keeps its normal colour.
                if(lastSelectedActor == null || lastSelectedActor.isUsed || !lastSelectedActor.userAsset.getAsset().id.equals(asset.id)){
                    if( actor!= null){
                        // On an IconContainer this also tints the icon image, through its setColor
                        // override.
                        actor.setColor(Color.DARK_GRAY);
                        for(Actor child : ((Group)actor).getChildren() ){
                            child.setColor(Color.DARK_GRAY);
                        }
                    }
                }
            }
        }
    }

    private Container getPowerUpContainer(Asset asset){
        IconContainer powerUpIconContainer = new IconContainer(getBgPowerUpAsset(), WidgetId.COMBAT_POWERUP_SELECT_BUTTON.setSuffix(asset.id));
        powerUpIconContainer.addListener(getListener());
        TextureAssetImage icon = UnitTrainingInfo.getUnitTextureIcon(asset.id, Asset.getAssetCurrentLevel(asset));
        powerUpIconContainer.setIconImage(icon);
        powerUpIconContainer.addImage(icon).size(UIProperties.ONE_HUNDRED_AND_TWENTY.getValue(), UIProperties.NINETY.getValue());
        // Starts at "0"; updatePowerups sets the real count. It is placed 20 px from the left at
        // three quarters of the container's height.
        CustomLabel label = new CustomLabel("0", KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
        label.setY(0.75f*powerUpIconContainer.getHeight());
        label.setX(20);
        powerUpIconContainer.addActor(label);
        return powerUpIconContainer;
    }

    public void playPowerupButtonSound(WidgetId widgetId) {
        // Only the "airstrike" and "nuclearbomb" suffixes play a sound; any other power-up is
        // silent.
        if(widgetId.getSuffix().equals("airstrike")){
            SoundList.EventSoundList.PREAIRSTRIKE.play();
        }else if(widgetId.getSuffix().equals("nuclearbomb")){
            SoundList.EventSoundList.PRENUKE.play();
        }
    }

    @Override
    public void click(WidgetId widgetId) {
        if (widgetId == WidgetId.COMBAT_POWERUP_SELECT_BUTTON) {
            // Undoes a pending pick: the id leaves usedAssets, the UserAsset goes back into its
            // array and the actor leaves the stage. Switching between power-ups therefore never
            // consumes more than one.
            if(lastSelectedActor != null && !lastSelectedActor.isUsed){
                Asset asset = lastSelectedActor.userAsset.getAsset();
                usedAssets.remove(asset.id);
                powerupUserAssets.get(asset).add(lastSelectedActor.userAsset);
                KiwiGame.gameStage.removeActor(lastSelectedActor);
                lastSelectedActor = null;
            }
            String assetId = widgetId.getSuffix();
            // After the undo above, an id still in usedAssets belongs to a power-up already
            // deployed, so a message popup is shown with "?" in the title text replaced by the
            // asset id.
            if(usedAssets.contains(assetId)){
            	messagePopUp = new GenericCharacterMessagePopup(UiText.CANNOT_USE.getText().replaceAll("\\?", assetId), 
            			UiText.CANNOT_USE_POWERUP_MESSAGE.getText(),
            			WidgetId.POWERUP_USED_ONLY_ONCE_BUTTON);
            	PopupGroup.addPopUp(messagePopUp);
                return;
            }
            playPowerupButtonSound(widgetId);
            Asset selectedAsset = AssetHelper.getAsset(assetId);
            // An unknown id or an empty array falls through to super.click.
            if(selectedAsset != null  &&  powerupUserAssets.get(selectedAsset).size > 0){
                // pop takes the last UserAsset from the array.
                UserAsset uAsset = powerupUserAssets.get(selectedAsset).pop();
                PowerupCombatActor pActor = (PowerupCombatActor)uAsset.place();
                pActor.setVisible(false);
                pActor.select();
                // The popup is deactivated as soon as a power-up is picked; the placed actor stays
                // hidden.
                deactivate();
                usedAssets.add(assetId);
                lastSelectedActor = pActor;
                return;
            }
        }
        // Reached for every other widget id, such as CLOSE_BUTTON, which the PopUp base class
        // handles.
        super.click(widgetId);
    }
    
    @Override
    protected void pushRequiredTextureAssets() {
    }
    public GenericCharacterMessagePopup getMessagePopUp() {
		return messagePopUp;
	}
    
    /**
     * Background container whose setColor override tints the icon image as well; setIconImage must
     * run before any setColor call, and getPowerUpContainer does this right after construction.
     */
    private static class IconContainer extends VerticalContainer{
        private TextureAssetImage iconImage;

        public IconContainer(UiAsset bgPowerUpAsset, WidgetId suffix) {
            super(bgPowerUpAsset, suffix);
        }
        public void setIconImage(TextureAssetImage image){
            this.iconImage = image;
        }

        @Override
        public void setColor(Color color) {
            super.setColor(color);
            iconImage.setColor(color);
        }
    }
}
