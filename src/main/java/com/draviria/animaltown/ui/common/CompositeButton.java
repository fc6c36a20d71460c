/*
 * Container that combines a main button face, a smaller text sub-button and a main label into one
 * widget. The constructor registers the container, and the label when a label id is given, with
 * their WidgetIds. It places the sub-button at the left and the label centered, then passes the
 * down asset to setRequiredAsset and attaches the click listener. updateValueLabel and
 * updateMainButtonLabel change the two texts later.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;

/*
 * Customized container for main button and sub button 
 */
public class CompositeButton extends Container{
	public UiAsset mainButtonUpAsset = null;
	public UiAsset mainButtonDownAsset = null;
	Cell<Button> subButtonCell = null;
	WidgetId mainButtonWidgetId = null;
	Cell<Label> mainLabel = null;
	
	public CompositeButton(UiAsset mainButtonUpAsset, UiAsset mainButtonDownAsset, LabelStyleName mainButtonLabelStyle, UiAsset subButtonUpAsset,
			UiAsset subButtonDownAsset, TextButtonStyleName subButtonLabelStyle, WidgetId mainButtonWidgetId, WidgetId labelWidgetId, String subButtonString,
			String mainButtonString, IClickListener listener) {
		super(mainButtonUpAsset, mainButtonWidgetId);
		this.mainButtonUpAsset = mainButtonUpAsset;
		this.mainButtonDownAsset = mainButtonDownAsset;
		this.mainButtonWidgetId = mainButtonWidgetId;
		// mainButtonWidgetId must be non-null, since the container registers itself as that id's
		// actor.
		mainButtonWidgetId.setActor(this);
		
		subButtonCell = addTextButton(subButtonUpAsset, subButtonDownAsset, WidgetId.SUB_BUTTON, subButtonString, KiwiGame.getSkin().getStyle(subButtonLabelStyle)).expand().left()
				.padBottom(6f).padLeft(4f);
		
		// Without a labelWidgetId the label is added with no id and is not registered.
		if (labelWidgetId != null)
		{
			mainLabel = addLabel(mainButtonString, KiwiGame.getSkin().getStyle(mainButtonLabelStyle),labelWidgetId).center().padBottom(10).padRight(10);
			labelWidgetId.setActor(mainLabel.getWidget());
		} else
			mainLabel = addLabel(mainButtonString, KiwiGame.getSkin().getStyle(mainButtonLabelStyle)).center().padBottom(10).padRight(10);
		
		setRequiredAsset(mainButtonDownAsset.getAsset());
		setListener(listener);
	}
	
	/**
	 * Expects the sub-button's first cell to hold its Label and sets the shown value there.
	 */
	public void updateValueLabel(String text) {
		((Label)subButtonCell.getWidget().getCells().get(0).getWidget()).setText(text);
	}
	
	public void updateMainButtonLabel(String text) {
		mainLabel.getWidget().setText(text);
	}
	
	@Override
	public void setBackground(UiAsset background) {
		super.setBackground(background);
	}
}
