/*
 * Drives a citizen that walks and waves in turns. act counts down a random timer in seconds and
 * flips between walking and waving when it runs out. setState sets the waving length and maps
 * RESUMED back to walking. The walker starts on its producer's base tile, takes any non-null tile
 * as its next step, and removes itself from its Citizen record when deleted.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.Gdx;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.SpriteAsset;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.Citizen;
import com.draviria.animaltown.db.SpriteAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CitizenActor extends ActionActor {

    private static Random random = new Random(System.currentTimeMillis());
    private Citizen citizen = null;
    /**
     * Seconds left in the current walk or wave. Starting at 0, it goes negative on the first
     * frame, so the first switch happens on the second frame.
     */
    private float currentActivityDuration = 0;
    private List<MyTileActor> freeTiles = new ArrayList<MyTileActor>();
    private int walkSpan = 0;

    public CitizenActor(Citizen citizen, SpriteAsset walkingAsset, SpriteAsset defaultAsset, MyTileActor startingTile, CitizenProducerActor citizenProducerActor, boolean isFlipped) {
        super(citizen.getName(), null, walkingAsset, defaultAsset, citizenProducerActor.getBasePrimaryTile(), isFlipped);
        this.citizen = citizen;
    }

    @Override
    public void delete() {
        citizen.remove(this);
        super.delete();
    }

    @Override
    protected ActionActorState getDefaultState() {
        return ActionActorState.WALKING_READY;
    }

    @Override
    protected SpriteAnimation getSpriteAnimation(ActionType actionType) {
        return SpriteAnimation.getAnimation(citizen, actionType);
    }

    @Override
    protected void setState(ActionActorState state) {
        super.setState(state);
        switch (currentState) {
            case WAVING:
                setActionTime(Config.CITIZEN_WAVING_TIME);
                break;
            case RESUMED:
                // RESUMED is never kept: it is replaced at once by the default walking state.
                setState(getDefaultState());
                break;
        }
    }

    @Override
    public void act(float delta) {
        // When the timer runs out, walking turns into 5 to 9 seconds of waving and waving into 10
        // to 19 seconds of walking. In any other state the timer stays negative and the check
        // repeats each frame.
        if (currentActivityDuration < 0) {
            if (isWalking()) {
                setState(ActionActorState.WAVING);
                currentActivityDuration = random.nextInt(5) + 5;
                if (Config.debug)
                    Gdx.app.debug(getName(), "New Waving Duration : " + currentActivityDuration);
            } else if (currentState == ActionActorState.WAVING) {
                setState(ActionActorState.WALKING_READY);
                currentActivityDuration = random.nextInt(10) + 10;
                if (Config.debug)
                    Gdx.app.debug(getName(), "New Walk Duration : " + currentActivityDuration);
            }
            setActionTime(0);
        } else {
            currentActivityDuration -= Math.abs(delta);
        }
        super.act(delta);
    }

    @Override
    protected void onDestinationTileReached() {
        if (isWalking()) {
            asyncSetState(ActionActorState.WALKING_READY);
        }
    }

    @Override
    protected void onNextTileUnavailable() {
        //NO NEED
    }

    protected boolean canMoveToNextTile(MyTileActor preferedmove) {
        return preferedmove != null;
    }

    @Override
    protected void resetPath(TileActor startTile, TileActor endTile) {
        //NO NEED
    }

}
