/*
 * Maps elapsed time to one frame of a fixed frame array, clamping at the last frame or wrapping
 * around, and can mirror a frame by swapping its saved left and right U coordinates.
 */
package com.draviria.animaltown.ui.animation;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class GameAnimation {

    final TextureRegion[] keyFrames;
    final Vector2[] frameUVs;
    public float frameDuration;

    public GameAnimation (float frameDuration, TextureRegion[] keyFrames, Vector2[] frameUVs) {
        this.frameDuration = frameDuration;
        this.keyFrames = keyFrames;
        this.frameUVs = frameUVs;
    }

    /**
     * Only a non-looping animation can finish: with 10 frames of 0.1 s, a state time of 1.0 gives
     * frame 10, past the last index 9.
     */
    public boolean hasFinished (float stateTime, boolean looping) {
        int frameNumber = (int)(stateTime / frameDuration);
        return !looping && frameNumber > (keyFrames.length - 1);
    }
    public TextureRegion getKeyFrame (float stateTime, boolean looping, boolean flipped) {
        int frameNumber = (int)(stateTime / frameDuration);
        if (!looping) {
            frameNumber = Math.min(keyFrames.length - 1, frameNumber);
        } else {
            frameNumber = frameNumber % keyFrames.length;
        }
        // U and U2 are set from the saved pair on every call, so a flip from an earlier call does
        // not persist.
        if (!flipped) {
            keyFrames[frameNumber].setU(frameUVs[frameNumber].x);
            keyFrames[frameNumber].setU2(frameUVs[frameNumber].y);
        }else {
            keyFrames[frameNumber].setU(frameUVs[frameNumber].y);
            keyFrames[frameNumber].setU2(frameUVs[frameNumber].x);
        }
        return keyFrames[frameNumber];
    }
    public TextureRegion getKeyFrame (int frameNumber) {
        return keyFrames[frameNumber];
    }
}
