/*
 * Callbacks for scene2d touch input: press, drag, release and tap, each given the event, position
 * and pointer; release also gets the mouse button.
 */
package com.draviria.acore.actors;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

/**
 * <code>TouchListener</code>
 *
 */

public interface TouchListener {

    boolean onTouchDown(InputEvent event, float x, float y, int pointer);

    void onTouchDragged(InputEvent event, float x, float y, int pointer);

    void onTouchUp(InputEvent event, float x, float y, int pointer, int button);

    void onTap(InputEvent event, float x, float y, int pointer);

}
