/*
 * Contract for a game stage: the libGDX application lifecycle plus callbacks for tile taps, edit
 * and purchase modes, diffs, and before and after switching location.
 */
package com.draviria.animaltown;

import com.badlogic.gdx.ApplicationListener;
import com.draviria.acore.stages.IStage;
import com.draviria.animaltown.actors.MyTileActor;

public interface IGameStage extends ApplicationListener, IStage {

    public void initializeGroups();
    public void onTap(MyTileActor tileActor);
    public void startEditMode();
    public void stopEditMode();
    public void startPurchaseMode();
    public void stopPurchaseMode();
    public void beforeDiff();

    public void beforeLocationSwitch();
    public void afterLocationSwitch();

}
