/*
 * Shows a task-complete banner that fills the viewport: a shadow background behind a mission line
 * and a task line, where the task line's "#" placeholder is replaced by the given number. After
 * ANIMATION_DELAY seconds the background is removed and the two labels slide the EIGHT_HUNDRED
 * distance in opposite directions over half a second. Each showTaskCompleteMenu call clears the
 * previous banner before building a new one.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;

public class TaskCompleteMenu extends Container{

	private Label missionDetailLabel, taskDetailLabel;
	private float ANIMATION_DELAY = 1.5f;
	private VerticalContainer taskCompleteContainer = new VerticalContainer();

	private static UiAsset getBackgroundImage() {
		return UiAsset.get("ui/taskcomplete/shadowbg.png", 0, 0, 800, 140, false);
		
	}
	
	public TaskCompleteMenu() {
		// Stacks the inner container so it covers the whole UI viewport, and validate lays it out
		// right away.
		stack(taskCompleteContainer).width(Config.UI_VIEWPORT_WIDTH).height(Config.UI_VIEWPORT_HEIGHT).expand().fill().center();
		validate();
	}
	private void initilizeTaskCompleteMenu(String enemydetail, final int baseDestriction){
		final Container backgroundContainer = new Container(getBackgroundImage());
		VerticalContainer labelContainer = new VerticalContainer();
		missionDetailLabel = new CustomLabel(enemydetail,KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class));
		// replaceAll reads "#" as a regular expression, and since "#" has no special meaning
		// there, every occurrence is replaced.
		taskDetailLabel = new CustomLabel(UiText.TASK_COMPLETE.getText().replaceAll("#", ""+baseDestriction),KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
		taskDetailLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
		labelContainer.add(missionDetailLabel);
		labelContainer.add(taskDetailLabel);
		taskCompleteContainer.stack(backgroundContainer,labelContainer);
		// Delayed action that removes the background once ANIMATION_DELAY has elapsed.
		backgroundContainer.addAction(Actions.delay(ANIMATION_DELAY, new Action(){
			@Override
			public boolean act(float delta) {
				backgroundContainer.remove();
				return false;
			}	
		}));
		// The mission label moves left and the task label moves right, so the two slide apart.
		missionDetailLabel.addAction(Actions.delay(ANIMATION_DELAY, Actions.sequence(Actions.moveBy(-UIProperties.EIGHT_HUNDRED.getValue(), 0f, .5f))));
		taskDetailLabel.addAction(Actions.delay(ANIMATION_DELAY, Actions.sequence(Actions.moveBy(UIProperties.EIGHT_HUNDRED.getValue(), 0f,.5f))));
	}
	public void showTaskCompleteMenu(String enemydetail, int baseDestriction){
		// Clearing first keeps repeated calls from stacking banners on top of each other.
		taskCompleteContainer.clear();
		initilizeTaskCompleteMenu(enemydetail, baseDestriction);
	}
}
