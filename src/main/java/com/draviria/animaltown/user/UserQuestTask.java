/*
 * Holds a saved quest task id and its progress count, which UserQuest replays onto the matching
 * QuestTask.
 */
package com.draviria.animaltown.user;

public class UserQuestTask {

    private String questTaskId;

    private int currentCount;

    public String getQuestTaskId() {
        return questTaskId;
    }

    public int getCurrentCount() {
        return currentCount;
    }
}
