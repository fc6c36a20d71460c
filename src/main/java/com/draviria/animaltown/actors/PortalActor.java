/*
 * An animated actor that links to another game location. Its destination is looked up from the
 * user asset and cached, and both finishing a state transition and a tap try to switch the app
 * there. The switch happens only outside edit mode, when the asset is in its last state and the
 * destination differs from Config.CURRENT_LOCATION.
 */
package com.draviria.animaltown.actors;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.GameLocation;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.AssetState;

public class PortalActor extends AnimationActor {
	private GameLocation location;

	public PortalActor(String assetName, AssetState state, MyTileActor baseTile, boolean isViewMode) {
		super(assetName, state, baseTile, isViewMode);
	}

	public GameLocation getLocation() {
		// Cached on the first non-null result; a null lookup is repeated on the next call.
		if (location == null) {
			location = GameLocation.getPortalLocation(userAsset.getAsset());
		}
		return location;
	}

	@Override
	protected void afterStateTransition(AssetState prevState, AssetState currentState) {
		super.afterStateTransition(prevState, currentState);
		switchLocation();
	}

    private void switchLocation() {
        if (!KiwiGame.gameStage.editMode && userAsset.getState().isLastState() && getLocation() != Config.CURRENT_LOCATION) {
            KiwiGame.deviceApp.switchLocation(getLocation());
        }
    }

    @Override
    public void tap(float tapX, float tapY, int count) {
        // The parent handles the tap before a switch is attempted.
        super.tap(tapX, tapY, count);
        switchLocation();
    }
}
