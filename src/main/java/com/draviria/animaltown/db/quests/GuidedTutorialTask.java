/*
 * Persists one tutorial step: text to show, whether an arrow is visible, and a sub-activity named
 * by a type string and an index. getSubActivityTask turns the string into an ActivityTaskType and
 * asks that type for the task at the stored index, with no caching, so every call looks it up
 * again.
 */
package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.util.Utility;

@DatabaseTable(tableName = "guided_tutorial_tasks")
public class GuidedTutorialTask extends BaseDaoEnabled<GuidedTutorialTask, Integer> {

    @DatabaseField(columnName = "guided_tutorial_task_id", id = true)
    private int                              id;

    @DatabaseField(columnName = "sub_activity_type")
    private String                           subActivityType;

    @DatabaseField(columnName = "sub_activity_task")
    private int                              subActivityTask;

    @DatabaseField(columnName = "tutorial_string")
    private String                           tutorialString;

    @DatabaseField(columnName = "is_arrow_visible")
    private boolean                          isArrowVisible;

    public GuidedTutorialTask() {
    }

    public ActivityTaskType getSubTaskType() {
        // Enum.valueOf throws IllegalArgumentException when the upper-cased string names no
        // constant.
        return ActivityTaskType.valueOf(Utility.toUpperCase(subActivityType));
    }

    public IActivityTask getSubActivityTask() {
        IActivityTask subActivityTask = getSubTaskType().getActivityTask(this.subActivityTask);
        return subActivityTask;
    }

    /**
     * Sets every column directly, with no defaults applied.
     */
    public GuidedTutorialTask(int id, String subActivityType, int subActivityTask, String tutorialString, boolean isArrowVisible) {
        this.id = id;
        this.subActivityType = subActivityType;
        this.subActivityTask = subActivityTask;
        this.tutorialString = tutorialString;
        this.isArrowVisible = isArrowVisible;
    }

    public String getTutorialString() {
        return tutorialString;
    }

    public boolean isArrowVisible() {
        return isArrowVisible;
    }

}
