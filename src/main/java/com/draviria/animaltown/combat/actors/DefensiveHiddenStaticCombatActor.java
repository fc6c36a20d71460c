/*
 * A one-shot hidden defensive structure that cannot walk and is made invisible in enemy mode. When
 * handed a target, it damages that target once, adds an explosion, deals itself more than its
 * remaining health and becomes invisible. Its default body stays inactive after creation and after
 * every activation. While not at full health it shows a text callout; tapping the callout or the
 * actor opens a repair popup. Completing the repair charges the asset's level costs unless a
 * JamPopup is shown.
 */
package com.draviria.animaltown.combat.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.IAssetCost;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.JamPopup;
import com.draviria.animaltown.ui.popups.SellUnitPopup;
import com.draviria.animaltown.user.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefensiveHiddenStaticCombatActor extends DefensiveStaticCombatActor {
    /**
     * Used for both the X and Y hit margins, while the static parent uses 0.
     */
    private static final int HIT_MARGIN = 20;

    public DefensiveHiddenStaticCombatActor(String type, AssetState assetState, MyTileActor baseTile, boolean isFlipped) {
        super(type, assetState, baseTile, isFlipped);
    }

    @Override
    protected boolean canWalk() {
        return false;
    }

    @Override
    public void afterPlace() {
        super.afterPlace();
        // Hidden in enemy mode; a damaged one also gets a text callout that leads to repair.
        if (Config.isEnemyMode()) {
            this.setVisible(false);
        }
        if (!isCompleteHealth()) {
            textCallout = KiwiGame.gameStage.createTextCalloutMenu(this);
            textCallout.activate();
        }
    }

    @Override
    public String getCalloutText() {
        return "";
    }

    @Override
    public void click(WidgetId widgetId) {
        super.click(widgetId);
        switch (widgetId) {
            case TEXT_CALLOUT_CONTAINER:
                showRepairPopUp();
                break;
            default:
                break;
        }
    }

    private void showRepairPopUp() {
        // No popup while edit mode is active.
        if (!KiwiGame.gameStage.isEditModeActive()) PopupGroup.addPopUp(new SellUnitPopup(this, true));
    }

    @Override
    public List<WidgetId> getContextMenuButtonList() {
        List<WidgetId> listWidgitId = super.getContextMenuButtonList();
        // Adds sell and edit in the last or an upgrade state, outside repair and transition, with
        // no health condition.
        if ((userAsset.getState().isLastState() || userAsset.getState().isUpgradeState()) && !isUnderRepair() && !isUnderTransition()) {
            listWidgitId.add(WidgetId.SELL_BUTTON);
            listWidgitId.add(WidgetId.CONTEXT_EDIT_BUTTON);
        }
        return listWidgitId;
    }

    @Override
    public void tap(float x, float y, int tapCount) {
        super.tap(x, y, tapCount);
        if (!isCompleteHealth()) {
            showRepairPopUp();
        }

    }

    @Override
    public void completeRepairActivity() {
        // Builds a resource-to-quantity map from the asset's costs at its current level; if a
        // resource appears twice, the later quantity wins.
        List<IAssetCost> costList = userAsset.getAsset().getCosts(userAsset.getLevel());
        HashMap<DbResource.Resource, Integer> costMap = new HashMap<DbResource.Resource, Integer>();
        for (IAssetCost iAssetCost : costList) {
            costMap.put(iAssetCost.getResource(), iAssetCost.getQuantity());
        }
        Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
        // When JamPopup.show returns false, each cost becomes a negative difference (a cost of 50
        // gives -50). The differences are sent to the server and applied locally, then the
        // inherited repair completes and the callout and context menu are dismissed. When it
        // returns true, nothing here changes.
        if (!JamPopup.show(userAsset.getAsset(), costMap, JamPopup.JamPopupSource.RELOAD_MINE, "", "Reload")) {
            for (DbResource.Resource resource : costMap.keySet()) {
                resourcesDifference.put(resource, -(costMap.get(resource)));
            }
            ServerApi.assetRepairCost(userAsset, resourcesDifference);
            User.updateResourceCount(resourcesDifference);
            super.completeRepairActivity();
            if (textCallout != null) {
                textCallout.deactivate();
                textCallout = null;
            }
            KiwiGame.uiStage.activeContextMenu.slideDown();
        }
    }

    @Override
    protected void showRangeImage() {
    }

    @Override
    protected void resetCombatArm() {
        super.resetCombatArm();
        // In enemy mode the arm's random explosion is turned off.
        if (Config.isEnemyMode()) combatArm.setRandomExplosion(false);
    }

    @Override
    protected void setTargetAndStartFiring(MyPlaceableActor target) {
        // Firing is replaced by a single activation.
        activate(target);
    }

    @Override
    public void startRepairActivity() {

    }

    public void activate(MyPlaceableActor target) {
        // It strikes only in the last state: 1 damage to the target from this actor's centre, an
        // explosion on its tile, and health + 1 damage to itself. It ends invisible in every
        // state.
        if (userAsset.getState().isLastState()) {
            Vector2 center = getCenter();
            combatArm.damage(target, 1, center.x, center.y);
            combatArm.addExplosion(getBasePrimaryTile(), center.x, center.y);
            damage(getHealth() + 1, 1);
            notifyEvent(userAsset.getAsset().name + "!", Color.RED, 0);
        }
        this.setVisible(false);
    }

    @Override
    protected List<Shape> initBodies(World world) {
        List<Shape> shapes = super.initBodies(world);
        // The default body is left inactive here and deactivated again after each activateBodies.
        getDefaultBody().setActive(false);
        return shapes;
    }

    @Override
    public void activateBodies() {
        super.activateBodies();
        getDefaultBody().setActive(false);
    }

    @Override
    protected short getDefaultFilterCategoryBits() {
        return 256;
    }

    @Override
    protected short getDefaultFilterMaskBits() {
        return 4;
    }

    @Override
    public int getHitMarginX() {
        return HIT_MARGIN;
    }

    @Override
    public int getHitMarginY() {
        return HIT_MARGIN;
    }
}
