/*
 * Tracks the guided tutorial tasks of active quests and drives them each frame. addTask turns a
 * GuidedTask into a Task subtype and either activates it at once or keeps it inactive in taskList
 * until act finds no popups and its quest ready. draw advances each activated task's widget
 * sequence, drains completedTaskList through onFinish, refreshes task UI and only then draws
 * children. onFinish updates matching tasks and drops those that report completion. The static
 * groups are shared layers for task UI, and initialize must run before the edit-mode callbacks,
 * which use narrationContainer.
 */
package com.draviria.animaltown.guidedtask;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.SnapshotArray;
import com.draviria.acore.groups.BaseGroup;
import com.draviria.acore.stages.PanListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.GameEvent;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.quests.GuidedTask;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.guidedtask.combat.GuidedAttackTask;
import com.draviria.animaltown.guidedtask.combat.GuidedFactionVisitTask;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.popups.GuidedTaskNarrationContainer;
import com.draviria.animaltown.ui.popups.MissionPopUp;

import java.util.LinkedList;
import java.util.Queue;

public class GuidedTaskGroup extends BaseGroup implements PanListener {

	/**
	 * Static, so every GuidedTaskGroup and task shares these layers; only mainGroup becomes a
	 * child of this group.
	 */
	public static Group mainGroup = new BaseGroup("GT_MAIN_GROUP");
	public static Group hudGroup = new BaseGroup("GT_HUD_GROUP");
	public static Group popupGroup = new BaseGroup("GT_POPUP_GROUP");
	public static Group hiddenGroup = new BaseGroup("GT_HIDDEN_GROUP");
	/**
	 * Created once by initialize and placed in hudGroup; the edit-mode callbacks dereference it
	 * without a null check.
	 */
	public GuidedTaskNarrationContainer narrationContainer = null;

	/**
	 * Ordered snapshot array, so tasks can be removed between begin and end while it is being
	 * iterated.
	 */
	private SnapshotArray<Task> taskList = new SnapshotArray<Task>(true, 2);
	/**
	 * Nothing in this class adds to this queue; draw polls it and reports each polled task to
	 * onFinish.
	 */
	Queue<Task> completedTaskList = new LinkedList<Task>();
	/**
	 * Set from the completed quest and cleared when the next quest activates; while true, touches
	 * are cancelled when no task is forced and no popup is open.
	 */
	private boolean isNextQuestGuided = false;

	public GuidedTaskGroup(String className) {
		super(className);
		addActor(mainGroup);
	}

	void refreshUi() {
		for (int i = 0; i < taskList.size; i++) {
			if (taskList.get(i).isActivated()) {
				taskList.get(i).refreshUi();
			}
		}
	}

	public void onEditModeStart() {
		// In purchase mode the narration is left as it is.
		if (!KiwiGame.gameStage.purchaseMode) {
			narrationContainer.deactivate();
		}
	}

	public void onEditModeEnd() {
		if (!KiwiGame.gameStage.purchaseMode && hasActiveTasks()) {
			narrationContainer.activate();
		}
	}

	public void onTouchDown(Stage stage, int x, int y) {
		// Forced tasks take the touch for themselves; each activated task receives it, and
		// inactive ones do not.
		if (hasForcedTask()) {
			for (int i = 0; i < taskList.size; i++) {
				if (taskList.get(i).isActivated())
					taskList.get(i).onTouchDown(stage, x, y);
			}
		} else if (isNextQuestGuided && PopupGroup.hasNoPopups()) { // Cancel Touch Down Event if there is any guided quest left at the time of completing a quest
			stage.cancelTouchFocus();
		}
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// With no tasks nothing below runs, including the draining of completedTaskList, and the
		// children are not drawn.
		if (taskList.size > 0) {
			// TODO : can optimize by adding method in Task and then check it 
			for (int i = 0; i < taskList.size; i++) {
				if (taskList.get(i).isActivated()) {
					taskList.get(i).activateNextWidget();
				}
			}

			for (int i = 0; i < completedTaskList.size(); i++) {
				Task task = completedTaskList.poll();
				// Each drained task first updates this group's matching tasks, then notifies its
				// own GuidedTask with the same quantity.
				onFinish(task.guidedTask, task.quantity);
				task.guidedTask.onFinish(task.quantity);
			}
			refreshUi();
			super.draw(batch, parentAlpha);
		}
	}

