/*
 * Battle result popup variant with a blue close button, its own wording for the base destruction
 * line, and no texture asset pushing.
 */
package com.draviria.animaltown.ui.popupsru;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.popups.EndAttackVictoryDefeatPopup;

public class EndAttackVictoryDefeatPopupRU extends EndAttackVictoryDefeatPopup {

	public EndAttackVictoryDefeatPopupRU(String title, Boolean defeat, Boolean showNextEnemyButton) {
		super(title, defeat, showNextEnemyButton);
	}

	/**
	 * Builds the title bar and then the layout, without calling the parent's initializeAll.
	 */
	@Override
	protected void initializeAll() {
		initTitleAndCloseButton(UiText.BATTLE_RESULTS.getText(), titleLabelStyle, this,
				UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TWENTY_FOUR.getValue(), UIProperties.SIXTEEN.getValue(), UIProperties.FOURTEEN.getValue());
		initializeLayout();
	}
	
	@Override
	protected void addPercentBaseDamageLabel(VerticalContainer container, Label.LabelStyle baseDestroyTextStyle, int percentBaseDamage) {
		// Each "#" in the destruction text becomes the percent, e.g. 75 turns the text's "#" into
		// "75". The label is aligned to the top with a top padding of THREE.
		container.addLabel(UiText.PERCENT_BASE_DESTRUCTION.getText().replaceAll("#", ""+percentBaseDamage), baseDestroyTextStyle).top().padTop(UIProperties.THREE.getValue());
	}
	
	/**
	 * Left empty, so this variant pushes no texture assets at this step.
	 */
	@Override
	protected void pushRequiredTextureAssets() {
	}
}
