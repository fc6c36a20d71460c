/*
 * HUD group that shows one quest icon, either the first visible quest's icon or a placeholder, and
 * switches its own visibility and touchability together.
 */
package com.draviria.animaltown.ui.quest;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.draviria.acore.groups.BaseGroup;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.ui.common.WidgetId;

import java.util.List;

public class QuestQueue extends BaseGroup {
    public QuestQueue() {
        super(WidgetId.QUEST_BUTTONS_GROUP.getName());
    }

    // Shows the icon of the first visible quest, or hides the HUD when there is none.
    public void rePopulateQuestHud(List<Quest> visibleQuests) {
        if (visibleQuests.size() > 0) {
            activate();
            // Cleared first so the group holds only the new icon, which restartAnimation then
            // reads as child 0.
            clear();
            addActor(visibleQuests.get(0).getQuestUI().getQuestIconUI());
        } else {
            deactivate();
        }
    }

    // Shows a placeholder quest icon.
    public void rePopulateQuestHud() {
        clear();
        addActor(new DummyQuestIcon(null, KiwiGame.getSkin()));
        activate();
    }

    public void activate() {
        setVisible(true);
        setTouchable(Touchable.enabled);
    }

    public void deactivate() {
        setVisible(false);
        setTouchable(Touchable.disabled);
    }

    public void restartAnimation() {
        if (getChildren() != null && getChildren().size > 0) {
            // Expects child 0 to be a QuestIcon. Clearing its actions first lets the arrow
            // animation start over.
            QuestIcon questIcon = (QuestIcon)getChildren().get(0);
            questIcon.clearActions();
            questIcon.restartArrowAnimation();
        }
    }
}
