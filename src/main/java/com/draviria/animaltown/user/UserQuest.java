/*
 * Restores one saved quest at startup from its id and the saved count of completed prerequisite
 * quests. A quest in a supported location whose prerequisites are met is activated and gets its
 * saved task progress replayed; otherwise it is registered as initialized. It then sets the
 * LAST_COMPLETED_MISSION server preference according to whether guided tasks are active.
 */
package com.draviria.animaltown.user;

import com.draviria.acore.EventLogger;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.db.support.AssetHelper;

import java.util.List;

public class UserQuest {

    private String questId;

    private int dependsonCompletedCount;

    public String getQuestId() {
        return questId;
    }

    public int getDependsOnQuestCompleted() {
        return dependsonCompletedCount;
    }

    public void populateQuest() {
        EventLogger.INIT_USER_DATA.debug("Activating Quest : ", getQuestId());
        Quest quest = AssetHelper.getQuest(getQuestId());
        if (Config.CURRENT_LOCATION.isSupported(quest)) {
            quest.setNumberOfDependsOnQuestCompleted(getDependsOnQuestCompleted());
            // Activation waits until the saved completed count reaches the number of quests this
            // one depends on.
            if(quest.getNumDependsOnQuestCompleted() >= quest.getDependsOnQuestCount()) {
                quest.activate(false);
                if(User.userDataWrapper.userQuestTasks != null && User.userDataWrapper.userQuestTasks.length > 0) {
                    List<QuestTask> questTasks = quest.getQuestTasks();
                    for(QuestTask questTask: questTasks) {
                        for(UserQuestTask enemyQuestTask: User.userDataWrapper.userQuestTasks) {
                            if(questTask.getId().equals(enemyQuestTask.getQuestTaskId())) {
                                int taskCurrentCount = enemyQuestTask.getCurrentCount();
                                // Adds only the shortfall and never lowers progress: a saved count
                                // of 5 over a current quantity of 2 adds 3.
                                if(taskCurrentCount > questTask.currentQuantity)
                                    questTask.setQuantityOnStartup(taskCurrentCount - questTask.currentQuantity);
                            }
                        }
                    }
                }
            }else {
                Quest.addToInitializedQuest(quest);
            }
            if (!KiwiGame.uiStage.getGuidedTaskGroup().hasActiveTasks()) {
                if (quest.isActive() && quest.isVisible() && User.getServerPreference(User.UserPreferenceName.LAST_COMPLETED_MISSION,null)==null) {
                    // The quest id must have an integer after its first underscore, since
                    // Integer.valueOf throws otherwise. For an id such as "q_7" the stored mission
                    // is 6, and an index of 3 or less stores nothing.
                    String[] splits = quest.id.split("_");
                    int index = Integer.valueOf(splits[1]);
                    if (index > 3) {
                        User.setServerPreference(User.UserPreferenceName.LAST_COMPLETED_MISSION, index - 1);
                    }
                }
            }
            else {
                User.setServerPreference(User.UserPreferenceName.LAST_COMPLETED_MISSION, 0);
            }
        }
    }
}
