/*
 * Builds the battle-results popup: a title with a blue close button, then the parent's layout. It
 * pushes no textures of its own and overrides how the base-destruction percentage is written.
 */
package com.draviria.animaltown.ui.popupsja;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.popups.EndAttackVictoryDefeatPopup;

public class EndAttackVictoryDefeatPopupJA extends EndAttackVictoryDefeatPopup {
	public EndAttackVictoryDefeatPopupJA(String endAttackDetails, Boolean showDefeatedLayout, Boolean addNextEnemyButton) {
		super(endAttackDetails, showDefeatedLayout, addNextEnemyButton);
	}

	@Override
	protected void initializeAll()
	{
		initTitleAndCloseButton(UiText.BATTLE_RESULTS.getText(),titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TWENTY_FOUR.getValue(), UIProperties.SIXTEEN.getValue(), UIProperties.FOURTEEN.getValue());
		initializeLayout();
	}

	/**
	 * Left empty, so this class pushes no texture assets.
	 */
	@Override
	protected void pushRequiredTextureAssets() {
	}

	@Override
	protected void addPercentBaseDamageLabel(VerticalContainer endAttackVerticalContainer, Label.LabelStyle baseDestroyTextStyle,int percentBaseDamage) {
		// Each "#" in the text is replaced by the percentage; for 75, "#" becomes "75". The label
		// is placed at the top with 3 units of top padding.
		endAttackVerticalContainer.addLabel(UiText.PERCENT_BASE_DESTRUCTION.getText().replaceAll("#","" + percentBaseDamage), baseDestroyTextStyle).top().padTop(UIProperties.THREE.getValue());
	}
}
