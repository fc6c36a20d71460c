/*
 * A draggable flag tied to one UnitGenerator, which is set after construction. It cannot be sold
 * or flipped and shows an empty context menu. Its constructor clears the base tiles set up by the
 * parent and registers only the given tile as primary.
 */
package com.draviria.animaltown.actors;

import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.ui.common.WidgetId;

import java.util.ArrayList;
import java.util.List;

public class RallyFlagActor extends DraggableActor {
	private UnitGenerator unitGenerator;
	private static int SCAN_RADIUS = 6;

	public RallyFlagActor(String assetName, AssetState initialState, MyTileActor baseTile, boolean isEditModeActor) {
		super(assetName, initialState, baseTile, isEditModeActor);
		// Clearing first leaves baseTile as the only tile registered for the flag.
		clearBaseTiles();
		modifyBasePrimaryTile(baseTile);
	}

	@Override
	public boolean isSellable() {
		return false;
	}

    @Override
    public boolean canFlip() {
        return false;
    }

	@Override
	public List<WidgetId> getContextMenuButtonList() {
        // A new empty list each call, so no context buttons appear.
        return new ArrayList<WidgetId>();
	}

	public UnitGenerator getUnitGenerator() {
		return unitGenerator;
	}

	public void setUnitGenerator(UnitGenerator unitGenerator) {
		this.unitGenerator = unitGenerator;
	}
}
