/*
 * Shows a button menu for a research center: a fixed row of close, speed-up and cancel-research
 * buttons, then one button per unit labelled with its id and post-research level. The menu
 * implements IStateTransitionListener. When an actor it listens to changes state,
 * afterStateTransition relabels the matching unit button with the new level and detaches the menu
 * from that actor.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.draviria.acore.ui.CustomTextButton;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.IStateTransitionListener;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;

import java.util.List;

public class ResearchCenterMenu extends PopUp implements IClickListener, IStateTransitionListener {
	private Table table;

	private CustomTextButton textButton;
	/**
	 * Counts unit buttons added so far; it persists across calls to getAssetMenuButtons, so row
	 * breaks continue from where the previous call stopped.
	 */
	private int numberOfButton = 0;
	ResearchCenter researchCenter;

	public ResearchCenterMenu( ResearchCenter researchCenter, List<Asset> assetsUnitGenerate ) {
		super(WidgetId.RESEARCH_CENTER_POPUP);
		initilize();
		addResultUnitButtons();
		getAssetMenuButtons( assetsUnitGenerate );
		// researchCenter is assigned only after the buttons are built; act reads it on every
		// frame.
		this.researchCenter = researchCenter;
		setListener(this);

	}

	@Override
	public void act(float deltaTime) {
		super.act(deltaTime);
		researchCenter.getMetaActorUnderResearch();
	}

	private void initilize() {

	}

	private void addResearchUnitButtons(Asset asset) {
		// The label reads id(level), so a unit at level 2 shows id(2); the id is also passed as
		// the third argument, the same key afterStateTransition hands to findActor.
		textButton = new CustomTextButton( asset.id+ "("+ResearchCenter.getUpdatedLevelAfterResearch(asset)+")",KiwiGame.getSkin().get( "editbuttonstyle", TextButton.TextButtonStyle.class ),asset.id);
		textButton.addListener(getListener());
		table.add(textButton);

	}

	private void addResultUnitButtons() {
		// The three action buttons share one row, each centered (align 1 is libGDX Align.center);
		// the closing row() makes the unit buttons start below them, and textButton is left
		// holding the last button created.
		textButton = new CustomTextButton( UiText.CLOSE.getText(),KiwiGame.getSkin().get( "editbuttonstyle", TextButton.TextButtonStyle.class ),"Close");
		textButton.addListener(getListener());
		table.add(textButton).align(1);
		textButton = new CustomTextButton( UiText.SPEED_UP.getText(),KiwiGame.getSkin().get( "editbuttonstyle", TextButton.TextButtonStyle.class ),"SpeedUp");
		textButton.addListener(getListener());
		table.add(textButton).align(1);
		textButton = new CustomTextButton( UiText.CANCEL_RESEARCH.getText(),KiwiGame.getSkin().get( "editbuttonstyle", TextButton.TextButtonStyle.class ),"CancelResearch");
		textButton.addListener(getListener());
		table.add(textButton).align(1);
		table.row();
	}

	@Override
	protected void pushRequiredTextureAssets() {
	}
	// Lays the unit buttons out three per row
	public void getAssetMenuButtons(List<Asset> assetsUpgrade) {
		for (Asset id : assetsUpgrade) {
			// A row break comes before buttons 0, 3, 6 and so on, so five units give rows of three
			// and two.
			if (numberOfButton % 3 == 0) {
				table.row();
			}
			addResearchUnitButtons(id);
			numberOfButton = numberOfButton + 1;
		}
	}

	public void click(Actor actor, float x, float y) {
	}
	@Override
	public void click(WidgetId widgetId) {
	}

	@Override
	public void doubleClick(WidgetId widgetId) {

	}

	@Override
	public void unfocus() {

	}

	@Override
	public void focus() {

	}

	@Override
	public void afterStateTransition(AssetState prevState, MyPlaceableActor actor) {
		Asset asset = actor.userAsset.getAsset();
		// Looks the button up by asset id; if no button matches, the text is left alone and the
		// actor only loses this listener.
		CustomTextButton button = (CustomTextButton)findActor(asset.id);
		if( button != null ) {
			button.setText( asset.id+ "("+ResearchCenter.getUpdatedLevelAfterResearch(asset) +")" );
		}
		// The listener is removed after the first transition, so each registration updates its
		// button once.
		actor.removeListener(this);
	}
}
