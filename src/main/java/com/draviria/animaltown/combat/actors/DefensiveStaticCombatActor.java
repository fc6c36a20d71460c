/*
 * A defensive combat structure fixed to its tile: it never walks. It turns by swapping a rotation
 * sprite to the current frame angle instead of moving, and shows a range image around its tile
 * when focused in base mode. The range image is built in the constructor, scaled in resetCombatArm
 * to the range plus footprint, and repositioned on every setX and setY. Walk actions finish at
 * once and walkToTarget refuses, while collisions go through DefensiveCollisionBehaviour. It has a
 * physics body only once its asset has left its first state.
 */
package com.draviria.animaltown.combat.actors;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.SpriteAsset;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.AnimationActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.combat.behaviour.DefensiveCollisionBehaviour;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.ui.common.WidgetId;

import java.util.List;

public class DefensiveStaticCombatActor extends CombatActor {
    private TextureAssetImage rotateAnimation;
    private TextureAssetImage rangeImage;
    private static final int HIT_MARGIN = 0;

    public DefensiveStaticCombatActor(String type, AssetState assetState, MyTileActor baseTile, boolean isFlipped) {
        super(type, assetState, baseTile, isFlipped);
        placeAroundBasePrimaryTile();
        // The range texture is 1536 by 768 at standard resolution, scaled by the HD to SD
        // tile-size ratio in high resolution.
        int width = 1536, height = 768;
        if (Config.HIGH_RESOLUTION) {
            width = Config.hdTileWidth * width / Config.sdTileWidth;
            height = Config.hdTileHeight * height / Config.sdTileHeight;
        }
        GameAssetManager.TextureAsset rangeAsset = GameAssetManager.TextureAsset.get(Config.ASSET_FOLDER_COMBAT + "/range.png", 0, 0, width, height, false);
        rangeImage = new TextureAssetImage(rangeAsset);
        // Not touchable and hidden until focus; added at z-index 0 of the group drawn after the
        // objects.
        rangeImage.setTouchable(Touchable.disabled);
        rangeImage.setVisible(false);
        KiwiGame.gameStage.afterObjectGroup.addActor(rangeImage);
        rangeImage.setZIndex(0);
        // Replaces the collision behaviour set by the parent constructor.
        collisionBehaviour = new DefensiveCollisionBehaviour(this);
    }

    @Override
    public boolean isBody() {
        return !userAsset.getState().isFirstState();
    }

    @Override
    protected boolean canWalk() {
        return false;
    }

    @Override
    public void afterPlace() {
        super.afterPlace();
        // Re-applying the current position runs the setX and setY overrides, so the range image
        // follows the placed actor.
        setX(getX());
        setY(getY());
    }

    @Override
    protected Vector2 getDefaultBodyActorBasedPosition() {
        // The actor-based position resolves to the tile-based one, since the structure stays on
        // its tile.
        return super.getDefaultBodyTileBasedPosition();
    }

    @Override
    protected void resetCombatArm() {
        super.resetCombatArm();
        // Scales the image to cover range tiles on each side plus the footprint, e.g. range 3 on a
        // 2x2 footprint spans 8 tile widths and 8 tile heights.
        rangeImage.setScaleX((range * 2 + getTilesX()) * TiledAsset.getTileWidth() / rangeImage.getWidth());
        rangeImage.setScaleY((range * 2 + getTilesY()) * TiledAsset.getTileHeight() / rangeImage.getHeight());
    }

    protected void showRangeImage() {
        // Visible only in the last state and in base mode.
        rangeImage.setVisible(userAsset.getState().isLastState() && Config.isBaseMode());
    }

    @Override
    public void focus() {
        super.focus();
        showRangeImage();
    }

    @Override
    public void unfocus() {
        super.unfocus();
        rangeImage.setVisible(false);
    }

    @Override
    public void setX(float x) {
        super.setX(x);
        // Centres the scaled image on the tile centre; the null check covers calls made before
        // rangeImage is assigned in the constructor.
        if (rangeImage != null)
            rangeImage.setX(getTileCenter().x - rangeImage.getWidth() / 2 * rangeImage.getScaleX());
    }

    @Override
    public void setY(float y) {
        super.setY(y);
        if (rangeImage != null)
            rangeImage.setY(getTileCenter().y - rangeImage.getHeight() / 2 * rangeImage.getScaleY());
    }

