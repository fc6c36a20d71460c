/*
 * Builds the level-up popup from the rewards and the new level given to the constructor. It adds,
 * in order, the title with a close button, the level-up text, the reward tiles, a return button
 * and the announcer image with its text. The constructor passes its arguments to the parent, which
 * hands them to initializePopup.
 */
package com.draviria.animaltown.ui.popupsja;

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

public class LevelupPopupJA extends LevelupPopup {

	public LevelupPopupJA(Map<DbResource.Resource, Integer> levelUpResourceRewards, List<Asset> levelupRewardedBundle,ObjectIntMap<Asset> levelUpAssetRewards, Level level) {
		super(levelUpResourceRewards, levelupRewardedBundle, levelUpAssetRewards, level);
	}
	
	@Override
	protected void initializePopup(Map<DbResource.Resource, Integer> levelUpResourceRewards, List<Asset> levelupRewardedBundle,ObjectIntMap<Asset> levelUpAssetRewards, Level newLevel) {
		// The title uses size 24, and the close button takes the values 15 and 15.
		initTitleAndCloseButton(UiText.LEVEL_UP.getText(),titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TWENTY_FOUR.getValue(), UIProperties.FIFTEEN.getValue(), UIProperties.FIFTEEN.getValue());
		addLevelUpText(newLevel);
		addRewardsTile(levelUpResourceRewards, levelupRewardedBundle,levelUpAssetRewards);	
		// The RETURN button carries WidgetId.CLOSE_BUTTON, so it acts as a second close control.
		// It has 13 units of bottom padding.
		addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H,WidgetId.CLOSE_BUTTON, UiText.RETURN.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).padBottom(UIProperties.THIRTEEN.getValue());
		addAnnouncerImageAndText();
	}
}
