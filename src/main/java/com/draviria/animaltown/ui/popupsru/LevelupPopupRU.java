/*
 * Level-up popup variant that assembles the whole popup itself rather than calling the parent's
 * initializePopup. It adds the title with a blue close button, then the level text, then the
 * rewards tile, then a return button, then the announcer image and text. The resource rewards,
 * unlocked assets and asset rewards are passed through to the rewards tile.
 */
package com.draviria.animaltown.ui.popupsru;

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

public class LevelupPopupRU extends LevelupPopup {
    
	public LevelupPopupRU(Map<DbResource.Resource, Integer> levelUpResourceRewards, List<Asset> unlockedAssets, ObjectIntMap<Asset> levelUpAssetRewards, Level newLevel) {
		super(levelUpResourceRewards, unlockedAssets, levelUpAssetRewards, newLevel);
	}
	
	/**
	 * The constructor arguments arrive here through the parent, and the order of the add calls
	 * sets the top-to-bottom order of the rows.
	 */
	@Override
	protected void initializePopup(Map<DbResource.Resource, Integer> levelUpRewards, List<Asset> unlockedAssets, ObjectIntMap<Asset> levelUpAssetRewards, Level newLevel) {
		initTitleAndCloseButton(UiText.LEVEL_UP.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,UIProperties.TWENTY_FOUR.getValue(), UIProperties.FIFTEEN.getValue(), UIProperties.FIFTEEN.getValue());
		addLevelUpText(newLevel);
		addRewardsTile(levelUpRewards, unlockedAssets, levelUpAssetRewards);
		// The return button uses the CLOSE_BUTTON widget id, so pressing it is handled like the
		// close button, and it has a bottom padding of THIRTEEN.
		addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.CLOSE_BUTTON, UiText.RETURN.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24))
		.padBottom(UIProperties.THIRTEEN.getValue());
		// The announcer is added last, after the button.
		addAnnouncerImageAndText();
	}
}