	private void activateTasks() {
		if (taskList.size > 0) {
			taskList.begin();
			// TODO : can optimize by adding method in Task and then check it 
			for (int i = 0; i < taskList.size; i++) {
				Task task = taskList.get(i);
				// Only tasks linked to an active quest are tried here, and only once that quest is
				// hidden or already seen; a task whose activate returns false is dropped.
				if (!task.isActivated()) {
					Quest activatedQuest = getQuestForTask(task);
					// returns null if task is not associated with any quests 
					if (activatedQuest != null && (!activatedQuest.isVisible() || activatedQuest.isSeen()) && !task.activate()) {
						taskList.removeValue(task, true);
					}
				}
			}
			taskList.end();
		}
	}

	@Override
	public void act(float delta) {
		// Pending tasks wait while any popup is open; onActivate makes an exception for
		// MissionPopUp.
		if (PopupGroup.hasNoPopups())
			activateTasks();
		super.act(delta);
	}

	public void onQuestActivation(Quest quest) {
		this.isNextQuestGuided = false;
	}

	public void onQuestComplete(Quest quest) {
		this.isNextQuestGuided = quest.isNextQuestGuided();
	}

	public void initialize() {
		if (narrationContainer == null) {
			narrationContainer = new GuidedTaskNarrationContainer(KiwiGame.getSkin());
			hudGroup.addActor(narrationContainer);
			narrationContainer.deactivate();
		}

		taskList.begin();
		// Tasks whose focus returns false are dropped from the list.
		for (Task task : taskList) {
			if (!task.focus())
				taskList.removeValue(task, true);
		}
		taskList.end();

		refreshUi();
		// Registers for pan callbacks, so pan can refresh task UI as the camera moves.
		KiwiGame.gameStage.addPanListener(this);
	}

	public void addTask(GuidedTask guidedTask, int quantity) {
		Task task;
		// FIXME : handle autocomplete here.

		switch (guidedTask.getActivityTaskType()) {
		case ASSET_STATE:
			Asset asset = (Asset) guidedTask.getTarget();
			// Combat assets go to unit training; stampable assets or a single unit get one state
			// task. Other multi-unit targets are split into one task per unit: quantity 3 gives
			// three quantity-1 calls that each reach the single-unit branch, and quantity 0 adds
			// nothing.
			if (asset.isCombat()) {
				task = new GuidedUnitTrainingTask(guidedTask, quantity);
			} else if (asset.isStampable() || quantity == 1) {
				task = new GuidedAssetStateTask(guidedTask, quantity);
			} else {
				for (int i = 0; i < quantity; i++) {
					addTask(guidedTask, 1);
				}
				return;
			}
			break;
		case SPEED_UP:
			task = new GuidedSpeedUpTask(guidedTask, quantity);
			break;
		case GAME_EVENT:
			GameEvent gameEvent = (GameEvent) guidedTask.getAction();
			// Every game-event case activates its task and returns, so none of them reaches the
			// outer default.
			switch (gameEvent) {
			case MISSION:
				task = new GuidedAttackTask(guidedTask, quantity, true);
				activateTask(task);
				return;
			case ATTACK_WIN:
				task = new GuidedAttackTask(guidedTask, quantity, false);
				activateTask(task);
				return;
			case VISIT:
				task = new GuidedFactionVisitTask(guidedTask, quantity);
				activateTask(task);
				return;
			default:
				task = new Task(guidedTask, quantity);
				activateTask(task);
				return;
			}
		default:
			task = new Task(guidedTask, quantity);
			break;
		}
		activateTask(task);
	}

