/*
 * Gives a placed building its sprite animations: images for the current state, continuous images
 * for the asset, and extra images such as the insignia added from outside. Each image is added to
 * the game stage's activeModeGroup, but its own draw does nothing. The owning actor paints every
 * entry of activeAnimations through explicitDraw after its own sprite, and then draws its
 * callouts. State images are rebuilt on each state transition. A continuous animation is recorded
 * once it is created, so a repeated initialize call does not duplicate it. Pause, resume, flip,
 * fade and edit-mode changes are passed on to every active image.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.SpriteAsset;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.Citizen;
import com.draviria.animaltown.db.SpriteAnimation;
import com.draviria.animaltown.user.User;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AnimationActor extends DraggableActor {
    /**
     * stateAnimations holds the images for the current state, level and skin. continuousAnimations
     * records which continuous definitions already have an image. activeAnimations is everything
     * that draw and the forwarding methods iterate.
     */
    private Array<AnimationTextureAssetImage> stateAnimations = new Array<>();
    private Set<SpriteAnimation> continuousAnimations = new HashSet<>();
    private Array<AnimationTextureAssetImage> activeAnimations = new Array<>();

    public AnimationActor(String name, AssetState assetState, TiledAsset imageAsset, TiledAsset outlineAsset, MyTileActor baseTile, boolean flipped ) {
        super(name, assetState, imageAsset, outlineAsset, baseTile, flipped);
    }

    public AnimationActor(String name, AssetState assetState, MyTileActor baseTile, boolean flipped ) {
        super(name,  assetState, baseTile, flipped);
    }

    /**
     * After a skin change all animation collections are rebuilt, and the state asset is restored
     * only when no skin is applied.
     */
    @Override
    public void afterSkinUpdate() {
        super.afterSkinUpdate();
        resetAnimations();
        if(userAsset.getCurrentSkin() == null){
            setStateAsset();
        }
    }

    @Override
    public void afterPlace() {
        super.afterPlace();
        initializeStateAnimations();
        initializeContinuousAnimations();
    }

    /**
     * continuousAnimations must be emptied along with the image lists. Otherwise its contains
     * check would stop initializeContinuousAnimations from recreating the images.
     */
    protected void removeAnimations() {
        stateAnimations.clear();
        continuousAnimations.clear();
        activeAnimations.clear();
    }

    protected void resetAnimations() {
        removeAnimations();
        initializeContinuousAnimations();
        initializeStateAnimations();
    }

    /**
     * Each state image is removed from activeAnimations by identity, detached from the group and
     * paused before the list is cleared.
     */
    protected void removeStateAnimation(){
        if(stateAnimations.size > 0){
            for(int i = 0 ; i < stateAnimations.size; i ++){
                activeAnimations.removeValue(stateAnimations.get(i), true);
                KiwiGame.gameStage.activeModeGroup.removeActor(stateAnimations.get(i));
                stateAnimations.get(i).pause();
            }
            stateAnimations.clear();
        }
    }

    /**
     * Nothing is built inside an enemy base. Images are created only when the list is empty, and
     * each gets the name "<actor name>:<activity>:<animation name>". On every call, all state
     * images are then attached to the group, added to activeAnimations, flipped to match the actor
     * and resumed.
     */
    protected void initializeStateAnimations() {
        if (!User.isInEnemyBase()) {
            AssetState state = userAsset.getState();
            if (stateAnimations.size == 0) {
                Array<SpriteAnimation> animations = state.getAnimations(userAsset.getLevel(), userAsset.getCurrentSkin());
                SpriteAsset animationAsset ;
                for (int i = 0; i < animations.size; i++) {
                    animationAsset = animations.get(i).getAsset(false);
                    AnimationTextureAssetImage animationTextureAssetImage = new AnimationTextureAssetImage(animationAsset, getName() + ":" + animations.get(i).getActivity() + ":" + animations.get(i).getName(), this);
                    animationTextureAssetImage.setTouchable(Touchable.disabled);
                    stateAnimations.add(animationTextureAssetImage);
                }
            }

            for (int i = 0; i < stateAnimations.size; i++) {
                KiwiGame.gameStage.activeModeGroup.addActor(stateAnimations.get(i));
                activeAnimations.add(stateAnimations.get(i));
                if (isFlipped) {
                    stateAnimations.get(i).flip();
                }
                stateAnimations.get(i).resume();
            }
        }
    }

    public Array<AnimationTextureAssetImage> getActiveAnimations() {
        return activeAnimations;
    }

    /**
     * An animation with no activity is always shown. An animation tied to an activity is shown
     * only once the current state is after that activity's state. A citizen-unlock animation takes
     * its state from the citizen trigger activity, and only if that citizen is unlocked. The actor
     * resumes afterwards if anything is active, so new images start playing.
     */
    public void initializeContinuousAnimations() {
        Asset asset = userAsset.getAsset();
        List<SpriteAnimation> animations = asset.getAnimations();
        if (animations != null) {
            for (SpriteAnimation spriteAnimation : animations) {
                if (spriteAnimation.continuous && !continuousAnimations.contains(spriteAnimation)) {
                    SpriteAsset finalAsset = null;
                    if (spriteAnimation.getActivity() == null) {
                        finalAsset = spriteAnimation.getAsset(true);
                    } else {
                        AssetState animationState = null;
                        if (spriteAnimation.isCitizenUnlock()) {
                            Citizen citizen = Citizen.getCitizen(asset);
                            if (citizen != null && citizen.isUnlocked()) {
                                animationState = asset.getStateFromActivity(Config.CITIZEN_TRIGGER_ACTIVITY);
                            }
                        } else {
                            animationState = asset.getStateFromActivity(spriteAnimation.getActivity());
                        }
                        AssetState state = userAsset.getState();
                        if (state != null && state.isAfter(animationState)) {
                            finalAsset = spriteAnimation.getAsset(true);
                        }
                    }
                    if (finalAsset != null) {
                        AnimationTextureAssetImage animation = new AnimationTextureAssetImage(finalAsset, getName() + " : " + spriteAnimation.getActivity(), this);
                        KiwiGame.gameStage.activeModeGroup.addActor(animation);
                        animation.setTouchable(Touchable.disabled);
                        if (isAnimationNonPausable()) {
                            animation.setPausable(false);
                        }
                        activeAnimations.add(animation);
                        continuousAnimations.add(spriteAnimation);
                        if (isFlipped) {
                            animation.flip();
                        }
                    }
                }
            }
            if (activeAnimations.size > 0) {
                this.resume();
            }
        }
    }

    /**
     * This hook lets subclasses return true, which marks their continuous animations as not
     * pausable.
     */
    public boolean isAnimationNonPausable() {
        return false;
    }

    /**
     * This alignment is passed to every AnimationTextureAssetImage, and subclasses can override
     * it.
     */
    protected int getAnimationAlignment() {
        return 12;
    }

    /**
     * Each active image is removed from its stage group before the actor itself is removed.
     */
    @Override
    public boolean remove() {
        Iterator<AnimationTextureAssetImage> iterator = activeAnimations.iterator();
        while(iterator.hasNext()) {
            TextureAssetImage animation = iterator.next();
            animation.remove();
        }
        return super.remove();
    }

    /**
     * The old state's images are taken down first and rebuilt after the parent's transition
     * handling, so the rebuild reads the state left in userAsset.
     */
    @Override
    protected void afterStateTransition(AssetState oldState, AssetState newState) {
        removeStateAnimation();
        super.afterStateTransition(oldState, newState);
        initializeContinuousAnimations();
        initializeStateAnimations();
    }

    /**
     * A null asset returns null and changes nothing. Otherwise a new untouchable image is attached
     * to the group and tracked as active.
     */
    public AnimationTextureAssetImage addAnimation(GameAssetManager.TextureAsset textureAsset) {
        AnimationTextureAssetImage animation=null;
        if (textureAsset == null)
            return animation;

        animation = new AnimationTextureAssetImage(textureAsset, getName(), this);
        animation.setTouchable(Touchable.disabled);
        if(!activeAnimations.contains(animation,true)) {
            KiwiGame.gameStage.activeModeGroup.addActor(animation);
            activeAnimations.add(animation);
        }
        return animation;
    }

    /**
     * A null image, or one not found by equals, is ignored.
     */
    public void removeAnimation(AnimationTextureAssetImage animation) {
        if (animation == null || !activeAnimations.contains(animation, false))
            return;
        KiwiGame.gameStage.activeModeGroup.removeActor(animation);
        activeAnimations.removeValue(animation,false);
    }

    /**
     * Off-screen actors are skipped when viewport checking is on. Animations are painted only
     * while the actor has health above 0, is not under repair and shows its actual asset. Callouts
     * are drawn after the animations so they appear on top.
     */
    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        if (checkViewport && !isViewportVisible())
            return;
        super.draw(batch, parentAlpha);
        if (KiwiGame.gameStage.activeModeGroup.isVisible()) {
            if(getHealth()>0 && !isUnderRepair() && isActualAsset()) {
                for (int i = 0; i < activeAnimations.size; i++) {
                    AnimationTextureAssetImage activeAnimation = activeAnimations.get(i);
                    if (activeAnimation.isVisible()) {
                        activeAnimation.explicitDraw(batch, parentAlpha);
                    }
                }
            }
            super.drawCallouts(batch, parentAlpha);
        }
    }

    // Callouts are drawn from draw() after the animations
    @Override
    protected void drawCallouts(SpriteBatch batch, float parentAlpha) {
    }

    @Override
    public void pause() {
        super.pause();
        Iterator<AnimationTextureAssetImage> iterator = activeAnimations.iterator();
        while(iterator.hasNext()) {
            TextureAssetImage animation = iterator.next();
            animation.pause();
        }
    }

    @Override
    public void resume() {
        super.resume();
        Iterator<AnimationTextureAssetImage> iterator = activeAnimations.iterator();
        while(iterator.hasNext()) {
            TextureAssetImage animation = iterator.next();
            animation.resume();
        }
    }

    /**
     * During edit mode every active image is paused and hidden. onEditModeEnd reverses both steps.
     */
    @Override
    public void onEditModeStart() {
        super.onEditModeStart();
        for (int i = 0; i < activeAnimations.size; i++) {
            activeAnimations.get(i).pause();
            activeAnimations.get(i).setVisible(false);
        }
    }

    @Override
    public void onEditModeEnd() {
        super.onEditModeEnd();
        for (int i = 0; i < activeAnimations.size; i++) {
            activeAnimations.get(i).resume();
            activeAnimations.get(i).setVisible(true);
        }
    }

    @Override
    public void flip(){
        super.flip();
        for (int i = 0; i < activeAnimations.size; i++) {
            activeAnimations.get(i).flip();
        }
    }

    @Override
    public void fade() {
        super.fade();
        Iterator<AnimationTextureAssetImage> iterator = activeAnimations.iterator();
        while(iterator.hasNext()) {
            TextureAssetImage animationImage = iterator.next();
            animationImage.fade();
        }
    }

    @Override
    public void fadeIn() {
        super.fadeIn();
        Iterator<AnimationTextureAssetImage> iterator = activeAnimations.iterator();
        while(iterator.hasNext()) {
            TextureAssetImage animationImage = iterator.next();
            animationImage.fadeIn();
        }
    }


    /**
     * This image follows its owning actor's position and color and is painted only through
     * explicitDraw.
     */
    public static class AnimationTextureAssetImage extends TextureAssetImage {
        private AnimationActor animationActor;

        public AnimationTextureAssetImage(GameAssetManager.TextureAsset actualAsset, String name, AnimationActor parentAnimationActor) {
            super(actualAsset, null, true, Scaling.none, parentAnimationActor.getAnimationAlignment(), name);
            animationActor = parentAnimationActor;
        }

        /**
         * When the owner's alignment has bit 1 set, x comes from the asset's left offset. That
         * offset is mirrored when flipped, as width minus leftOffset minus imageWidth: 200 - 30 -
         * 100 gives 70. Y is lowered by the owner's bottom displacement. Otherwise both axes are
         * shifted by the difference between the image's offsets and the owner's.
         */
        @Override
        protected boolean setAnimationRegion() {
            super.setAnimationRegion();
            if ((animationActor.getAlignment() & 1) != 0) {
                float leftOffset = animationActor.getAsset().getLeftOffset();
                if (animationActor.isFlipped) {
                    leftOffset = animationActor.getAsset().getWidth() - leftOffset - animationActor.getImageWidth();
                }
                setX(animationActor.getX() + getOffsetX() + (animationActor.getImageX() - leftOffset));
                setY(animationActor.getY() + getOffsetY() - animationActor.getBottomDisplacement());
            } else {

                setX(animationActor.getX() + getOffsetX() - animationActor.getOffsetX());
                setY(animationActor.getY() + getOffsetY() - animationActor.getOffsetY());
            }
            return true;
        }

        // Drawn by the parent actor through explicitDraw
        @Override
        public void draw(SpriteBatch batch, float parentAlpha) {

        }

        /**
         * The owner's color is copied first, so a fade or tint on the building also applies to its
         * animations.
         */
        public void explicitDraw(SpriteBatch batch, float parentAlpha) {
            setColor(animationActor.getColor());
            super.draw(batch, parentAlpha);
        }
    }
}
