/*
 * Container for HUD panels that slides between the on-screen and off-screen positions defined in
 * Config. Sliding down moves the panel and deactivates it only when the move has finished. Sliding
 * up activates it first, then moves it into view. The no-argument versions use HUD_HIDE_DURATION.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.draviria.animaltown.Config;

public class HudBase extends Container {

    public HudBase(int width, int height) {
        super(width, height);
    }

    public HudBase() {
        super();
    }

    public void slideDown(float time) {
        Action slideDownAction = Actions.sequence(
                Actions.moveTo(Config.HUD_BASE_X, Config.HUD_BASE_MINUSY, time),
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        deactivate();
                        return true;
                    }
                }
        );
        addAction(slideDownAction);
    }

    public void slideDown() {
        slideDown(Config.HUD_HIDE_DURATION);
    }

    public void slideUp(float time) {
        // Activated before the move starts, so the panel is live while it slides into view.
        activate();
        addAction(Actions.moveTo(Config.HUD_BASE_X, Config.HUD_BASE_Y, time));
    }

    public void slideUp() {
        slideUp(Config.HUD_HIDE_DURATION);
    }
}