	private void activateTask(Task task) {
		Quest activatedQuest = getQuestForTask(task);
		// Activates at once when no popup is open and the quest, if any, is hidden or already
		// seen; a task that then fails to activate is not kept. Otherwise the task is stored
		// inactive for activateTasks.
		if (PopupGroup.hasNoPopups() && (activatedQuest == null || !activatedQuest.isVisible() || activatedQuest.isSeen())) {
			if (task.activate())
				taskList.add(task);
		} else {
			taskList.add(task);
		}
	}

	public void onActivate(PopUp popUp) {
		if (popUp instanceof MissionPopUp) {
			activateTasks();
		}
	}

	public void onDeactivate(PopUp popUp) {
	}

	public boolean hasAttackTask() {
		for (int i = 0; i < taskList.size; i++) {
			if (taskList.get(i) instanceof GuidedAttackTask) {
				return true;
			}
		}
		return false;
	}

	public boolean hasFocusedTask() {
		for (Task task : taskList) {
			if (task.guidedTask.isFocused)
				return true;
		}
		return false;
	}

	public boolean hasForcedTask() {
		for (int i = 0; i < taskList.size; i++) {
			if (taskList.get(i).guidedTask.isForced) {
				return true;
			}
		}
		return false;
	}

	public boolean hasActiveTasks() {
		for (Task task : taskList) {
			if (task.isActivated())
				return true;
		}
		return false;
	}

	public void onFinish(GuidedTask toFinish, int count) {
		// Iterates the snapshot from begin with the size fixed up front, so removeValue does not
		// shift the entries still to visit.
		Object[] tasks = taskList.begin();
		for (int i = 0, n = taskList.size; i < n; i++) {
			Task task = (Task) tasks[i];
			// Matched with equals, whereas getQuestForTask compares GuidedTask references.
			if (task.guidedTask.equals(toFinish)) { // TODO : can optimize it by adding a method in quest 
				if (!task.isActivated()) {
					task.activate();
				}
				// update returning true means the task is done, so it leaves the list.
				if (task.update(count)) {
					taskList.removeValue(task, true);
				}
			}
		}
		taskList.end();
		// Narration is hidden once the last task leaves.
		if (taskList.size <= 0) {
			if (narrationContainer != null)
				narrationContainer.deactivate();
		}
	}

	public static boolean hasPendingTasks() {
		return KiwiGame.uiStage.getGuidedTaskGroup().taskList.size > 0;
	}

	static void focus(Actor actor) {
		// Pans only for actors on the game stage, then refreshes task UI for the new view.
		if (actor != null && actor.getStage() == KiwiGame.gameStage) {
			KiwiGame.gameStage.panToActor(actor, Config.FUE_PAN_TIME);
			KiwiGame.uiStage.getGuidedTaskGroup().refreshUi();
		}
	}

	private static void clearGroups() {
		mainGroup.clear();
		popupGroup.clear();
		hudGroup.clear();
		hiddenGroup.clear();
	}

	/**
	 * Clears only the shared layers and keeps the task lists, unlike clearData.
	 */
	public static void disposeOnFinish() {
		clearGroups();
	}

	public void clearData() {
		clearGroups();
		taskList.clear();
		completedTaskList.clear();
	}

	public static void onExit() {
		KiwiGame.uiStage.getGuidedTaskGroup().clearData();
	}

	public static Quest getQuestForTask(Task task) {
		for (Quest quest : Quest.activeQuests) {
			for (QuestTask questTask : quest.getQuestTasks()) {
				// The first active quest whose task holds this very GuidedTask instance is
				// returned; null if there is none.
				if (questTask.activityTask == task.guidedTask)
					return quest;
			}
		}
		return null;
	}

	@Override
	public void pan(float deltaX, float deltaY) {
		refreshUi();
	}
}
