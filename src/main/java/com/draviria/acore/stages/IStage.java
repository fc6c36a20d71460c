/*
 * Callbacks a stage implements for setup steps and its first two render passes.
 */
package com.draviria.acore.stages;

import com.badlogic.gdx.scenes.scene2d.Stage;

public interface IStage {
    void beforeInitialize();
    boolean afterInitialize(int renderIndex);
    void onStageInit(Stage stage);
    void firstRender();
    void secondRender();
}
