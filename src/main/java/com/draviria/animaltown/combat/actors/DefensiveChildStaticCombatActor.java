/*
 * Provides an invisible defensive unit that belongs to a parent placeable. It is placed on the
 * parent's tile, forwards any damage it takes to the parent, and dies as soon as the parent is
 * damaged or missing.
 */
package com.draviria.animaltown.combat.actors;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.draviria.acore.actors.TileActor;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.db.AssetState;

public class DefensiveChildStaticCombatActor extends DefensiveStaticCombatActor {

    private MyPlaceableActor parent;

    public DefensiveChildStaticCombatActor(String name, AssetState state, MyTileActor baseTile, boolean isFlipped) {
        super(name, state, baseTile, isFlipped);
    }

    @Override
    public void afterPlace() {
        // Alpha is zeroed before and after taps so the child never becomes visible, even after a
        // tap flash.
        getColor().a = 0;
        super.afterPlace();
    }

    @Override
    public void onTap(InputEvent event, float x, float y, int count) {
        super.onTap(event, x, y, count);
        getColor().a = 0;
    }

    @Override
    protected void showDamage(float deltaDamage, boolean showExplosion) {
    }

    @Override
    public void initializeParent(MyPlaceableActor actor) {
        // The parent is kept only when the asset declares a "parent" property. With a tiled
        // parent, the child moves onto the parent's tile and rebuilds its range map and world
        // placement; otherwise, or if the parent is damaged, it dies at once.
        if (userAsset != null && userAsset.getAsset().hasProperty("parent")) {
            this.parent = actor;
        }
        if (parent != null && parent.getBasePrimaryTile() != null) {
            initializeBasePrimaryTile(parent.getBasePrimaryTile());
            resetRangeMap();
            resetInWorld(KiwiGame.gameStage.objectsGroup.world);
        }
        if (parent == null || parent.isDamaged() || parent.getBasePrimaryTile() == null) {
            die();
        }
    }

    @Override
    public boolean initializeBasePrimaryTile(MyTileActor baseTile) {
        if (baseTile != null) {
            baseTile.move(this);
            setBasePrimaryTile(baseTile);
        }
        return true;
    }

    @Override
    protected void setBasePrimaryTile(TileActor basePrimaryTile) {
        super.setBasePrimaryTile(basePrimaryTile);
    }

    @Override
    public void onFire(MyPlaceableActor target, float dps) {
        super.onFire(target, dps);
        if (parent != null && parent.isDamaged()) {
            die();
        }
    }

    @Override
    public void damage(float dps, float delta) {
        // The child takes no damage itself: hits pass to the parent while it is undamaged, and the
        // child dies once the parent is damaged. Without a parent, damage is ignored.
        if (parent != null) {
            if (!parent.isDamaged()) parent.damage(dps, delta);
            if (parent.isDamaged()) die();
        }
    }

    /**
     * Completes the damage handling, zeroes health and hides the actor.
     */
    private void die() {
        onCompleteDamage();
        setHealth(0);
        setVisible(false);
    }
}