    @Override
    public List<WidgetId> getContextMenuButtonList() {
        List<WidgetId> listWidgitId = super.getContextMenuButtonList();
        // Sell, and boosts when available, are offered only at full health in the last or an
        // upgrade state, outside repair and transition.
        if (isCompleteHealth() && (userAsset.getState().isLastState() || userAsset.getState().isUpgradeState()) && !isUnderRepair() && !isUnderTransition()) {
            listWidgitId.add(WidgetId.SELL_BUTTON);
            if (areBoostsAvailable())
                listWidgitId.add(WidgetId.BOOSTS_BUTTON);
        }
        return listWidgitId;
    }

    @Override
    protected void removeAnimations() {
        super.removeAnimations();
        // Cleared with the other animations, so changeWalkFrame creates a new one next time.
        rotateAnimation = null;
    }

    @Override
    protected boolean changeWalkFrame(int frameIndex, boolean isFlipped) {
        // Turning swaps the rotation sprite to the frame angle and matches its flip; first-state
        // assets are skipped, and true is returned in every case.
        if (!userAsset.getState().isFirstState()) {
            SpriteAsset asset = getAsset(getFrameAngles()[frameIndex]);
            if (asset != null) {
                if (rotateAnimation == null) {
                    rotateAnimation = addAnimation(asset);
                } else {
                    Array<AnimationActor.AnimationTextureAssetImage> animations = getActiveAnimations();
                    for (int i = 0; i < animations.size; i++) {
                        TextureAssetImage animation = animations.get(i);
                        if (animation == rotateAnimation) {
                            animation.setAsset(asset);
                            if (isFlipped && !animation.isFlipped()) {
                                animation.flip();
                            }
                            if (!isFlipped && animation.isFlipped()) {
                                animation.flip();
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected float getFullRotationTimeInSeconds() {
        return 1;
    }

    private Action walkAction;

    @Override
    protected Action getWalkAction(float duration) {
        // A shared action that finishes at once, so walking never animates.
        if (walkAction == null)
            walkAction = new Action() {
                @Override
                public boolean act(float delta) {
                    return true;
                }
            };
        return walkAction;
    }

    @Override
    protected SpriteAsset getDefaultLoadingAsset() {
        return null;
    }

    @Override
    protected void setStateAsset(AssetState assetState) {
        // A damaged structure keeps its damage-state asset; otherwise the facing sprite for the
        // current rotation is applied again.
        setStateAsset(assetState, damageState);
        if (!isDamaged())
            setWalkDirectionAsset(getCurrentWalkRotation());
    }

    protected void deleteUserAssetAndRestoreSupply() {
        // canBeDeleted returns false here, so deletion and supply restore happen only in
        // subclasses that override it.
        if (canBeDeleted()) {
            super.deleteUserAssetAndRestoreSupply();
        }
    }

    protected boolean canBeDeleted() {
        return false;
    }

    @Override
    public TileActor modifyBasePrimaryTile(TileActor basePrimaryTile) {
        // The given tile is used as is, with no adjustment.
        setBasePrimaryTile(basePrimaryTile);
        return getBasePrimaryTile();
    }

    @Override
    protected void afterLoadAsset() {
        // After assets load, the actor is moved onto its tile again, then the activity status and
        // context menu are refreshed.
        if (basePrimaryTile != null) {
            basePrimaryTile.move(this);
        }
        placeActivityStatus();
        KiwiGame.gameStage.placeContextMenu();
    }

    @Override
    public boolean canPlaceOn(TileActor baseTile) {
        // Requires a non-null tile that reports itself available for this actor.
        return (baseTile != null && ((MyTileActor) baseTile).isAvailable(this));
    }

    @Override
    public void distributeActorRandomlyOnTile() {
        //Do nothing
    }

    @Override
    public int getAlignment() {
        return 5;
    }

    @Override
    public void placeOn(TileActor tile) {
        super.placeOn(tile);
        // After the inherited placement, the tile also records the actor itself.
        tile.place(this);
    }

    @Override
    public boolean walkToTarget(TileActor tileActor) {
        return false;
    }

    @Override
    public void onTargetMove(MyPlaceableActor target) {
        super.onTargetMove(target);
    }

    @Override
    public int getHitMarginX() {
        return HIT_MARGIN;
    }

    @Override
    public int getHitMarginY() {
        return HIT_MARGIN;
    }

    @Override
    public void onEditModeStart() {

    }
}
