/*
 * Shows a fixed announcement inside a small brown window, with one long blue button under it. Both
 * that button and the close button only stash the popup. The placeable actor passed to the
 * constructor is kept and returned by getActiveActor and is not otherwise used here.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;

public class AbandonTaskPopup extends PopUp {

	
	private MyPlaceableActor activeActor = null;

	/**
	 * Must be set before the popup is constructed, because the constructor builds the description
	 * label from whatever this holds at that moment.
	 */
	public static CharSequence TEXT = "";
	
	public AbandonTaskPopup(MyPlaceableActor activeActor) {
		super(UiAsset.BACKGROUND_MEDIUM, WidgetId.ABANDON_TASK_POPUP);

		debug();
		this.activeActor = activeActor;
		
		// The title row sits 63 pixels below the top of the background. This call must run before
		// the getCell lookup below, which finds the close button by its WidgetId to pad it.
		initTitleAndCloseButton(UiText.ABANDON_TASK_TITLE.getText(), (int)getHeight() - 63, (int)getWidth(), 
				UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, 
				LabelStyleName.ABANDON_TASK_POPUP_TITLE);	
		
		getCell(WidgetId.CLOSE_BUTTON).padTop(10).padRight(18);
		
		Container announcement = new Container(UiAsset.BACKGROUND_WINDOW_BROWN_SMALL);

		announcement.setX(183);
		announcement.setY(87);
		addActor(announcement);
		
		Label label = new CustomLabel(TEXT, KiwiGame.getSkin().getStyle(LabelStyleName.ABANDON_TASK_POPUP_DESC));
		// In libGDX, 1 is Align.center, used here for both the label and the line alignment.
		// Wrapping lets long text break across lines instead of running past the brown window.
		label.setAlignment(1, 1);
		label.setWrap(true); 
		label.setX(27);
		label.setY(50);
		
		announcement.addActor(label);
		
		// expand() with bottom() and right() pushes the button into the lower right corner of the
		// popup; the padding then pulls it 94 pixels in from the right and 25 up from the bottom.
		Cell<Button> buttonCell = addTextButton(UiAsset.BUTTON_BLUE_LONG,
				UiAsset.BUTTON_BLUE_LONG_H, WidgetId.ABANDON_TASK_POPUP_FINISH, UiText.ABANDON_TASK_TEXT.getText().toUpperCase(),
				KiwiGame.getSkin().getStyle(TextButtonStyleName.ABANDON_TASK_POPUP_BUTTON)).expand().bottom().right().padRight(94).padBottom(25);
		
		// A TextButton is a table whose first cell holds its text label, so padding cell 0 moves
		// the caption up and left within the button image.
		TextButton b = (TextButton) buttonCell.getWidget();
		b.getCells().get(0).padBottom(10).padRight(7);
	}
	
	@Override
	public void click(WidgetId widgetId) {
		
		// Both handled ids only stash the popup; any other id is ignored.
		switch(widgetId) {
			case CLOSE_BUTTON:
				stash();
				break;
			case ABANDON_TASK_POPUP_FINISH:
				stash();
				break;
			default:
				break;
		}
	}

	@Override
	protected void pushRequiredTextureAssets() {
		
	}

	public MyPlaceableActor getActiveActor() {
		return activeActor;
	}

}
