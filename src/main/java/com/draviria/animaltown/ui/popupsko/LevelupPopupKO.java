/*
 * Builds the level-up popup from the rewards and unlocks passed to its constructor. The calls run
 * in a fixed order: the title bar with close button, the new-level text, the rewards tile, a
 * return button and then the announcer image and text. Because of that order, the parts are added
 * to the popup in that sequence.
 */
package com.draviria.animaltown.ui.popupsko;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.Level;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.LevelupPopup;

import java.util.List;
import java.util.Map;

public class LevelupPopupKO  extends LevelupPopup {
    public LevelupPopupKO(Map<DbResource.Resource, Integer> levelUpResourceRewards, List<Asset> unlockedAssets,  ObjectIntMap<Asset> levelUpAssetRewards, Level newLevel) {
        super(levelUpResourceRewards, unlockedAssets, levelUpAssetRewards, newLevel);
    }

    @Override
    protected void initializePopup(Map<DbResource.Resource, Integer> levelUpRewards, List<Asset> unlockedAssets, ObjectIntMap<Asset> levelUpAssetRewards, Level newLevel) {
        initTitleAndCloseButton(UiText.LEVEL_UP.getText(), titleLabelStyle,this,UiAsset.CLOSE_BUTTON_BLUE,UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TWENTY_FOUR.getValue(),UIProperties.FIFTEEN.getValue(),UIProperties.FIFTEEN.getValue());
        addLevelUpText(newLevel);
        // Resource rewards, unlocked assets and asset rewards all go into one rewards tile.
        addRewardsTile(levelUpRewards,unlockedAssets,levelUpAssetRewards);
        // The return button carries the CLOSE_BUTTON widget id, so listeners see it as that id,
        // while its label shows the RETURN text.
        addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.CLOSE_BUTTON, UiText.RETURN.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).padBottom(UIProperties.THIRTEEN.getValue());
        // Added last, after the return button and its bottom pad.
        addAnnouncerImageAndText();
    }
}
