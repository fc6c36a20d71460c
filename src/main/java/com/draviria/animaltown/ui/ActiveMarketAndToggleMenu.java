/*
 * Builds a HUD panel with a toggle button above a market button, placed at the HUD base position,
 * and acts as its own click listener. Any click first slides the active context menu down and
 * hides the rally flag actor if there is one. Only the market button then goes on to open the
 * market. toggleContextMenu switches the panel between shown and hidden.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.ui.Alignment;
import com.draviria.acore.ui.Direction;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.ui.common.WidgetId;

public class ActiveMarketAndToggleMenu extends HidingContainer implements IClickListener {
	private Button marketButton;
	private Button toggleButton;
	
	public ActiveMarketAndToggleMenu(int width, int height,Skin skin) {
		setX(Config.HUD_BASE_X);
		setY(Config.HUD_BASE_Y);
		setListener(this);
		// With DOWN set here, hide() slides the panel downward; this must be set before it is
		// shown or hidden.
		direction = Direction.DOWN;
		initializeButtons();
		align(Alignment.RIGHT_BOTTOM);
	}

	private void initializeButtons() {
		Cell toggleButtonCell = addButton(WidgetId.TOGGLE_BUTTON,
				KiwiGame.getSkin().get("togglebuttonstyle", TextButton.TextButtonStyle.class));
		toggleButton = (Button)toggleButtonCell.getWidget();
		// Starting a new row puts the market button below the toggle button rather than beside it.
		row();
		Cell marketButtonCell = addButton(WidgetId.HUD_MARKET_BUTTON, KiwiGame.getSkin().get("marketbuttonstyle", TextButton.TextButtonStyle.class));
		marketButton = (Button)marketButtonCell.getWidget();

		top();
	}

	public void slideDown() {
		super.hide();	
	}

	@Override
	public void click(WidgetId widgetId) {
		// Runs for every button, so opening the market always closes the other context menu first.
		KiwiGame.uiStage.activeContextMenu.slideDown();
		if(KiwiGame.uiStage.rallyFlagActor != null){
			KiwiGame.uiStage.rallyFlagActor.setVisible(false);
		}
		switch (widgetId) {
		case HUD_MARKET_BUTTON:
			KiwiGame.uiStage.market.activate();
			break;
		default:
			break;
		}	
	}
		

	@Override
	public void unfocus() {
	}

	@Override
	public void focus() {
	}

	@Override
	public void doubleClick(WidgetId widgetId) {
	}

	/**
	 * Calling this twice in a row leaves the panel in its original state.
	 */
	public void toggleContextMenu() {
		if(isHidden())
		show();
		else
		hide();
	}
}
