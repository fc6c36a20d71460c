/*
 * Builds the end-of-battle results popup with its own title sizes, then the shared layout. It also
 * formats the base destruction line by putting the percentage into the UiText template, and turns
 * the texture-push hook into a no-op.
 */
package com.draviria.animaltown.ui.popupsko;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.popups.EndAttackVictoryDefeatPopup;

public class EndAttackVictoryDefeatPopupKO extends EndAttackVictoryDefeatPopup {
    public EndAttackVictoryDefeatPopupKO(String title, Boolean isDefeat, Boolean showNextEnemyButton)
    {
        super(title, isDefeat, showNextEnemyButton);
    }

    @Override
    protected void initializeAll()
    {

        initTitleAndCloseButton(UiText.BATTLE_RESULTS.getText(), titleLabelStyle,this,UiAsset.CLOSE_BUTTON_BLUE,UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TWENTY_FOUR.getValue(),UIProperties.SIXTEEN.getValue(),UIProperties.FOURTEEN.getValue());
        initializeLayout();
    }

    @Override
    protected void addPercentBaseDamageLabel(VerticalContainer container, Label.LabelStyle baseDestroyTextStyle, int percentBaseDamage) {
        // "#" in the template is replaced by the percentage: 75 turns "#%" into "75%".
        container.addLabel(UiText.PERCENT_BASE_DESTRUCTION.getText().replaceAll("#", (""+percentBaseDamage)), baseDestroyTextStyle).top().padTop(UIProperties.THREE.getValue());
    }

    @Override
    protected void pushRequiredTextureAssets() {

    }
}
