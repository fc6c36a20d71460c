/*
 * Draws a UiAnimationAsset as a scene2d actor. Each draw adds the frame delta to its own state
 * time, picks the key frame and removes the actor from its parent once a non-looping animation has
 * run past its last frame. Nothing is drawn until the asset reports loaded, and hit always returns
 * null, so the animation never takes touches.
 */
package com.draviria.animaltown.ui.animation;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Logger;

public class SpriteAnimator extends Actor {
    public static Logger logger = new Logger(SpriteAnimator.class.getName());
    public UiAnimationAsset animationAsset ;
    public TextureRegion currentAnimationFrame;
    private int startTime;
    float stateTime ;
    boolean looping;
    int timeDuration;

    @Override
    public Actor hit (float x, float y, boolean touchable) {
        return null;
    }

    public SpriteAnimator(String id, UiAnimationAsset animationAsset) {
        this(id, animationAsset, true);
    }

    public SpriteAnimator(String id, UiAnimationAsset animationAsset, boolean looping) {
        this.setName(id);
        setAnimationAsset(animationAsset);
        this.looping = looping;
    }
    public void setDuration(int time, int startTime){
        this.startTime = startTime;
        timeDuration = time;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha){
        if(animationAsset != null && animationAsset.isLoaded()) {
            // State time only advances while the asset is loaded, so time spent loading does not
            // skip frames.
            stateTime += Gdx.graphics.getDeltaTime();
            if(animationAsset.animation.hasFinished(stateTime, looping)){
                if(getParent() != null){
                    remove();
                }
            }else {
                currentAnimationFrame = animationAsset.animation.getKeyFrame(stateTime, looping, false);
                batch.draw(currentAnimationFrame, getX(), getY(), animationAsset.frameWidth, animationAsset.frameHeight);
            }
        }
    }
    /**
     * A null asset counts as finished. Without a start time the default true is kept only when a
     * duration is set. With a start time, finished means more than timeDuration has passed since
     * it: with startTime 2 and timeDuration 3, a state time of 5.5 is finished.
     */
    public boolean isFinished(){
        boolean finished = true;
        if(animationAsset!=null){
            if(startTime != 0){
               finished = (stateTime - startTime)> timeDuration;
            }else if(timeDuration == 0){
                finished = false;
            }
        }
        return finished;
    }
    public void  setAnimationAsset(UiAnimationAsset asset, int duration, int startTime){
        if(asset != null){
            animationAsset = asset;
            setDuration(duration, startTime);
            // Resetting state time restarts the animation from its first frame.
            stateTime  = 0 ;
            if(animationAsset.isLoaded()) {
                setCurrentAnimationFrame();
            }
        }
    }
    public void  setCurrentAnimationFrame(){
        currentAnimationFrame = animationAsset.animation.getKeyFrame(stateTime, looping, false);
    }
    public void  setAnimationAsset(UiAnimationAsset asset){
       setAnimationAsset(asset, 0 ,0);
    }
    public void  setAnimationAsset(){
        setAnimationAsset(animationAsset, 0 ,0);
    }

    @Override
    public String toString() {
        return this.getName();
    }
}
