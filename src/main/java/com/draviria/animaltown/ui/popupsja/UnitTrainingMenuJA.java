/*
 * JA variant of the unit training menu that keeps the French menu's behaviour and changes only how
 * widgets are laid out. The speed-up button is rebuilt with a white 14-point Hybrea style. Each
 * asset becomes a TrainingContainerJA appended to contentContainer. Those containers center, wrap
 * and box the unit-name and dependency labels instead of using the parent's label placement.
 */
package com.draviria.animaltown.ui.popupsja;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.UnitGenerator;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.UnitTrainingMenu;
import com.draviria.animaltown.ui.popupsfr.UnitTrainingMenuFR;

import java.util.List;

public class UnitTrainingMenuJA extends UnitTrainingMenuFR {

    public UnitTrainingMenuJA(UnitGenerator generator, Array<Asset> assetsUnitGenerate) {
        super(generator, assetsUnitGenerate);
    }

    @Override
    protected void getSpeedupButton(){
        // The widget id gets the generator's asset id as a suffix, so each generator's speed-up
        // button has its own id. The field speedUpButton holds the button itself, taken from the
        // returned cell.
        speedUpButton = speedupButtonContainter.addTextButton(getSpeedUpButton(),
                WidgetId.TRAINING_SPEED_UP_BUTTON.setSuffix(generator.userAsset.getAsset().id), UiText.SPEED_UP
                        .getText(), KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE))
                .getWidget();
    }

    @Override

    public void addAssetButtons(List<Asset> assets){
        // Containers are appended in list order. An empty list adds nothing to contentContainer.
        for(Asset asset : assets){
            UnitTrainingMenu.TrainingContainer container = new TrainingContainerJA(asset);
            // The listener the container supplies is attached to the container itself, so clicks
            // on the whole tile are handled by that listener.
            container.addListener(container.getListener());
            contentContainer.add(container);
        }
    }

    /**
     * Overrides only the two label-placement hooks; everything else comes from TrainingContainer.
     */
    protected class TrainingContainerJA extends UnitTrainingMenu.TrainingContainer{
        public TrainingContainerJA(Asset asset){
            super(asset);
        }

        @Override
        protected void addUnitLabel(VerticalContainer contentContainer){
            Label unitLabel = new CustomLabel(asset.name, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
            // 1 = centered
            unitLabel.setAlignment(1);
            // Wrapping plus the fixed ONE_HUNDRED_AND_TWENTY_FIVE by FOURTY cell lets long names
            // break onto a second line inside a fixed box. The negative top padding lifts the
            // label FOURTY_FOUR units into the space above its cell.
            unitLabel.setWrap(true);
            contentContainer.add(unitLabel).top().size(UIProperties.ONE_HUNDRED_AND_TWENTY_FIVE.getValue(),UIProperties.FOURTY.getValue()).padTop(-UIProperties.FOURTY_FOUR.getValue());
        }

        @Override
        protected void addDepLabel(Container disablingContainer, Label depLabel){
            depLabel.setAlignment(1);
            depLabel.setWrap(true);
            // Uses the same fixed box as the unit label. Its smaller negative top padding (FOUR)
            // nudges the dependency text up only slightly.
            disablingContainer.add(depLabel).size(UIProperties.ONE_HUNDRED_AND_TWENTY_FIVE.getValue(),UIProperties.FOURTY.getValue()).expandX().padTop(-UIProperties.FOUR.getValue());
        }
    }
}
