/*
 * Confirmation popup for paying fuel to skip something. It shows a title, a description, an icon,
 * and a bar with the fuel icon, " X value" and a main button. Pressing the main button checks the
 * user's fuel against value: if there is too little, a fuel jam popup opens and this popup stays
 * up; otherwise the click is passed to the caller's listener and the popup is stashed. Close just
 * stashes it.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;

public class SkipConfirmationPopup extends PopUp implements IClickListener {
	
	/**
	 * Receives the main button's click only once the fuel check passes.
	 */
	IClickListener mainButtonClickListener;
	Skin skin;
	/**
	 * Fuel cost, both shown on the button bar and compared with the user's fuel balance.
	 */
	int value;
	
	public SkipConfirmationPopup(UiAsset uiAssetBG, String titleString, String descriptionString, UiAsset icon, int value, String buttonString, IClickListener mainButtonClickListener, WidgetId widgetId, Skin skin) {
		super(uiAssetBG, widgetId);
		this.mainButtonClickListener = mainButtonClickListener;
		this.skin = skin;
		this.value = value;
		
		// Each style is looked up by name in the passed skin; Skin.get throws if a name is not
		// registered.
		Label.LabelStyle style = skin.get(Config.SKIN_POPUP_TITLE, Label.LabelStyle.class);
		Label.LabelStyle descriptionLabelStyle = skin.get(Config.SKIN_POPUP_DESCRIPTION, Label.LabelStyle.class);
		Label.LabelStyle valueLabelStyle = skin.get(Config.SKIN_MARKET_ITEM_LOCKED_LEVEL_NAME, Label.LabelStyle.class);
		TextButton.TextButtonStyle sellButtonStyle = skin.get(Config.SKIN_POPUP_SELL_BUTTON, TextButton.TextButtonStyle.class);
		
		initTitleAndCloseButton(titleString);
		
		Label descLabel = new CustomLabel(descriptionString, descriptionLabelStyle);
		add(descLabel).expand().top().padTop(15.0f);
		Image itemImage = new TextureAssetImage(icon.getAsset());
		add(itemImage);
		
		Container horizontalContainer = new Container(UiAsset.BUTTON_BLUE_LONG);
		add(horizontalContainer).expand().bottom().right().padBottom(50.0f).padRight(30.0f);
		
		Image fuelImage = new TextureAssetImage(UiAsset.FUEL_ICON_SINGLE_BAR.getAsset());
		horizontalContainer.add(fuelImage);
		// Shows the cost as " X " followed by the number, e.g. " X 5" next to the fuel icon.
		Label ValueLabel = new CustomLabel(" X "+value, valueLabelStyle);
		horizontalContainer.add(ValueLabel);
		Cell<CustomDisablingTextButton> mainButtonCell = horizontalContainer.addTextButton(UiAsset.BUTTON_BLUE_LONG, WidgetId.POPUP_SKIP_CONFIRMATION_MAIN_BUTTON, buttonString, sellButtonStyle);
		mainButtonCell.expand().right().padRight(18.0f);
		mainButtonCell.getWidget().padBottom(5.0f);
		
		// The button bar reports its clicks here, so the main button's id reaches click below.
		horizontalContainer.setListener(this);
	}

	@Override
	protected void pushRequiredTextureAssets() {
		
	}

	@Override
	public void unfocus() {
		
	}

	@Override
	public void focus() {
		
	}

	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		case CLOSE_BUTTON:
			stash();
			break;

		case POPUP_SKIP_CONFIRMATION_MAIN_BUTTON:
			// With 3 fuel and a cost of 5, this opens the jam popup for fuel and breaks without
			// calling the listener or closing the popup.
			if(User.getResourceCount(DbResource.Resource.FUEL).intValue() < value) {
				JamPopup.show(null, DbResource.Resource.FUEL, value, JamPopup.JamPopupSource.OTHERS, "", "");
				break;
			}
			// The listener gets the main button's own widget id and runs before the popup is
			// stashed.
			mainButtonClickListener.click(widgetId);
			stash();
			break;

		default:
			break;
		}
	}

}
