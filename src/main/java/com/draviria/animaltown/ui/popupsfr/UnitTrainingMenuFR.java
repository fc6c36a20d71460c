/*
 * Lists trainable animals as one TrainingContainerFR per asset inside contentContainer. The inner
 * class overrides two layout hooks of the parent TrainingContainer. The unit name becomes a
 * centred, wrapped HYBREA_18 label, and the dependency label is centred and wrapped in a box of
 * the same size. The constructors only forward to the parent.
 */
package com.draviria.animaltown.ui.popupsfr;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.actors.UnitGenerator;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.popups.UnitTrainingMenu;

import java.util.List;

/**
 * Contains panel with unit training options.
 *
 */
public class UnitTrainingMenuFR extends UnitTrainingMenu {

    /**
     * @param sourceActor
     * @param allowedAnimals
     */
    public UnitTrainingMenuFR(UnitGenerator sourceActor, Array<Asset> allowedAnimals) {
        super(sourceActor, allowedAnimals);
    }

    public void addAssetButtons(List<Asset> allowedAnimals){
        // Adds cards in list order, and an empty list adds nothing. Each card has its own listener
        // attached before it is placed, so a tap on a card goes to that card's handler.
        for(Asset asset : allowedAnimals){
            TrainingContainer container = new TrainingContainerFR(asset);
            container.addListener(container.getListener());
            contentContainer.add(container);
        }
    }

    protected class TrainingContainerFR extends UnitTrainingMenu.TrainingContainer{
        /**
         * @param asset
         */
        public TrainingContainerFR(Asset asset) {
            super(asset);
        }

        /* (non-Javadoc)
         * @see com.draviria.animaltown.ui.popups.UnitTrainingMenu.TrainingContainer#addUnitLabel(com.draviria.animaltown.ui.common.VerticalContainer)
         */
        @Override
        protected void addUnitLabel(VerticalContainer contentContainer) {
            // The style is looked up in the skin by the HYBREA_18 name as a Label.LabelStyle. A
            // negative top pad of FOURTY_FOUR pulls the label upward.
            Label unitLabel =  new CustomLabel(asset.name,
                                          KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
            unitLabel.setAlignment(1);
            unitLabel.setWrap(true);
            contentContainer.add(unitLabel).top().size(UIProperties.ONE_HUNDRED_AND_TWENTY_FIVE.getValue(), UIProperties.FOURTY.getValue()).padTop(-UIProperties.FOURTY_FOUR.getValue());
        }

        /* (non-Javadoc)
         * @see com.draviria.animaltown.ui.popups.UnitTrainingMenu.TrainingContainer#addDepLabel(com.draviria.animaltown.ui.common.Container, com.badlogic.gdx.scenes.scene2d.ui.Label)
         */
        @Override
        protected void addDepLabel(Container disablingContainer, Label depLabel) {
            // The caller supplies depLabel, and this hook only centres and wraps it. It is placed
            // in the same ONE_HUNDRED_AND_TWENTY_FIVE by FOURTY box as the name label.
            depLabel.setAlignment(1);
            depLabel.setWrap(true);
            disablingContainer.add(depLabel).size(UIProperties.ONE_HUNDRED_AND_TWENTY_FIVE.getValue(), UIProperties.FOURTY.getValue()).expandX().padTop(UIProperties.FOUR.getValue());

        }
    }
}
