/*
 * Walks the player through deploying onto an enemy base. The first step points at the main
 * guided-task group; if the player is not in an enemy base yet, it hides the UI and travels to the
 * faction named by the task's extra info. Once the player is in the enemy base, the sequence moves
 * to a tile just outside the base area and stays there. getFirstWidgetId skips the first step when
 * the player is already in an enemy base, and getEnemyId gives the faction id to code that handles
 * IGuidedEnemyTask.
 */
package com.draviria.animaltown.guidedtask.combat;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.acore.RelativePosition;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.db.quests.GuidedTask;
import com.draviria.animaltown.guidedtask.GuidedTaskDirectedPointer;
import com.draviria.animaltown.guidedtask.GuidedTaskGroup;
import com.draviria.animaltown.guidedtask.WidgetSequenceTask;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;

public class GuidedDeployTask extends WidgetSequenceTask implements IGuidedEnemyTask{

    /**
     * Filled lazily by getDeployTile and stays null until the tile lookup returns an actor, so a
     * failed lookup is tried again on the next call.
     */
    private MyTileActor deployTile;
    /**
     * The constructor always replaces this with guidedTask.extraInfo, which may set it to null.
     */
    private String factionId = "faction_mission_1";

    public GuidedDeployTask(GuidedTask guidedTask, int assetId) {
        super(guidedTask, assetId);
        factionId = guidedTask.extraInfo;
    }

    private MyTileActor getDeployTile() {
        if (deployTile == null) {
            // Two tiles left of baseStartX and two past baseEndY; with baseStartX 10 and baseEndY
            // 20 this asks for tile (8, 22).
            deployTile =  MyTileActor.getTileActorAt(Config.baseStartX - 2, Config.baseEndY + 2);
        }
        return deployTile;
    }

    @Override
    protected Actor getWidget(WidgetId widgetId) {
        Actor actor;
        switch (widgetId) {
            case GUIDED_ATTACK_TASK_BASE_ACTOR:
                actor = GuidedTaskGroup.mainGroup;
                break;
            case GUIDED_ATTACK_TASK_TILE_ACTOR:
                actor = getDeployTile();
                break;
            default:
                actor = super.getWidget(widgetId);
                break;
        }
        return actor;
    }

    @Override
    protected GuidedTaskDirectedPointer attachPointer(Actor actor) {
        GuidedTaskDirectedPointer pointer = super.attachPointer(actor);
        return pointer;
    }

    @Override
    protected RelativePosition getNarrationContainerPosition() {
        RelativePosition position;
        // Only the tile step puts the narration on top; every other widget uses the parent's
        // position.
        switch (currentWidgetId) {
            case GUIDED_ATTACK_TASK_TILE_ACTOR:
                position =  RelativePosition.TOP;
                break;
            default:
                position = super.getNarrationContainerPosition();
                break;
        }
        return position;
    }

    @Override
    protected WidgetId getNextWidgetId() {
        WidgetId widgetId;
        switch (currentWidgetId) {
            case GUIDED_ATTACK_TASK_BASE_ACTOR:
                if (User.isInEnemyBase()) {
                    widgetId =  WidgetId.GUIDED_ATTACK_TASK_TILE_ACTOR;
                } else {
                    // Hide the UI and move to the enemy base before pointing at the tile
                    KiwiGame.uiStage.getRoot().setVisible(false);
                    User.navigateToEnemyBase(getEnemyId(), Config.SwitchMode.ENEMY_KNOWN, false);
                    // Staying on the base actor makes the next call check isInEnemyBase again, so
                    // the move to the tile happens only after the switch to the faction base.
                    widgetId =  WidgetId.GUIDED_ATTACK_TASK_BASE_ACTOR;
                }
                break;
            case GUIDED_ATTACK_TASK_TILE_ACTOR:
               // The tile is the last step and returns itself, so the sequence keeps pointing at
               // the tile.
               widgetId = WidgetId.GUIDED_ATTACK_TASK_TILE_ACTOR;
               break;
            default:
                widgetId = super.getNextWidgetId();
        }
        return widgetId;
    }

    /**
     * Both of these overrides are empty, so this task does nothing when the next or current widget
     * is not visible.
     */
    @Override
    protected void nextWidgetNotVisible() {

    }

    @Override
    protected void currentWidgetNotVisible(WidgetId widgetId) {

    }

    @Override
    protected WidgetId getFirstWidgetId() {
        return User.isInEnemyBase() ? WidgetId.GUIDED_ATTACK_TASK_TILE_ACTOR : WidgetId.GUIDED_ATTACK_TASK_BASE_ACTOR;
    }

    @Override
    public String getEnemyId() {
        return factionId;
    }
}
