/*
 * Adds nothing of its own: it takes every behaviour from UnitTrainingMenuFR and only forwards the
 * generator and its asset list.
 */
package com.draviria.animaltown.ui.popupses;

import com.badlogic.gdx.utils.Array;
import com.draviria.animaltown.actors.UnitGenerator;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.ui.popupsfr.UnitTrainingMenuFR;

public class UnitTrainingMenuES extends UnitTrainingMenuFR {
    public UnitTrainingMenuES(UnitGenerator farmGenerator, Array<Asset> assetsUnitGenerate) {
        super(farmGenerator, assetsUnitGenerate);
    }
}
