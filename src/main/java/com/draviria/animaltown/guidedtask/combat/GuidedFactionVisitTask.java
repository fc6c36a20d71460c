/*
 * Guided task that sends the player to the faction base named by its activity task's target prefix
 * each time its UI is refreshed.
 */
package com.draviria.animaltown.guidedtask.combat;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.quests.GameEventTask;
import com.draviria.animaltown.db.quests.GuidedTask;
import com.draviria.animaltown.guidedtask.Task;
import com.draviria.animaltown.user.User;

public  class GuidedFactionVisitTask extends Task {
    /**
     * Must be non-null, since refreshUi calls equals on it.
     */
    private String factionId;

    public GuidedFactionVisitTask(GuidedTask guidedTask, int assetId) {
        super(guidedTask, assetId);
        // The activity task must be a GameEventTask, or this cast throws ClassCastException.
        GameEventTask gTask = (GameEventTask)guidedTask.getActivityTask();
        factionId = gTask.getTargetPrefix();
    }

    @Override
    public Actor refreshUi() {
        // Navigate to the faction base unless it is already the one being visited
        if (!factionId.equals(User.getEnemyUserId())) {
             User.navigateToEnemyBase(factionId, Config.SwitchMode.ENEMY_KNOWN, false);
        }
         return super.refreshUi();
    }
}
